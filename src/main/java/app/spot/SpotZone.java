package app.spot;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One site of the login reply's "site_list": its id ("site"), its name and its position, "x"
 * holding the longitude and "y" the latitude.
 */
public class SpotZone {
    private String zoneId;
    private String zoneName;
    private LatLng latLng;

    /**
     * The id and position are required, and a missing one throws JSONException; a missing name
     * reads as "".
     */
    public SpotZone(JSONObject site) throws JSONException {
        this.zoneId = site.getString("site");
        this.zoneName = site.optString("site_name");
        this.latLng = new LatLng(site.getDouble("y"), site.getDouble("x"));
    }

    public String getZoneId() {
        return this.zoneId;
    }

    public String getZoneName() {
        return this.zoneName;
    }

    public LatLng getLatLng() {
        return this.latLng;
    }
}
