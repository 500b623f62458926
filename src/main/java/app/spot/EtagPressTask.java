/*
 * Uses the same request steps as the change task, but posts to a different endpoint and sends no
 * flag field. sendPress runs off the UI thread, builds the body from AppState, stores a request
 * log and the raw reply, and returns true only when status is OK. deliverResult always calls
 * onSuccess with that boolean, so callers must tell success from failure by its value. The fields
 * error, response and responseBody are filled in but never passed on.
 */
package app.spot;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EtagPressTask extends AsyncTask<Void, Void, Boolean> {
    ActionCallback callback;
    Exception error;
    String response;
    String responseBody;
    String url = "https://spot.dispatch.example/spotApi/cgi/get.do/midEtagChangePress";

    public EtagPressTask(ActionCallback callback) {
        this.callback = callback;
    }

    private JSONObject buildParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("mid", AppState.ipAddress);
        params.put("appVer", "1.10.56");
        params.put("appCode", 1105606);
        params.put("appId", "173driver");
        params.put("os_type", "android");
        params.put("open_target", "1");
        params.put("drv_role", AppState.gatewayAddress);
        params.put("virtualOpenTarget", AppState.trackingMode);
        params.put("virtualAppId", AppState.uniqueKey);
        params.put("pin10", AppState.region);
        params.put("mvpn", AppState.queryText);
        return params;
    }

    private String buildDebugLog(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    private boolean parseStatus(String response) throws JSONException {
        JSONObject result = new JSONObject(response);
        String status = result.optString("status", "ERR");
        // A missing status defaults to "ERR", so only an explicit "OK" gives true.
        return status.equals("OK");
    }

    protected Boolean sendPress(Void... params) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject jsonObject = buildParams();
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            this.response = buildDebugLog(this.url, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(this.url)
                    .post(body)
                    .header("Content-Type", "application/json")
                    .build();
            Response resp = client.newCall(request).execute();
            // The whole reply is read into memory before parsing. A reply that is not JSON makes
            // parseStatus throw, and the catch returns false.
            this.responseBody = resp.body().string();
            return parseStatus(responseBody);
        } catch (Exception e) {
            this.error = e;
            e.printStackTrace();
        }
        return false;
    }

    protected void deliverResult(Boolean success) {
        super.onPostExecute(success);
        if (this.callback == null) {
            return;
        }

        // There is no error branch here: a false result is still delivered through onSuccess.
        this.callback.onSuccess(success);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return sendPress(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }
}
