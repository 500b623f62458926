/*
 * Fetches the ad and help lists from the driver backend, caches them in the TOP_AD preferences,
 * and refills AppState.cacheList (ads) and AppState.uploadQueue (help) from either the fresh
 * response or the cached copy. doInBackground calls fetch, which builds the URL from AppState
 * values and the stored version and returns the body or an empty string. onPostExecute then hands
 * that body to handleResponse on the main thread. The stored version is reused only while the
 * stored mid matches AppState.ipAddress, and version and mid are written back together whenever
 * the server marks the data new.
 */
package app.ads;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import config.AppState;

import app.common.HttpUtils;

import app.common.PrefStore;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

public class AdLoadTask extends AsyncTask {

    String logMessage;
    String logKey;
    final String tag = AdLoadTask.class.getSimpleName();
    Context context;
    LoadServiceActivity.TaskListener callback;
    private final String url = "https://backend.ridefleet.example/api/driver/v1/DrvAd";

    public AdLoadTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
        SharedPreferences sharedPreferences = context.getSharedPreferences("TOP_AD", Context.MODE_PRIVATE);
    }

    /**
     * Sends the stored version only when the stored mid is non-empty and equals the current
     * AppState.ipAddress; otherwise it deletes the stored version and sends an empty one. Example:
     * stored mid "A" and current "B" give version "" and leave no version key in TOP_AD.
     */
    private String buildUrl() {
        String version = "";
        String oldVersion = PrefStore.getString2(context, "TOP_AD", "version", "");
        String lastMachineId = PrefStore.getString2(context, "TOP_AD", "mid", "");
        if (lastMachineId.equals("") || !lastMachineId.equals(AppState.ipAddress)) {
            PrefStore.removeKey(context, "TOP_AD", "version");
        } else {
            version = oldVersion;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("fleet_id", AppState.extraInfo); // fleet_id
        builder.appendQueryParameter("os_type", "android"); // os_type
        builder.appendQueryParameter("app_id", "YOUR_APP_ID"); // app_id
        builder.appendQueryParameter("virtual_app_id", AppState.uniqueKey); // virtual_app_id
        builder.appendQueryParameter("mid", AppState.ipAddress); // mid
        builder.appendQueryParameter("drv_role", AppState.gatewayAddress); // drv_role
        builder.appendQueryParameter("drv_set", AppState.weatherInfo); // drv_set
        // optString yields an empty string when taxi_licence is absent, so this parameter is
        // appended either way.
        builder.appendQueryParameter("taxi_licence", AppState.extraJson.optString("taxi_licence")); // taxi_licence
        builder.appendQueryParameter("version", version); // version

        Uri uri = builder.build();
        String url = uri.toString();

        return url;
    }

    /**
     * Wraps each element in an AdItem in array order; an element that is not a JSON object makes
     * getJSONObject throw, aborting the whole list.
     */
    private ArrayList parseAdList(JSONArray dataArray) throws JSONException {
        ArrayList dataList = new ArrayList();
        for (int i = 0 ; i < dataArray.length() ; i++) {
            JSONObject adObj = dataArray.getJSONObject(i);
            app.download.AdItem adItem = new app.download.AdItem(adObj);
            dataList.add(adItem);
        }
        return dataList;
    }

    private void logError(String logKey, String logMessage, Exception e) {
        Logger.log(logKey);
        Logger.log(logMessage);
        Logger.logException(e);
    }

    /**
     * Runs on the background thread through doInBackground and ignores its arguments. Any failure,
     * such as a network error or a missing body, is printed and leaves the empty string as the
     * result.
     */
    protected String fetch(String... params) {
        Logger.log(tag + " LoadService API Started");
        OkHttpClient httpClient = HttpUtils.getClient();
        String responseStr = "";
        try {
            String requestUrl = buildUrl();
            responseStr = httpClient.newCall(HttpUtils.buildRequest(requestUrl)).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * Both shared lists are cleared first, so if parsing fails, for example on the empty string
     * fetch returns after an error, they stay empty, the error is logged, and the finally block
     * still calls onTaskDone.
     */
    protected void handleResponse(String response) {
        super.onPostExecute(response);
        try {
            AppState.cacheList.clear();
            AppState.uploadQueue.clear();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray adArray;
            JSONArray helpArray;
            String versionStatus;
            // Any status other than "new", including a missing one, reuses the arrays cached in
            // TOP_AD; with nothing cached the "[]" defaults give two empty lists.
            versionStatus = jsonObject.optString("ver_status", "valid");
            if (versionStatus.equals("new")) {
                // getJSONArray and getString throw if ad, help or version is missing, so no
                // preference is written unless the whole new payload parses.
                adArray = jsonObject.getJSONArray("ad");
                helpArray = jsonObject.getJSONArray("help");

                ArrayList adList = parseAdList(adArray);
                ArrayList helpList = parseAdList(helpArray);

                AppState.cacheList.addAll(adList);
                AppState.uploadQueue.addAll(helpList);

                String newVersion = jsonObject.getString("version");
                SharedPreferences sharedPreferences = context.getSharedPreferences("TOP_AD", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ad", adArray.toString());
                editor.putString("help", helpArray.toString());
                editor.putString("version", newVersion);
                // Storing mid next to version lets buildUrl tell later whether this version
                // belongs to the current AppState.ipAddress.
                editor.putString("mid", AppState.ipAddress);
                editor.apply();
            }
            else {
                SharedPreferences sharedPreferences = context.getSharedPreferences("TOP_AD", Context.MODE_PRIVATE);
                String oldAdArrayStr = sharedPreferences.getString("ad", "[]");
                adArray = new JSONArray(oldAdArrayStr);
                String oldHelpArrayStr = sharedPreferences.getString("help", "[]");
                helpArray = new JSONArray(oldHelpArrayStr);

                ArrayList adList = parseAdList(adArray);
                ArrayList helpList = parseAdList(helpArray);
                AppState.cacheList.addAll(adList);
                AppState.uploadQueue.addAll(helpList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logError(logKey, logMessage, e);
        } finally {
            Logger.log(tag + " LoadService API end");
            callback.onTaskDone();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((String) result);
    }
}
