/*
 * Asks the server for a card count with a JSON query and reports the reply to a callback. The
 * request is built once in the constructor from AppState values. doInBackground sends it and
 * always leaves a CardCountResult, either parsed from the reply or made from the exception text.
 * onPostExecute then calls onSuccess only when that result's status is "OK", and otherwise calls
 * onFail with its message.
 */
package app.cardcount;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;
import config.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class CardCountTask extends BaseApiTask {
    private ResultCallback callback;
    private CardCountResult result;
    private JSONObject request;

    @Override
    public void cancel() {
    }

    public CardCountTask(Context context2, ResultCallback resultCallback) {
        super(context2);
        this.callback = resultCallback;
        // AppState is read here, when the task is constructed, so values changed before the task
        // runs are not sent.
        this.request = buildRequest();
    }

    private JSONObject buildRequest() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject.put("sqlid", "cutinzoneGetNumsofcard");
            jSONObject2.put("opentarget", "1");
            jSONObject2.put("virtual_opentarget", AppState.trackingMode);
            jSONObject2.put("pin12", AppState.sourceName);
            jSONObject2.put("mid", AppState.ipAddress);
            jSONObject.put("data", jSONObject2);
        } catch (JSONException unused) {
        }
        return jSONObject;
    }

    @Override
    protected void doInBackground() {
        try {
            this.result = new CardCountResult(new JSONObject(HttpUtils.client().newCall(HttpUtils.postJson("https://oneapi.dispatch.example/oneApi/cgi/get.do/redirdbgw", RequestBody.create(MediaType.parse("application/json"), this.request.toString()))).execute().body().string()));
        } catch (Exception e) {
            // Any failure, including a body that isn't JSON, becomes a message-only result whose
            // status stays "ERR", so onPostExecute always finds a result and routes this one to
            // onFail.
            this.result = new CardCountResult(parserException(e));
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            if (this.result.getStatus().equals("OK")) {
                this.callback.onSuccess(this.result);
            } else {
                this.callback.onFail(this.result.getMessage());
            }
        }
    }
}
