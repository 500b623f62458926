package maxicode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * Reads MaxiCode only from an image that holds nothing but the symbol, and reports no result
 * points.
 */
public final class MaxiCodeReader implements Reader {

  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  /**
   * Decodes a MaxiCode from a pure barcode image. The PURE_BARCODE hint is required.
   *
   * @return the decoded result
   * @throws NotFoundException if a MaxiCode cannot be found
   * @throws ChecksumException if error correction fails
   * @throws FormatException if the MaxiCode cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws NotFoundException, ChecksumException, FormatException {
    // Without the PURE_BARCODE hint there is no locator for the symbol, so the call reports not
    // found instead of guessing.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }
    BitMatrix bits = sampleGrid(image.getBlackMatrix());
    // Checksum and format failures come from the decoder and pass to the caller unchanged.
    DecoderResult decoderResult = decoder.decode(bits, hints);
    Result result =
        new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException {
    // With null hints the pure-barcode check always fails, so this overload always throws
    // NotFoundException.
    return decode(image, null);
  }

  @Override
  public void reset() {
    // do nothing
  }

  private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
    int[] enclosingRectangle = image.getEnclosingRectangle();
    // A null rectangle means no black pixel was found, so there is nothing to sample.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width  = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // 30 x 33 modules sampled at their centres; odd rows are shifted right by half a module
    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Row centre: with height 330, row 0 maps to (0+165)/33 = 5 and row 1 to (330+165)/33 = 15
      // pixels below top.
      int offset_y = (y * height + height / 2) / 33 + top;
      for (int x = 0; x < 30; x++) {
        // Odd rows add half a module; with width 300, x=0 lands at 5 on even rows and at 10 on odd
        // rows.
        int offset_x = (x * width + width / 2 + (y & 0x01) * width / 2) / 30 + left;

        if (image.get(offset_x, offset_y)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }
}
