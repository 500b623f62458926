package com.zalsalix.onedrv.onedrive.Utils.Signing;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.os.AsyncTask;

import app.request.ResultCallback;
import config.AppState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which phone the passenger authorized for this ride (by SMS to the driver's mvpn number).
 * The callback gets a GetPhoneBean: status "OK" with the phone (or the phone bound to the work
 * id), "POLLING" while no authorization has arrived, "ERR" when it failed, and "ERR_E" when the
 * server did not answer.
 */
public class GetPhoneTask extends AsyncTask<String, Void, GetPhoneTask.GetPhoneBean> {

    private final Activity activity;
    private final String workId;
    private ResultCallback callback;
    String url = "https://openApi.dispatch-svc.example/openApi/cgi/get.do/oneDrvGetMvpnBindPhone";

    public GetPhoneTask(Activity activity, String workId, ResultCallback callback) {
        super();
        this.activity = activity;
        this.workId = workId;
        this.callback = callback;
    }

    /**
     * A null callback drops the result of a task that is still running.
     */
    public void setCallbacks(ResultCallback callback) {
        this.callback = callback;
    }

    private JSONObject buildRequest() throws JSONException {
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("mid", AppState.ipAddress);
        requestInfo.put("fleet", AppState.extraInfo);
        requestInfo.put("carno", AppState.origin);
        requestInfo.put("appId", "173driver");
        requestInfo.put("open_target", "1");
        requestInfo.put("os_type", "android");
        requestInfo.put("mvpn", AppState.queryText);
        requestInfo.put("work_id", workId == null ? "" : workId);
        return requestInfo;
    }

    @Override
    protected GetPhoneBean doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), buildRequest().toString());
            Response httpResponse =
                    client.newCall(new Request.Builder().url(url).post(requestBody).addHeader("Content-Type", "application/json").build()).execute();
            return new GetPhoneBean(new JSONObject(httpResponse.body().string()));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new GetPhoneBean("ERR_E");
        }
    }

    @Override
    protected void onPostExecute(GetPhoneBean result) {
        super.onPostExecute(result);
        if (callback != null && !activity.isFinishing()) {
            callback.onResult(result);
        }
    }

    /**
     * The reply: status, the work id the phone is bound to with that phone, and the phone the
     * passenger authorized.
     */
    public static class GetPhoneBean {
        public String status;
        public String wid;
        public String widPhone;
        public String phone;

        GetPhoneBean(String status) {
            this.status = status;
            wid = "";
            widPhone = "";
            phone = "";
        }

        GetPhoneBean(JSONObject json) {
            status = json.optString("status", "ERR");
            wid = json.optString("wid");
            widPhone = json.optString("wid_phone");
            phone = json.optString("phone");
        }
    }
}
