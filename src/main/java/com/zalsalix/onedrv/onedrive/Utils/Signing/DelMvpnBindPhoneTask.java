package com.zalsalix.onedrv.onedrive.Utils.Signing;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;

import config.AppState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the passenger phone bound to the driver's mvpn number, so another phone can authorize.
 * The callback gets the reply's status text ("OK" on success), or "ERR" when the server did not
 * answer.
 */
public class DelMvpnBindPhoneTask extends AsyncTask<String, Void, String> {

    private final Activity activity;
    private final ValueCallback2 callback;
    String url = "https://openApi.dispatch-svc.example/openApi/cgi/get.do/oneDrvDelMvpnBindPhone";

    public DelMvpnBindPhoneTask(Activity activity, ValueCallback2 callback) {
        super();
        this.activity = activity;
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
        return requestInfo;
    }

    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), buildRequest().toString());
            Response httpResponse =
                    client.newCall(new Request.Builder().url(url).post(requestBody).addHeader("Content-Type", "application/json").build()).execute();
            return new JSONObject(httpResponse.body().string()).optString("status", "ERR");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "ERR";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null && !activity.isFinishing()) {
            callback.onResult(result);
        }
    }
}
