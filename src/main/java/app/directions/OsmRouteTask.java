/*
 * Requests a route from a second routing service and converts the geometry coordinates of its
 * first route into a Route. Callers may set a work id before execution. buildRequestJson packs the
 * work id with the origin, the destination and a device address from AppState. doInBackground
 * posts that body and returns the raw reply, or the exception message on failure. parseResponse
 * then replaces the inherited points with the route's coordinates, computes the bounding box and
 * fills distance, duration and display text before calling onSuccess or onFail.
 */
package app.directions;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.Log;

import app.common.HttpUtils;
import config.AppState;
import crashlog.Logger;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsmRouteTask extends DirectionsTask {
    static final String TAG = "e";
    private String workId = "";
    private String requestInfo = "";
    private JSONObject requestJson = new JSONObject();
    /**
     * Only whether this value is empty matters: any non-empty value adds a route_api entry to the
     * request.
     */
    private String routeSource;

    public OsmRouteTask(Context context, ResultCallback callback) {
        super(context, callback);
        this.routeSource = "";
    }

    public OsmRouteTask(Context context, ResultCallback callback, String routeSource) {
        super(context, callback);
        this.routeSource = routeSource;
    }

    /**
     * gpsx and gpsy carry the origin as longitude and latitude, and long and lati carry the
     * destination. A JSONException is printed and the partly filled object is still returned.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("work_id", this.workId);
            json.put("gpsx", this.originLng);
            json.put("gpsy", this.originLat);
            json.put("long", this.destLng);
            json.put("lati", this.destLat);
            json.put("mid", AppState.ipAddress);
            if (this.routeSource.length() != 0)
                json.put("route_api", "source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // bounding box of the collected route points
    private void computeBounds(ArrayList list) {
        // All four start at 0 and are overwritten by the first point, so an empty list leaves both
        // corners at (0, 0).
        double maxLat = 0.0D;
        double minLat = 0.0D;
        double minLng = 0.0D;
        double maxLng = 0.0D;
        for (int i = 0; i < list.size(); i++) {
            // The loop length comes from the argument but the values are read from this.points.
            // The one caller passes this.points itself, so the two agree.
            double lat = ((LatLng) this.points.get(i)).latitude;
            double lng = ((LatLng) this.points.get(i)).longitude;
            if (i == 0) {
                maxLat = lat;
                minLat = maxLat;
                maxLng = lng;
                minLng = maxLng;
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
        }
        this.northeast = new LatLng(maxLat, maxLng);
        this.southwest = new LatLng(minLat, minLng);
    }

    private void parseCoordinates(JSONArray coordinates) throws JSONException {
        // Clearing first makes the list hold only this reply's points.
        this.points.clear();
        for (int i = 0; ; i++) {
            if (i >= coordinates.length())
                return;
            // each pair arrives as [lng, lat]
            JSONArray pair = coordinates.getJSONArray(i);
            // Index 1 is read as latitude and index 0 as longitude, so [121.56, 25.04] becomes
            // LatLng(25.04, 121.56).
            LatLng lat = new LatLng(pair.getDouble(1), pair.getDouble(0));
            this.points.add(lat);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestRoute((Void[]) params);
    }

    protected String requestRoute(Void... params) {
        this.requestJson = buildRequestJson();
        OkHttpClient client = HttpUtils.clientWithTimeout(4000L);
        Request request = HttpUtils.jsonPostRequest("https://route-api.example/bzyApi/cgi/get.do/midRouteGet",
                RequestBody.create(MediaType.parse("application/json"), this.requestJson.toString()));
        String result;
        try {
            long startTime = System.currentTimeMillis();
            Response response = client.newCall(request).execute();
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "Api execute time: " + (endTime - startTime) + "ms");
            result = response.body().string();
            Log.d(TAG, "Response: " + result);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the exception message is returned in place of a reply, and String.valueOf
            // turns a null message into the text null. That text fails JSON parsing and ends in
            // onFail with the parse error's message.
            result = String.valueOf(exception.getMessage());
        }
        return result;
    }

    protected void parseResponse(String response) {
        super.onPostExecute(response);
        try {
            JSONObject json = new JSONObject(response);
            // A reply without a routes array throws here and goes to onFail. An empty array
            // reaches neither onSuccess nor onFail.
            JSONArray routes = json.getJSONArray("routes");
            if (routes.length() > 0) {
                JSONObject firstRoute = routes.getJSONObject(0);
                parseCoordinates(firstRoute.getJSONObject("geometry").getJSONArray("coordinates"));
                computeBounds(this.points);
                double distanceMeters = firstRoute.getDouble("distance");
                double durationSeconds = firstRoute.getDouble("duration");
                this.duration = (int) durationSeconds;
                // Distance and duration are truncated, not rounded, so 12345.9 m becomes 12345.
                int roundedDistance = (int) distanceMeters;
                this.distance = roundedDistance;
                // Float division with a fixed Traditional Chinese locale keeps the number format
                // the same on every device. 12345 m and 1500 s display as 12.3 kilometres and 25
                // minutes.
                this.distanceText = String.format(Locale.TRADITIONAL_CHINESE, "距離：%.1f 公里 　約%.0f 分鐘", new Object[]{Float.valueOf((float) distanceMeters / 1000.0F), Float.valueOf((float) durationSeconds / 60.0F)});
                this.route = new Route(this.points, this.duration, roundedDistance);
                // exec_sec is optional: optDouble yields NaN when it is absent or not a number.
                this.route.setCost(json.optDouble("exec_sec"));
                this.callback.onSuccess(this.route);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("OSM API");
            Logger.log("Request:" + this.requestInfo);
            Logger.log("Response:" + response);
            Logger.logException(e);
            this.callback.onFail(e.getMessage());
        }
    }

    public void setWorkId(String id) {
        // Null is turned into an empty string so that work_id is always a string. buildRequestJson
        // reads workId during the background step, so this must be called before the task runs.
        if (id == null)
            id = "";
        this.workId = id;
    }

    @Override
    protected void onPostExecute(Object result) {
        parseResponse((String) result);
    }
}
