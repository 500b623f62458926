/*
 * Posts a work id and a distance to a fixed endpoint as JSON, together with location and identity
 * fields from AppState, and reports the outcome to a ResultCallback. The constructor builds the
 * body. doInBackground sends it and records either success or an error message. onPostExecute then
 * calls onSuccess with null or onFail with that message. The static isRunning flag is set when the
 * request starts and cleared after the callback returns.
 */
package net.calsato;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DestinationTask extends BaseApiTask {
    private static String requestUrl = "https://ccapi.fleetservice.example/ccapp/cgi/get.do/midApproachDest";
    // 標記請求是否進行中
    public static Boolean isRunning = false;
    private JSONObject requestBody;
    private boolean success = false;
    private String errorMsg = "";
    private ResultCallback callback;




    public DestinationTask(Context context, String workId, double distance, ResultCallback callback ) {
        super(context);
        // The AppState values are read here, when the task is constructed, not when it runs.
        requestBody = buildRequest(workId, distance);
        this.callback = callback;
    }

    private JSONObject buildRequest(String workId, double distance) {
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
            params.put("work_id", workId);
            params.put("x", AppState.getLongitude());
            params.put("y", AppState.getLatitude());
            params.put("distance", distance);
        } catch (JSONException e) {
            // A failed put is only printed, and the partly built object is still returned and
            // sent.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void doInBackground() {
        isRunning = true;
        OkHttpClient client = HttpUtils.createClient(5000L);
        RequestBody stringRequestBody = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
        Request request = HttpUtils.createPostRequest(requestUrl, stringRequestBody);

        try {
            // Network errors, a non-JSON body or a missing status key all throw into the catch, so
            // success stays false.
            Response response = client.newCall(request).execute();
            JSONObject object = new JSONObject(response.body().string());
            if (object.getString("status").equals("OK")) {
                success = true;
            } else {
                // The local variable shadows the field, so the field is set through this.errorMsg.
                // A reply without msg gives the default text.
                String errorMsg = object.optString("msg", "發生錯誤");
                this.errorMsg = errorMsg;
            }
        } catch (Exception e) {
            errorMsg = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (success) {
          callback.onSuccess(null);
        } else {
            callback.onFail(errorMsg);
        }
        // The flag is cleared after the callback, so code run inside onSuccess or onFail still
        // sees it as true.
        isRunning = false;
    }

    @Override
    public void cancel() {
    }
}
