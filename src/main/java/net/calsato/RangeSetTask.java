/*
 * Sends the driver's stored city and suburb distance limits to a fixed endpoint. The constructor
 * reads both values from PrefStore, falls back to the DistanceLimitFragment defaults, and builds
 * the JSON body once. doInBackground posts the body with the shared HttpUtils client and does not
 * read the reply.
 */
package net.calsato;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.Context;

import config.AppState;

import app.drv.DistanceLimitFragment;

import app.common.PrefStore;
import app.common.ResourceUtils;
import app.common.HttpUtils;

import com.energyworldlimited.onetaxi.R;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RangeSetTask extends BaseApiTask { // 設置司機市區/郊區距離範圍
    private final String requestUrl = "https://dphApi.fleetservice.example/dphApi/cgi/get.do/midWidRangeSet";
    private final JSONObject requestBody;

    public RangeSetTask(Context context) {
        super(context);
        requestBody = buildBody(context);
    }

    private JSONObject buildBody(Context context) {

        JSONObject params = new JSONObject();
        try {
            // The limits are read at construction, so a limit changed after this point is not sent
            // by this task.
            float cityDistance = PrefStore.getFloat2(context, PrefStore.dphPrefs,"cityMaxDistance", DistanceLimitFragment.defaultCityDistance);
            float suburbDistance = PrefStore.getFloat2(context, PrefStore.dphPrefs,"suburbMaxDistance", DistanceLimitFragment.defaultSuburbDistance);
            params.put("mid", AppState.ipAddress);
            params.put("open_target", "1");
            params.put("appId", "173driver");
            params.put("virtualOpenTarget", AppState.trackingMode);
            params.put("virtualAppId", AppState.uniqueKey);
            // os_type comes from a string resource here, not from a literal.
            params.put("os_type", ResourceUtils.getStringById(context, R.string.phone_os));
            params.put("drv_role", AppState.gatewayAddress);
            params.put("appVer", "1.10.56");
            params.put("appCode", 1105606);
            params.put("urban_radius", formatRadius(cityDistance));
            params.put("rural_radius", formatRadius(suburbDistance));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * -1 is sent as "inf". Any other value is multiplied by 1000 and printed with String.valueOf,
     * so 2.5 becomes "2500.0".
     */
    private String formatRadius(float distance) {
        if (distance == -1) {
            return "inf";
        } else {
            // 將距離轉換為公尺
         return String.valueOf(distance * 1000);
        }
    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            Request request = HttpUtils.createPostRequest(requestUrl, HttpUtils.createJsonBody(requestBody));
            // Failures are only printed, and no result reaches the caller.
            client.newCall(request).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
    }
}
