/*
 * Holds one zone's id, name, distance and map position as parsed from the zone response. Fields
 * are set only in the constructor, and only the location, name and distance have getters.
 */
package app.pelvovex;

import com.google.android.gms.maps.model.LatLng;

public class ZoneItem {
    private String zoneId;
    private String zoneName;
    private int distance;
    /**
     * Stored in degrees, already divided by 1e6 by the parser.
     */
    private LatLng location;

    public ZoneItem(String zoneId, String zoneName, int distance, LatLng location) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.distance = distance;
        this.location = location;
    }


    public LatLng getLocation() {
        return location;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getDistance() {
        return distance;
    }
}
