/*
 * Sends a payment QR request as JSON on an AsyncTask and reports the outcome to an ActionCallback.
 * The constructor stores the transaction fields and reads the QrTest preference. doInBackground
 * calls sendRequest on the worker thread, which builds the body from AppState and the optional
 * extra map and keeps the raw reply in the response field. onPostExecute then hands off to
 * handleResult on the main thread, which parses that field and picks onSuccess or one of the
 * onError paths by the reply's status.
 */
package app.loadservice;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;
import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Exception.ApiErrorException;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.common.HttpUtils;
import app.common.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeRequestTask extends AsyncTask
{

    final String tag = QrCodeRequestTask.class.getSimpleName();
    private String url;
    private ActionCallback callback;
    private String amount;
    private String transactionId;
    private String response = "";
    private HashMap extraParams;
    private boolean testMode = false;


    public QrCodeRequestTask(Context context, String url, String amount, String transactionId,
            ActionCallback callback, HashMap extraParams)
    {
        this.callback = callback;
        this.url = url;
        this.transactionId = transactionId;
        this.amount = amount;
        this.extraParams = extraParams;


//       Test mode flag from app settings
        testMode = PrefStore.getBoolean2(context, PrefStore.testPrefs, "QrTest", false);

    }

    /**
     * Leaves extraParams null, so buildJson adds only the fixed keys.
     */
    public QrCodeRequestTask(Context context, String url, String amount, String transactionId,
            ActionCallback callback)
    {
        this.callback = callback;
        this.url = url;
        this.transactionId = transactionId;
        this.amount = amount;
        testMode = PrefStore.getBoolean2(context, PrefStore.testPrefs, "QrTest", false);

    }


    /**
     * AppState fields are read when sendRequest runs, not when the task is constructed. Extra
     * entries are added last, so a key matching a fixed one, such as amount, replaces it, since
     * JSONObject.put overwrites.
     */
    private JSONObject buildJson(String transactoinId,
            String amount, HashMap extraParams) throws JSONException
    {
        JSONObject json = new JSONObject();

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
                // Keys are cast to String, so the map must use String keys; values go in as given.
                json.put((String) entry.getKey(), entry.getValue());
            }
        }


        return json;
    }

    protected String sendRequest(String... param)
    {
        OkHttpClient client = HttpUtils.getClient();
        try
        {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), buildJson(transactionId,
                    amount, extraParams).toString());

            Request request = new Request.Builder().url(url).post(body)
                    .addHeader("Content-Type", "application/json").build();

            Response response = client.newCall(request).execute();

            // On an IOException or JSONException this field keeps its earlier value, the empty
            // string on a first run, and handleResult then fails to parse it.
            this.response = response.body().string();

        }
        catch (IOException | JSONException e)
        {
            e.printStackTrace();
        }

        return this.response;
    }

    protected void handleResult(String result)
    {
        super.onPostExecute(this.response);


        try
        {
            // Parses the response field rather than the result argument; both hold the same string
            // because sendRequest returns that field.
            JSONObject jsonobj = new JSONObject(this.response);
            // A reply without a status key throws here and goes to the catch, as does an empty or
            // non-JSON body.
            String status = jsonobj.getString("status");


            if (status.equals("OK"))
            {
                String qrCode = jsonobj.getString("QR");
                callback.onSuccess(qrCode);
            }
            else if (status.equals("ERR"))
            {
                String errCode = jsonobj.getString("RtMessage");
                // For ERR, the server's RtMessage text is passed on as the error message, together
                // with the URL and the raw reply.
                callback.onError(errCode, this.url, this.response,
                        new ApiErrorException(this.tag));
            }
            else
            {
                callback.onError("伺服器無回應，請稍候再試", this.url, this.response,
                        new ApiErrorException(this.tag));
            }


        }
        catch (JSONException e)
        {
            // Parse failures report an empty message; for example, an empty reply left by a
            // network error ends here.
            callback.onError("", this.url, this.response, e);
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] org)
    {
        // sendRequest does not use the execute arguments, which callers pass as an empty Object[].
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Object result)
    {

        handleResult((String) result);
    }

}
