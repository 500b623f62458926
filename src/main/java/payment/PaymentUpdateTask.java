/*
 * Posts a new amount for a booking's work order and hands the parsed reply to a ResultCallback.
 * The constructor builds the JSON body from DataManager and AppState values. doInBackground posts
 * it through a client from HttpUtils.createClient(5000L), wraps an "Ok" reply in a
 * PaymentResponse, and otherwise stores error text in errMsg. onPostExecute reads isSucc and
 * resultObj, so it relies on doInBackground having run first.
 */
package payment;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import app.common.DataManager;
import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUpdateTask extends BaseApiTask {

    /**
     * Static, so every instance posts to the same endpoint.
     */
    private static String updateAmtUrl = "https://booking.service.example/api/appointment/update-amt";
    public static Boolean falseBoolean = false;

    private JSONObject result;
    private ResultCallback cb;
    private boolean isSucc = false;
    private String errMsg = "";
    private PaymentResponse resultObj;


    public PaymentUpdateTask(Context context, DataManager dm, int amt, ResultCallback cb) {
        super(context);
        this.cb = cb;
        result = buildRequestJson(dm, amt);


    }


    /**
     * A JSONException from put is printed and the partly filled object is still returned and sent.
     */
    private JSONObject buildRequestJson(DataManager dm, int amt) {
        JSONObject json = new JSONObject();
        try {

            json.put("pid", dm.getPid());
            json.put("pin", dm.getPin());
            json.put("mid", AppState.ipAddress);
            json.put("mvpn", AppState.queryText);
            json.put("pin12", AppState.sourceName);
            json.put("extData", dm.getExtData());
            // The amount is sent as a string, so 250 becomes "250".
            json.put("amt", String.valueOf(amt));
            json.put("workId", dm.getWorkId());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {

        OkHttpClient client = HttpUtils.createClient(5000L);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), result.toString());
        Request request = HttpUtils.buildRequest(updateAmtUrl, requestBody);

        try {

            Response response = client.newCall(request).execute();

            JSONObject json = new JSONObject(response.body().string());

            // getString throws when status is missing; that JSONException, like network errors, is
            // caught below and turned into errMsg by parserException.
            if (json.getString("status").equals("Ok")) {

                resultObj = new PaymentResponse(json);
                isSucc = true;
            } else {
                errMsg = json.optString("msg", "發生錯誤");
            }

        } catch (Exception e) {
            errMsg = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        if (cb != null) {

            if (isSucc) {
                // resultObj is non-null only on this branch, because it is set together with
                // isSucc.
                cb.onSuccess(resultObj);
            } else {
                cb.onFail("發生錯誤");
            }

        }


    }
}
