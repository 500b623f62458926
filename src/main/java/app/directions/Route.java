/*
 * Holds one computed route: its points, duration in seconds, distance in metres, a formatted
 * summary, a bounding box and an optional cost, in a form Java serialization can write. Points are
 * kept as Double[] {lat, lng} pairs and rebuilt as LatLng lists or JSON arrays on demand. Bounds
 * come either from the caller or from a scan of the points, and boundsSet tells getBounds and
 * getCameraUpdate whether they are usable.
 */
package app.directions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class Route implements Serializable {
    private ArrayList pointList;
    private int duration;
    private int distance;
    private String text;
    private double northLat;
    private double northLng;
    private double southLat;
    private double southLng;
    private boolean boundsSet = false;
    /**
     * -1 means no cost has been set.
     */
    private double cost = -1;

    public Route() {
        this.pointList = new ArrayList();
        this.cost = -1L;
        this.duration = -1;
        this.distance = -1;
        this.text = "";
        this.northLat = 0.0D;
        this.northLng = 0.0D;
        this.southLat = 0.0D;
        this.southLng = 0.0D;
        this.boundsSet = false;
    }

    /**
     * Produces the same summary text DirectionsRequestTask builds: distance in km to one decimal
     * and duration in whole minutes. For example, 8000 m and 600 s give 8.0 and 10.
     */
    private String formatSummary(int duration, int distance) {
        return String.format(Locale.TRADITIONAL_CHINESE, "距離：%.1f 公里 　約%.0f 分鐘", new Object[]{Float.valueOf((float) distance / 1000.0F), Float.valueOf((float) duration / 60.0F)});
    }

    /**
     * Finds the minimum and maximum latitude and longitude over all points. An empty list returns
     * early and leaves boundsSet false. For (25.0, 121.5) and (25.1, 121.4) it sets north to
     * (25.1, 121.5) and south to (25.0, 121.4).
     */
    private void computeBounds(ArrayList latLngs) {
        if (latLngs.size() == 0) {
            return;
        } else {
            int i = 0;
            double minLat = 0.0D;
            double lat = 0.0D;
            double lng = 0.0D;
            double maxLat = 0.0D;
            double minLng = 0.0D;

            for (double maxLng = 0.0D; i < latLngs.size(); ++i) {
                lat = ((LatLng) latLngs.get(i)).latitude;
                lng = ((LatLng) latLngs.get(i)).longitude;
                // The first point seeds all four extremes, which makes the else-if checks below
                // enough, since a value above the maximum cannot also be below the minimum.
                if (i == 0) {
                    maxLat = lat;
                    minLat = lat;
                    maxLng = lng;
                    minLng = lng;
                } else {
                    if (lat > maxLat) {
                        maxLat = lat;
                    } else if (lat < minLat) {
                        minLat = lat;
                    }

                    if (lng > maxLng) {
                        maxLng = lng;
                    } else if (lng < minLng) {
                        minLng = lng;
                    }
                }

                // Written on every pass, so after the loop it holds the final maximum.
                this.northLng = maxLng;
            }

            this.northLat = maxLat;
            this.southLat = minLat;
            this.southLng = minLng;
            this.boundsSet = true;
        }
    }

    public LatLngBounds getBounds() {
        // Without bounds this returns null, so callers must check the result.
        return !this.boundsSet ? null : (new LatLngBounds.Builder()).include(new LatLng(this.northLat, this.northLng)).include(new LatLng(this.southLat, this.southLng)).build();
    }

    /**
     * The camera move that shows the whole route, or null without bounds.
     */
    public CameraUpdate getCameraUpdate() {
        LatLngBounds bounds = getBounds();
        // 100 is the padding in pixels kept around the route.
        return bounds == null ? null : CameraUpdateFactory.newLatLngBounds(bounds, 100);
    }

    /**
     * Without bounds this returns (0, 0).
     */
    public LatLng getNorthEast() {
        return new LatLng(this.northLat, this.northLng);
    }

    public LatLng getSouthWest() {
        return new LatLng(this.southLat, this.southLng);
    }

    public int getDistance() {
        return this.distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public double getCost() {
        return this.cost;
    }

    /**
     * Builds a new list on each call, so changing it leaves the route unchanged.
     */
    public ArrayList getPoints() {
        ArrayList latLngs = new ArrayList();

        for (int i = 0; i < this.pointList.size(); ++i) {
            Double[] point = (Double[]) this.pointList.get(i);
            latLngs.add(new LatLng(point[0], point[1]));
        }

        return latLngs;
    }

    public JSONArray getPointsJson() {
        JSONArray pointsJson = new JSONArray();

        for (int i = 0; i < this.pointList.size(); ++i) {
            JSONArray pointJson = new JSONArray();
            pointJson.put(((Double[]) this.pointList.get(i))[0]);
            pointJson.put(((Double[]) this.pointList.get(i))[1]);
            pointsJson.put(pointJson);
        }

        return pointsJson;
    }

    public String getText() {
        return this.text;
    }

    public void setCost(double val) {
        this.cost = val;
    }

    /**
     * Copies the points into pairs and derives the bounds by scanning them.
     */
    public Route(ArrayList points, int duration, int distance) {
        this.pointList = new ArrayList();
        this.boundsSet = false;
        this.cost = -1L;

        int i;
        for (i = 0; i < points.size(); ++i) {
            this.pointList.add(new Double[]{((LatLng) points.get(i)).latitude, ((LatLng) points.get(i)).longitude});
        }

        this.duration = duration;
        this.distance = distance;
        this.text = this.formatSummary(duration, distance);
        this.computeBounds(points);
    }

    /**
     * Takes the bounds as given instead of scanning the points, so both corners must be non-null.
     */
    public Route(ArrayList points, int duration, int distance, LatLng northeast, LatLng southwest) {
        this.pointList = new ArrayList();
        this.boundsSet = false;
        this.cost = -1L;

        int i;
        for (i = 0; i < points.size(); ++i) {
            this.pointList.add(new Double[]{((LatLng) points.get(i)).latitude, ((LatLng) points.get(i)).longitude});
        }

        this.duration = duration;
        this.distance = distance;
        this.text = this.formatSummary(duration, distance);
        this.northLat = northeast.latitude;
        this.northLng = northeast.longitude;
        this.southLat = southwest.latitude;
        this.southLng = southwest.longitude;
        this.boundsSet = true;
    }
}
