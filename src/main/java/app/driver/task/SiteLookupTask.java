package app.driver.task;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import settings2.DispatchModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the dispatch site for this device and stores the result as the current dispatch in
 * AppState.
 */
public class SiteLookupTask extends BaseApiTask {
    private JSONObject params;
    private ResultCallback listener;
    private boolean success;
    private String errorMessage;

    public SiteLookupTask(Context context, ResultCallback callback) {
        super(context);
        this.success = false;
        this.errorMessage = new String();
        this.listener = callback;
        this.params = buildParams();
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            SharedPreferences pref = context.getSharedPreferences("DPH_VARS", Context.MODE_PRIVATE);
            // Missing UUID is sent as an empty string rather than left out.
            String uuid = pref.getString("UUID", "");

            params.put("mid", AppState.ipAddress);
            params.put("appVer", "1.10.56");
            params.put("appCode", 1105606);
            params.put("open_target", "1");
            params.put("appId", "173driver");
            params.put("os_type", "android");
            params.put("drv_role", AppState.gatewayAddress);
            params.put("virtualOpenTarget", AppState.trackingMode);
            params.put("virtualAppId", AppState.uniqueKey);
            params.put("mvpn", AppState.queryText);
            params.put("uuid", uuid);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return params;
    }

    @Override
    public void cancel() {
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, this.params.toString());
        Request request = HttpUtils.buildRequest("https://ccapi.dispatch.example/ccapp/cgi/get.do/midToSiteGet", body);

        try {
            Response response = client.newCall(request).execute();
            JSONObject json = new JSONObject(response.body().string());
            String status = json.getString("status");
            // Only an "OK" status counts; any other status leaves success false with an empty
            // error message.
            if (status.equals("OK")) {
                // Replaces the shared dispatch model on the background thread, before
                // onPostExecute runs.
                AppState.dispatchModel = new DispatchModel(json);
                this.success = true;
            }
        } catch (Exception ex) {
            this.errorMessage = this.parserException(ex);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // Failure never reaches the listener, so callers get no callback when the lookup fails.
        if (this.success) {
            listener.onSuccess(null);
        }
    }
}
