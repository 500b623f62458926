package common;

import java.nio.charset.StandardCharsets;

/**
 * Reads fields out of a taxi meter frame. Numbers are big-endian, like the frame's own length
 * field (bytes 2-5).
 */
public abstract class ByteReader {

    /**
     * ASCII text of the given length; padding spaces and zero bytes at either end are dropped.
     */
    public static String readString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.US_ASCII).trim();
    }

    public static int readInt32(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24)
                | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    public static short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }
}
