/*
 * Fetches the list of canned chat messages, caches its version and contents in preferences, and
 * hands the list to a ResultTask listener on the main thread. fetch builds a GET URL from AppState
 * values and the cached version. A 200 reply is parsed and cached, while a 400 reply falls back to
 * the cached list; both set loaded. deliverResult chooses between onResult and onFail from loaded,
 * not from whether the list is empty.
 */
package chat.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CannedMessageTask extends AsyncTask<String, Integer , ArrayList<String>> {
    private static String CANNED_URL = "https://driverapi.example/api/v1/driverchatroomcannedmessage";
    private android.content.Context context;
    private ResultTask.ResultListener callback;
    private boolean testMode = false;
    /**
     * Written by fetch on the background thread and read by deliverResult on the main thread;
     * AsyncTask runs doInBackground before onPostExecute, so the read sees the write.
     */
    private boolean loaded = false;

    public CannedMessageTask(Context context, ResultTask.ResultListener callback) {
        this.context = context;
        this.callback = callback;
        // Test mode needs both the MqttCanTest test preference and an active event; it is read
        // once here, so later changes do not affect this instance.
        testMode = (PrefStore.getBoolean2(this.context, PrefStore.testPrefs, "MqttCanTest", false) && AppState.isEventActive());
    }

    @Override
    protected ArrayList<String> doInBackground(String... parms) {
        return fetch(parms);
    }

    /**
     * Reads back the array stored by parseAndCache; when nothing was ever cached, the "[]" default
     * yields an empty list.
     */
    private ArrayList<String> loadCachedMessages() throws JSONException {
        String cached = PrefStore.getString2(this.context, PrefStore.mqttPrefs, "Msg_Can_Data", "[]");
        JSONArray canData = new JSONArray(cached);
        ArrayList<String> canList = new ArrayList<>();
        for (int i=0; i<canData.length(); i++) {
            canList.add(canData.getString(i));
        }
        return canList;
    }

    /**
     * Both Version and DriverChatroomCannedMessageData are read before anything is written, so a
     * reply missing either key throws and leaves the earlier cache untouched.
     */
    private ArrayList<String> parseAndCache(String rContent) throws JSONException {
        ArrayList<String> canList = new ArrayList<>();
        JSONObject dataObj = new JSONObject(rContent);
        String version = dataObj.getString("Version");
        JSONArray canData = dataObj.getJSONArray("DriverChatroomCannedMessageData");
        PrefStore.putString(context, PrefStore.mqttPrefs, "Msg_Can_Version", version);
        PrefStore.putString(context, PrefStore.mqttPrefs, "Msg_Can_Data", canData.toString());
        for (int i=0; i<canData.length(); i++) {
            canList.add(canData.getString(i));
        }
        return canList;
    }

    protected ArrayList<String> fetch(String... parms) {
        ArrayList<String> result = new ArrayList<>();
        // Empty until a successful 200 reply has been cached.
        String version = PrefStore.getString2(this.context, PrefStore.mqttPrefs, "Msg_Can_Version", "");

        OkHttpClient client = HttpUtils.getClient();
        Uri baseUri = Uri.parse(CANNED_URL);
        Uri.Builder uriBuilder = baseUri.buildUpon();

        uriBuilder.appendQueryParameter("FleetId", AppState.extraInfo);
        uriBuilder.appendQueryParameter("Mid", AppState.ipAddress);
        uriBuilder.appendQueryParameter("VirtualAppId", AppState.uniqueKey);
        if (this.testMode) {
            // for test
            uriBuilder.appendQueryParameter("AppId", "TEST");
            // Test mode always sends an empty Version, whatever is cached.
            uriBuilder.appendQueryParameter("Version", "");
        } else {
            uriBuilder.appendQueryParameter("AppId", "YOUR_APP_ID");
            uriBuilder.appendQueryParameter("Version", version);
        }
        uriBuilder.appendQueryParameter("DriverRole", AppState.gatewayAddress);
        uriBuilder.appendQueryParameter("AppCode", String.valueOf(1105606));
        uriBuilder.appendQueryParameter("AppVersion", "1.10.56");
        final String url = uriBuilder.toString();
        final Request request = new Request.Builder().url(url).get().build();
        try {
            final Response response = client.newCall(request).execute();

            final int code = response.code();
            // Any status other than 200 or 400 leaves result empty and loaded false, which
            // deliverResult reports as a failure.
            if (200 == code) {
                String respText = response.body().string();
                result.addAll(parseAndCache(respText));
                loaded = true;
            } else if (400 == code) {
                // fall back to the cached messages
                String errorBody = response.body().string();
                // The list comes only from the cache, so it is empty if no 200 reply was ever
                // stored, yet loaded still becomes true.
                result.addAll(loadCachedMessages());
                loaded = true;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void start() {
        this.execute();
    }

    @Override
    protected void onPostExecute(ArrayList<String> rContent) {
        deliverResult(rContent);
    }

    /**
     * An empty list with loaded true still goes to onResult. When loaded is false, the failure
     * text is the endpoint URL while an event is active, and a fixed message otherwise.
     */
    protected void deliverResult(ArrayList<String> result) {
        super.onPostExecute(result);
        if (null != this.callback) {
            if (loaded) {
                this.callback.onResult(result);
            } else if (AppState.isEventActive()) {
                this.callback.onFail(CANNED_URL);
            } else {
                this.callback.onFail("獲取罐頭訊息API執行發生錯誤");
            }
        }
    }
}
