/*
 * Sends a new value for one contract to the gateway and reports only whether the update succeeded.
 * The contract and value are captured in the constructor and copied into the request.
 * doInBackground posts it and checks the status. onPostExecute then calls onSuccess(true) or
 * onFail with a message.
 */
package app.redir;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContractTask extends BaseApiTask {
    private final String apiUrl = "https://api.dispatch.example/oneApi/cgi/get.do/redirdbgw";

    private ResultCallback listener;

    public UpdateContractTask(Context context, String contract, String val, ResultCallback listener) {
        super(context);

        // contract and val are assigned before buildRequest, which reads both fields.
        this.listener = listener;
        this.contract = contract;
        this.val = val;
        this.request = buildRequest();
    }

    private boolean succeeded = false;
    private String errorMessage = "";

    private JSONObject request;
    private String contract;
    private String val;

    private JSONObject buildRequest() {
        JSONObject REQ = new JSONObject();
        JSONObject D = new JSONObject();
        try {
            REQ.put("sqlid", "sp_redir_team_set_contract");
            D.put("pin12", AppState.sourceName);

            D.put("mid", AppState.ipAddress);
            D.put("opentarget", "1");
            D.put("virtual_opentarget", AppState.trackingMode);
            D.put("contract", this.contract);
            D.put("val", this.val);
            REQ.put("data", D);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return REQ;
    }

    /**
     * Leaves the listener in place, so a cancelled update still reports its outcome in
     * onPostExecute.
     */
    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.createRequest(apiUrl, RequestBody.create(MediaType.parse("application/json"), this.request.toString()));
        try {
            String data = client.newCall(request).execute().body().string();
            JSONObject response = new JSONObject(data);
            // Nothing is read from a successful reply; only the status matters.
            if (response.getString("status").equals("OK")) {
                succeeded = true;
            } else {
                errorMessage = response.getString("msg");
            }
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (listener != null) {
            if (succeeded) {
                listener.onSuccess(true);
            } else {
                // Uses a fixed update-failed text when errorMessage is empty, for example when the
                // server returns a non-OK status with an empty msg.
                listener.onFail(errorMessage.length() == 0 ? "更新失敗" : errorMessage);
            }
        }
    }
}
