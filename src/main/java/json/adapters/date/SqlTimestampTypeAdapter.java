package json.adapters.date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Adapter for java.sql.Timestamp, delegating to Date.
 */
class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
    /**
     * Only the exact raw type Timestamp matches; anything else gets null.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != Timestamp.class) {
                return null;
            }

            // The adapter for java.util.Date is fetched once, when the factory runs. Timestamp
            // text therefore follows however Date is configured on this Gson.
            TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(Date.class);
            return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
        }
    };

    private final TypeAdapter<Date> dateAdapter;

    private SqlTimestampTypeAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override 
    public Timestamp read(JsonReader in) throws IOException {
        Date date = dateAdapter.read(in);
        // Only the millisecond value carries over, and a null date stays null.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override 
    public void write(JsonWriter out, Timestamp value) throws IOException {
        writeTimestamp(out,value);
    }

    public void writeTimestamp(JsonWriter out, Timestamp value) throws IOException {
        // Timestamp is a Date subclass, so it goes through the Date adapter, which sees it only as
        // a Date.
        dateAdapter.write(out,value);
    }
}
