package app.dispatch;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs this device in and caches the service ids, the sites, the fetch period and the change-etag
 * flag in hsrPrefs.
 */
public class LoginTask extends AsyncTask {
    private static final String TAG = "f";
    String url = "https://hsrail.dispatch.example/hsrail/cgi/get.do/midLogin";
    Context context;
    LoadServiceActivity.TaskListener callback;
    String response, debugInfo;

    public LoginTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid", AppState.ipAddress);
        body.put("appVer", "1.10.56");
        body.put("appCode", 1105606);
        body.put("appId", "YOUR_APP_ID");
        body.put("os_type", "android");
        body.put("open_target", "1");
        body.put("drv_role", AppState.gatewayAddress);
        body.put("virtualOpenTarget", AppState.trackingMode);
        body.put("virtualAppId", AppState.uniqueKey);
        body.put("pin10", AppState.region);
        body.put("mvpn", AppState.queryText);
        return body;
    }

    private String describeRequest(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    protected String runInBackground(String... ds) {
        Logger.log(TAG + " LoadService API Started");
        OkHttpClient client = HttpUtils.defaultClient();
        try {
            JSONObject body = buildBody();
            RequestBody rb = RequestBody.create(MediaType.parse("application/json"), body.toString());
            debugInfo = describeRequest(url, body.toString());

            // A network or parse failure is only logged; the listener is still told the task is
            // done.
            Response result = client.newCall(HttpUtils.buildPostRequest(url, rb)).execute();
            response = result.body().string();
            parseLogin(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        Logger.log(TAG + " LoadService API end");
        // The callback is called without a null check, so it must not be null.
        callback.onTaskDone();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground((String[]) objects);
    }

    public void parseLogin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.optString("status");
        // Nothing is stored unless status is "OK", so previously cached values survive a failed
        // login.
        if (status.equals("OK")) {
            // Both lists are required; a missing list throws before anything is written.
            JSONArray svc_id_list = jsonObject.getJSONArray("svcid_list");
            JSONArray site_list = jsonObject.getJSONArray("site_list");
            PrefStore.putString(context, PrefStore.hsrPrefs, "svcIds", svc_id_list.toString());
            PrefStore.putString(context, PrefStore.hsrPrefs, "sites", site_list.toString());
            // A missing fetch_period is stored as 0, and a missing change_etag as 0 by default.
            PrefStore.putInt(context, PrefStore.hsrPrefs, "fetchPeriod", jsonObject.optInt("fetch_period"));
            PrefStore.putInt(context, PrefStore.hsrPrefs, "changeEtag", jsonObject.optInt("change_etag", 0));
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
