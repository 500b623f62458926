package app.dispatch;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads zone polygons and caches them as "hsr_zone" in hsrPrefs; the listener is always
 * called, even after a failure.
 */
public class ZoneFetchTask extends AsyncTask {
    private static final String TAG = "d";
    String url = "https://hsrail.dispatch.example/hsrail/cgi/get.do/midZoneGet";
    Context context;
    LoadServiceActivity.TaskListener callback;
    String response, debugInfo;

    public ZoneFetchTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid", AppState.ipAddress);
        body.put("version", "");
        body.put("appVer", "1.10.56");
        body.put("appCode", 1105606);
        body.put("appId", "YOUR_APP_ID");
        body.put("os_type", "android");
        body.put("open_target", "1");
        body.put("drv_role", AppState.gatewayAddress);
        body.put("virtualOpenTarget", AppState.trackingMode);
        body.put("virtualAppId", AppState.uniqueKey);
        body.put("ztype", "");
        return body;
    }

    private String describeRequest(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    /**
     * Incoming points are [a, b] pairs scaled by 1e6; each becomes {lat: b/1e6, lon: a/1e6}. For
     * example, [121500000, 25000000] becomes lat 25.0 and lon 121.5.
     */
    private JSONArray convertPoints(JSONArray wgsPoints) throws JSONException {
        JSONArray points = new JSONArray();
        for (int x = 0; x < wgsPoints.length(); x++) {
            JSONArray point = wgsPoints.getJSONArray(x);
            double lat = point.getDouble(0);
            double lng = point.getDouble(1);
            lat /= 1e6;
            lng /= 1e6;
            JSONObject entry = new JSONObject();
            // The output keys take the opposite index from the local variable names, so lat comes
            // from index 1.
            entry.put("lat", lng);
            entry.put("lon", lat);
            points.put(entry);

        }
        return points;
    }

    protected String runInBackground(String... ds) {
        Logger.log(TAG + " LoadService API Started");
        OkHttpClient client = HttpUtils.defaultClient();
        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject body = buildBody();
            RequestBody rb = RequestBody.create(JSON, body.toString());
            debugInfo = describeRequest(url, body.toString());

            Response result = client.newCall(HttpUtils.buildPostRequest(url, rb)).execute();
            response = result.body().string();
            parseZones(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        Logger.log(TAG + " LoadService API end");
        // The callback is called without a null check, so this task needs a listener.
        callback.onTaskDone();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground((String[]) objects);
    }

    /**
     * Result shape: color key mapped to an array of {colorCode, points, zoneName, xCenter,
     * yCenter}.
     */
    public void parseZones(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.optString("status");
        String verStatus = jsonObject.optString("ver_status");
        JSONObject zoneArrs = new JSONObject();

        // Only a fresh version ("new") with OK status replaces the cache; any other reply leaves
        // it untouched.
        if (status.equals("OK") && verStatus.equals("new")) {
            JSONObject data = jsonObject.getJSONObject("zone");
            JSONObject zoneColor = jsonObject.getJSONObject("zoneColor");

            Iterator keysIter = data.keys();

            while (keysIter.hasNext()) {
                JSONArray zones = new JSONArray();
                String keyStr = (String)keysIter.next();

                // A color group missing from zoneColor gets code 0.
                int colorCode = zoneColor.optInt(keyStr, 0);

                JSONObject colorZone = data.getJSONObject(keyStr);
                Iterator keys2 = colorZone.keys();

                while (keys2.hasNext()) {
                    String key2Str = (String)keys2.next();
                    JSONObject props = colorZone.getJSONObject(key2Str);
                    JSONArray wgsPoints = props.getJSONArray("xy_list");
                    JSONArray points = convertPoints(wgsPoints);

                    String zoneName = props.getString("zonename");

                    double center_x = props.getJSONObject("xy_center").getDouble("x");
                    double center_y = props.getJSONObject("xy_center").getDouble("y");
                    // Centers use the same 1e6 scaling; for example, x 121500000 becomes 121.5.
                    center_x /= 1e6;
                    center_y /= 1e6;

                    JSONObject zone = new JSONObject();
                    zone.put("colorCode", colorCode);
                    zone.put("points", points);
                    zone.put("zoneName", zoneName);
                    zone.put("xCenter", center_x);
                    zone.put("yCenter", center_y);
                    zones.put(zone);
                }

                zoneArrs.put(keyStr, zones);
            }

            // Written only after every zone parses; one malformed zone throws before anything is
            // stored.
            PrefStore.putString(context, PrefStore.hsrPrefs, "hsr_zone", zoneArrs.toString());

        }
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
