/*
 * Requests phone details for the current AppState session and hands them to a callback.
 * doInBackground builds the request JSON from AppState, posts it with a new OkHttp client and
 * returns the body. onPostExecute parses it on the main thread. On status "OK" it wraps the two
 * SMS fields and a two-line last-four-digits text in an MvpnPhoneInfo. A parse failure gives the
 * callback a plain Object, and any other status gives it no call at all.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import config.AppState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MvpnPhoneTask extends AsyncTask<String,Void,String> {

    ValueCallback2 callback;
    /**
     * URL plus a description of the request body, for logging. It is assigned only after execute
     * returns.
     */
    String requestLog;
    String url = "https://openApi.dispatch-svc.example/openApi/cgi/get.do/oneDrvGetMvpnPhone";
    /**
     * Empty default, so a failed request passes "" to onPostExecute. That fails parsing and
     * produces the plain Object result.
     */
    String response="";
    public MvpnPhoneTask(ValueCallback2 callback){
        super();
        this.callback = callback;
    }
    /**
     * Called from doInBackground, so AppState is read on the worker thread at send time.
     */
    private  JSONObject buildRequest() throws JSONException {

        JSONObject requestInfo = new JSONObject();
        requestInfo.put("mid", AppState.ipAddress);
        requestInfo.put("fleet",AppState.extraInfo);
        requestInfo.put("carno",AppState.origin);
        requestInfo.put("drv_role",AppState.gatewayAddress);
        requestInfo.put("appId", "173driver");
        requestInfo.put("open_target","1");

        requestInfo.put("os_type", "android");
        requestInfo.put("mvpn",AppState.queryText);
        requestInfo.put("virtualOpenTarget",AppState.trackingMode);
        requestInfo.put("virtualAppId",AppState.uniqueKey);

        return requestInfo;
    }


    protected String doInBackground(String... params) {
        // A new client for each task, so no connection pool or settings are shared with the
        // HttpUtils clients.
        OkHttpClient client= new OkHttpClient().newBuilder().build();
        try {
            if(false) throw new IOException();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), buildRequest().toString());
            Response httpResponse =
                    client.newCall(new Request.Builder().url(url).post(requestBody).addHeader("Content-Type","application/json").build()).execute();
            requestLog = url + "\nbody:"+requestBody.toString();
            response = httpResponse.body().string();
        }catch (IOException | JSONException e){
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject requestResult = new JSONObject(result);
            String status = requestResult.optString("status");
            // The match is case-sensitive, so only an exact "OK" produces a result. A missing
            // status gives "" and falls through with no callback.
            if(status.equals("OK")){
                String sms_one = requestResult.getString("sms_one");
                String sms_phone = requestResult.getString("sms_phone");
                String phone1 = requestResult.getString("main_phone_last4");
                String phone2 = requestResult.getString("onedrv_phone_last4");
                // Example: phone1 "1234" and phone2 "5678" give "電話1末四碼:1234", a newline, then
                // "電話2末四碼:5678".
                String last4Text = "電話1末四碼:"+phone1+"\n"+"電話2末四碼:"+phone2;

                MvpnPhoneInfo mvpnPhoneInfo = new MvpnPhoneInfo(sms_one,sms_phone,last4Text);
                callback.onResult(mvpnPhoneInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers tell success from failure by checking whether the result is an instance of
            // MvpnPhoneInfo.
            callback.onResult(new Object());
        }
        super.onPostExecute(result);
    }




    /**
     * A non-static inner class, so each instance holds a reference to its task. Its fields are set
     * once, in the constructor.
     */
    public class MvpnPhoneInfo{
        public String smsOne, smsPhone,last4Text;

        MvpnPhoneInfo(String sms_one, String sms_phone, String last4Text){
            smsOne = sms_one;
            smsPhone = sms_phone;
            this.last4Text = last4Text;
        }
    }
}
