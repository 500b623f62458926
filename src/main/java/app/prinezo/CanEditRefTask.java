/*
 * Asks the driver-join service whether the current driver may edit the referral, and passes the
 * answer to a callback as a Boolean. The request body is assembled in the constructor from
 * AppState, a stored UUID and fixed app identifiers. doInBackground posts it and reads the
 * "canEditRef" flag from the reply. Any network or parse failure leaves the flag at its initial
 * FALSE, so the callback only ever gets onSuccess, never onFail.
 */
package app.prinezo;

import okhttp3.OkHttpClient;

import android.content.Context;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;
import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class CanEditRefTask extends BaseApiTask {
    private Boolean canEditRef = Boolean.FALSE;
    private ResultCallback callback;
    private JSONObject request;

    @Override
    public void cancel() {
    }

    public CanEditRefTask(Context context, ResultCallback resultCallback) {
        super(context);
        // buildRequest reads this.context, so it must run after super(context); it doesn't use the
        // callback, so the order of these two assignments doesn't matter.
        this.request = buildRequest();
        this.callback = resultCallback;
    }

    private JSONObject buildRequest() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("phone", AppState.jsonPayload);
            jSONObject.put("uuid", PrefStore.getString2(this.context, PrefStore.dphPrefs, "UUID", ""));
            jSONObject.put("openTarget", "1");
            jSONObject.put("appId", "173driver");
            jSONObject.put("vOpenTarget", AppState.trackingMode);
            jSONObject.put("vAppId", AppState.uniqueKey);
            jSONObject.put("os", ResourceUtils.getStringById(this.context, R.string.phone_os));
            jSONObject.put("appVer", "1.10.56");
            jSONObject.put("appCode", 1105606);
        } catch (JSONException unused) {
        }
        return jSONObject;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.client();
        try {
            // optBoolean yields false when the key is absent or can't be read as a boolean, so a
            // reply without the flag also comes out as FALSE.
            this.canEditRef = new JSONObject(client.newCall(HttpUtils.postJson("https://wallet-trail.dispatch.example/api/v1/driver/join/chk-drv-ava-func", HttpUtils.jsonBody(this.request))).execute().body().string()).optBoolean("canEditRef");
        } catch (Exception unused) {
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onSuccess(this.canEditRef);
        }
    }
}
