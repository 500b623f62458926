/*
 * Asks the dispatch service for the extra points of a trip and reports them as RoutePoints. The
 * constructor encodes the work id, sequence, command and current GPS into a single "json" query
 * parameter of a GET URL. doInBackground fetches it, and handleResponse, on the main thread,
 * parses the points, stores them in AppState.tripSessionState and calls the callback. Network
 * failures are reported as RoutePoints with code -1, and unparsable replies with code -2.
 */
package app.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import config.AppState;
import app.http.HttpGetRequest;
import crashlog.Logger;
import app.trip.RoutePoints;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripPointTask extends AsyncTask {

    public interface TripPointCallback {
        void onResult(RoutePoints routePoints);
    }

    String workId;
    String requestUrl;
    TripPointCallback callback;

    Exception error;


    /**
     * GPS is read once here, so a task started later still sends the position from construction
     * time.
     */
    public TripPointTask(String wid, String cmd, String seq, TripPointCallback callback) throws JSONException {
        String url = "https://dispatch.example/ccapp/cgi/get.do/updDtGetWidExtraPoint";

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("json", buildBody(wid,seq,cmd, AppState.getLongitude(),AppState.getLatitude()).toString());

        this.callback = callback;
        requestUrl = builder.toString();
        this.workId = wid;
    }

    private JSONObject buildBody(String wid, String seq,String cmd,double gps_x, double gps_y) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("work_id",wid);
        obj.put("seq",seq);
        obj.put("cmd",cmd);

        // A coordinate of exactly 0 is treated as no fix and replaced by the start position text,
        // so the value becomes a string instead of a number. With longitude 0 and latitude 35.1,
        // the body sends the start longitude text and 35.1.
        obj.put("gpsX", gps_x == 0 ? AppState.startLongitudeText : gps_x);
        obj.put("gpsY",gps_y == 0 ? AppState.startLatitudeText : gps_y);

        return obj;
    }

    public static void logBuildError(Throwable e,String wid,String cmd,String seq){
        Logger.log("build Json Error");
        Logger.log("wid:" + wid);
        Logger.log("cmd:" + cmd);
        Logger.log("seq:" + seq);
        Logger.error(e);
    }


    private RoutePoints parseResult(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        // The status value is not checked, but the key must exist or the reply is treated as
        // unparsable.
        obj.getString("status");
        JSONArray pts = obj.getJSONArray("points");
        return new RoutePoints(pts,workId);
    }


    protected String request(String... params) {
        String result = "";

        HttpGetRequest getRequest = new HttpGetRequest(requestUrl);
        try {
            result = getRequest.execute();
        }
        catch (IOException e){
            error = e;
            // The sentinel string and the stored error together tell handleResponse to take the -1
            // path.
            result = "network_error";

        }

        return result;
    }

    public void start(){
        // Runs the task with no arguments, since request uses only the URL built in the
        // constructor.
        execute(new String[]{});
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        return request();
    }


    protected void handleResponse(String result) {
        Log.d("MoreTripPointAPI","request:" + requestUrl);
        Log.d("MoreTripPointAPI","response:" + result);

        super.onPostExecute(result);
        if(result.equals("network_error")){
            error.printStackTrace();

            Logger.log(requestUrl);
            Logger.log("Status Code:-1");
            Logger.error(error);

            callback.onResult(new RoutePoints(false,-1));
            return;
        }

        try{
            RoutePoints points = parseResult(result);
            // The points are stored under workId before the callback runs, so the callback can
            // read them back from tripSessionState.
            AppState.tripSessionState.setRoutePoints(workId,points);
            callback.onResult(points);
        }
        catch (JSONException e){
            e.printStackTrace();

            Logger.log("Get More Trip Point API");
            Logger.log("Status Code:-2");
            Logger.log("Request:" + requestUrl);
            Logger.log("Response:" + result);
            Logger.error(e);

            callback.onResult(new RoutePoints(false,-2));
        }

    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((String)o);
    }


}
