/*
 * Builds an ordered list of route stops from a JSON array and derives the next stop: pickIndex
 * counts among visible stops, dropIndex is a list position. Status -1 means not ready; the JSON
 * constructor sets 0, which isReady tests and TripState.setRoutePoints requires. The other
 * constructors leave the list empty, the two-argument one letting a caller set its own status.
 */
package app.trip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RoutePoints {

    public ArrayList points;
    public String sessionId;
    public int pickIndex;
    public int dropIndex;
    public boolean loaded;
    public int status = -1;
    public boolean hasLock = false;
    public boolean hasStart = false;
    public boolean lastIsTarget = false;
    public boolean multiPoint = false;
    public int stopCount;

    public boolean isReady() {
        return status == 0;
    }

    public ArrayList getPoints() {
        return points;
    }

    // First visible intermediate point that is not both started and locked; falls back to the last point.
    private int findPickIndex(ArrayList points) {
        final int lastSeq = points.size()-1;
        if (((PlaceAddress)points.get(0)).startDt != null) {
            for (int i = 1; i < points.size()-1; i++) {
                if (((PlaceAddress)points.get(i)).visible && (((PlaceAddress)points.get(i)).startDt == null || ((PlaceAddress)points.get(i)).lockDt == null)) {
                    return ((PlaceAddress)points.get(i)).index;
                }
            }
            return lastSeq;
        } else {
            return 0 ;
        }
    }

    // Same search as findPickIndex, but yields the point's position in the list.
    private int findDropIndex(ArrayList points) {
        // seq equals the list position because the JSON constructor passes the loop counter as
        // seq, so this is size minus one.
        final int lastSeq = ((PlaceAddress)points.get(points.size()-1)).seq;
        if (((PlaceAddress)points.get(0)).startDt != null) {
            for (int i = 1; i < points.size()-1; i++) {
                if (((PlaceAddress)points.get(i)).visible && (((PlaceAddress)points.get(i)).startDt == null || ((PlaceAddress)points.get(i)).lockDt == null)) {
                    return ((PlaceAddress)points.get(i)).seq;
                }
            }
            return lastSeq;
        } else {
            return ((PlaceAddress)points.get(0)).seq ;
        }
    }

    public RoutePoints() {
        this.points = new ArrayList();
    }


    public RoutePoints(boolean loaded, int status) {
        this.loaded = loaded;
        this.status = status;
        this.points = new ArrayList<>();
    }

    public RoutePoints(JSONArray pointList, String session) throws JSONException {
        this.points = new ArrayList();

        // Starting at -1 makes the first visible point's index 0, since PlaceAddress adds one.
        int visibleCount = -1;
        for (int i = 0; i < pointList.length(); i++) {
            PlaceAddress address = new PlaceAddress(pointList.getJSONObject(i), i, visibleCount);
            this.points.add(address);
            if (address.visible) {
                ++visibleCount;
            }
        }

        this.pickIndex = findPickIndex(points);
        this.dropIndex = findDropIndex(points);

        // hasLock and hasStart describe the point at dropIndex; lastIsTarget compares the last
        // position with pickIndex for three or more points but dropIndex for two, and a single
        // point leaves all three false.
        this.multiPoint = points.size() > 2;
        if (this.multiPoint) {
            this.hasLock = ((PlaceAddress)points.get(dropIndex)).lockDt != null;
            this.hasStart = ((PlaceAddress)points.get(dropIndex)).startDt != null;
            this.lastIsTarget = (points.size()-1 == pickIndex);

        } else if (points.size() == 2) {
            this.hasLock = ((PlaceAddress)points.get(dropIndex)).lockDt != null;
            this.hasStart = ((PlaceAddress)points.get(dropIndex)).startDt != null;
            this.lastIsTarget = (points.size()-1 == dropIndex);
        }

        for (int i = 0; i < points.size(); i++) {
            if (((PlaceAddress)points.get(i)).visible) {
                ++stopCount;
            }
        }

        this.loaded = true;
        this.status = 0;
        this.sessionId = session;
    }
}
