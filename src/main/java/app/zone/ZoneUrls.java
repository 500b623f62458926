/*
 * Builds GET URLs for the zone information service. Each method puts the device IMEI and its ids
 * into a JSON object and passes the whole object as one "json" query parameter, which Uri.Builder
 * percent-encodes. For example, zoneid "Z1" produces json={"mid":…,"zoneid":"Z1"} in encoded form.
 * The class is abstract and holds only static methods, so callers never instantiate it.
 */
package app.zone;

import android.net.Uri;

import config.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Method: 取得 鄰近板塊統計
 * [/getNearbyZoneStatistic?]
 * request = {
 *  "mid": "*",
 *  "titlezoneid": "*",
 *  "nearbyzonelist": ["*","*",…,"*"]
 *  "starzonelist": ["*","*",…,"*"]
 * };
 */

public abstract class ZoneUrls {

    public static String buildZoneMsgUrl(String zoneid) throws JSONException {
        String url = "https://zone.taxi-api.example/zoneInformation/cgi/get.do/getZoneMsg";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        JSONObject json = new JSONObject();
        json.put("mid", AppState.imei);
        // org.json drops a key whose value is null, so a null zoneid leaves "zoneid" out of the
        // JSON instead of sending null.
        json.put("zoneid", zoneid);

        uriBuilder.appendQueryParameter("json", json.toString());
        return uriBuilder.toString();
    }

    public static String buildZoneStatisticUrl(String zoneid) throws JSONException {
        String url = "https://zone.taxi-api.example/zoneInformation/cgi/get.do/getZoneStatistic";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        JSONObject json = new JSONObject();
        json.put("mid", AppState.imei);
        json.put("zoneid", zoneid);

        uriBuilder.appendQueryParameter("json", json.toString());
        return uriBuilder.toString();
    }
    public static String buildZoneQueueUrl(String zoneid) throws JSONException {
        String url = "https://zone.taxi-api.example/zoneInformation/cgi/get.do/getZoneQueList";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        JSONObject json = new JSONObject();
        json.put("mid", AppState.imei);
        json.put("zoneid", zoneid);

        uriBuilder.appendQueryParameter("json", json.toString());
        return uriBuilder.toString();
    }

    /**
     * The two arrays are embedded as they are, so the caller's JSONArray contents set what is
     * sent.
     */
    public static String buildNearbyStatisticUrl(String titlezoneid, JSONArray nearbyzonelist, JSONArray starzonelist) throws JSONException {
        String url = "https://zone.taxi-api.example/zoneInformation/cgi/get.do/getNearbyZoneStatistic";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        JSONObject json = new JSONObject();
        json.put("mid", AppState.imei);
        json.put("titlezoneid", titlezoneid);
        json.put("nearbyzonelist", nearbyzonelist);
        json.put("starzonelist", starzonelist);

        uriBuilder.appendQueryParameter("json", json.toString());
        return uriBuilder.toString();
    }

}
