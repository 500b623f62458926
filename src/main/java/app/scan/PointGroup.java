package app.scan;

import com.google.zxing.ResultPoint;

/**
 * Two groups are equal when their keys match, whatever their points or values.
 */
public final class PointGroup {
    private final int key;
    private final ResultPoint[] points;
    private final int[] values;

    public PointGroup(int key, int[] values, int start, int end, int row) {
        this.key = key;
        this.values = values;
        // Both points lie on the same row: start and end of the span.
        this.points = new ResultPoint[]{new ResultPoint(start, row), new ResultPoint(end, row)};
    }

    public ResultPoint[] getPoints() {
        return this.points;
    }

    public int[] getValues() {
        return this.values;
    }

    public int getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PointGroup)) {
            return false;
        }
        return this.key == ((PointGroup) obj).key;
    }

    @Override
    public int hashCode() {
        return this.key;
    }
}
