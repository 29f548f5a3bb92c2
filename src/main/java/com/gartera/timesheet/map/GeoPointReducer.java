/*
 * Simplifies a polyline of GeoPoints with the Douglas–Peucker method. A point is kept when it lies
 * farther than the tolerance from the chord between the current segment's end points, and the
 * segment is then split at that point. Segments still to be processed wait on an int stack, and
 * kept indices are marked in a bit set. Both arrays are reused between calls, so one instance
 * should serve one caller at a time.
 */
package com.gartera.timesheet.map;

import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoPointReducer {
  /**
   * Each int in bits holds 32 flags, so index i lives in word i >> 5.
   */
  private static int bucketShift = 5;

  private int[] stack, bits;

  private static double perpendicularDistance (final GeoPoint point, final GeoPoint start,
      final GeoPoint end) {
    final int x = point.getLatitudeE6(), y = point.getLongitudeE6();
    final int x1 = start.getLatitudeE6(), y1 = start.getLongitudeE6();
    final int x2 = end.getLatitudeE6(), y2 = end.getLongitudeE6();
    if (x1 == x2 && y1 == y2) {
      return Math.hypot((double) x - x1, (double) y - y1);
    }
    // Twice the triangle's area divided by the base length gives the distance from the point to
    // the line through start and end.
    return 2.0
        * Math.abs(((long) x1 * y2 - (long) x2 * y1 + (long) x2 * y - (long) x * y2
            + (long) x * y1 - (long) y * x1) / 2L)
        / Math.hypot(x1 - x2, y1 - y2);
  }

  public List reduce (List points, final double tolerance) {
    final int count = points.size();
    // Lists of fewer than three points are returned unchanged.
    if (count >= 3) {
      int kept = 2, top = 0, end = count - 1;

      final long start = System.currentTimeMillis();
      if (stack == null) {
        stack = new int[64];
      }
      if (bits == null || bits.length <= (count >> bucketShift)) {
        bits = new int[Math.max(16, (count >> bucketShift) + 1)];
      }
      else {
        // Clears the words in use except word 0, which the next lines overwrite.
        for (int i = (end >> bucketShift) + 1; --i > 0;) {
          bits[i] = 0;
        }
      }

      bits[0] = 1;
      // the first and last point may share a bucket
      bits[end >> bucketShift] |= (1 << end);

      int start_ = 0;
      int index = -1;
      do {
        double maxDistance = 0.0;

        final GeoPoint startPoint = (GeoPoint) points.get(start_);
        final GeoPoint endPoint = (GeoPoint) points.get(end);

        for (int i = start_ + 1; i < end; ++i) {
          final GeoPoint point = (GeoPoint) points.get(i);
          final double d = perpendicularDistance(point, startPoint, endPoint);
          if (d > maxDistance) {
            maxDistance = d;
            index = i;
          }
        }

        if (maxDistance > tolerance) {
          bits[index >> bucketShift] |= (1 << index);
          ++kept;
          if ((top + 4) >= stack.length) {
            final int[] temp = new int[stack.length << 1];
            System.arraycopy(stack, 0, temp, 0, stack.length);
            stack = temp;
          }
          // Both halves are pushed, and the pops below take end before start, so the right half
          // runs first. With 10 points split at index 4, segment 4..9 is processed before 0..4.
          stack[top++] = start_;
          stack[top++] = index;
          stack[top++] = index;
          stack[top++] = end;
        }

        // An empty stack means every segment is within tolerance. The kept points are then copied
        // out in their original order.
        if (0 == top) {
          final List iPoints = new ArrayList(kept);
          for (int i = -1; ++i < count;) {
            if ((bits[i >> bucketShift] & (1 << i)) != 0) {
              iPoints.add(points.get(i));
            }
          }
          points = iPoints;
          break;
        }

        end = stack[--top];
        start_ = stack[--top];
      }
      while (true);

      Log.i("GeoPointReducer", "Reduced with tolerance " + tolerance + " from " + count
          + " to " + kept + " points in " + (System.currentTimeMillis() - start)
          + " ms");
    }
    return points;
  }
}
