/*
 * Sends a GET request to a payment redirect endpoint and reports the outcome through
 * ActionCallback. The request carries one json parameter built from fixed values and
 * AppState.serialNo. doInBackground records the full request URL and the raw reply. On the main
 * thread, onPostExecute calls onSuccess("OK") when the reply's status is OK, and otherwise calls
 * onError with that URL and the reply.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.os.AsyncTask;

import config.AppState;
import app.http.HttpGetRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRedirectTask extends AsyncTask<String, Void, String> {
    private final String url = "https://paygw.taxi-service.example/redir/get.do/tohgw";
    String requestUrl;
    String responseBody;
    ActionCallback callback;

    public PayRedirectTask(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String responseStr = "";
        HttpGetRequest httpGetRequest = new HttpGetRequest(url);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("target", "pay_hgw");
            jsonObject.put("token", "YOUR_TOKEN");
            // AppState.serialNo is sent twice, as work_id and as qrId.
            jsonObject.put("work_id", AppState.serialNo);
            jsonObject.put("encode", "3");
            jsonObject.put("memid", "");
            jsonObject.put("evtid", "2");
            jsonObject.put("qrId", AppState.serialNo);
            httpGetRequest.addParam("json", jsonObject.toString());
            // Captured before execute(), so onError can report the exact URL even when the request
            // itself throws.
            requestUrl = httpGetRequest.getUrlWithParams();
            responseStr = httpGetRequest.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseBody = responseStr;
        return responseStr;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // An empty or non-JSON reply, or one without status, ends in the catch and is reported
            // the same way as a non-OK status.
            JSONObject jsonObject = new JSONObject(s);
            String status = jsonObject.getString("status");
            if (status.equals("OK")) {
                callback.onSuccess("OK");
            } else {
                callback.onError("ERR",requestUrl,responseBody,new Exception());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("ERR",requestUrl,responseBody,new Exception());
        }
    }
}
