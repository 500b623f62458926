/*
 * Posts the driver identity fields and an extra flag field to a fixed endpoint on a background
 * thread, and reports whether the JSON reply has status OK. doInBackground hands off to
 * sendChange, which stores a request log in response and the raw reply in responseBody.
 * onPostExecute then runs deliverResult on the UI thread, which reads those fields. On failure the
 * callback gets the log, the raw reply and any caught exception, so sendChange must set these
 * fields before it returns.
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

public class EtagChangeTask extends AsyncTask<Void, Void, Boolean> {
    ActionCallback callback;
    Exception error;
    String response;
    String responseBody;
    String url = "https://spot.dispatch.example/spotApi/cgi/get.do/midEtagChange";

    public EtagChangeTask(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Most values are read from static AppState fields when the task runs, so the request carries
     * whatever AppState holds at that moment. "flag" is the one field the press task does not
     * send.
     */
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
        params.put("flag", "1");
        return params;
    }

    private String buildDebugLog(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    /**
     * A missing status counts as "ERR". A body that is not a JSON object throws JSONException,
     * which sendChange turns into false with error set.
     */
    private boolean parseStatus(String response) throws JSONException {
        JSONObject result = new JSONObject(response);
        String status = result.optString("status", "ERR");
        if (status.equals("OK")) {
            return true;
        }
        return false;
    }

    protected Boolean sendChange(Void... params) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
        	MediaType JSON = MediaType.parse("application/json");
            JSONObject jsonObject = buildParams();
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            // This is set before the call, so the error callback still gets the outgoing URL and
            // body if the network call fails.
            this.response = buildDebugLog(this.url, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(this.url)
                    .post(body)
                    .header("Content-Type", "application/json")
                    .build();
            Response resp = client.newCall(request).execute();
            // The reply is stored before parsing, so the error path can report it even when it is
            // not valid JSON.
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
        if (this.callback == null)
            return;
        if (success) {
            this.callback.onSuccess(true);
        } else {
            this.callback.onError(false, this.response, this.responseBody, this.error);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return sendChange(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }
}
