package app.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import config.AppState;
import app.fare3.DriverInfo;
import app.http.HttpGetRequest;
import crashlog.Logger;
import app.trip.FareInfo;
import app.trip.RoutePoints;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current trip's points, fixed fare and extra service for a work id on a background
 * thread and hands them to the callback on the main thread. On any error the callback is not
 * called, so the caller keeps what it already has.
 */
public class FixFareTask extends AsyncTask {

    public interface FixFareCallback {
        void onResult(RoutePoints order, DriverInfo meter, FareInfo fare);
    }

    private final String workId;
    private final String requestUrl;
    private final FixFareCallback callback;

    public FixFareTask(String wid, FixFareCallback callback) {
        String url = "https://dispatch.example/ccapp/cgi/get.do/updDtGetWidExtraPointsFixfare";

        JSONObject obj = new JSONObject();
        try {
            obj.put("work_id", wid);
            obj.put("mid", AppState.ipAddress);
            obj.put("open_target", "1");
            obj.put("os_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("json", obj.toString());

        this.workId = wid;
        this.requestUrl = builder.toString();
        this.callback = callback;
    }

    public void start() {
        execute(new String[]{});
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            return new HttpGetRequest(requestUrl).execute();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(requestUrl);
            Logger.log("Status Code:-1");
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        String result = (String) o;
        Log.d("FixFareAPI", "request:" + requestUrl);
        Log.d("FixFareAPI", "response:" + result);
        if (result == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            RoutePoints points = new RoutePoints(obj.getJSONArray("points"), workId);
            JSONObject fixFare = obj.optJSONObject("fixFare");
            DriverInfo driverInfo = fixFare == null ? new DriverInfo() : new DriverInfo(fixFare);
            // As for the fare of a set-off address: the meter reading carries over and the fare
            // data counts as present.
            driverInfo.meter = AppState.driverInfo.meter;
            driverInfo.enabled = true;
            JSONObject dphService = obj.optJSONObject("dph_svc");
            FareInfo fareInfo = dphService == null ? new FareInfo() : new FareInfo(workId, dphService);
            callback.onResult(points, driverInfo, fareInfo);
        } catch (JSONException e) {
            Logger.log("Fix Fare API");
            Logger.log("Status Code:-2");
            Logger.log("Response:" + result);
            Logger.error(e);
        }
    }
}
