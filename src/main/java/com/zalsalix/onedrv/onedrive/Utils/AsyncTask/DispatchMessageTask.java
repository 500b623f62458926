package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.net.Uri;
import android.os.AsyncTask;

import config.AppState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the driver dispatch message into AppState.firstRun and AppState.rawTrace; has no
 * listener.
 */
public class DispatchMessageTask extends AsyncTask {

    private final String url = "https://subapi.dispatch-service.example/drv_score/cgi/get.do/getDrvDispatchMessage";

    String responseBody;
    String requestUrl;

    protected String requestInBackground(String... strings) {
        responseBody = "";
        // Uses its own client built from a new z_2 rather than HttpUtils.
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("fleetid", AppState.extraInfo);
            builder.appendQueryParameter("carno", AppState.origin);
            builder.appendQueryParameter("appid", "173driver");
            requestUrl = builder.build().toString();

            Request request = new Request.Builder().url(requestUrl).get().build();
            Response response = client.newCall(request).execute();
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        try {
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            if (status.equals("OK")) {
                // A missing "dispatch" flag defaults to true.
                AppState.firstRun = json.optBoolean("dispatch", true);
                AppState.rawTrace = json.optString("body");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // When the body cannot be parsed and no message was ever stored, firstRun falls back
            // to true; an earlier message keeps the previous flag.
            if (AppState.rawTrace.length() == 0) {
                AppState.firstRun = true;
            }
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
