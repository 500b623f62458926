package app.driver.task;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the driver's arrival for one dispatch and, on success, clears the current dispatch held in
 * AppState.
 */
public class ArriveNotifyTask extends BaseApiTask {
    private JSONObject params;
    private ResultCallback listener;
    private boolean success;
    private String errorMessage;
    private static String arriveUrl = "https://ccapi.dispatch.example/ccapp/cgi/get.do/widDrvArrive";

    /**
     * Set while a request is in flight and cleared after the callback runs; it is not consulted
     * before starting, so two tasks can overlap.
     */
    public static Boolean running = false;

    public ArriveNotifyTask(Context context, String dispatchId, ResultCallback callback) {
        super(context);
        this.success = false;
        this.errorMessage = new String();
        // Location and AppState values are captured here at construction, not when the request is
        // sent.
        this.params = buildParams(dispatchId);
        this.listener = callback;
    }

    private JSONObject buildParams(String dispatchId) {
        JSONObject params = new JSONObject();
        try {
            params.put("mid", AppState.ipAddress);
            params.put("appVer", "1.10.56");
            params.put("appCode", 1105606);
            params.put("open_target", "1");
            params.put("appId", "173driver");
            params.put("os_type", "android");
            params.put("drv_role", AppState.gatewayAddress);
            params.put("virtualOpenTarget", AppState.trackingMode);
            params.put("virtualAppId", AppState.uniqueKey);
            params.put("mvpn", AppState.queryText);
            params.put("work_id", dispatchId);
            params.put("x", AppState.getLongitude());
            params.put("y", AppState.getLatitude());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    @Override
    public void cancel() {
    }

    @Override
    protected void doInBackground() {
        running = true;
        OkHttpClient client = HttpUtils.createClient(5000L);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, this.params.toString());
        Request request = HttpUtils.buildRequest(arriveUrl, body);
        try {
            Response response = client.newCall(request).execute();
            JSONObject json = new JSONObject(response.body().string());
            // Throws when the reply carries no status, which counts as a failure
            String status = json.getString("status");
            // Only an "OK" status counts as success; any other leaves success false.
            this.success = status.equals("OK");
        } catch (Exception ex) {
            this.errorMessage = this.parserException(ex);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (this.success) {
            // Cleared before the listener runs, so onSuccess sees no current dispatch.
            AppState.dispatchModel = null;
            listener.onSuccess(null);
        } else {
            listener.onFail(errorMessage);
        }
        running = false;
    }
}
