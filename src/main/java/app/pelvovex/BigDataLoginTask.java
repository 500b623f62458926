/*
 * Background task that posts a JSON description of the app and driver state and stores the
 * response in shared preferences. doInBackground calls fetchLoginInfo, which builds the body from
 * AppState, sends the request, and parses the reply in parseLoginResponse. Exceptions are printed
 * and swallowed, and an empty string is returned either way. onPostExecute then logs and calls the
 * listener's onTaskDone on the main thread, whether or not the request succeeded.
 */
package app.pelvovex;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import crashlog.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "status": "OK",
 * "msg": "API 狀態說明訊息",
 * "vip_flag": "Y", // 車隊VIP會員功能 (Y|N)
 * "expire_dt": "...", // 到期日
 */

public class BigDataLoginTask extends AsyncTask {
    private static final String TAG = "c";
    Context context;

    LoadServiceActivity.TaskListener callback;

    /**
     * Filled during fetchLoginInfo and kept on the instance.
     */
    String requestLog;

    /**
     * Stays null if the call fails before a body is read.
     */
    String responseBody;

    public BigDataLoginTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * AppState is read when the task runs in the background, not when it is created.
     */
    private JSONObject buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mid", AppState.ipAddress);

        jsonObject.put("appVer", "1.10.56");

        jsonObject.put("appCode", 1105606);

        jsonObject.put("appId", "173driver");

        jsonObject.put("os_type", "android");

        jsonObject.put("open_target", "1");

        jsonObject.put("drv_role", AppState.gatewayAddress);

        jsonObject.put("virtualOpenTarget", AppState.trackingMode);

        jsonObject.put("virtualAppId", AppState.uniqueKey);

        jsonObject.put("pin10", AppState.region);

        jsonObject.put("pin12", AppState.sourceName);

        jsonObject.put("mvpn", AppState.queryText);

        jsonObject.put("drv_params", AppState.extraJson);

        return jsonObject;
    }

    private String formatLog(String url, String body) {
        final String logFormat = "url: %s\nbody: %s";
        return String.format(logFormat, url, body);
    }

    /**
     * The urls argument is not used; the endpoint is fixed in the body.
     */
    protected String fetchLoginInfo(String... urls) {
        Logger.log(TAG + " LoadService API Started");
        OkHttpClient client = HttpUtils.getClient();

        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject object = buildRequestBody();
            RequestBody requestBody = RequestBody.create(JSON, object.toString());
            String url = "https://zone.dispatch.example/zoneApi/cgi/get.do/midPelvoVexLogin";
            requestLog = formatLog(url, object.toString());

            Request request = HttpUtils.buildPostRequest(url, requestBody);

            // The blocking execute is allowed because this runs off the main thread; a null body
            // or bad JSON lands in the catch below.
            responseBody = client.newCall(request).execute().body().string();
            parseLoginResponse(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returns "" on every path, so onPostExecute gets no response data.
        return "";
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchLoginInfo((String[]) objects);
    }

    /**
     * Reached on the main thread; onTaskDone runs even after a failed request.
     */
    protected void finishPost(String response) {
        super.onPostExecute(response);

        Logger.log(TAG + " LoadService API end");

        callback.onTaskDone();
    }

    @Override
    protected void onPostExecute(Object o) {
        finishPost((String) o);
    }

    /**
     * With {"status":"NG","msg":"x"}, the VIP and expiry prefs are left untouched and bigDataMsg
     * becomes "x".
     */
    public void parseLoginResponse(String text) throws JSONException {
        JSONObject root = new JSONObject(text);

        if (root.optString("status").equals("OK")) {
            // Both optString calls yield "" when the key is absent.
            String bigDataVipFlag = root.optString("vip_flag", "");
            String bigDataExpireDt = root.optString("expire_dt");
            PrefStore.putString(context, PrefStore.dphPrefs, "bigDataVipFlag", bigDataVipFlag);
            PrefStore.putString(context, PrefStore.dphPrefs, "bigDataExpireDt", bigDataExpireDt);
        }
        // "msg" is required; if it is missing, the JSONException is thrown after the OK fields
        // were already stored.
        String msg = root.getString("msg");
        PrefStore.putString(context, PrefStore.dphPrefs, "bigDataMsg", msg);


    }


}
