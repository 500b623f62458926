/*
 * Loads a VoucherConfig from the payment-help endpoint into AppState.chatRoom, skipping the
 * request whenever that field already holds a value. The URL is built once in the constructor, so
 * it carries the AppState values current at construction, not at run time. doInBackground fetches
 * and parses the response. onPostExecute calls onSuccess with null only when AppState.chatRoom
 * ends up set, whether by this task or earlier.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;

import okhttp3.Response;

import app.common.HttpUtils;

import config.AppState;

import app.msgstore.VoucherConfig;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONObject;

public class PayHelpTask extends BaseApiTask {

    private static final String tag = "a";
    private final String url = "https://backend.ridefleet.example/api/driver/v1/DrvPayHelp";

    private ResultCallback callback;
    private String requestUrl;

    public PayHelpTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.requestUrl = buildUrl();
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("version", "");
        builder.appendQueryParameter("drv_role", AppState.gatewayAddress);
        builder.appendQueryParameter("app_id", "YOUR_APP_ID");
        builder.appendQueryParameter("fleet_id", AppState.extraInfo);
        return builder.build().toString();
    }

    @Override
    protected void doInBackground() {
        if (AppState.chatRoom != null) return;
        try {
            Response response = HttpUtils.getDefaultClient().newCall(HttpUtils.buildTaggedRequest(requestUrl, tag)).execute();
            JSONObject json = new JSONObject(response.body().string());
            response.close(); // 釋放資源
            AppState.chatRoom = new VoucherConfig(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (callback != null && AppState.chatRoom != null)  callback.onSuccess(null);
    }

    @Override
    public void cancel() {
    }
}
