/*
 * Posts a JSON description of the app and driver to an announcement endpoint, logging start and
 * end through Logger. Most fields come from AppState, plus fixed OS, target and version values.
 * The reply is read into responseBody and returned, but onPostExecute ignores it. The listener's
 * onTaskDone fires on the main thread whether the call succeeded or failed, so it only signals
 * completion.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import config.AppState;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadAnnouncementTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "a";
    Context context;
    LoadServiceActivity.TaskListener listener;
    String url;
    String responseBody;

    public LoadAnnouncementTask(Context context, LoadServiceActivity.TaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Fields are read when doInBackground runs. car_func nests chat_fun, taken from
     * AppState.balanceText, and a fixed widpay of "1".
     */
    private JSONObject buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("os_type", "android");
        jsonObject.put("mid", AppState.ipAddress);
        jsonObject.put("appId", "YOUR_APP_ID");
        jsonObject.put("open_target", "1");
        jsonObject.put("virtualAppId", AppState.uniqueKey);
        jsonObject.put("virtualOpenTarget", AppState.trackingMode);
        jsonObject.put("drv_role", AppState.gatewayAddress);
        jsonObject.put("version", "1.10.56");
        JSONObject carFunc = new JSONObject();
        carFunc.put("chat_fun", AppState.balanceText);
        carFunc.put("widpay", "1");
        jsonObject.put("car_func", carFunc);
        return jsonObject;
    }

    @Override
    protected String doInBackground(String... strings) {
        Logger.log(TAG + " LoadService API Started");

        url = "https://oneapi.taxi-service.example/oneWeb/cgi/get.do/oneDrvAnnounce";
        responseBody = "";
        OkHttpClient client = HttpUtils.createClient();
        try {
            JSONObject json = buildRequestBody();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            Request req = HttpUtils.buildPostRequest(url, body);
            Call call = client.newCall(req);
            Response resp = call.execute();
            url+= "\nbody:" + body.toString();
            responseBody = resp.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when any step throws, because responseBody is reset at the start
        // of each run.
        return responseBody;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Logger.log(TAG + " LoadService API end");
        // The listener must be non-null, since it is called without a check.
        listener.onTaskDone();
    }
}
