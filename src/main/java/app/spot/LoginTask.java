/*
 * Fetches nearby spots in BaseApiTask's background step and passes the parsed NearbySpots to the
 * listener afterwards. doInBackground posts the identity fields plus extra driver JSON through
 * HttpUtils, then builds NearbySpots either unfiltered or filtered by a distance stored in
 * preferences. Any exception leaves result null, and onPostExecute reports that as a failure with
 * a fixed message. cancel only drops the listener, so the request still finishes but no one is
 * notified.
 */
package app.spot;

import android.content.Context;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseApiTask {
    /**
     * This stays null unless parsing finished, and null is the only failure signal onPostExecute
     * checks.
     */
    private NearbySpots result = null;
    private ResultCallback listener;

    public LoginTask(Context context, ResultCallback listener) {
        super(context);
        this.listener = listener;
    }

    private JSONObject buildLoginParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("mid", AppState.ipAddress);
        params.put("appVer", "1.10.56");
        params.put("appCode", 1105606);
        params.put("appId", "173driver");
        params.put("os_type", "android");
        params.put("open_target", "1");
        params.put("drv_role", AppState.gatewayAddress);
        params.put("virtualOpenTarget", AppState.trackingMode);
        params.put("virtualAppId", AppState.uniqueKey);
        params.put("pin10", AppState.region);
        params.put("mvpn", AppState.queryText);
        params.put("drv_params", AppState.extraJson);
        return params;
    }

    @Override
    public void cancel() {
        this.listener = null;
    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            Request request = HttpUtils.buildRequest("https://spot.dispatch.example/spotApi/cgi/get.do/midLogin", HttpUtils.jsonBody(buildLoginParams()));
            Response response = client.newCall(request).execute();
            JSONObject body = new JSONObject(response.body().string());
            // When the flag is active every site is kept, because the one-argument constructor
            // passes -1. Otherwise sites at or beyond spotVisibleDist (default 5000) are dropped.
            if (AppState.isFlagActive()) {
                result = new NearbySpots(body);
            } else {
                int spotVisibleDist = PrefStore.getInt2(context, PrefStore.dphPrefs, "spotVisibleDist", 5000);
                result = new NearbySpots(body, spotVisibleDist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (this.listener != null) {
            if (result != null) {
                this.listener.onSuccess(result);
            } else {
                this.listener.onFail("目前查無實體班點");
            }
        }
    }
}
