/*
 * Looks up the address of the last cancelled Wid. The constructor builds a body holding only
 * AppState.ipAddress as mid. doInBackground posts it and reads dispatch.addr when the status is
 * OK. onPostExecute reports that address on the main thread. Any failure produces no callback at
 * all, so callers get either onSuccess or nothing.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LastCancelWidTask extends BaseApiTask {
    private JSONObject requestBody;
    private ResultCallback callback;
    private String address = "";
    /**
     * Set only after addr was read, so it marks a lookup that reached the address.
     */
    private boolean hasAddress;

    public LastCancelWidTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.requestBody = buildRequestBody();
    }

    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("mid", AppState.ipAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
            Request req = HttpUtils.buildPostRequest("https://ccwid.taxi-service.example/ccapp/cgi/get.do/midLastCancelWidGet", reqBody);
            Response response = client.newCall(req).execute();
            String rawResponse = response.body().string();
            JSONObject json = new JSONObject(rawResponse);
            // Any other status leaves address empty. A missing dispatch or addr throws, is printed
            // below, and also leaves no result.
            if (json.getString("status").equals("OK")) {
                JSONObject dispatch = json.getJSONObject("dispatch");
                address = dispatch.getString("addr");
                hasAddress = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // Both checks matter: an OK reply whose addr is an empty string sets hasAddress but is
        // still not reported.
        if (callback != null && address.length() != 0 && hasAddress) {
            callback.onSuccess(address);
        }
    }

    @Override
    public void cancel() {

    }
}
