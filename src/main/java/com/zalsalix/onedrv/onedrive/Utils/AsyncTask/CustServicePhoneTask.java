package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Arrays;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import crashlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the customer service title, content, phone list and agent list for the fleet and stores
 * them in the phone preferences.
 */
public class CustServicePhoneTask extends AsyncTask {
    private final String url = "https://pay.fleet-portal.example/CustSerPhon";
    Context context;
    LoadServiceActivity.TaskListener callback;
    String responseBody;
    String requestLog;
    private static final String tag = "m";

    public CustServicePhoneTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private void logError(String requestLog, String responseBody, Exception e) {
        Logger.log(requestLog);
        Logger.log(responseBody);
        Logger.logException(e);
    }

    protected String requestInBackground(String... strings) {
        Logger.log(tag + " LoadService API Started");
        OkHttpClient client = HttpUtils.newClient();
        try {
            // Form body holds only the fleet code, not URL-encoded, so characters such as '&' in
            // it would split the field.
            String body = "Group=" + AppState.extraInfo;
            RequestBody bodyObj = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
            Request request = new Request.Builder()
                    .url(url)
                    .post(bodyObj)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded").build();
            final Response response = client.newCall(request).execute();
            requestLog = url + "\n" + "body:" + body;
            responseBody = response.body().string();
        } catch (Exception e) {
            // requestLog may be null or stale when the request itself fails, since it is set only
            // after the response.
            logError(requestLog, "", e);
            // Reset to "" so handleResult gets a defined string even after a failure.
            responseBody = "";
        }
        return responseBody;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        try {
            // All four fields must be present; if any is missing nothing is stored, as the writes
            // come after every read.
            JSONObject json = new JSONObject(result);
            String title = json.getString("title");
            String content = json.getString("content");
            String phones = json.getJSONArray("phone").toString();
            String agents = json.getJSONArray("agent").toString();

            PrefStore.putString(context, PrefStore.phonePrefs, "title", title);
            PrefStore.putString(context, PrefStore.phonePrefs, "content", content);
            PrefStore.putString(context, PrefStore.phonePrefs, "phoneList", phones);
            PrefStore.putString(context, PrefStore.phonePrefs, "agentList", agents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log(tag + " LoadService API end");
        // Called whether or not parsing succeeded, so loading continues either way.
        callback.onTaskDone();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestInBackground(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }
}
