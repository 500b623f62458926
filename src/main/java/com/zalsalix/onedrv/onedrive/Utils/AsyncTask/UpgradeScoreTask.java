package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import crashlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks for a new rate increase suggestion; stores its title and text when newer and sets
 * AppState.busy when status is "OK" and the stored copy is new or still valid.
 */
public class UpgradeScoreTask extends AsyncTask {
    Context context;
    LoadServiceActivity.TaskListener callback;
    String apiUrl;
    String responseBody;
    private static final String tag = "o";

    public UpgradeScoreTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    protected String requestInBackground(String... strings) {
        Logger.log(tag + " LoadService API Started");
        // apiUrl is reassigned to the full query URL below, so it is reset here on each run.
        apiUrl = "https://api.dispatch-service.example/oneLoginAdAndHelp/cgi/get.do/oneDrvJsonGetUpgradeSroce";
        responseBody = "";
        OkHttpClient client = HttpUtils.newClient();
        try {
            String version = PrefStore.getString2(context, PrefStore.rateSuggestPrefs, "version", "");
            Uri uri = Uri.parse(apiUrl);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("fleet_id", AppState.extraInfo);
            builder.appendQueryParameter("drv_role", AppState.gatewayAddress);
            // The stored version lets the server answer "valid" instead of resending the text.
            builder.appendQueryParameter("version", version);

            apiUrl = builder.build().toString();

            Request request = HttpUtils.buildGet(apiUrl);
            final Response response = client.newCall(request).execute();
            responseBody = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        try {
            JSONObject json = new JSONObject(result);
            // A missing status counts as "ERR" and leaves preferences and AppState.busy unchanged.
            String status = json.optString("status", "ERR");
            if ("OK".equals(status)) {
                String verStatus = json.getString("ver_status");
                if ("new".equals(verStatus)) {
                    String rateInc = json.getString("rate_inc");
                    String rateIncTitle = json.getString("rate_inc_title");
                    String version = json.getString("version");
                    // All three fields are read before any write, so a partial response stores
                    // nothing.
                    PrefStore.putString(context, PrefStore.rateSuggestPrefs, "version", version);
                    PrefStore.putString(context, PrefStore.rateSuggestPrefs, "title", rateIncTitle);
                    PrefStore.putString(context, PrefStore.rateSuggestPrefs, "text", rateInc);
                    AppState.busy = true;
                } else if ("valid".equals(verStatus)) {
                    AppState.busy = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null listener allowed; completion is then not reported.
        if (callback != null) {
            Logger.log(tag + " LoadService API end");
            callback.onTaskDone();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestInBackground((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }
}
