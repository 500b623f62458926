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
 * Fetches the GaiPai message and caches the whole response body in the dph preferences when its
 * status is "OK".
 */
public class GaiPaiTask extends AsyncTask {
    Context context;
    LoadServiceActivity.TaskListener callback;
    String requestUrl;
    String responseBody;

    private static final String tag = "l";

    public GaiPaiTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    protected String requestInBackground(String... strings) {
        Logger.log(tag + " LoadService API Started");
        String gaiPaiApi = "https://subapi.dispatch-service.example/drv_gaipai/cgi/get.do/getGaiPaiMessage";
        OkHttpClient client = HttpUtils.newClient();
        try {
            Uri uri = Uri.parse(gaiPaiApi);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("fleetid", AppState.extraInfo);
            builder.appendQueryParameter("carno", AppState.origin);

            requestUrl = builder.build().toString();

            Request request = new Request.Builder().url(requestUrl).get().build();
            Response response = client.newCall(request).execute();
            responseBody = response.body().string();

            // Saved in the background thread; a parse failure here is caught below, and the cache
            // keeps its old value.
            saveGaiPai(responseBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns ""; callers read the cached body from preferences.
        return "";
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        Logger.log(tag + " LoadService API end");
        // The listener must not be null; unlike some sibling tasks there is no null check.
        callback.onTaskDone();
    }

    public void saveGaiPai(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        String status = json.optString("status");
        if (status.equals("OK")) {
            PrefStore.putString(context, PrefStore.dphPrefs, "gaiPai", responseBody);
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
