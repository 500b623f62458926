/*
 * Fetches a driving route between the origin and destination held by the base task and turns the
 * reply into a Route for the callback. doInBackground runs requestRoute off the main thread.
 * requestRoute posts a two-waypoint JSON body and returns the raw reply text, or an empty string
 * if anything fails. onPostExecute then hands that text to parseResponse. parseResponse reads the
 * first section of the first route into the inherited points list, bounds, distance, duration and
 * display text, then calls onSuccess or onFail.
 */
package app.directions;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.Log;

import crashlog.Logger;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereRouteTask extends DirectionsTask {
    static final String TAG = "d";
    String workId = "";

    public HereRouteTask(Context context, ResultCallback callback) {
        super(context, callback);
    }

    /**
     * Builds the POST body from the base task's coordinate fields plus the fixed route_api,
     * app_type and routingMode values.
     */
    private JSONObject buildRequestJson() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("route_api", "here");

        JSONArray waypoints = new JSONArray();

        JSONObject startPoint = new JSONObject();
        JSONObject endPoint = new JSONObject();

        startPoint.put("lng", originLng);
        startPoint.put("lat", originLat);
        startPoint.put("visible", true);

        endPoint.put("lng", destLng);
        endPoint.put("lat", destLat);
        endPoint.put("visible", true);

        // The origin goes in first and the destination second, so the array order gives the
        // direction of travel.
        waypoints.put(startPoint);
        waypoints.put(endPoint);

        jsonRequest.put("waypoints", waypoints);
        jsonRequest.put("app_type", "173driver");
        jsonRequest.put("routingMode", "fast");
        // need_time is the device's current local time in the default locale, written as
        // year/month/day followed by 24-hour hours, minutes and seconds. A new formatter is made
        // on each call, so no formatter instance is shared between threads.
        jsonRequest.put("need_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date()));

        return jsonRequest;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are passed through, but requestRoute never reads its argument.
        return requestRoute((Void[]) params);
    }

    protected String requestRoute(Void... strings) {
        // callTimeout limits the whole call, from connecting to reading the body, to 4 seconds. A
        // new client is built for every request.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(4000L, TimeUnit.MILLISECONDS)
                .build();

        String strMsg = "";
        // Any failure is printed and swallowed, leaving strMsg empty. This covers a timeout, a
        // JSON build error or a null body. parseResponse then cannot parse the empty text and
        // reports onFail.
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), buildRequestJson().toString());
            Request request = new Request.Builder()
                    .url("https://fare-api.example/api/v5.0/estfare/getdistdurshape")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // Only the execute call is timed, in wall-clock milliseconds, and the result goes to
            // the debug log.
            long lStartTime = System.currentTimeMillis();
            Response response = client.newCall(request).execute();
            long lEndTime = System.currentTimeMillis();
            long output = lEndTime - lStartTime;
            Log.d(TAG, "Api execute time: " + output + "ms");
            // The body is read without checking the status code, so an error reply reaches
            // parseResponse like any other text.
            strMsg = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMsg;
    }

    protected void parseResponse(String result) {
        // The base class's post-execute step runs before any parsing, whatever the reply holds.
        super.onPostExecute(result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only the presence of route_api_response decides the branch. Without it, onFail fires
            // with the shared error code.
            if (jsonObject.has("route_api_response")) {
                jsonObject = jsonObject.getJSONObject("route_api_response");
                if (jsonObject.has("routes")) {
                    JSONArray routes = jsonObject.getJSONArray("routes");
                    if (routes.length() > 0) {
                        jsonObject = routes.getJSONObject(0);
                        if (jsonObject.has("sections")) {
                            JSONArray sections = jsonObject.getJSONArray("sections");
                            if (sections.length() > 0) {
                                jsonObject = sections.getJSONObject(0);
                                double lat, lng;
                                double minLat = 0, maxLat = 0, minLng = 0, maxLng = 0;

                                // Each shape entry is a lat,lng string with latitude first, so
                                // 25.04,121.56 adds LatLng(25.04, 121.56). Points are appended to
                                // the inherited list without clearing it first. A malformed entry
                                // throws and ends in the catch, which calls onFail.
                                if (jsonObject.has("shape")) {
                                    JSONArray shapes = jsonObject.getJSONArray("shape");
                                    // collect the shape points and track their bounding box
                                    for (int i = 0; i < shapes.length(); i++) {
                                        String str = shapes.getString(i);
                                        String[] split_latLng = str.split(",");
                                        lat = Double.valueOf(split_latLng[0]);
                                        lng = Double.valueOf(split_latLng[1]);
                                        this.points.add(new LatLng(lat, lng));
                                        // The first point seeds all four extremes, so later points
                                        // only widen them. With an empty shape array all four stay
                                        // 0 and both corners become (0, 0).
                                        if (i == 0) {
                                            minLat = maxLat = lat;
                                            minLng = maxLng = lng;
                                        } else {
                                            // A value above the current maximum cannot also be
                                            // below the current minimum, so else-if loses nothing.
                                            if (lat > maxLat)
                                                maxLat = lat;
                                            else if (lat < minLat)
                                                minLat = lat;

                                            if (lng > maxLng)
                                                maxLng = lng;
                                            else if (lng < minLng)
                                                minLng = lng;
                                        }
                                    }
                                    northeast = new LatLng(maxLat, maxLng);
                                    southwest = new LatLng(minLat, minLng);
                                }

                                if (jsonObject.has("travelSummary")) {
                                    JSONObject travelSummary = jsonObject.getJSONObject("travelSummary");
                                    // length and duration are read with getString and then parsed,
                                    // so both numeric and string JSON values work. The int casts
                                    // truncate, so 12345.9 m becomes 12345.
                                    double distance_meter = Double.valueOf(travelSummary.getString("length"));
                                    double second = Double.valueOf(travelSummary.getString("duration"));
                                    this.distance = (int) distance_meter;
                                    this.duration = (int) second;
                                    // Shows kilometres to one decimal place and minutes to none,
                                    // using the device's default locale: 12345 m and 1500 s
                                    // display as 12.3 and 25.
                                    this.distanceText = String.format("距離：%.1f 公里 　約%.0f 分鐘", (double) (distance_meter / 1000), (double) (second / 60));
                                }
                            }
                        }
                    }
                }
                // Reached whenever route_api_response exists, even when routes, sections, shape or
                // travelSummary are missing or empty. In that case the Route is built from
                // whatever points, duration and distance the task already holds.
                this.route = new Route(this.points, this.duration, this.distance);
                this.callback.onSuccess(this.route);
            } else {
                this.callback.onFail(DphPopupActivity.errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("HERE API");
            Logger.log("Request:" + workId);
            Logger.log("Response:" + result);
            Logger.logException(e);
            this.callback.onFail(DphPopupActivity.errorCode);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The background result always comes from requestRoute, which returns a String, so this
        // cast holds.
        parseResponse((String) result);
    }
}
