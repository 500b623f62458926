package json.adapters.date;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;

import java.util.Date;

/**
 * Adapters for date-based types.
 */
public abstract class SqlTypeAdapters {
    /**
     * SQL_TYPES_SUPPORTED is assigned once in the first static block and read by the second, so
     * the blocks must keep this order.
     */
    public static final boolean SQL_TYPES_SUPPORTED;public static DateType sqlDateType;
    public static DateType sqlTimestampType;public static TypeAdapterFactory dateAdapterFactory;
    public static TypeAdapterFactory timeAdapterFactory;
    public static TypeAdapterFactory timestampAdapterFactory;
    static {
        boolean sqlTypesSupported;
        try {
            // Probing by name lets this class load even on runtimes without java.sql.
            Class.forName("java.sql.Date");
            sqlTypesSupported = true;
        } catch (ClassNotFoundException classNotFoundException) {
            sqlTypesSupported = false;
        }
        SQL_TYPES_SUPPORTED = sqlTypesSupported;
    }
    static {
        // When SQL types are missing, every field below is null, so callers must check
        // SQL_TYPES_SUPPORTED before use.
        if (SQL_TYPES_SUPPORTED) {
            sqlDateType = new DateType<java.sql.Date>(java.sql.Date.class) {
                @Override protected java.sql.Date deserialize(Date value) {
                    // Only the millisecond value of the parsed date is kept.
                    return new java.sql.Date(value.getTime());
                }
            };
            sqlTimestampType = new DateType<java.sql.Timestamp>(java.sql.Timestamp.class) {
                @Override protected java.sql.Timestamp deserialize(Date value) {
                    // Only the millisecond value is kept; nanoseconds start at the millisecond
                    // part.
                    return new java.sql.Timestamp(value.getTime());
                }
            };
            dateAdapterFactory = SqlDateTypeAdapter.FACTORY;
            timeAdapterFactory = SqlTimeTypeAdapter.FACTORY;
            timestampAdapterFactory = SqlTimestampTypeAdapter.FACTORY;
        } else {
            sqlDateType = null;
            sqlTimestampType = null;
            dateAdapterFactory = null;
            timeAdapterFactory = null;
            timestampAdapterFactory = null;
        }
    }
}
