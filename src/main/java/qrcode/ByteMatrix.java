package qrcode;

import java.lang.reflect.Array;
import java.util.Arrays;

/** A class which wraps a 2D array of bytes. The default usage is signed. If you want to use it as a
 * unsigned container, it's up to you to do byteValue & 0xff at each location.
 */
public final class ByteMatrix {

    private final byte[][] grid;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        int[] dimensions = {height, width};
        // Array.newInstance with {height, width} builds byte[height][width], so the first index is
        // the row (y) and the second is the column (x).
        grid = (byte[][]) Array.newInstance(byte.class, dimensions);
        this.width = width;
        this.height = height;
    }

    public void fill(byte value) {
        for (byte[] bits : grid) {
            Arrays.fill(bits, value);
        }
    }

    /**
     * @return an internal representation as bytes, in row-major order. Do not modify this!
     */
    public byte[][] getGrid() {
        return grid;
    }

    /**
     * @return the height of the matrix (AKA the size of the first dimension).
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the width of the matrix (AKA the size of the second dimension).
     */
    public int getWidth() {
        return width;
    }

    /**
     * Takes (x, y) but reads grid[y][x]; swapping the arguments transposes the access and goes out
     * of bounds on non-square matrices.
     */
    public byte get(int x, int y) {
        return grid[y][x];
    }

    public void set(int x, int y, int value) {
        grid[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean value) {
        grid[y][x] = (byte) (value ? 1 : 0);
    }

    // A helper to construct a prettier-printed 2D value-string
    @Override
    public String toString() {
        // Two characters per cell; the per-row newlines can make the builder grow past this
        // capacity.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] bytesY = grid[y];
            for (int x = 0; x < width; x++) {
                byte b = bytesY[x];
                switch (b) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1, including negatives, prints as two spaces.
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

}
