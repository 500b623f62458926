/*
 * Decodes a bit sequence into text by switching between three encodings: a mixed mode that reads
 * 7-bit pairs of values from 0 to 10, an alphanumeric mode of 5- and 6-bit codes, and a symbol
 * mode of 5-, 7- and 8-bit codes. A BitCursor holds the read position and the current mode. The
 * mode carries over between decodeSegment calls because only the position is reset. decodeAll
 * calls decodeSegment repeatedly, passes each text through TextConverter and carries any leftover
 * value into the next segment, stopping when the position no longer moves. Within a segment,
 * decodeSegments dispatches on the mode; each mode reads until its next code is invalid, then
 * looks for a latch pattern that skips bits and changes mode.
 */
package qr.decode;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import bits.BitSequence;

final class QrSegmentDecoder {

    private final BitSequence matrix;
    /**
     * Shared text buffer that decodeSegment clears on every call, so one decoder instance works on
     * one segment at a time.
     */
    private final StringBuilder text = new StringBuilder();
    private final BitCursor bits = new BitCursor();

    QrSegmentDecoder(BitSequence matrix) {
        this.matrix = matrix;
    }

    private ParseResult decodeAlphanumericSegment() {

        // Each valid code advances the cursor, and a code flagged as the end returns the text so
        // far as a finished segment.
        while (canReadAlphanumeric(bits.getPosition())) {
            CharResult charResult = readAlphanumericChar(bits.getPosition());
            bits.setPosition(charResult.getNextPosition());

            if (charResult.isEnd()) {
                DecodedSegment segment = new DecodedSegment(bits.getPosition(), text.toString());
                return new ParseResult(segment, true);
            }

            text.append(charResult.getChar());
        }

        // Three zero bits switch to mixed mode. The 00100 pattern checked by canStartNumeric
        // switches to symbol mode, jumping to the end when at most five bits remain.
        if (isTerminatorAhead(bits.getPosition())) {
            bits.advance(3);
            bits.setMixedMode();
        } else if (canStartNumeric(bits.getPosition())) {
            if (bits.getPosition() + 5 < matrix.getSize()) {
                bits.advance(5);
            } else {
                bits.setPosition(matrix.getSize());
            }
            bits.setSymbolMode();
        }

        // No end was reached, so the caller loops again in whatever mode is now set.
        return new ParseResult(false);
    }

    private DecodedSegment decodeSegments() throws FormatException {
        boolean endRequest;
        ParseResult result;

        // Loops while each pass moves the cursor; a pass that neither moves it nor finishes breaks
        // out, so a stuck position cannot loop forever.
        do {
            int oldPos = bits.getPosition();

            if (bits.isAlphanumericMode()) {
                result = decodeAlphanumericSegment();
                endRequest = result.isFinished();
            } else if (bits.isSymbolMode()) {
                result = decodeSymbolSegment();
                endRequest = result.isFinished();
            } else {
                result = decodeMixedSegment();
                endRequest = result.isFinished();
            }

            if ((oldPos != bits.getPosition()) || endRequest) {

                if (endRequest) {
                    return result.getDecoded();
                }

            } else {
                break;
            }

        } while (true);

        // Reached only after a pass made no progress, so the result is an unfinished one;
        // decodeSegment handles a null segment here.
        return result.getDecoded();
    }

    private ParseResult decodeSymbolSegment() throws FormatException {
        while (canReadSymbol(bits.getPosition())) {
            CharResult charResult = readSymbolChar(bits.getPosition());
            bits.setPosition(charResult.getNextPosition());
            if (charResult.isEnd()) {
                DecodedSegment segment = new DecodedSegment(bits.getPosition(), text.toString());
                return new ParseResult(segment, true);
            }
            text.append(charResult.getChar());
        }

        // Same latch checks as alphanumeric mode, except that the 00100 pattern switches back to
        // alphanumeric.
        if (isTerminatorAhead(bits.getPosition())) {
            bits.advance(3);
            bits.setMixedMode();
        } else if (canStartNumeric(bits.getPosition())) {
            if (bits.getPosition() + 5 < matrix.getSize()) {
                bits.advance(5);
            } else {
                bits.setPosition(matrix.getSize());
            }
            bits.setAlphanumericMode();
        }

        return new ParseResult(false);
    }

    private ParseResult decodeMixedSegment() throws FormatException {
        while (canReadMixed(bits.getPosition())) {
            SegmentResult segResult = readMixedPair(bits.getPosition());
            bits.setPosition(segResult.getNextPosition());
            if (segResult.isFirstEnd()) {

                // When the first value ends the segment, a second value that is not itself an end
                // is kept as the remaining value for the next segment.
                DecodedSegment segment = segResult.isSecondEnd() ?
                        new DecodedSegment(bits.getPosition(), text.toString()) :
                        new DecodedSegment(bits.getPosition(), text.toString(), segResult.getSecondDigit());
                return new ParseResult(segment, true);
            }
            text.append(segResult.getFirstDigit());
            if (segResult.isSecondEnd()) {
                DecodedSegment segment = new DecodedSegment(bits.getPosition(), text.toString());
                return new ParseResult(segment, true);
            }
            text.append(segResult.getSecondDigit());
        }

        // Up to four zero bits switch to alphanumeric mode and are skipped; fewer are checked at
        // the end of the data.
        if (isPadding(bits.getPosition())) {
            bits.setAlphanumericMode();
            bits.advance(4);
        }

        return new ParseResult(false);
    }

    /**
     * Each length is tried only if enough bits remain: 5-bit codes 5 to 15, 7-bit codes 64 to 115
     * and 8-bit codes 232 to 252, the same ranges readSymbolChar accepts.
     */
    private boolean canReadSymbol(int pos) {
        if (pos + 5 > matrix.getSize()) return false;

        int code5 = readBitsAt(pos, 5);
        if (code5 >= 5 && code5 < 16) return true;

        if (pos + 7 > matrix.getSize()) return false;
        int code7 = readBitsAt(pos, 7);
        if (code7 >= 64 && code7 < 116) return true;

        if (pos + 8 > matrix.getSize()) return false;
        int code8 = readBitsAt(pos, 8);
        return code8 >= 232 && code8 < 253;
    }

    private SegmentResult readMixedPair(int pos) throws FormatException {
        // With fewer than 7 bits left, only 4 are read and the cursor moves to the end. A value of
        // 0 gives two end values (10, 10); otherwise the first value is one less, so 5 gives 4 and
        // 10.
        if (pos + 7 > matrix.getSize()) {
            int rem = readBitsAt(pos, 4);
            if (rem == 0) return new SegmentResult(matrix.getSize(), 10, 10);
            return new SegmentResult(matrix.getSize(), --rem, 10);
        }

        // The 7 bits minus 8 hold two base-11 values: 43 becomes 35, which splits into 3 and 2.
        int combined = readBitsAt(pos, 7) - 8;
        int firstDigit = combined / 11;
        int secondDigit = combined % 11;
        return new SegmentResult(pos + 7, firstDigit, secondDigit);
    }

    /**
     * Returns the text accumulated from start, with the carry prepended, and the cursor position
     * reached; a leftover value from the segment is passed on.
     */
    DecodedSegment decodeSegment(int start, String carry) throws FormatException {
        text.setLength(0);
        if (carry != null) {
            text.append(carry);
        }

        bits.setPosition(start);
        DecodedSegment segment = decodeSegments();
        // A null segment is treated as having no remaining value.
        if (segment != null && segment.hasRemainingValue()) {
            return new DecodedSegment(bits.getPosition(), text.toString(), segment.getRemainingValue());
        }
        return new DecodedSegment(bits.getPosition(), text.toString());
    }

    /**
     * Ranges mirror canReadSymbol. For 5-bit codes, 15 is '$' and 5 to 14 add 43, so 5 gives '0'.
     * For 7-bit codes, 64 to 89 add 1 (64 gives 'A') and 90 to 115 add 7 (90 gives 'a'). 8-bit
     * codes use the table below, and any other value throws FormatException.
     */
    private CharResult readSymbolChar(int pos) throws FormatException {
        int c5 = readBitsAt(pos, 5);
        if (c5 == 15) return new CharResult(pos + 5, '$');
        if (c5 >= 5 && c5 < 15) return new CharResult(pos + 5, (char) (c5 + 43));

        int c7 = readBitsAt(pos, 7);
        if (c7 >= 64 && c7 < 90) return new CharResult(pos + 7, (char) (c7 + 1));
        if (c7 >= 90 && c7 < 116) return new CharResult(pos + 7, (char) (c7 + 7));

        int c8 = readBitsAt(pos, 8);
        char finalChar;
        switch (c8) {
            case 232: finalChar = '!'; break;
            case 233: finalChar = '\"'; break;
            case 234: finalChar = '%'; break;
            case 235: finalChar = '&'; break;
            case 236: finalChar = '\''; break;
            case 237: finalChar = '('; break;
            case 238: finalChar = ')'; break;
            case 239: finalChar = '*'; break;
            case 240: finalChar = '+'; break;
            case 241: finalChar = ','; break;
            case 242: finalChar = '-'; break;
            case 243: finalChar = '.'; break;
            case 244: finalChar = '/'; break;
            case 245: finalChar = ':'; break;
            case 246: finalChar = ';'; break;
            case 247: finalChar = '<'; break;
            case 248: finalChar = '='; break;
            case 249: finalChar = '>'; break;
            case 250: finalChar = '?'; break;
            case 251: finalChar = '_'; break;
            case 252: finalChar = ' '; break;
            default: throw FormatException.getFormatInstance();
        }

        return new CharResult(pos + 8, finalChar);
    }

    /**
     * For 5-bit codes, 15 is '$' and 5 to 14 add 43. For 6-bit codes, 32 to 57 add 33 (32 gives
     * 'A') and 58 to 62 use the table below. Any other value throws, but codes that
     * canReadAlphanumeric accepts never reach that throw.
     */
    private CharResult readAlphanumericChar(int pos) {
        int a5 = readBitsAt(pos, 5);
        if (a5 == 15) return new CharResult(pos + 5, '$');
        if (a5 >= 5 && a5 < 15) return new CharResult(pos + 5, (char) (a5 + 48 - 5));

        int a6 = readBitsAt(pos, 6);
        if (a6 >= 32 && a6 < 58) return new CharResult(pos + 6, (char) (a6 + 33));

        char finalChar;
        switch (a6) {
            case 58: finalChar = '*'; break;
            case 59: finalChar = ','; break;
            case 60: finalChar = '-'; break;
            case 61: finalChar = '.'; break;
            case 62: finalChar = '/'; break;
            default: throw new IllegalStateException("Decoding invalid alphanumeric value: " + a6);
        }
        return new CharResult(pos + 6, finalChar);
    }

    /**
     * Reads len bits with the most significant first: bits 0,1,1,1,1 give 15.
     */
    static int readBits(BitSequence source, int start, int len) {
        int i = 0;
        for (int idx = 0; idx < len; ++idx) {
            if (source.get(start + idx)) {
                i |= 1 << (len - idx - 1);
            }
        }
        return i;
    }

    /**
     * True only when three full bits remain and all of them are zero.
     */
    private boolean isTerminatorAhead(int pos) {
        if (pos + 3 > matrix.getSize()) return false;
        for (int i = pos; i < pos + 3; i++) {
            if (matrix.get(i)) return false;
        }
        return true;
    }

    /**
     * Matches 00100, with the 1 at offset 2. Near the end only the bits present are checked, so a
     * tail of just two zero bits also counts as a match; at least one bit must remain.
     */
    private boolean canStartNumeric(int pos) {
        if (pos + 1 > matrix.getSize()) return false;
        for (int i = 0; i < 5 && i + pos < matrix.getSize(); ++i) {
            if (i == 2) {
                if (!matrix.get(pos + 2)) return false;
            } else if (matrix.get(i + pos)) return false;
        }
        return true;
    }

    /**
     * Appends each converted segment to sb and returns its whole contents once a segment leaves
     * the position unchanged.
     */
    String decodeAll(StringBuilder sb, int entry) throws FormatException, NotFoundException {
        // value left over from the previous segment, prepended to the next one
        String overlap = null;

        while (true) {
            DecodedSegment segment = decodeSegment(entry, overlap);

            String fragment = TextConverter.convert(segment.getText());
            if (fragment != null) {
                sb.append(fragment);
            }

            // For example, a segment that ends with a leftover value of 7 makes the next segment's
            // text start with "7".
            overlap = segment.hasRemainingValue() ? String.valueOf(segment.getRemainingValue()) : null;

            if (entry == segment.getNextPosition()) {
                return sb.toString();
            }
            entry = segment.getNextPosition();
        }
    }

    /**
     * Accepts 5-bit codes 5 to 15 or 6-bit codes 16 to 62, each length checked only if enough bits
     * remain.
     */
    private boolean canReadAlphanumeric(int pos) {
        if (pos + 5 > matrix.getSize()) return false;
        int code5 = readBitsAt(pos, 5);
        if (code5 >= 5 && code5 < 16) return true;

        if (pos + 6 > matrix.getSize()) return false;
        int code6 = readBitsAt(pos, 6);
        return code6 >= 16 && code6 < 63;
    }

    private boolean isPadding(int pos) {
        if (pos + 1 > matrix.getSize()) return false;
        for (int offset = 0; offset < 4 && offset + pos < matrix.getSize(); ++offset) {
            if (matrix.get(pos + offset)) return false;
        }
        return true;
    }

    /**
     * With fewer than 7 bits left, any 4 remaining bits count as readable; otherwise the pair is
     * readable unless its first four bits are all zero.
     */
    private boolean canReadMixed(int pos) {
        if (pos + 7 > matrix.getSize()) return pos + 4 <= matrix.getSize();
        for (int idx = pos; idx < pos + 3; ++idx) {
            if (matrix.get(idx)) return true;
        }
        return matrix.get(pos + 3);
    }

    int readBitsAt(int pos, int len) {
        return readBits(matrix, pos, len);
    }

}
