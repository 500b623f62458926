package app.dispatch;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an etag change press for this device; succeeds only when the reply's "status" is "OK".
 */
public class PressEtagTask extends AsyncTask {
    String url = "https://hsrail.dispatch.example/hsrail/cgi/get.do/midEtagChangePress";
    ActionCallback callback;

    Exception error;
    String response, debugInfo;

    public PressEtagTask(ActionCallback callback) {
        this.callback = callback;
    }

    private JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid", AppState.ipAddress);
        body.put("appVer", "1.10.56");
        body.put("appCode", 1105606);
        body.put("appId", "YOUR_APP_ID");
        body.put("os_type", "android");
        body.put("open_target", "1");
        body.put("drv_role", AppState.gatewayAddress);
        body.put("virtualOpenTarget", AppState.trackingMode);
        body.put("virtualAppId", AppState.uniqueKey);
        body.put("pin10", AppState.region);
        body.put("mvpn", AppState.queryText);
        return body;
    }

    private String describeRequest(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    private boolean parseOk(String response) throws JSONException {
        // A missing status counts as failure.
        String status = new JSONObject(response).optString("status", "ERR");
        return status.equals("OK");
    }

    protected Boolean runInBackground(Void... voids) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject body = buildBody();
            RequestBody rb = RequestBody.create(JSON, body.toString());
            debugInfo = describeRequest(url, body.toString());

            Response response = client.newCall(new Request.Builder()
                    .url(url)
                    .post(rb)
                    .addHeader("Content-Type", "application/json")
                    .build()).execute();

            this.response = response.body().string();
            return parseOk(this.response);
        } catch (Exception e) {
            this.error = e;
            e.printStackTrace();
            return false;
        }
    }

    protected void handleResult(Boolean ok) {
        super.onPostExecute(ok);
        // Unlike EtagChangeTask, failures are also sent through onSuccess, with false as the
        // value.
        if (callback == null) return;
        callback.onSuccess(ok);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Boolean)o);
    }
}
