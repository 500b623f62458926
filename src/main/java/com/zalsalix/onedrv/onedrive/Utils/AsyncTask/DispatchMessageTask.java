package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import ah.b0_2;
import ah.d0_2;
import ah.z_2;

import android.net.Uri;
import android.os.AsyncTask;

import app.config.AppState;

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
        z_2 client = new z_2().C().b();

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("fleetid", AppState.fleetCode);
            builder.appendQueryParameter("carno", AppState.origin);
            builder.appendQueryParameter("appid", "173driver");
            requestUrl = builder.build().toString();

            b0_2 request = new b0_2.a_2().n(requestUrl).d().b();
            d0_2 response = client.D(request).b();
            responseBody = response.b().A();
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
