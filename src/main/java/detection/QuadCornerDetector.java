/*
 * Finds the four corners of a black blob in a binary image, starting from a small box that must
 * lie inside the image. detect grows the box one side at a time until every edge is white, testing
 * each edge line with hasBlackInRange. It then sweeps diagonal lines inward from each box corner
 * with findBlackOnSegment and keeps the black pixel nearest that corner. corners puts the four
 * hits in order and nudges each one by a pixel; any failure ends in NotFoundException.
 */
package detection;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

/**
 * Grows a box outwards from a starting point until none of its edges touches a black pixel,
 * then locates the four corner points of the black region inside it.
 */
public final class QuadCornerDetector {
    private final BitMatrix bitMatrix;
    /**
     * These are the starting box edges in inclusive pixel coordinates; detect grows copies of
     * them, so the fields never change.
     */
    private final int top;
    private final int bottom;
    private final int left;
    private final int right;
    private final int width;
    private final int height;

    public QuadCornerDetector(BitMatrix bitMatrix) throws NotFoundException {
        this(bitMatrix, 10, bitMatrix.getWidth() / 2, bitMatrix.getHeight() / 2);
    }

    public QuadCornerDetector(BitMatrix bitMatrix, int initSize, int x, int y) throws NotFoundException {
        this.bitMatrix = bitMatrix;
        this.height = bitMatrix.getHeight();
        this.width = bitMatrix.getWidth();
        // Example: initSize 10 at (50,40) gives halfsize 5, so left 45, right 55, top 35 and
        // bottom 45. An odd size loses its remainder, so 11 gives the same box.
        int halfsize = initSize / 2;
        this.left = x - halfsize;
        this.right = x + halfsize;
        this.top = y - halfsize;
        this.bottom = y + halfsize;

        // Rejects a start box that extends past any image edge, so detect begins its edge reads
        // inside the matrix.
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Takes the hits as bottom-right, bottom-left, top-right, top-left and always returns them as
     * top-left, bottom-left, top-right, bottom-right. The branch tests whether the first point
     * lies in the left half of the image width, and it changes only the one-pixel shifts. In the
     * left half these are (-1,+1), (+1,+1), (-1,-1), (+1,-1) in output order; otherwise they are
     * (+1,+1), (+1,-1), (-1,+1), (-1,-1).
     */
    private ResultPoint[] corners(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d) {
        float ax = a.getX();
        float ay = a.getY();
        float bx = b.getX();
        float by = b.getY();
        float cx = c.getX();
        float cy = c.getY();
        float dx = d.getX();
        float dy = d.getY();

        if (ax < width / 2.0f) {
            return new ResultPoint[] {
                    new ResultPoint(dx - 1, dy + 1),
                    new ResultPoint(bx + 1, by + 1),
                    new ResultPoint(cx - 1, cy - 1),
                    new ResultPoint(ax + 1, ay - 1) };
        } else {
            return new ResultPoint[] {
                    new ResultPoint(dx + 1, dy + 1),
                    new ResultPoint(bx + 1, by - 1),
                    new ResultPoint(cx - 1, cy + 1),
                    new ResultPoint(ax - 1, ay - 1) };
        }
    }

    /**
     * Both bounds are inclusive. Horizontal walks x along row stable; vertical walks y down column
     * stable.
     */
    private boolean hasBlackInRange(int start, int end, int stable, boolean horizontal) {
        if (horizontal) {
            for (int i = start; i <= end; i++) {
                if (bitMatrix.get(i, stable)) {
                    return true;
                }
            }
        } else {
            for (int i = start; i <= end; i++) {
                if (bitMatrix.get(stable, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ResultPoint findBlackOnSegment(float ax, float ay, float bx, float by) {
        // Samples dist evenly spaced points from a toward b, starting at a and stopping before b,
        // and returns the first black one. Example: (10,20) to (13,23) has length 4.24, so dist is
        // 4 with steps of 0.75, giving (10,20), (11,21), (12,22), (12,22). Points under half a
        // pixel apart give dist 0 and return null.
        int dist = GeometryUtils.round(GeometryUtils.floatDistance(ax, ay, bx, by));
        float xStep = (bx - ax) / (float) dist;
        float yStep = (by - ay) / (float) dist;

        for (int i = 0; i < dist; i++) {
            int x = GeometryUtils.round(ax + i * xStep);
            int y = GeometryUtils.round(ay + i * yStep);
            if (bitMatrix.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }

        return null;
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;

        boolean done = false;
        boolean outside = false;
        boolean foundBlack = false;
        boolean rBound = false, bBound = false, lBound = false, tBound = false;

        while (!done) {
            done = true;

            // Grow outwards to the right
            boolean rightNot = true;
            while ((rightNot || !rBound) && right < width) {
                rightNot = hasBlackInRange(top, bottom, right, false);
                if (rightNot) {
                    right += 1;
                    done = false;
                    rBound = true;
                } else if (!rBound) {
                    right += 1;
                }
            }

            // Each later side runs only if the earlier ones stayed inside the image; a side that
            // reaches the border falls through to the outside exit.
            if (right < width) {
                // Grow outwards to the bottom
                boolean botNot = true;
                while ((botNot || !bBound) && bottom < height) {
                    botNot = hasBlackInRange(left, right, bottom, true);
                    if (botNot) {
                        bottom += 1;
                        done = false;
                        bBound = true;
                    } else if (!bBound) {
                        bottom += 1;
                    }
                }

                if (bottom < height) {
                    // Grow outwards to the left
                    boolean lftNot = true;
                    while ((lftNot || !lBound) && left >= 0) {
                        lftNot = hasBlackInRange(top, bottom, left, false);
                        if (lftNot) {
                            left -= 1;
                            done = false;
                            lBound = true;
                        } else if (!lBound) {
                            left -= 1;
                        }
                    }

                    if (left >= 0) {
                        // Grow outwards to the top
                        boolean topNot = true;
                        while ((topNot || !tBound) && top >= 0) {
                            topNot = hasBlackInRange(left, right, top, true);
                            if (topNot) {
                                top -= 1;
                                done = false;
                                tBound = true;
                            } else if (!tBound) {
                                top -= 1;
                            }
                        }

                        // With all four sides inside, a pass that grew sets foundBlack and loops
                        // again; a pass with no growth leaves done true and ends the loop.
                        if (top >= 0) {
                            if (!done) {
                                foundBlack = true;
                            }
                            continue;
                        }
                    }
                }
            }

            // The box reached the image border
            outside = true;
            break;
        }

        if (outside || !foundBlack) {
            throw NotFoundException.getNotFoundInstance();
        }

        // This local width is the box's width and limits the diagonal sweeps; corners still reads
        // the image width field.
        int width = right - left;
        ResultPoint anchorBottomLeft = null;
        // Diagonal i joins the point i rows above the bottom-left corner to the point i columns
        // right of it. As i grows the line moves inward, so the first hit is the blob pixel
        // nearest that corner. The other three searches mirror this.
        for (int i = 1; anchorBottomLeft == null && i < width; i++) {
            anchorBottomLeft = findBlackOnSegment(left, bottom - i, left + i, bottom);
        }
        if (anchorBottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint anchorTopLeft = null;
        for (int i = 1; anchorTopLeft == null && i < width; i++) {
            anchorTopLeft = findBlackOnSegment(left, top + i, left + i, top);
        }
        if (anchorTopLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint anchorTopRight = null;
        for (int i = 1; anchorTopRight == null && i < width; i++) {
            anchorTopRight = findBlackOnSegment(right, top + i, right - i, top);
        }
        if (anchorTopRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint anchorBottomRight = null;
        for (int i = 1; anchorBottomRight == null && i < width; i++) {
            anchorBottomRight = findBlackOnSegment(right, bottom - i, right - i, bottom);
        }
        if (anchorBottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        return corners(anchorBottomRight, anchorBottomLeft, anchorTopRight, anchorTopLeft);
    }
}
