/*
 * Fetches navigation data for a fare in the background and hands it back as a NavInfo.
 * doInBackground posts a JSON body holding mid and fareId with OkHttp and returns the raw reply
 * text, or an empty string on failure. onPostExecute then passes that text to handleResponse on
 * the main thread. When the reply's status is "OK", the shape arrays are flattened into one list
 * of LatLng and the maneuver arrays become lists of RoutePoint. The callback receives a NavInfo in
 * every case, and it is empty when the status differs or the text is not valid JSON.
 */
package app.common;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FareNavTask extends AsyncTask {
    String mid,fareId;
    private final String url = "https://api.example/oneWeb/cgi/get.do/estFareNavInfoGet";

    com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask.ResultListener callback;

    String requestLog;

    public FareNavTask(String mid,String fareId,com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask.ResultListener callback){
        this.mid = mid;
        this.fareId = fareId;
        this.callback = callback;
    }

    private JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid",mid);
        body.put("fareid",fareId);

        return body;
    }

    /**
     * Turns each inner array of the maneuver array into its own list of RoutePoint, keeping the
     * outer order. A point flagged "out" is dropped unless it is the inner array's last point. A
     * point is marked isIn when it is flagged "in" or when it is last, so entries [no flag, out,
     * in, out] give three points [false, true, true]. An inner array that cannot be read is left
     * out entirely, while an unreadable point drops only that point.
     */
    private ArrayList parseManeuvers(JSONArray maneuverObj){
        ArrayList maneuvers = new ArrayList();


        for(int i=0;i<maneuverObj.length();i++){
            try {
                JSONArray arr = maneuverObj.getJSONArray(i);
                ArrayList pieces = new ArrayList();

                for(int j=0;j<arr.length();j++){

                    try{
                        // "out" points are skipped unless they are the last point
                        if(!(arr.getJSONObject(j).has("ic_flag") && arr.getJSONObject(j).getString("ic_flag").equals("out"))
                                || j == arr.length()-1) {

                            double lat = arr.getJSONObject(j).getJSONObject("position").getDouble("latitude");
                            double lng = arr.getJSONObject(j).getJSONObject("position").getDouble("longitude");
                            LatLng pos = new LatLng(lat,lng);

                            boolean isIn = (arr.getJSONObject(j).optString("ic_flag","").equals("in") || j == arr.length()-1) ? true : false;
                            pieces.add(new RoutePoint(pos,isIn));
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                maneuvers.add(pieces);

            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        return maneuvers;
    }


    /**
     * Each entry is a "latitude,longitude" string, so "35.1,139.2" becomes LatLng(35.1, 139.2). An
     * entry that cannot be read as a string is skipped.
     */
    private ArrayList parseShape(JSONArray arr){
        ArrayList pts = new ArrayList();

        for(int i=0;i<arr.length();i++){
            try {
                String[] arr2 = arr.getString(i).split(",");
                pts.add(new LatLng(Double.valueOf(arr2[0]),Double.valueOf(arr2[1])));
            }
            catch (JSONException e){
            }
        }

        return pts;
    }


    /**
     * NavInfo is an inner (non-static) class, so instances are created through a FareNavTask, as
     * handleResponse does. Its fareId is set only on the "OK" path.
     */
    public class NavInfo {
        ArrayList shape = new ArrayList();
        ArrayList maneuvers = new ArrayList();

        String fareId;

        public ArrayList getManeuvers() {
            return maneuvers;
        }

        public ArrayList getShape() {
            return shape;
        }

    }

    protected String request(String... params) {
        String result = "";

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5000, TimeUnit.MILLISECONDS).build();
        MediaType JSON = MediaType.parse("application/json");

        try {
            RequestBody body = RequestBody.create(JSON, buildBody().toString());
            Response response = okHttpClient.newCall(
                    new Request.Builder().url(url)
                            .post(body).header("Content-Type","application/json").build()
            ).execute();

            requestLog = url + "\nbody:" + body.toString();
            // Any IOException or JSONException leaves result empty, which handleResponse then
            // fails to parse and reports as an empty NavInfo.
            result = response.body().string();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return result;
    }



    protected void handleResponse(String response) {
        Log.d("MoreTripRouteAPI","request:" + requestLog);
        Log.d("MoreTripRouteAPI","response:" + response);

        ArrayList shape = new ArrayList();
        super.onPostExecute(response);
        try{
            NavInfo navInfo = new NavInfo();

            JSONObject obj = new JSONObject(response);
            if(obj.getString("status").equals("OK")) {

                JSONArray arr = obj.getJSONArray("maneuver");
                JSONArray shapeJson = obj.getJSONArray("shape");


                // Each element of "shape" is itself an array of point strings. All of them are
                // appended to one list in order, so the boundaries between segments are not kept.
                for(int i=0;i<shapeJson.length();i++){

                    JSONArray sh = shapeJson.getJSONArray(i);

                    navInfo.shape.addAll(parseShape(sh));

                }

                ArrayList maneuvers = parseManeuvers(arr);
                navInfo.maneuvers.addAll(maneuvers);
                navInfo.fareId = fareId;
            }

            callback.onResult(navInfo);

        }
        catch (JSONException e){
            e.printStackTrace();
            // An unreadable reply is reported like a non-"OK" status: an empty NavInfo.
            callback.onResult(new NavInfo());
        }

    }



    @Override
    protected Object doInBackground(Object[] objects) {
        // The AsyncTask arguments are ignored, and the request uses only the values given to the
        // constructor.
        return request();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((String)o);
    }
}
