package app.common;

/**
 * Text masking for addresses shown before an order is confirmed.
 */
public abstract class TextUtil {

    /**
     * Every run of digits, full-width ones included, becomes a single "$", as LogAdapter masks
     * its messages: "中山路12號3樓" gives "中山路$號$樓".
     */
    public static String replaceDigits(String text) {
        return text.replaceAll("\\p{Nd}+", "\\$");
    }
}
