package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import crashlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the daily notice for the driver and, on status "OK", stores its "msg" in
 * AppState.lastAddress; always reports completion to the listener.
 */
public class DayNotifyTask extends AsyncTask {

    final String tag = DayNotifyTask.class.getSimpleName();
    final String apiUrl = "https://api.dispatch-service.example/oneWeb/cgi/get.do/drvGetDayNotifyMsg";
    LoadServiceActivity.TaskListener callback;
    Context context;
    String requestLog = "";
    String responseBody = "";

    public DayNotifyTask(Context context, LoadServiceActivity.TaskListener listener) {
        this.context = context;
        this.callback = listener;
    }

    private JSONObject buildParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", "173driver");
        json.put("mid", AppState.ipAddress);
        json.put("os_type", "android");
        json.put("appVer", "1.10.56");
        json.put("open_target", "1");
        json.put("fleet", AppState.extraInfo);
        json.put("carno", AppState.origin);
        json.put("mvpn", AppState.queryText);
        json.put("drv_role", AppState.gatewayAddress);
        json.put("pin12", AppState.sourceName);
        json.put("virtualOpenTarget", AppState.trackingMode);
        json.put("virtualAppId", AppState.uniqueKey);

        return json;
    }

    private void logError(String requestLog, String responseBody, Exception e) {
        Logger.log(requestLog);
        Logger.log(responseBody);
        Logger.logException(e);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestInBackground();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    protected String requestInBackground(String... strings) {
        Logger.log(tag + " LoadService API Started");
        // Uses a 15000 ms client, unlike the other load tasks, which take HttpUtils' default.
        OkHttpClient client = HttpUtils.newClient(15000L);
        try {
            JSONObject json = buildParams();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

            Request request = HttpUtils.buildPost(apiUrl, body);
            final Response response = client.newCall(request).execute();
            // requestLog is set only after the call returns, so a failed request leaves it empty
            // for the error log.
            requestLog = apiUrl  + "\n" + "body:" + body.toString();
            responseBody = response.body().string();

        } catch (Exception e) {
            e.printStackTrace();

        }
        // On any failure responseBody keeps its previous value, "" on a first run, which
        // handleResult then fails to parse.
        return responseBody;
    }

    protected void handleResult(String result) {
        // Parses the field responseBody rather than the passed result; both hold the same string
        // because requestInBackground returns the field.
        super.onPostExecute(responseBody);
        try {
            JSONObject response = new JSONObject(responseBody);
            String status = response.getString("status");
            if (status.equals("OK")) {
                AppState.lastAddress = response.getString("msg");
            }
        } catch (JSONException e) {
            // An empty or malformed body lands here, logging the request and body before the
            // callback still runs in finally.
            logError(requestLog, responseBody, e);
        } finally {
            Logger.log(tag + " LoadService API end");
            // Runs in finally so the listener is told even when parsing fails.
            callback.onTaskDone();
        }
    }
}
