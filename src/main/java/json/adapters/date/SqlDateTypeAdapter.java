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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Date. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    /**
     * Only the exact raw type java.sql.Date matches; subclasses and every other type get null.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Each call builds a new adapter, so each has its own DateFormat and its own lock.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };

    /**
     * The default locale and time zone are fixed when the adapter is built. The month name depends
     * on that locale, so text written under one locale may not parse under another.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // The pattern has no time fields, so the result is midnight in the format's time zone.
            long utilDate = format.parse(in.nextString()).getTime();
            return new Date(utilDate);
        } catch (ParseException e) {
            // Unparseable text is reported as a JSON syntax error, not a ParseException.
            throw new JsonSyntaxException(e);
        }
    }

    @Override 
    public void write(JsonWriter out, Date value) throws IOException {
        // Delegates to the synchronized method so both write paths share the lock around the
        // format.
        writeDate(out, value);
    }

    public synchronized void writeDate(JsonWriter out, Date value) throws IOException {
        // A null value is written as JSON null.
        out.value(value == null ? null : format.format(value));
    }
}
