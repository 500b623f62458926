package app.scan;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class PatternReader extends OneDReader {
    /**
     * These buffers belong to the instance and are handed out by the getters, so callers share
     * storage and contents persist between calls.
     */
    private final int[] rowCounts = new int[4];
    private final int[] countsBuffer = new int[8];

    private final float[] floatBuffer = new float[4];
    private final float[] floatCounts = new float[4];
    /**
     * Each half of countsBuffer, so four slots here.
     */
    private final int[] firstCounts = new int[countsBuffer.length / 2];
    private final int[] secondCounts = new int[countsBuffer.length / 2];

    protected PatternReader() {
    }

    // Decrements the count whose error is the smallest
    protected static void decrementMin(int[] counts, float[] errors) {
        float min = errors[0];
        int length = counts.length;
        int minIndex = 0;
        for (int index = 1; index < length; index++) {
            float value = errors[index];
            if (value < min) {
                minIndex = index;
                min = value;
            }
        }
        counts[minIndex] = counts[minIndex] - 1;
    }

    // Increments the count whose error is the largest
    protected static void incrementMax(int[] counts, float[] errors) {
        float max = errors[0];
        int length = counts.length;
        int maxIndex = 0;
        for (int index = 1; index < length; index++) {
            float value = errors[index];
            if (value > max) {
                maxIndex = index;
                max = value;
            }
        }
        counts[maxIndex] = counts[maxIndex] + 1;
    }

    /**
     * Accepts when the first two counts make up between about 79% and 89% of the four-count total
     * and no count reaches ten times the smallest. Example: {4,4,1,1} gives 8/10 = 0.8 and 4 <
     * 1*10, so true. Any zero count makes it false.
     */
    protected static boolean isCenterRatio(int[] counts) {
        int firstTwoSum = counts[0] + counts[1];
        float ratio = (float) firstTwoSum / (counts[2] + firstTwoSum + counts[3]);
        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            int length = counts.length;
            int minCount = Integer.MAX_VALUE;
            int maxCount = Integer.MIN_VALUE;
            for (int index = 0; index < length; index++) {
                int count = counts[index];
                if (count > maxCount) {
                    maxCount = count;
                }
                if (count < minCount) {
                    minCount = count;
                }
            }
            if (maxCount < minCount * 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first pattern, in array order, whose variance is under 0.2 with per-element
     * variance capped at 0.45. Throws when none match.
     */
    protected static int findBestPattern(int[] counters, int[][] patterns) throws NotFoundException {
        int length = patterns.length;
        for (int index = 0; index < length; index++) {
            if (OneDReader.patternMatchVariance(counters, patterns[index], 0.45f) < 0.2f) {
                return index;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getCountsBuffer() {
        return this.countsBuffer;
    }

    protected final int[] getRowCounts() {
        return this.rowCounts;
    }

    protected final int[] getSecondCounts() {
        return this.secondCounts;
    }

    protected final float[] getFloatCounts() {
        return this.floatCounts;
    }

    protected final int[] getFirstCounts() {
        return this.firstCounts;
    }

    protected final float[] getFloatBuffer() {
        return this.floatBuffer;
    }
}
