package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.common.HttpUtils;
import app.common.MapPlace;
import config.AppState;

import crashlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads map zones into AppState.deletedIds, from the server when it has a fresh list, otherwise
 * from the SERVICE_LIST cache.
 */
public class ZoneTask extends AsyncTask {
    Context context;
    LoadServiceActivity.TaskListener callback;
    private final String url = "https://zone.dispatch-service.example/zoneApi/cgi/get.do/midZoneGet";
    String requestLog;
    private static final String tag = "n";
    String responseBody;

    public ZoneTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private JSONObject buildParams(Context context) throws JSONException {
        SharedPreferences pref = context.getSharedPreferences("SERVICE_LIST", Context.MODE_PRIVATE);
        String version = pref.getString("version", "");

        JSONObject data = new JSONObject();
        data.put("mid", AppState.ipAddress);
        data.put("guarantee_id", AppState.homeAddress);
        data.put("version", version);
        data.put("appVer", "1.10.56");
        data.put("appId", "173driver");
        data.put("os_type", "android");
        data.put("open_target", "1");
        data.put("drv_role", AppState.gatewayAddress);
        data.put("virtualOpenTarget", AppState.trackingMode);
        data.put("virtualAppId", AppState.uniqueKey);
        data.put("ztype", "A1");

        // With an active event and no listener, requests zones for AppState.lastError's fleet and
        // blanks the version so the server sends a full list instead of "valid".
        if (AppState.isEventActive() && callback == null) {
            data.put("fake_fleetid", AppState.lastError);
            data.put("version", "");
        }

        return data;
    }

    // coordinates arrive as integers scaled by 10^6
    private double parseCoordinate(String str) {
        double value = Double.parseDouble(str);
        return value / 1e6;
    }

    private MapPlace parseZone(final String id, JSONObject json) throws JSONException {
        String name = json.getString("zonename");
        String type = json.getString("zonetype");
        JSONArray xyList = json.getJSONArray("xy_list");
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < xyList.length(); i++) {
            JSONArray coord = xyList.getJSONArray(i);
            // Each pair is [x, y], that is longitude then latitude, while LatLng takes latitude
            // first.
            double lng = parseCoordinate(coord.getString(0));
            double lat = parseCoordinate(coord.getString(1));
            points.add(new LatLng(lat, lng));
        }

        JSONObject xyCenter = json.getJSONObject("xy_center");
        double cx = parseCoordinate(xyCenter.getString("x"));
        double cy = parseCoordinate(xyCenter.getString("y"));
        LatLng center = new LatLng(cy, cx);

        return new MapPlace(id, name, type, points, center);
    }

    private void logError(String requestLog, String responseBody, Exception e) {
        Logger.log(requestLog);
        Logger.log(responseBody);
        Logger.logException(e);
    }

    protected String requestInBackground(String... strings) {
        Logger.log(tag + " LoadService API Started");
        OkHttpClient client = HttpUtils.newClient();
        try {
            JSONObject json = buildParams(context);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

            Request request = HttpUtils.buildPost(url, body);
            final Response response = client.newCall(request).execute();
            requestLog = url + "\n" + "body:" + json.toString();
            responseBody = response.body().string();
        } catch (Exception e) {
            logError(requestLog, "", e);
            responseBody = "";
        }
        return responseBody;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        SharedPreferences pref = context.getSharedPreferences("SERVICE_LIST", Context.MODE_PRIVATE);
        String data = "";
        boolean isNew = false;
        // An empty result, from a failed request, skips straight to the cached data.
        if (result.length() != 0) {
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String newVersion = json.getString("version");
                String verStatus = json.getString("ver_status");
                // All four fields are read before any branch, so a missing one, even "zone",
                // discards the whole response.
                data = json.getString("zone");

                // Cached only when the list is new and belongs to the driver's own fleet; fresh
                // data for another fleet is used once without being saved.
                if (status.equals("OK") && verStatus.equals("new") && AppState.lastError.equals(AppState.extraInfo)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("version", newVersion);
                    editor.putString("data", data);
                    editor.commit();
                } else if (status.equals("OK")) {
                    // isNew true means "use the freshly received data without caching it"; the
                    // cache branch above leaves it false and reloads the same data from
                    // preferences.
                    isNew = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // otherwise use the zone data stored in preferences
        if (!isNew) {
            data = pref.getString("data", "");
            // With nothing cached and nothing fresh, returns early and the listener is never
            // called.
            if (data.length() == 0) return;
        }

        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> iterator = json.keys();
            // Cleared only once the data parses as JSON, so a malformed top level keeps the
            // previous zones.
            AppState.deletedIds.clear();
            while (iterator.hasNext()) {
                String id = iterator.next();
                JSONObject jsonZone = json.getJSONObject(id);
                try {
                    MapPlace place = parseZone(id, jsonZone);
                    AppState.deletedIds.add(place);
                } catch (JSONException e) {
                    // A bad zone is skipped so the rest still load.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            Logger.log(tag + " LoadService API end");
            callback.onTaskDone();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestInBackground(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }
}
