/*
 * Adds up distance and elapsed time over the points of one trip, and keeps a separate total for
 * long gaps between fixes. A point carrying a different trip ID resets every total first, and
 * startsNewTrip lets a caller check beforehand whether a point would begin a new trip.
 */
package app.trip2;

import app.common.DistanceCalculator;
import config.AppState;

import java.util.ArrayList;

public class LocationTracker
{
    private final ArrayList points = new ArrayList();
    private String tripId = "";
    private double distance = 0;
    private long duration = 0;
    private long lastTimeMillis = 0;
    private long idleTime = 0;
    private double idleDistance = 0;

    public void addPoint(String tripId, LocationInfo point)
    {
        if (!this.tripId.equals(tripId))
        {
            reset();
            this.tripId = tripId;
        }

        // Each point after the first adds the distance and time from the point before it; the
        // first point of a trip adds nothing.
        if (points.size() != 0)
        {
            int index = points.size();
            LocationInfo lastPoint = (LocationInfo) points.get(index - 1);
            double distance = DistanceCalculator.calcDistance(lastPoint.position, point.position);
            long duration = point.timeMillis - lastPoint.timeMillis;

            this.distance += distance;
            this.duration += duration;

            // gaps longer than 80 seconds are counted separately
            if (duration > 80000)
            {
                // Idle values are part of the main totals, not separate from them: a 90000 ms gap
                // adds 90000 to both duration and idleTime.
                idleTime += duration;
                idleDistance += distance;
            }
        }

        // Set for every point, the first of a trip too, so startsNewTrip measures the gap from it.
        lastTimeMillis = point.timeMillis;
        points.add(point);
    }

    public boolean startsNewTrip(String tripId, LocationInfo point)
    {
        boolean tripIdChanged = !this.tripId.equals(tripId);

        if (tripIdChanged)
        {
            return true;
        }

        // A point also starts a new trip when it arrives more than AppState.rowLimit seconds after
        // the last recorded one; with rowLimit 600, a point 601000 ms later qualifies.
        return point.getTime() - lastTimeMillis > AppState.rowLimit * 1000L;
    }

    public double getDistance()
    {
        return distance;
    }

    public long getDuration()
    {
        return duration;
    }

    public int getPointCount()
    {
        return points.size();
    }

    public double getIdleDistance()
    {
        return idleDistance;
    }

    public long getIdleTime()
    {
        return idleTime;
    }

    public ArrayList getPoints()
    {
        return new ArrayList(points);
    }

    public void reset()
    {
        points.clear();
        tripId = "";
        distance = 0;
        duration = 0;
        lastTimeMillis = 0;
        idleDistance = 0;
        idleTime = 0;
    }
}
