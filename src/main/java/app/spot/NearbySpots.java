/*
 * Turns a login reply into a list of SpotZone sites and a refresh period, optionally keeping only
 * sites close to the device position held in AppState. Distances come from DistanceCalculator and
 * are compared directly against maxDistance.
 */
package app.spot;

import android.util.Log;

import app.common.DistanceCalculator;
import config.AppState;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbySpots {
    private ArrayList sites = new ArrayList();
    /**
     * This default of 10 is kept when the reply has no fetch_period.
     */
    private int fetchPeriod = 10;

    public NearbySpots(JSONObject data) {
        this(data, -1);
    }

    public int getFetchPeriod() {
        return this.fetchPeriod;
    }

    public ArrayList getSites() {
        return this.sites;
    }

    // maxDistance of -1 keeps every site
    public NearbySpots(JSONObject data, int maxDistance) {
        try {
            JSONArray siteList = data.optJSONArray("site_list");
            this.fetchPeriod = data.optInt("fetch_period", 10);
            int i = 0;
            // A malformed entry throws JSONException, which stops the loop but keeps the sites
            // already added.
            while (i < siteList.length()) {
                SpotZone item = new SpotZone(siteList.getJSONObject(i));
                double distance = DistanceCalculator.calcDistance(item.getLatLng(), new LatLng(AppState.getLatitude(), AppState.getLongitude()));
                Log.d("SPOT_DIS", String.format("zoneId:%s\bdistance:%f", item.getZoneId(), Double.valueOf(distance)));
                if (maxDistance == -1) {
                    this.sites.add(item);
                } else if (distance < ((double) maxDistance)) {
                    this.sites.add(item);
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
