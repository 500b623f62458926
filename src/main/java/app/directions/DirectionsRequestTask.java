/*
 * Fetches a driving route between two points from the Google Directions web API and turns the JSON
 * reply into a Route. fetchDirections runs on a background thread and returns the raw response
 * string. AsyncTask hands that string to onPostExecute on the main thread, which parses it in
 * parseDirections. The result goes back through the callback, as onSuccess with the Route or
 * onFail with a message. Origin and destination must be set before start(), and the parsed values
 * land in the fields declared in DirectionsTask.
 */
package app.directions;

import android.content.Context;

import config.AppState;
import app.http.HttpGetRequest;
import crashlog.Logger;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsRequestTask extends DirectionsTask {

    public DirectionsRequestTask(Context context, ResultCallback callback) {
        super(context, callback);
    }

    // Decodes an encoded polyline string into a list of LatLng points
    private List decodePolyline(String encoded) {
        ArrayList points = new ArrayList();
        int index = 0;
        int len = encoded.length();
        int lat = 0;

        int lng;
        int shift;
        int result;
        int b;
        // Each pass reads two variable-length values, a latitude delta then a longitude delta, and
        // adds them to running totals, so every point is stored relative to the previous one. The
        // string must be well formed: a truncated value makes charAt run past the end and throw,
        // which parseDirections catches as a failure.
        for (lng = 0; index < len; ) {
            shift = 0;
            result = 0;

            do {
                // Subtracting 63 leaves 5 data bits plus a continuation bit, so a chunk of 32 or
                // more means another chunk follows. Chunks arrive lowest bits first, which is why
                // shift grows by 5.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);

            // The lowest bit is the sign: an odd result 3 gives ~(1) = -2, while an even result 4
            // gives 2.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            shift = 0;
            result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);

            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // Totals are in units of 1e-5 degrees, so a total of 2503000 becomes 25.03.
            LatLng p = new LatLng((double) lat / 100000.0D, (double) lng / 100000.0D);
            points.add(p);
        }

        return points;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // start() passes an empty Void[], so this cast holds.
        return fetchDirections((Void[]) objects);
    }

    protected String fetchDirections(Void... voids) {
        String response = "";

        try {
            HttpGetRequest request = new HttpGetRequest("https://maps.googleapis.com/maps/api/directions/json");
            request.addParam("origin", this.originLat + "," + this.originLng);
            request.addParam("destination", this.destLat + "," + this.destLng);
            request.addParam("language", "zh_tw");
            request.addParam("sensor", "false");
            request.addParam("mode", "driving");
            // The key parameter is sent only when a non-empty user id is set.
            if (!"".equals(AppState.userId) && AppState.userId != null) {
                request.addParam("key", AppState.userId);
            }

            response = request.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    protected void parseDirections(String response) {
        super.onPostExecute(response);

        try {
            // Malformed JSON or any missing key throws here or below and ends in the catch, which
            // logs it and passes the exception message to onFail.
            JSONObject respJsonObj = new JSONObject(response);
            if ("OK".equals(respJsonObj.getString("status"))) {
                if (respJsonObj.has("routes")) {
                    JSONArray jsonRoutes = respJsonObj.getJSONArray("routes");
                    if (jsonRoutes.length() > 0) {
                        // Only the first route, and below only its first leg, are used.
                        JSONObject jsonRoute = jsonRoutes.getJSONObject(0);
                        JSONObject jsonBounds = jsonRoute.optJSONObject("bounds");
                        JSONObject jsonNortheast = jsonBounds.getJSONObject("northeast");
                        JSONObject jsonSouthwest = jsonBounds.getJSONObject("southwest");
                        this.northeast = new LatLng(jsonNortheast.getDouble("lat"), jsonNortheast.getDouble("lng"));
                        this.southwest = new LatLng(jsonSouthwest.getDouble("lat"), jsonSouthwest.getDouble("lng"));
                        JSONArray jsonLegs = jsonRoute.getJSONArray("legs");
                        if (jsonLegs.length() > 0) {
                            JSONObject jsonLeg = jsonLegs.getJSONObject(0);
                            JSONObject jsonDistance = jsonLeg.getJSONObject("distance");
                            this.distance = jsonDistance.getInt("value");
                            JSONObject jsonDuration = jsonLeg.getJSONObject("duration");
                            this.duration = jsonDuration.getInt("value");
                            // For example, 12345 m and 1500 s give 12.3 km and 25 minutes.
                            this.distanceText = String.format(Locale.TRADITIONAL_CHINESE, "距離：%.1f 公里 　約%.0f 分鐘", new Object[]{Float.valueOf((float) this.distance / 1000.0F), Float.valueOf((float) this.duration / 60.0F)});
                            JSONArray jsonSteps = jsonLeg.getJSONArray("steps");

                            // Each step's encoded polyline is decoded and appended in order, so
                            // points traces the leg from start to end.
                            for (int i = 0; i < jsonSteps.length(); ++i) {
                                String encodedPolyline = jsonSteps.getJSONObject(i).getJSONObject("polyline").getString("points");
                                List decoded = this.decodePolyline(encodedPolyline);
                                this.points.addAll(decoded);
                            }
                        }
                    }

                    // The route keeps the bounds the response supplied instead of recomputing them
                    // from the points.
                    this.route = new Route(this.points, this.duration, this.distance, this.northeast, this.southwest);
                    this.callback.onSuccess(this.route);
                    return;
                }
            } else {
                this.callback.onFail("請球失敗。");
            }
        } catch (Exception ex) {
            Logger.error(ex);
            this.callback.onFail(ex.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Object response) {
        // AsyncTask calls this on the main thread, so the callback runs there too.
        this.parseDirections((String) response);
    }
}
