/*
 * Background task that posts the device id and last known coordinates and turns the reply into
 * zone items. parseZones runs inside doInBackground. It clears the shared AppState.pendingTasks,
 * refills it from the response, and passes the list to the listener on that worker thread. The
 * result string is always empty, and onPostExecute does nothing beyond the superclass call.
 */
package app.pelvovex;

import android.os.AsyncTask;

import config.AppState;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "status": "OK",
 * "list": [
 * * {
 * * "<任務編號>": {
 * * "zonename": "...", // 任務名稱
 * * "y": "...",       // latitude
 * * "x": "...",      // longitude
 * * "distance": "..."    // 距離
 * * }
 * * },
 * * ...
 * * ]
 */

public class PelvoVexTask extends AsyncTask {

    /**
     * May be null; it is called from the background thread, not the main thread.
     */
    ResultTask.ResultListener listener;

    String requestLog;

    String responseBody;

    public PelvoVexTask(ResultTask.ResultListener listener) {
        this.listener = listener;
    }

    private JSONObject buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mid", AppState.ipAddress);
        // x carries longitude and y latitude, matching how the response is parsed.
        jsonObject.put("x", AppState.lastLongitude);
        jsonObject.put("y", AppState.lastLatitude);
        return jsonObject;
    }

    private String formatLog(String url, String body) {
        final String logFormat = "url: %s\nbody: %s";
        return String.format(logFormat, url, body);
    }

    protected String fetchZones(String... urls) {
        // A new client is built per run with a 5-second limit on the whole call; a timeout is
        // caught below.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(5000, TimeUnit.MILLISECONDS).build();
        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject object = buildRequestBody();
            RequestBody requestBody = RequestBody.create(JSON, object.toString());

            String url = "https://zone.dispatch.example/zoneApi/cgi/get.do/midPelvoVexGet";
            requestLog = formatLog(url, object.toString());

            Request request = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("Content-Type", "application/json").build();

            // Blocking call; any network, body or parse exception is printed and the method still
            // returns "".
            responseBody = client.newCall(request).execute().body().string();
            parseZones(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchZones((String[]) objects);
    }

    protected void finishPost(String response) {
        super.onPostExecute(response);


    }

    @Override
    protected void onPostExecute(Object o) {
        finishPost((String) o);
    }

    public void parseZones(String text) throws JSONException {

        JSONObject root = new JSONObject(text);

        // A non-OK status leaves pendingTasks as it was and skips the listener.
        if (root.optString("status").equals("OK")) {

            // Cleared before parsing, so an exception midway leaves only the zones added so far
            // and the listener is not called.
            AppState.pendingTasks.clear();

            JSONArray list = root.getJSONArray("list");


            for (int i = 0; i < list.length(); i++) {
                JSONObject node = list.getJSONObject(i);

                // Each list element maps zone ids to details and may hold several:
                // [{"12":{...},"15":{...}}] yields zones "12" and "15".
                Iterator<String> types = node.keys();
                while (types.hasNext()) {
                    String t = types.next();
                    JSONObject item = node.getJSONObject(t);

                    String name = item.getString("zonename");

                    // coordinates arrive as degrees * 1e6
                    double latitude = Double.parseDouble(item.getString("y")) / 1E06;
                    // For example, "121565000" becomes 121.565.
                    double longitude = Double.parseDouble(item.getString("x")) / 1E06;

                    LatLng location = new LatLng(latitude, longitude);

                    // org.json's getInt also accepts numeric strings such as "350".
                    int distance = item.getInt("distance");
                    ZoneItem zone = new ZoneItem(t, name, distance, location);
                    AppState.pendingTasks.add(zone);
                }
            }

            if (listener != null) {
                // The shared list itself is passed, so a later run clears what the listener holds.
                listener.onResult(AppState.pendingTasks);
            }


        }
    }
}
