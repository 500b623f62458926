package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import crashlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the discount table only when the server reports a newer version, storing it in the
 * discount preferences keyed by flag name and entry key.
 */
public class DiscountTableTask extends AsyncTask {
    Context context;
    LoadServiceActivity.TaskListener callback;
    String apiUrl = "https://api.dispatch-service.example/oneWeb/cgi/get.do/discountTblGet";
    String requestLog;
    String version;
    private static final String tag = "j";

    public DiscountTableTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
        // The stored version is read once, at construction, and sent so the server can answer
        // "valid" when nothing changed.
        version = PrefStore.getString2(context, PrefStore.discountPrefs, "version", "");
    }

    private JSONObject buildParams() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid", AppState.ipAddress);
        body.put("version", version);
        body.put("appVer", "1.10.56");
        body.put("appCode", 1105606);
        body.put("appId", "173driver");
        body.put("os_type", "android");
        body.put("open_target", "1");
        body.put("drv_role", AppState.gatewayAddress);
        body.put("virtualOpenTarget", AppState.trackingMode);
        body.put("virtualAppId", AppState.uniqueKey);

        return body;
    }

    // stores each flag value of every discount entry as "<flag>_<key>"
    private void saveDflags(Context context, ArrayList dflagValues, JSONObject data) {
        SharedPreferences pref = context.getSharedPreferences(PrefStore.discountPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        Iterator<String> iterator = data.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            JSONArray array = data.optJSONArray(key);

            for (int i = 0; i < dflagValues.size(); i++) {
                String name = (String) ((Pair)dflagValues.get(i)).first;
                int index = (int) ((Pair)dflagValues.get(i)).second;
                int value = array.optInt(index);

                editor.putInt(name + "_" + key, value);
            }
        }

        // One commit for all entries, so the table is written together rather than key by key.
        editor.commit();
    }

    /**
     * Turns the flag object into (name, index) pairs; every value must be an int or the whole
     * refresh aborts.
     */
    private ArrayList parseDflags(JSONObject json) throws JSONException {
        if (json == null) throw new JSONException("DFlag Data is null.");
        ArrayList<Pair<String, Integer>> pairs = new ArrayList<>();
        Iterator<String> iterator = json.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            Integer value = json.getInt(key);
            pairs.add(new Pair(key, value));
        }
        return pairs;
    }

    private void handleResponse(Context context, Response response) throws JSONException, IOException {
        String responseBody = response.body().string();
        JSONObject json = new JSONObject(responseBody);
        // A missing "ver_status" counts as "valid", leaving the stored table untouched.
        String verStatus = json.optString("ver_status", "valid");

        if (verStatus.equals("new")) {
            SharedPreferences pref = context.getSharedPreferences(PrefStore.discountPrefs, Context.MODE_PRIVATE);
            // Clears old entries first so keys dropped by the server do not linger; if parsing
            // then throws, the preferences stay empty, version included, so the next run requests
            // a full table.
            pref.edit().clear().commit();
            ArrayList dflags = parseDflags(json.getJSONObject("dflag_data_no"));
            JSONObject discountData = json.getJSONObject("data");
            saveDflags(context, dflags, discountData);
            // The version is saved last, only after the table is written, so a partial write never
            // claims the new version.
            saveVersion(context, json);
        }
    }

    private void saveVersion(Context context, JSONObject json) {
        SharedPreferences pref = context.getSharedPreferences(PrefStore.discountPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("version", json.optString("version"));
        editor.commit();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestInBackground((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    protected String requestInBackground(String... strings) {
        Logger.log(tag + " LoadService API Started");
        OkHttpClient client = HttpUtils.newClient();
        try {
            JSONObject json = buildParams();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            Request request = HttpUtils.buildPost(apiUrl, body);
            final Response response = client.newCall(request).execute();

            handleResponse(context, response);
            requestLog = apiUrl + "\n" + "body:" + body.toString();

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Returns "" in every case; the result is stored, not passed on.
        return "";
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        // Null listener allowed; then the task runs silently.
        if (callback != null) {
            Logger.log(tag + " LoadService API end");
            callback.onTaskDone();
        }
    }
}
