/*
 * Numeric helpers: Euclidean distance for float and int points, rounding half away from zero, and
 * an int array sum.
 */
package detection;

public abstract class GeometryUtils {

  public static float floatDistance(float x1, float y1, float x2, float y2) {
    float xDiff = x1 - x2;
    float yDiff = y1 - y2;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  public static float intDistance(int x1, int y1, int x2, int y2) {
    int xDiff = x1 - x2;
    int yDiff = y1 - y2;
    return (float) Math.sqrt((double) (xDiff * xDiff + yDiff * yDiff));
  }

  // Rounds half away from zero
  public static int round(float d) {
    // Example: 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2, because the cast then truncates toward
    // zero.
    return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
  }

  public static int sum(int[] array) {
    int count = 0;
    for (int a : array) {
      count += a;
    }
    return count;
  }
}
