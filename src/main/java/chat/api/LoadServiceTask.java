/*
 * Posts device identification as JSON to a connection-parameter endpoint and stores the raw reply
 * in preferences when its status is "OK". It then refreshes MQTT info through AppState and tells
 * the LoadServiceActivity listener that it is done. fetch returns an empty string on any failure,
 * and deliverResult still runs the refresh and the callback in that case.
 */
package chat.api;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadServiceTask extends AsyncTask<String, String , String> {
    private static final String TAG = "e";
    Context context;
    LoadServiceActivity.TaskListener callback;

    public LoadServiceTask(Context context, LoadServiceActivity.TaskListener callback) {
        Logger.log(TAG + " LoadService API Started");
        this.context = context;
        this.callback = callback;
    }

    /**
     * A JSONException is only printed, so the caller gets whatever entries were added before the
     * failure.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("os_type", "android");
            params.put("appId", "YOUR_APP_ID");
            params.put("mid", AppState.ipAddress);
            params.put("username", AppState.fleetCode);
            params.put("tokenFcm", AppState.wifiName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    @Override
    protected String doInBackground(String... string) {
        return fetch(string);
    }

    protected String fetch(String... string) {
        String url = "https://mqtt.example/ccMqtt/cgi.py36/get.do/midGetConnParam";
        OkHttpClient client = HttpUtils.createClient();

        // Stays empty when the request fails, which deliverResult then treats as unparseable.
        String responseText = "";
        try {
            final JSONObject params = buildParams();
            Request request = HttpUtils.post(url,
                    RequestBody.create(MediaType.parse("application/json"), params.toString()));
            Response response = client.newCall(request).execute();
            responseText = response.body().string();
        } catch (Exception e) {
            ArrayList<String> payload = new ArrayList<>();
            payload.add(url);
            // params is scoped inside the try, so the body is rebuilt here to log what was sent.
            payload.add(buildParams().toString());
            payload.add("Status Code:"+-1);
            Logger.logError(e, payload);
        }
        return responseText;
    }

    @Override
    protected void onPostExecute(String rContent) {
        deliverResult(rContent);
    }

    protected void deliverResult(String rContent) {
        super.onPostExecute(rContent);
        try {
            // An empty string from a failed fetch, or a reply without "status", throws
            // JSONException here, so nothing is stored and any earlier mqtt_vars value stays.
            JSONObject jsonObject = new JSONObject(rContent);
            if (jsonObject.getString("status").equals("OK")) {
                // The reply is cached only when status is exactly "OK"; any other status keeps the
                // previous value.
                PrefStore.putString(context, PrefStore.mqttPrefs, "mqtt_vars", rContent);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        // This runs in every case, after the store attempt, so it sees any newly written value.
        AppState.getMqttInfoItem(context);
        Logger.log(TAG + " LoadService API end");
        // The callback is called without a null check, so a listener must always be supplied.
        callback.onTaskDone();
    }
}
