/*
 * Records the points of one route and reports a summary of it: total path length, first and last
 * positions, and first and last times as text. Adding a point under a new trip ID drops the
 * earlier points. Callers set the recording and finished flags; RouteLogUploadTask reads the
 * summary and sets finished after a successful upload.
 */
package app.trip2;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.common.DistanceCalculator;

public class NavigationState
{
    private ArrayList points = new ArrayList();
    private String routeId = "";

    private boolean isRecording = false;
    private boolean isFinished = false;

    public NavigationState()
    {

    }

    /**
     * A new formatter is built on each call; the pattern gives 24-hour time in the default time
     * zone.
     */
    private String formatTime(long timeMillis)
    {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(date);
    }

    public void addPoint(String tripId, LocationInfo latLng)
    {
        if (!routeId.equals(tripId))
        {
            points.clear();
            routeId = tripId;
        }

        points.add(latLng);
    }

    /**
     * Adds the distances between consecutive points, so fewer than two points give 0 and three
     * points give the two legs added together.
     */
    public double getTotalDistance()
    {
        if (points.size() <= 1)
        {
            return 0;
        }

        double totalDistance = 0;

        for (int i = 1; i < points.size(); i++)
        {
            LocationInfo lastPoint = (LocationInfo) points.get(i - 1);
            LocationInfo currentPoint = (LocationInfo) points.get(i);
            double distance = DistanceCalculator.calcDistance(lastPoint.position, currentPoint.position);

            totalDistance += distance;

        }

        return totalDistance;
    }

    /**
     * With no points, 0,0 is returned in place of a position, and the upload sends it as
     * coordinates.
     */
    public LatLng getStartPosition()
    {
        if (points.size() == 0)
        {
            return new LatLng(0, 0);
        }

        LocationInfo point = (LocationInfo) points.get(0);
        return point.position;
    }

    /**
     * An empty route gives an empty string, not a formatted time.
     */
    public String getStartTime()
    {
        if (points.size() == 0)
        {
            return "";
        }

        LocationInfo point = (LocationInfo) points.get(0);
        return formatTime(point.timeMillis);
    }

    public LatLng getEndPosition()
    {
        if (points.size() == 0)
        {
            return new LatLng(0, 0);
        }

        LocationInfo point = (LocationInfo) points.get(points.size() - 1);
        return point.position;
    }

    public String getEndTime()
    {
        if (points.size() == 0)
        {
            return "";
        }

        LocationInfo point = (LocationInfo) points.get(points.size() - 1);
        return formatTime(point.timeMillis);
    }

    public int getPointCount()
    {
        return points.size();
    }

    public boolean isRecording()
    {
        return isRecording;
    }

    public boolean isFinished()
    {
        return isFinished;
    }

    public void reset()
    {
        points.clear();
        routeId = "";
        isRecording = false;
        isFinished = false;
    }

    public void markFinished()
    {
        isFinished = true;
    }

    public void startRecording()
    {
        isRecording = true;
    }

    public void stopRecording()
    {
        isRecording = false;
    }
}
