/*
 * Requests a signing transaction as JSON and returns the wid from the reply to a ResultCallback.
 * The constructor reads the QrTest preference and builds the whole body at once, so the AppState
 * values and GPS are those at construction time. doInBackground posts the body, keeps the raw
 * reply, and sets wid and success only when status is OK. onPostExecute reads success to choose
 * onSuccess with the wid or onFail with a fixed message.
 */
package app.loadservice;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.common.HttpUtils;
import app.common.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class QrSigningTask extends BaseApiTask
{
    private ResultCallback callback;
    private JSONObject requestBody;
    private String response = "";
    private String url;
    private boolean success = false;
    private String wid;

    public QrSigningTask(Context context, String url, String amount, String transactionId,
            ResultCallback callback, HashMap extraParams)
    {
        super(context);
        this.callback = callback;
        this.url = url;


//           Test mode flag from app settings
        boolean testMode = PrefStore.getBoolean2(context, PrefStore.testPrefs, "QrTest", false);

        // The body carries the same keys as the QrCodeRequestTask request, including test_flag
        // when QrTest is on.
        this.requestBody = buildBody(transactionId, amount, extraParams, testMode);
    }


    /**
     * Extra entries are written after the fixed keys and replace any with the same name; keys are
     * cast to String. A JSONException part way through leaves the body with the keys added so far.
     */
    private JSONObject buildBody(String transactoinId,
            String amount, HashMap extraParams, boolean testMode)
    {
        JSONObject json = new JSONObject();

        try
        {

            json.put("id", transactoinId);
            json.put("appId", "173driver");
            json.put("mid", AppState.ipAddress);
            json.put("amount", amount);
            json.put("gpsx", AppState.getLongitude());
            json.put("gpsy", AppState.getLatitude());

            json.put("OSType", "android");
            json.put("appVer", "1.10.56");


            json.put("fleet", AppState.extraInfo);
            json.put("carno", AppState.orderNo);
            json.put("mvpn", AppState.queryText);
            json.put("drv_role", AppState.gatewayAddress);
            json.put("pin10", AppState.region);
            json.put("pin12", AppState.sourceName);
            json.put("work_id", AppState.serialNo);
            json.put("virtualOpenTarget", AppState.trackingMode);
            json.put("virtualAppId", AppState.uniqueKey);

            json.put("carid", AppState.paymentType);

//        conditional parameter
            if (testMode) json.put("test_flag", "1");


//        extended parameters
            if (extraParams != null)
            {
                Set set = extraParams.entrySet();
                for (Object o : set)
                {
                    Map.Entry entry = (Map.Entry) o;
                    json.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        catch (JSONException e)
        {
        }

        return json;
    }

    @Override
    protected void doInBackground()
    {
        try
        {
            OkHttpClient httpClient = HttpUtils.getClient();

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    this.requestBody.toString());

            Response httpResponse = httpClient.newCall(HttpUtils.buildPostRequest(this.url, requestBody)).execute();

            this.response = httpResponse.body().string();

            JSONObject jsonObject = new JSONObject(this.response);
            String status = jsonObject.getString("status");


            if (status.equals("OK"))
            {
                // If an OK reply has no wid, getString throws before success is set, so success
                // true means wid was read from the reply.
                this.wid = jsonObject.getString("wid");

                success = true;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();
        if (callback != null)
        {
            // success is only written by doInBackground, so this relies on it having run first; a
            // non-OK status, a failed request or an unparsable body all lead to onFail.
            if (success)
            {
                callback.onSuccess(wid);
            }
            else
            {
                callback.onFail("取得QR CODE失敗");
            }
        }
    }


    @Override
    public void cancel()
    {

    }
}
