/*
 * Downloads zone polygons on a background thread, reshapes them and caches them in preferences.
 * fetchZones posts the device identity with an empty version and zone type, stores the raw reply
 * and hands it to parseZones. onPostExecute then logs the end and calls the listener's onTaskDone
 * whatever the outcome. parseZones writes to the store only when status is OK and ver_status is
 * "new", replacing spot_zone and version together. Any other reply leaves the cached zones
 * untouched. Parse and network exceptions are printed and swallowed, so the listener cannot tell
 * success from failure.
 */
package app.spot;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneLoadTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "a";
    /**
     * This must not be null, because notifyDone calls it without checking.
     */
    LoadServiceActivity.TaskListener callback;
    Context context;
    String debugLog;
    String response;

    public ZoneLoadTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private String buildDebugLog(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    // Each point arrives as [lon, lat] scaled by 1e6
    private JSONArray convertPoints(JSONArray pointsArray) throws JSONException {
        JSONArray points = new JSONArray();
        for (int i = 0; i < pointsArray.length(); i++) {
            JSONArray pointArray = pointsArray.getJSONArray(i);
            // For example, [121500000, 25030000] gives lon 121.5 and lat 25.03. The result is an
            // array of {lat, lon} objects in input order.
            double longitude = pointArray.getDouble(0) / 1000000.0d;
            double latitude = pointArray.getDouble(1) / 1000000.0d;
            JSONObject point = new JSONObject();

            point.put("lat", latitude);
            point.put("lon", longitude);
            points.put(point);
        }
        return points;
    }

    private JSONObject buildParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mid", AppState.ipAddress);
        // The version saved by parseZones is not sent back; this field is always empty.
        jsonObject.put("version", "");
        jsonObject.put("appVer", "1.10.56");
        jsonObject.put("appCode", 1105606);
        jsonObject.put("appId", "173driver");
        jsonObject.put("os_type", "android");
        jsonObject.put("open_target", "1");
        jsonObject.put("drv_role", AppState.gatewayAddress);
        jsonObject.put("virtualOpenTarget", AppState.trackingMode);
        jsonObject.put("virtualAppId", AppState.uniqueKey);
        jsonObject.put("ztype", "");
        return jsonObject;
    }

    protected String fetchZones(String... params) {
        Logger.log(TAG + " LoadService API Started");
        OkHttpClient client = HttpUtils.newClient();
        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject rowJson = buildParams();

            RequestBody body = RequestBody.create(JSON, rowJson.toString());
            debugLog = buildDebugLog("https://spot.dispatch.example/spotApi/cgi/get.do/midZoneGet", rowJson.toString());
            Request request = HttpUtils.buildRequest("https://spot.dispatch.example/spotApi/cgi/get.do/midZoneGet", body);
            Response resp = client.newCall(request).execute();
            // The raw reply is kept and returned even if parsing fails. If the call itself throws,
            // response keeps its earlier value, which is null on a new task.
            response = resp.body().string();
            parseZones(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    protected void notifyDone(String result) {
        // onTaskDone runs on the UI thread even when fetchZones caught an exception.
        super.onPostExecute(result);
        Logger.log(TAG + " LoadService API end");
        callback.onTaskDone();
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchZones(params);
    }

    public void parseZones(String response) throws JSONException {
        JSONObject body = new JSONObject(response);
        String status = body.optString("status");
        String version = body.optString("version", "");
        String zoneColorStatus = body.optString("ver_status");
        // Shape: color id maps to (zone id maps to a zone object with colorCode, points, zoneName,
        // zoneType, xCenter and yCenter).
        JSONObject zoneColors = new JSONObject();

        if (status.equals("OK")) {
            if (zoneColorStatus.equals("new")) {
                // The zoneColor and zone keys are required here. getJSONObject throws if either is
                // missing, which stops parsing before anything is stored.
                JSONObject colors = body.getJSONObject("zoneColor");
                JSONObject zones = body.getJSONObject("zone");
                Iterator<String> ids = zones.keys();

                while (ids.hasNext()) {
                    JSONObject colorZone = new JSONObject();
                    String colorId = ids.next();
                    // Every color id under zone needs a matching entry in zoneColor, otherwise
                    // getString throws and nothing is stored.
                    String colorHex = colors.getString(colorId);
                    JSONObject colorZones = zones.getJSONObject(colorId);
                    Iterator<String> zoneIds = colorZones.keys();

                    while (zoneIds.hasNext()) {
                        JSONObject zone = new JSONObject();
                        String zoneId = zoneIds.next();
                        JSONObject zoneData = colorZones.getJSONObject(zoneId);

                        JSONArray points = convertPoints(zoneData.getJSONArray("xy_list"));
                        String zoneName = zoneData.getString("zonename");
                        String zoneType = zoneData.getString("zonetype");
                        double y = zoneData.getJSONObject("xy_center").getDouble("y");
                        double x = zoneData.getJSONObject("xy_center").getDouble("x");
                        // Both centre values are divided by 1e6: y here, and x when it is stored
                        // below. For example, x 121500000 and y 25030000 give xCenter 121.5 and
                        // yCenter 25.03.
                        y /= 1000000;

                        zone.put("colorCode", colorHex);
                        zone.put("points", points);
                        zone.put("zoneName", zoneName);
                        zone.put("zoneType", zoneType);
                        zone.put("xCenter", x / 1000000);
                        zone.put("yCenter", y);

                        colorZone.put(zoneId, zone);
                    }
                    zoneColors.put(colorId, colorZone);
                }
                // Both values are written only after every zone has parsed, so a partial result is
                // never cached.
                PrefStore.putString(context, PrefStore.spotPrefs, "spot_zone", zoneColors.toString());
                PrefStore.putString(context, PrefStore.spotPrefs, "version", version);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        notifyDone(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
