/*
 * Requests a fixed fare. The constructor builds the request body by copying a fare-result JSON and
 * adding reformatted waypoints plus device and app fields. doInBackground posts it and keeps a
 * trimmed response in the result field. onPostExecute then passes that field, or a failure, to the
 * callback.
 */
package app.fare;

import okhttp3.Response;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;
import app.trip.PlaceAddress;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixFareTask extends BaseApiTask {

    private static final String TAG = "a";
    private ResultCallback listener;
    private JSONObject result = null;
    private JSONObject requestBody;
    private String errorMessage = "";

    public FixFareTask(Context context, JSONObject result, ArrayList waypoints, ResultCallback listener) {
        super(context);
        this.listener = listener;
        requestBody = buildRequestBody(result,waypoints);
    }

    private JSONObject buildRequestBody(JSONObject result,ArrayList waypoints){
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < waypoints.size(); i++) {
                // Each element of waypoints must be a PlaceAddress, or the cast throws
                // ClassCastException.
                PlaceAddress waypoint = (PlaceAddress) waypoints.get(i);

                JSONObject jObject = waypoint.toJson();
                // Replaces toJson's coordinate keys with lat/lng. For example, gpsX 121.5 and gpsY
                // 25.0 become lng 121.5 and lat 25.0. It also forces visible to true.
                jObject.remove("gpsx");
                jObject.remove("gpsy");
                jObject.remove("postalCode");
                jObject.remove("visible");
                jObject.put("lat",waypoint.gpsY);
                jObject.put("lng",waypoint.gpsX);
                jObject.put("PostalCode",waypoint.postalCode);
                jObject.put("visible",true);
                jArray.put(jObject);
            }
            // The string round trip makes a copy, so the puts below leave the caller's object
            // unchanged. If an exception hits earlier, the empty object from the start of the
            // method is returned.
            requestBody = new JSONObject(result.toString());
            requestBody.put("waypoints", jArray);
            requestBody.put("mid", AppState.imei);
            requestBody.put("appId","YOUR_APP_ID");
            requestBody.put("openTarget","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        try {
            Response response = HttpUtils.getClient().newCall(HttpUtils.buildRequest("https://fare.taxi-api.example/api/v6.0/fixfare/getfixfare", HttpUtils.buildBody(requestBody), TAG)).execute();
            // Any status other than 200 leaves result null, and onPostExecute reports a failure.
            if (response.code() == 200) {
                JSONObject result = new JSONObject(response.body().string());
                // These two keys are dropped before the JSON reaches the listener.
                result.remove("route_api_response");
                result.remove("debug");
                this.result = result;
            }
        } catch (Exception e) {
            crashlog.Logger.info("GetFixFare");
            crashlog.Logger.info("body:"+requestBody.toString());
            crashlog.Logger.logException(e);
        }

    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                // Nothing in this class assigns errorMessage, so onFail receives the empty string.
                listener.onFail(errorMessage);
            }
        }
    }
}
