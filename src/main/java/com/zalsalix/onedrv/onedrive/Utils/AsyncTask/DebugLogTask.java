/*
 * Sends one debug log entry as JSON from a background task. The constructor builds the whole
 * payload: an info object with AppState.ipAddress, the wid and the log id, plus the caller's data
 * object. doInBackground only posts that payload with the default HttpUtils client.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogTask extends BaseApiTask{
    /**
     * Filled once in the constructor and serialized only when the request is sent.
     */
    private JSONObject content = new JSONObject();


    public DebugLogTask(Context context,String logId,String wid, JSONObject data){
        super(context);

        JSONObject info = new JSONObject();
        try {
            info.put("mid", AppState.ipAddress);
            info.put("wid", wid);
            info.put("log_id", logId);
        } catch (JSONException e) {

        }

        try {
            content.put("info", info);
            content.put("data",data);
        } catch (JSONException e1) {

        }

    }
    @Override
    protected void doInBackground() {
        try {
                    // Runs synchronously on the worker thread. The response is not read, and any
                    // failure is only printed.
                    HttpUtils.getDefaultClient()
                            .newCall(HttpUtils.postRequest(
                                    "https://midLogApi.dispatch-svc.example/dphLog/cgi/get.do/midDebugLog",
                                    RequestBody.create(
                                            MediaType.parse("application/json"),content.toString())
                            ))
                            .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void cancel() {

    }
}
