/*
 * Encodes text with a shift cipher over a fixed alphabet and appends one checksum character. Each
 * byte found in the alphabet moves forward by the alphabet position of the matching key byte,
 * wrapping around; other bytes are copied unchanged. transformText reverses the string, encodes
 * its BIG5 bytes with the phrase's ASCII bytes as key, and decodes the result as BIG5.
 */
package app.common;

import java.io.UnsupportedEncodingException;

public abstract class StringCipher {
    private static final String zCode = "zyxwvutsra0b1c2d3e4f5g6h7i8j9k+lm/nopq";
    /**
     * The alphabet length, 38, used for wrapping shifts and for reducing the checksum.
     */
    public static final int modulus = zCode.length();


    public static byte[] encodeWithKey(byte[] input, String key) throws UnsupportedEncodingException {
        return encodeBytes(input, key.getBytes("ASCII"));
    }

    // Shifts each byte by the repeating key and appends one checksum character
    public static byte[] encodeBytes(byte[] input, byte[] key) {
        int length = input.length;
        int keyLen = key.length;
        byte[] output = new byte[length + 1];
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // The key repeats, so with a 3-byte key input byte 4 uses key byte 1; an empty key
            // makes i % keyLen throw ArithmeticException for non-empty input.
            output[i] = encodeChar((char) input[i], (char) key[i % keyLen]);
            // A running sum of encoded bytes kept to 0–255; e.g. a total of 300 becomes 44, and 44
            // % 38 = 6 selects the seventh alphabet character.
            checksum = (checksum + (output[i] & 0xFF)) & 0xFF;
        }
        output[length] = (byte) (zCode.charAt(checksum % modulus) & 0xFF);
        return output;
    }

    private static byte encodeChar(Character letter, Character offset) {
        byte transformed;
        int baseIndex = zCode.indexOf(letter);
        if (baseIndex == -1) {
            transformed = (byte) letter.charValue();
        } else {
            int shifted = baseIndex + zCode.indexOf(offset);
            // Both indices are below modulus, so one subtraction is enough; e.g. 30 + 20 = 50
            // wraps to 12.
            if (shifted >= modulus) {
                shifted -= modulus;
            }
            transformed = (byte) (zCode.charAt(shifted) & 0xFF);
        }
        return transformed;
    }

    public static String transformText(String source, String phrase) {
        String reversed = new StringBuilder(source).reverse().toString();
        String result = "";
        try {
            byte[] encoded = (encodeWithKey(reversed.getBytes("BIG5"), phrase));
            result = new String(encoded, 0, encoded.length, "BIG5");
        } catch (Exception e) {
        }
        return result;
    }
}
