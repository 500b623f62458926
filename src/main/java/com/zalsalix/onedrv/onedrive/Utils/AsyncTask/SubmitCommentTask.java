/*
 * Submits a driver comment with a rating for a work id. buildRequestBody merges the constructor
 * arguments with many AppState values. doInBackground posts the body using a client created with a
 * 5000 timeout and returns the raw reply. On the main thread, onPostExecute calls onSuccess when
 * status is OK, or onError with the server's msg wrapped in an ApiErrorException. A network
 * failure leaves an empty reply, which ends in the JSONException branch.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.os.AsyncTask;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Exception.ApiErrorException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCommentTask extends AsyncTask<String, Void, String> {
    ActionCallback callback;
    String workId;
    String comment;
    int rate;
    String workRef;
    String responseBody;
    public SubmitCommentTask(String workId, int rate, String comment, ActionCallback actionCallback) {
        this.workId = workId;
        this.rate = rate;
        this.comment = comment;
        this.callback = actionCallback;
    }

    private String buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mid", AppState.ipAddress);
        json.put("carid", AppState.paymentType);
        json.put("appId", "YOUR_APP_ID");
        json.put("appVer", "1.10.56");
        json.put("comment", comment);
        json.put("black_flag", "N");
        json.put("mvpn", AppState.queryText);
        json.put("carno", AppState.origin);
        json.put("work_id", workId);
        json.put("fleet", AppState.extraInfo);
        json.put("pin12", AppState.sourceName);
        json.put("drv_role", AppState.gatewayAddress);
        // rate is put as a JSON number, unlike the string-valued flags around it.
        json.put("rate", rate);
        json.put("os_type", "android");
        json.put("open_target", "1");
        json.put("virtualOpenTarget", AppState.trackingMode);
        json.put("virtualAppId", AppState.uniqueKey);
        return json.toString();
    }


    @Override
    protected String doInBackground(String... strings) {
        responseBody = "";

        try {
            String body = buildRequestBody();
            String url = "https://oneapi.taxi-service.example/oneWeb/cgi/get.do/drvCommentUser";
            // The unit of the 5000L timeout is defined by HttpUtils.createClientWithTimeout.
            OkHttpClient c = HttpUtils.createClientWithTimeout(5000L);
            Request req = HttpUtils.buildPostRequest(url, RequestBody.create(MediaType.parse("application/json"), body));
            Call call = c.newCall(req);
            Response resp = call.execute();
            responseBody = resp.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // An empty reply after a network failure throws here. It is reported as a failure
            // carrying the JSONException itself.
            JSONObject jsonObject = new JSONObject(s);
            String status = jsonObject.getString("status");
            if (status.equals("OK")) {
                callback.onSuccess("新增客訴單成功");
            } else {
                // A non-OK reply without msg also throws here and falls into the catch, so onError
                // still runs exactly once.
                String msg = jsonObject.getString("msg");
                callback.onError("新增客訴單失敗", workRef, responseBody, new ApiErrorException(msg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("新增客訴單失敗", workRef, responseBody, e);
        }
    }
}
