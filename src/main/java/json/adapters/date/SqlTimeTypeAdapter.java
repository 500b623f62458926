package json.adapters.date;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
    /**
     * Only the exact raw type java.sql.Time matches; subclasses and every other type get null.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Each call builds a new adapter, so each has its own DateFormat and its own lock.
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    /**
     * This is a 12-hour clock with an AM/PM marker, which depends on the default locale. With no
     * date fields, parsing yields that time on the epoch day in the default zone.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeTypeAdapter() {
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            Date date = format.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            // Unparseable text is reported as a JSON syntax error, not a ParseException.
            throw new JsonSyntaxException(e);
        }
    }

    @Override 
    public void write(JsonWriter out, Time value) throws IOException {
        // Delegates to the synchronized method so the shared format stays guarded.
        writeTime(out, value);
    }

    public synchronized void writeTime(JsonWriter out, Time value) throws IOException {
        // A null value is written as JSON null.
        out.value(value == null ? null : format.format(value));
    }
}
