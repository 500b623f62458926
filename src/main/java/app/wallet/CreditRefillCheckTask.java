/*
 * Asks the wallet service whether the current driver may refill credit and passes the answer to a
 * ResultCallback. The JSON body is built once, when the task is constructed, from a newly created
 * Credentials object. doInBackground posts that body and stores the AllowCreditRefill flag in
 * result, and onPostExecute hands result to the callback.
 */
package app.wallet;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Credentials;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

public class CreditRefillCheckTask extends BaseApiTask {
    private ResultCallback callback;
    /**
     * Stays false unless a 200 reply is parsed, so a failed call, a non-200 status or a missing
     * key all report false.
     */
    private Boolean result = false;
    private boolean done = false;
    private JSONObject requestBody = buildRequestBody(new Credentials());

    public CreditRefillCheckTask(Context context, ResultCallback c) {
        super(context);
        callback = c;
    }

    /**
     * Puts the credential's getPin12 and getMid values under the keys the service reads; a
     * JSONException is only printed, and the partly filled object is still sent.
     */
    private JSONObject buildRequestBody(Credentials c) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("DrvPin12", c.getPin12());
            requestData.put("DrvMid", c.getMid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(20000);

        final String url = "https://drv-wallet.wallet-service.example/api/v1.1/appview/allow-credit-refill";
        RequestBody requestBody = RequestBody
            .create(MediaType.parse("application/json"), this.requestBody.toString());
        Request request = HttpUtils.buildPostRequest(url, requestBody);
        Call call = client.newCall(request);

        Response response = null;
        try {
            response = call.execute();
            // Any other status leaves result unchanged; network and JSON errors are printed and
            // caught, so they also leave it false.
            if (response.code() == 200) {
                String content = response.body().string();
                JSONObject jsonObject = new JSONObject(content);
                result = jsonObject.optBoolean("AllowCreditRefill", false);
                done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (callback != null) {
            // Called whatever the outcome, so a failed request arrives as onSuccess(false); onFail
            // is not used by this task.
            callback.onSuccess(result);
        }
    }
}
