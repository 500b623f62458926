/*
 * Sends the device's not_disturb setting to the server, then updates AppState.pendingCount and
 * posts a helper command on the default EventBus. The constructor builds the request body once.
 * doInBackground posts it and sets succeeded only when the response status is "OK". onPostExecute
 * runs after that and picks pendingCount from both the requested flag and that outcome.
 */
package app.notdisturb;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import protocol.CommandFactory;

import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

public class NotDisturbTask extends BaseApiTask {

    private static final String NOT_DISTURB_API_URL = "https://api.dispatch.example/oneWeb/cgi/get.do/midFunctionSet";

    private JSONObject request;
    private boolean enabled, succeeded = false;

    public NotDisturbTask(Context context, boolean enabled) {
        super(context);
        this.enabled = enabled;
        request = buildRequest(enabled);
    }

    private JSONObject buildRequest(boolean enabled) {
        JSONObject jObjBody = new JSONObject();
        try {
            jObjBody.put("mid", AppState.imei);
            jObjBody.put("function", "not_disturb");
            // The value is inverted: enabled sends "0" and disabled sends "1".
            jObjBody.put("val", enabled?"0":"1");
        } catch (JSONException e) {
            Logger.logBuildError(NOT_DISTURB_API_URL, jObjBody, e);
        }
        return jObjBody;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        try {
            String url = NOT_DISTURB_API_URL;
            // Execute the call and read the response body as a string
            String response = HttpUtils.getClient().newCall(HttpUtils.buildPostRequest(url, HttpUtils.toRequestBody(this.request))).execute().body().string();
            JSONObject jObj = new JSONObject(response);
            // A missing status counts as failure. Any exception, such as a network error, an
            // absent body or non-JSON text, skips this line and leaves succeeded false.
            succeeded = jObj.optString("status").equals("OK");
        } catch (Exception e) {
            Logger.logRequestError(NOT_DISTURB_API_URL, e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // Example: enabled=true with success gives 0, while enabled=true with failure gives 1, the
        // value a successful disabled request would set.
        if (succeeded) {
            AppState.pendingCount = enabled? 0 : 1;
        } else {
            // Request failed: keep the previous state
            AppState.pendingCount = enabled? 1 : 0;
        }
        EventBus dispatcher = EventBus.getDefault();
        dispatcher.post(CommandFactory.newCommandHelper());
    }
}
