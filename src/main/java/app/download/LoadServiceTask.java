/*
 * Fetches advertising data from a fixed endpoint in the background and stores its Version and
 * DriverAdvertisingData array in the dphPrefs preferences. Query values are read from AppState at
 * call time. Errors are printed and swallowed. The TaskListener's onTaskDone is always called
 * afterwards on the main thread, so the caller cannot tell success from failure and must read the
 * stored preferences.
 */
package app.download;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity.TaskListener;

import crashlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadServiceTask extends AsyncTask {
    private static final String TAG = "g";

    private Context context;
    private TaskListener callback;

    public LoadServiceTask(Context context, TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private void parseAdvertising(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Both keys are required; if either is missing, nothing is written and the earlier
            // stored values remain.
            String version = jsonObject.getString("Version");
            JSONArray jsonArray = jsonObject.getJSONArray("DriverAdvertisingData");

            PrefStore.putString(context, PrefStore.dphPrefs, "AdVideoVersion", version);
            // The array is stored as its JSON text.
            PrefStore.putString(context, PrefStore.dphPrefs, "AdVideoData", jsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected String fetchAdvertising(String... params) {
        Logger.log(TAG + " LoadService API Started");
        OkHttpClient client = HttpUtils.createClient(5000L);

        try {
            Uri.Builder api = Uri.parse("https://api.fleet.example/api/v1/driveradvertising").buildUpon();
            api.appendQueryParameter("FleetId", AppState.extraInfo);
            api.appendQueryParameter("Mid", AppState.ipAddress);
            api.appendQueryParameter("VirtualAppId", AppState.uniqueKey);
            api.appendQueryParameter("AppId", "demodriver");
            api.appendQueryParameter("DriverRole", AppState.gatewayAddress);
            // Version is always sent empty.
            api.appendQueryParameter("Version", "");

            Request request = HttpUtils.buildRequest(api.build().toString());
            // The status code is not checked, so any body is handed to the parser. A null body or
            // an unparsable response ends in the catch below.
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            parseAdvertising(responseBody.string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns an empty string, whatever happened.
        return "";
    }

    protected void onLoadFinished(String result) {
        super.onPostExecute(result);
        Logger.log(TAG + " LoadService API end");
        // Runs even when the fetch or parse failed.
        callback.onTaskDone();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchAdvertising((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onLoadFinished((String) o);
    }
}
