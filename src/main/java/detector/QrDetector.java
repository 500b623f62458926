/*
 * Finds a two-dimensional barcode in a binary image and samples it into a grid of modules. detect
 * takes four corners from QuadCornerDetector and counts colour changes along the four sides. The
 * two quietest sides are treated as meeting at a corner pB, with ends pA and pC. The remaining
 * corner D is pushed out by one module when the shifted point stays in the image, and the grid
 * size is then read from transition counts along pC–D and pA–D. Near-square shapes go through
 * alignmentFromModuleSize and a square grid, others through alignmentFromDimensions and a
 * rectangular one. The helpers only read the image field.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.BitMatrix;
import detection.GeometryUtils;
import detection.QuadCornerDetector;

public final class QrDetector {
  private final BitMatrix image;
  /**
   * Built over the same image in the constructor; its detect result supplies the four corners that
   * detect() works from.
   */
  private final QuadCornerDetector finder;
  
  public QrDetector(BitMatrix image) throws NotFoundException {
    this.image = image;
    finder = new QuadCornerDetector(image);
  }
  
  // Estimates the fourth corner of a square symbol from the module count.
  private ResultPoint alignmentFromModuleSize(ResultPoint p1, ResultPoint p2, ResultPoint p3, ResultPoint p4, int moduleSize) {
    float dx, dy, stepX, testX, testY;
    
    // Module length is side p1–p2's rounded length divided by moduleSize, and test1 is p4 pushed
    // that far further along the direction p3→p4. Example: a 120-pixel side over 12 modules gives
    // a 10-pixel step beyond p4.
    stepX = distance(p1, p2) / (float)moduleSize;
    int dd = distance(p3, p4);
    dx = p4.getX() - p3.getX();
    dy = (p4.getY() - p3.getY()) / (float)dd;
    testX = p4.getX() + stepX * (dx / (float)dd);
    testY = p4.getY() + stepX * dy;
    ResultPoint test1 = new ResultPoint(testX, testY);
    
    
    // test2 repeats the construction, using side p1–p3 as the ruler and p2→p4 as the direction.
    stepX = distance(p1, p3) / (float)moduleSize;
    
    dd = distance(p2, p4);
    dx = p4.getX() - p2.getX();
    dy = (p4.getY() - p2.getY()) / (float)dd;
    testX = p4.getX() + stepX * (dx / (float)dd);
    testY = p4.getY() + stepX * dy;
    ResultPoint test2 = new ResultPoint(testX, testY);
    
    // If both candidates lie in the image, the winner is the one whose transition counts from p3
    // and from p2 differ least, as both sides of a square should cross the same number of modules;
    // ties go to test1. A single inside candidate wins outright, and null means neither is usable.
    if (this.isInside(test1)) {
      if (this.isInside(test2)) {
        Transitions t1A = calculateTransitions(p3, test1);
        Transitions t1B = calculateTransitions(p2, test1);
      
        Transitions t2A = calculateTransitions(p3, test2);
        Transitions t2B = calculateTransitions(p2, test2);
      
        if (Math.abs(t1A.getTransitions() - t1B.getTransitions()) <= Math.abs(t2A.getTransitions() - t2B.getTransitions())) {
          return test1;
        }
      
        return test2;
      } else
        return test1;
    } else {
      if (this.isInside(test2))
        return test2;
      else
        return null;
    }
  }
  
  // Estimates the fourth corner of a rectangular symbol from its width and height in modules.
  private ResultPoint alignmentFromDimensions(ResultPoint p1, ResultPoint p2, ResultPoint p3, ResultPoint p4,
      int dimWidth, int dimHeight) {
    float dx, dy, stepX, testX, testY;
    
    // Same construction as alignmentFromModuleSize, but the step along p3→p4 divides side p1–p2 by
    // dimWidth and the step along p2→p4 divides side p1–p3 by dimHeight.
    stepX = distance(p1, p2) / (float)dimWidth;
    int dd = distance(p3, p4);
    dx = p4.getX() - p3.getX();
    dy = (p4.getY() - p3.getY()) / (float)dd;
    testX = p4.getX() + stepX * (dx / (float)dd);
    testY = p4.getY() + stepX * dy;
    ResultPoint test1 = new ResultPoint(testX, testY);
    
    
    stepX = distance(p1, p3) / (float)dimHeight;
    
    dd = distance(p2, p4);
    dx = p4.getX() - p2.getX();
    dy = (p4.getY() - p2.getY()) / (float)dd;
    testX = p4.getX() + stepX * (dx / (float)dd);
    testY = p4.getY() + stepX * dy;
    ResultPoint test2 = new ResultPoint(testX, testY);
    
    if (this.isInside(test1)) {
      if (this.isInside(test2)) {
        Transitions t1A = calculateTransitions(p3, test1);
        Transitions t1B = calculateTransitions(p2, test1);
      
        Transitions t2A = calculateTransitions(p3, test2);
        Transitions t2B = calculateTransitions(p2, test2);
      
        // The candidate whose counts from p3 and p2 come closest to the expected width and height,
        // in summed absolute difference, is kept; ties favour test1.
        if (Math.abs(dimWidth - t1A.getTransitions()) + Math.abs(dimHeight - t1B.getTransitions())
            <= Math.abs(dimWidth - t2A.getTransitions()) + Math.abs(dimHeight - t2B.getTransitions())) {
          return test1;
        }
        return test2;
      } else
        return test1;
    } else {
      if (this.isInside(test2))
        return test2;
      else
        return null;
    }
  }
  
  /**
   * Rounded pixel distance, used both as a ruler length and as the divisor that normalises a
   * direction vector.
   */
  private static int distance(ResultPoint a, ResultPoint b) {
    return GeometryUtils.round(ResultPoint.distance(a, b));
  }
  /**
   * Tallies how many chosen sides end at each point, relying on ResultPoint equality for the map
   * keys: first sighting stores 1, a second stores 2.
   */
  private static void incrementCount(Map transCtr, ResultPoint p) {
    Integer ctr = (Integer) transCtr.get(p);
    transCtr.put(p, ctr == null ? 1 : 1 + ctr.intValue());
  }
  /**
   * Accepts x in [0, width) and y in (0, height); correction candidates outside this are rejected.
   */
  private boolean isInside(ResultPoint p) {
    return p.getX() >= 0.0F && p.getX() < this.image.getWidth() &&
           p.getY() > 0.0F && p.getY() < this.image.getHeight();
  }
  private static BitMatrix sampleGrid(BitMatrix image, ResultPoint p1, ResultPoint p2, ResultPoint p3, ResultPoint p4,
      int dimWidth, int dimHeight) throws NotFoundException {
    GridSampler sampler = GridSampler.getInstance();
    
    // Grid coordinates are module centres from 0.5 to dim−0.5. The top-left centre maps to p1,
    // top-right to p4, bottom-right to p3 and bottom-left to p2. detect passes pC, pB, pA, D, so
    // pC lands top-left and D top-right.
    float dimHLast = dimHeight - 0.5F,
          k1 = 0.5F,
          dimWLast = dimWidth - 0.5F,
          k2 = 0.5F,
          k3 = dimHLast,
          k4 = k1,
          pY = p1.getY(),
          pX = p1.getX(),
          p4Y = p4.getY(),
          p4X = p4.getX(),
          p3X = p3.getX(),
          p3Y = p3.getY();
    return sampler.sampleGrid(image, dimWidth, dimHeight, k1, k1, dimWLast, k4, dimWLast, k3, k2, dimHLast, pX, pY, p4X, p4Y, p3X, p3Y, p2.getX(), p2.getY());
  }
  
  // Counts black/white transitions along the line between two points (Bresenham).
  private Transitions calculateTransitions(ResultPoint fromA, ResultPoint toB) {
    // Endpoints are truncated to whole pixels. For lines steeper than 45 degrees the axes are
    // swapped, so the loop always steps one pixel along the longer axis and image reads swap back.
    int fromAx = (int)fromA.getX();
    int fromAy = (int)fromA.getY();
    int toBx = (int)toB.getX();
    int toBy = (int)toB.getY();
    
    boolean steep = Math.abs(toBy - fromAy) > Math.abs(toBx - fromAx);
    if (steep) {
      int tmp = fromAx;
      fromAx = fromAy;
      fromAy = tmp;
      tmp = toBx;
      toBx = toBy;
      toBy = tmp;
    }
    
    int dx = Math.abs(toBx - fromAx);
    int dy = Math.abs(toBy - fromAy);
    // Starting error at −dx/2 makes y advance once the accumulated minor-axis slope passes half a
    // pixel.
    int error = -dx / 2;
    int xStep = fromAx < toBx ? 1 : -1;
    int yStep = fromAy < toBy ? 1 : -1;
    
    
    int transitions = 0;
    // The start pixel seeds the colour, so it never counts as a change; each later pixel that
    // differs from the previous one adds one. Example: black, black, white, white, black gives 2.
    boolean inBlack = this.image.get(steep ? fromAy : fromAx, steep ? fromAx : fromAy);
    // The loop stops before x reaches toBx, so B's own pixel is never read; endpoints in the same
    // pixel give 0.
    for (int x = fromAx, y = fromAy; x != toBx; x += xStep) {
      boolean isBlack = this.image.get(steep ? y : x, steep ? x : y);
      if (isBlack != inBlack) {
        transitions++;
        inBlack = isBlack;
      }
      
      error += dy;
      if (error > 0) {
        // Stops early rather than stepping y past B's row on the minor axis.
        if (y == toBy) {
          break;
        }
        y += yStep;
        error -= dx;
      }
    } 
    
    return new Transitions(fromA, toB, transitions);
  }
  
  public DetectorResult detect() throws NotFoundException {
    // The side pairs below treat p1–p2, p1–p3, p2–p4 and p3–p4 as edges, so p1 and p4 are taken as
    // diagonal corners.
    ResultPoint[] code = this.finder.detect();
    
    ResultPoint p1 = code[0];
    ResultPoint p2 = code[1];
    ResultPoint p3 = code[2];
    ResultPoint p4 = code[3];
    
    List vals = new ArrayList(4);
    vals.add(calculateTransitions(p1, p2));
    vals.add(calculateTransitions(p1, p3));
    vals.add(calculateTransitions(p2, p4));
    vals.add(calculateTransitions(p3, p4));
    // Sorted ascending, so entries 0 and 1 are the two sides with the fewest colour changes.
    Collections.sort(vals, new TransitionComparator());
    

    Transitions sel1 = (Transitions) vals.get(0);
    Transitions sel2 = (Transitions) vals.get(1);
    
    // Two sides that share a corner leave three keys, with the shared one at count 2. Opposite
    // sides give four keys at count 1, leaving pB null and reaching the NotFoundException below.
    Map xformCtr = new HashMap();
    incrementCount(xformCtr, sel1.getFirst());
    incrementCount(xformCtr, sel1.getSecond());
    incrementCount(xformCtr, sel2.getFirst());
    incrementCount(xformCtr, sel2.getSecond());
    
    ResultPoint pA = null;
    ResultPoint pB = null;
    ResultPoint pC = null;
    for (Iterator xform = xformCtr.entrySet().iterator(); xform.hasNext();) {
      Map.Entry proportional = (Map.Entry) xform.next();
      ResultPoint value = (ResultPoint) proportional.getKey();
      if (((Integer) proportional.getValue()).intValue() == 2)
        pB = value;
      else if (pA == null)
        pA = value;
      else
        pC = value;
    }
    if (pA == null || pB == null || pC == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    ResultPoint labels[] = new ResultPoint[] { pA, pB, pC };
    // orderBestPatterns puts the point opposite the longest of the three distances in the middle
    // and orders the outer two by cross-product direction, so pB is reassigned geometrically here.
    ResultPoint.orderBestPatterns(labels);
    pA = labels[0];
    pB = labels[1];
    pC = labels[2];
    ResultPoint D = null;
    
    // D is whichever corner is not a map key, meaning the corner touched by neither quiet side.
    if (xformCtr.containsKey(p1)) {
      if (!xformCtr.containsKey(p2)) {
        D = p2;
      } else {
        if (!xformCtr.containsKey(p3)) {
          D = p3;
        }
        else {
          D = p4;
        }
      }
    } else {
      D = p1;
    }
    
    Transitions a1 = calculateTransitions(pC, D);
    Transitions a2 = calculateTransitions(pA, D);
    // Odd counts are rounded up to even and 2 is added; for example, 9 changes along pC–D become
    // 10, giving codedWidth 12.
    int a1c = a1.getTransitions();
    if ((a1c & 1) == 1)
      a1c++;
    int a2c = a2.getTransitions();
    if ((a2c & 1) == 1)
      a2c++;
    int codedWidth = 2 + a1c;
    int codedHeight = 2 + a2c;
    
    BitMatrix bits = null;
    // Roughly square symbols are sampled as a square grid.
    boolean need_refine = !(codedWidth * 4 < codedHeight * 7 && codedHeight * 4 < codedWidth * 7);
    // Square means each dimension is under 7/4 of the other. Example: 12 by 14 passes (48 < 98 and
    // 56 < 84), while 12 by 22 fails since 88 is not below 84.
    if (!need_refine) {
      int ms = Math.min(codedHeight, codedWidth);
      // This argument order makes steps measured along pB–pA and pB–pC while D is pushed along
      // pC→D or pA→D; a null result keeps the old D.
      ResultPoint corrected = this.alignmentFromModuleSize(pB, pA, pC, D, ms);
      if (corrected != null)
        D = corrected;
      
      a1 = this.calculateTransitions(pC, D);
      a2 = this.calculateTransitions(pA, D);
      // The larger recount sets one shared dimension, which gets 1 added and is then rounded up to
      // even, so 11 and 10 both become 12.
      int a1cc = Math.max(a1.getTransitions(), a2.getTransitions());
      
      a1cc++;
      if ((a1cc & 1) == 1)
        a1cc++;
      bits = sampleGrid(image, pC, pB, pA, D, a1cc, a1cc);
    } else {
      ResultPoint corrected = alignmentFromDimensions(pB, pA, pC, D, codedWidth, codedHeight);
      if (corrected != null)
        D = corrected;
      
      a1 = calculateTransitions(pC, D);
      a2 = calculateTransitions(pA, D);
      
      // The rectangular path keeps separate sizes from the recounts, rounded up to even but
      // without the +2 used for codedWidth and codedHeight.
      a1c = a1.getTransitions();
      a2c = a2.getTransitions();
      
      if ((a1c & 1) == 1)
        a1c++;
      if ((a2c & 1) == 1)
        a2c++;
      bits = sampleGrid(image, pC, pB, pA, D, a1c, a2c);
    }
    
    // The returned points follow the order given to sampleGrid: pC, pB, pA and the possibly
    // corrected D.
    return new DetectorResult(bits, new ResultPoint[] { pC, pB, pA, D });
  } 
  /**
   * Orders Transitions by ascending count, by subtracting two non-negative pixel tallies.
   */
  private static final class TransitionComparator implements Serializable, Comparator {
    
    @Override
	public int compare(Object o1, Object o2) {
      return compareTransitions((Transitions) o1, (Transitions) o2);
    }
    
    public int compareTransitions(Transitions o1, Transitions o2) {
      return o1.getTransitions() - o2.getTransitions();
    }
  }
  
  /**
   * Immutable pairing of a line's endpoints with its colour-change count; detect reads the
   * endpoints back as map keys to find the shared corner.
   */
  private static final class Transitions {
    
    private final ResultPoint first;
    private final ResultPoint second;
    private final int transitions;
    
    ResultPoint getFirst() {
      return first;
    }
    
    ResultPoint getSecond() {
      return second;
    }
    
    int getTransitions() {
      return transitions;
    }
    
    @Override
	public String toString() {
      return first + "/" + second + '/' + transitions;
    }

	private Transitions(ResultPoint first, ResultPoint second, int transitions) {
      this.first = first;
      this.second = second;
      this.transitions = transitions;
    }
  }
}
