package app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the device time zone. A new SimpleDateFormat is made for each call, since it is
 * not thread safe and the tasks call these from background threads.
 */
public abstract class DateFormatter {
    // The time shown and spoken with a popup answer, e.g. "13:05:09".
    private static final String TIME_PATTERN = "HH:mm:ss";
    // The time sent in commands and API fields, e.g. "20000131130509"; VoucherQueryTask reads the
    // server's times back in the same form.
    private static final String COMPACT_PATTERN = "yyyyMMddHHmmss";
    // The API's date-time text, e.g. "2000-01-31 13:05:09".
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatTime() {
        return format(TIME_PATTERN, System.currentTimeMillis());
    }

    public static String formatCompact(long timeMillis) {
        return format(COMPACT_PATTERN, timeMillis);
    }

    public static String formatCompactNow() {
        return format(COMPACT_PATTERN, System.currentTimeMillis());
    }

    public static String formatDateTime(long timeMillis) {
        return format(DATE_TIME_PATTERN, timeMillis);
    }

    public static String formatDateTimeNow() {
        return format(DATE_TIME_PATTERN, System.currentTimeMillis());
    }

    /**
     * Reads a text in the formatDateTime form; a text that does not parse gives null.
     */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
