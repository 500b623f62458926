/*
 * Scores a ByteMatrix of QR modules, where 1 is dark and 0 is light, with four static penalty
 * rules: runs of one color, 2x2 blocks of one color, finder-like patterns, and the dark-to-light
 * balance. Each returns a score that grows with how much of its pattern the matrix holds.
 * isMaskedCell tells, for mask codes 0 to 7, whether a cell at (i, j) is selected by that mask.
 */
package qrcode;

/**
 * 遮罩惩罚计算推算。
 */
abstract class MaskPenalty {
    static int runPenalty(ByteMatrix matrix) {
        return runPenaltyAxis(matrix, true) + runPenaltyAxis(matrix, false);
    }

    /**
     * Scans rows when rowMajor is true, otherwise columns. For example, a run of 7 equal cells
     * adds 3 + (7 - 5) = 5, and runs shorter than 5 add nothing.
     */
    private static int runPenaltyAxis(ByteMatrix matrix, boolean rowMajor) {
        int outer = rowMajor ? matrix.getHeight() : matrix.getWidth();
        int inner = rowMajor ? matrix.getWidth() : matrix.getHeight();
        byte[][] grid = matrix.getGrid();

        int penalty = 0;
        for (int i = 0; i < outer; i++) {
            // Starts at -1 so the first cell of each line opens a new run.
            byte prev = -1;
            int runLength = 0;
            for (int j = 0; j < inner; j++) {
                byte cell = rowMajor ? grid[i][j] : grid[j][i];
                if (cell == prev) {
                    runLength++;
                    continue;
                }
                if (runLength >= 5) {
                    penalty += 3 + (runLength - 5);
                }
                runLength = 1;
                prev = cell;
            }
            // The run reaching the end of a line has no different cell after it, so it is scored
            // here.
            if (runLength >= 5) {
                penalty += 3 + (runLength - 5);
            }
        }
        return penalty;
    }

    static int blockPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getGrid();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int penalty = 0;
        // Overlapping blocks count separately: a 3x3 area of one color holds four 2x2 blocks and
        // scores 12.
        for (int y = 0; y < height - 1; y++) {
            byte[] rowY = grid[y];
            for (int x = 0; x < width - 1; x++) {
                byte value = rowY[x];
                if (value == rowY[x + 1] && value == grid[y + 1][x] && value == grid[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    static int finderPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getGrid();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] rowY = grid[y];
                // Matches dark-light-dark-dark-dark-light-dark with four light cells on at least
                // one side. isRunClear clips to the matrix, so cells beyond the edge count as
                // light.
                if (x + 6 < width
                        && rowY[x] == 1
                        && rowY[x + 1] == 0
                        && rowY[x + 2] == 1
                        && rowY[x + 3] == 1
                        && rowY[x + 4] == 1
                        && rowY[x + 5] == 0
                        && rowY[x + 6] == 1
                        && (isRunClear(rowY, x - 4, x)
                        || isRunClear(rowY, x + 7, x + 11))) {
                    penalty++;
                }
                // The same test down the column starting at this cell.
                if (y + 6 < height
                        && grid[y][x] == 1
                        && grid[y + 1][x] == 0
                        && grid[y + 2][x] == 1
                        && grid[y + 3][x] == 1
                        && grid[y + 4][x] == 1
                        && grid[y + 5][x] == 0
                        && grid[y + 6][x] == 1
                        && (isColumnRunClear(grid, x, y - 4, y)
                        || isColumnRunClear(grid, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        return penalty * 40;
    }

    static int balancePenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getGrid();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int darks = 0;
        for (int y = 0; y < height; y++) {
            byte[] rowY = grid[y];
            for (int x = 0; x < width; x++) {
                if (rowY[x] == 1) {
                    darks++;
                }
            }
        }

        int total = matrix.getHeight() * matrix.getWidth();

        // Each full 5% that darks stray from half adds 10, with integer division truncating. For
        // example, on 21x21 (441 cells): 150 darks give |300 - 441| * 10 / 441 = 3, so 30; 200
        // darks give 410 / 441 = 0.
        return Math.abs((darks << 1) - total) * 10 / total * 10;
    }

    static boolean isMaskedCell(int maskCode, final int i, final int j) {
        int intermediate;
        int result;
        switch (maskCode) {
            // Returns true where the intermediate value is 0. For example, code 0 at (1, 2) gives
            // 3 & 1 = 1, so false.
            case 0x00: // 000
                intermediate = (i + j) & 0x01;
                break;
            case 0x01: // 001
                intermediate = j & 0x01;
                break;
            case 0x02: // 010
                intermediate = i % 3;
                break;
            case 0x03: // 011
                intermediate = (i + j) % 3;
                break;
            case 0x04: // 100
                intermediate = ((j / 2) + (i / 3)) & 0x01;
                break;
            case 0x05: // 101
                // Here the two terms are not reduced to one bit, so the cell counts only when both
                // are 0. For example, (2, 3) gives 0 + 0, so true.
                intermediate = (i * j) & 0x01;
                intermediate += (i * j) % 3;
                break;
            case 0x06: // 110
                intermediate = (i * j) & 0x01;
                intermediate += (i * j) % 3;
                intermediate = intermediate & 0x01;
                break;
            case 0x07: // 111
                intermediate = ((i * j) % 3) + ((i + j) & 0x01);
                intermediate = intermediate & 0x01;
                break;
            default:
                // Codes outside 0 to 7 are rejected.
                throw new IllegalArgumentException("Invalid mask pattern: ".concat(String.valueOf(maskCode)));
        }
        result = intermediate;
        return result == 0;
    }

    /**
     * Checks the half-open range [from, to) after clamping to the line, so a range wholly outside
     * it counts as clear.
     */
    private static boolean isRunClear(byte[] line, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, line.length);
        for (int i = from; i < to; i++) {
            if (line[i] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isColumnRunClear(byte[][] grid, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, grid.length);
        for (int i = from; i < to; i++) {
            if (grid[i][column] == 1) {
                return false;
            }
        }
        return true;
    }
}
