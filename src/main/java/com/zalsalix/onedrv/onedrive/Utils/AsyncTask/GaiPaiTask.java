package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import ah.b0_2;
import ah.d0_2;
import ah.z_2;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import app.config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import logging.Logger;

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
        z_2 client = HttpUtils.newClient();
        try {
            Uri uri = Uri.parse(gaiPaiApi);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("fleetid", AppState.fleetCode);
            builder.appendQueryParameter("carno", AppState.origin);

            requestUrl = builder.build().toString();

            b0_2 request = new b0_2.a_2().n(requestUrl).d().b();
            d0_2 response = client.D(request).b();
            responseBody = response.b().A();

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
