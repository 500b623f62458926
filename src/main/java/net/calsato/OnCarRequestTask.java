/*
 * Posts a work id, the current coordinates and fixed app identity fields to a fixed endpoint.
 * doInBackground sends the JSON built in the constructor and records in success and errorMsg
 * whether the reply status was OK. The class takes no callback, and onPostExecute only runs the
 * base class step.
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

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnCarRequestTask extends BaseApiTask {  // 送出 widMkOnCarRequest 請求
    static String requestUrl = "https://ccapi.fleetservice.example/ccapp/cgi/get.do/widMkOnCarRequest";
    private JSONObject requestBody;
    private boolean success = false;
    private String errorMsg = "";

    public OnCarRequestTask(Context context, String workId) {
        super(context);
        requestBody = buildRequest(workId);
    }

    /**
     * The coordinates go out as user_x (longitude) and user_y (latitude), read from AppState when
     * the task is constructed.
     */
    private JSONObject buildRequest(String workId) {
        JSONObject params = new JSONObject();
        try {
            params.put("work_id", workId);
            params.put("user_x", AppState.getLongitude());
            params.put("user_y", AppState.getLatitude());
            params.put("mid", AppState.ipAddress);
            params.put("appVer", "1.10.56");
            params.put("appCode", 1105606);
            params.put("appId", "173driver");
            params.put("os_type", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient httpClient = HttpUtils.createClient(5000L);
        RequestBody stringRequestBody = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
        Request request = HttpUtils.createPostRequest(requestUrl, stringRequestBody);
        try {
            // Any network or parsing failure lands in the catch and leaves success false.
            Response response = httpClient.newCall(request).execute();
            JSONObject object = new JSONObject(response.body().string());
            if (object.getString("status").equals("OK")) {
                success = true;
            } else {
                // msg is required on a non-OK reply. Without it, getString throws and
                // parserException supplies the text instead.
                errorMsg = object.getString("msg");
            }
        } catch (Exception e) {
            errorMsg = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
    }

    @Override
    public void cancel() {

    }
}
