/*
 * Holds the data for one request segment: a copied point list, start and end points, distance,
 * speed and duration, each set by the caller. The derived distances are worked out when read.
 */
package app.trip2;

import java.util.ArrayList;

import app.common.DistanceCalculator;

public class RequestBuilder
{
    private double distance = 0;
    private final ArrayList points = new ArrayList();

    private LocationInfo startPoint = null;
    private LocationInfo endPoint = null;

    private double speed = 0;
    private long duration = 0;

    public RequestBuilder()
    {

    }

    public double getDistance()
    {
        return distance;
    }

    /**
     * Distance from the first stored point to startPoint; with no points this is 0, and with
     * points a start point must already be set.
     */
    public double getDistanceFromStart()
    {
        if (points.size() > 0)
        {
            LocationInfo pointA = (LocationInfo) points.get(0);
            return DistanceCalculator.calcDistance(pointA.position, startPoint.position);
        }

        return 0;
    }

    public LocationInfo getStartPoint()
    {
        return startPoint;
    }

    public long getStartTime()
    {
        return points.size() > 0 ? ((LocationInfo) points.get(0)).timeMillis : 0;
    }

    public LocationInfo getEndPoint()
    {
        return endPoint;
    }

    /**
     * Straight-line distance between the start and end points, or 0 until both are set.
     */
    public double getSegmentDistance()
    {
        if (startPoint != null && endPoint != null)
        {
            return DistanceCalculator.calcDistance(startPoint.position, endPoint.position);
        }

        return 0;
    }

    public double getSpeed()
    {
        return speed;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    public void setStartPoint(LocationInfo point)
    {
        startPoint = point;
    }

    public void setEndPoint(LocationInfo point)
    {
        endPoint = point;
    }

    /**
     * The points are copied in, so later changes to the caller's list do not reach this builder.
     */
    public void setPoints(ArrayList points)
    {
        this.points.clear();
        this.points.addAll(points);
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }
}
