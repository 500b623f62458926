package codec.maxicode;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * <p>The main class which implements MaxiCode decoding -- as opposed to locating and extracting
 * the MaxiCode from an image.</p>
 */
public final class MaxiCodeDecoder {

  private final ReedSolomonDecoder reedSolomonDecoder;

  public MaxiCodeDecoder() {
    reedSolomonDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  public DecoderResult decode(BitMatrix bits, Map hints)
      throws ChecksumException, FormatException {
    BitMatrixParser parser = new BitMatrixParser(bits);
    byte[] codewords = parser.readCodewords();
    // The primary message is codewords 0-19: 10 data plus 10 error-correction words. It is
    // corrected first because the mode is read from codeword 0.
    correctErrors(codewords, 0, 10, 10, 0);
    // The mode is the low four bits of the first corrected codeword.
    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
      case 2:
      case 3:
      case 4:
        // The secondary message starts at 20 and holds 84 data plus 40 EC words. Its odd and even
        // halves are corrected separately, here as passes 1 and 2.
        correctErrors(codewords, 20, 84, 40, 1);
        correctErrors(codewords, 20, 84, 40, 2);
        // 10 primary data words plus 84 secondary data words give 94.
        datawords = new byte[94];
        break;
      case 5:
        // Mode 5 has more EC words, 56, and fewer data words, 68; the total is still 124.
        correctErrors(codewords, 20, 68, 56, 1);
        correctErrors(codewords, 20, 68, 56, 2);
        datawords = new byte[78];
        break;
      default:
        // Any mode other than 2 to 5 is rejected before the secondary message is read.
        throw FormatException.getFormatInstance();
    }

    System.arraycopy(codewords, 0, datawords, 0, 10);
    // Skips the primary EC words at 10-19, so the secondary data follows the primary data
    // directly.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

    return DecodedBitStreamParser.decode(datawords, mode);
  }

  /**
   * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
   * correct the errors in-place using Reed-Solomon error correction.</p>
   *
   * @param codewordBytes data and error correction codewords
   * @param start position in a to start decoding
   * @param dataCodewords number of codewords that are data bytes
   * @param ecCodewords number of codewords that are error correction bytes
   * @param mode byte MaxiCode mode byte
   * @throws ChecksumException if error correction fails
   */
  private void correctErrors(byte[] codewordBytes,
                             int start,
                             int dataCodewords,
                             int ecCodewords,
                             int mode) throws ChecksumException {
    int codewords = dataCodewords + ecCodewords;

    // in EEC mode only every second word contains data
    int divisor = mode == 0 ? 1 : 2;

    // First read into an array of ints
    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      // Pass 1 takes even offsets and pass 2 odd ones. For example, i = 5 in pass 2 lands in
      // codewordsInts[2].
      if ((mode == 0) || (i % divisor == mode - 1)) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      // EC words are split between the passes: 40 / 2 gives 20 per pass.
      reedSolomonDecoder.decode(codewordsInts,
                                          ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      // Any Reed-Solomon failure is reported as a checksum error.
      throw ChecksumException.getChecksumInstance();
    }
    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords
    for (int i = 0; i < dataCodewords; i++) {
      // Only data positions are written back, and corrected EC words are dropped.
      if ((mode == 0) || (i % divisor == mode - 1)) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }

}
