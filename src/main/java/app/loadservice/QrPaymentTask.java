package app.loadservice;

import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.content.Context;

import config.AppState;
import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a payment QR code for an amount and car, and returns the QR string to the listener.
 */
public class QrPaymentTask extends BaseApiTask {

    private HashMap extraParams;
    private ResultCallback listener;
    private Context context;
    private final String tag = QrPaymentTask.class.getSimpleName();
    private String response = "";
    private String amount;
    private String url;
    private String carNumber;

    public QrPaymentTask(Context context, String url, String amount, String carNumber, ResultCallback callback, HashMap params) {
        super(context);
        this.listener = callback;
        this.url = url;
        this.carNumber = carNumber;
        this.amount = amount;
        this.context = context;
        this.extraParams = params;
    }

    private JSONObject buildPaymentJson(String carNumber, String amount, HashMap extraInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", carNumber);
        json.put("appId", "APP_ID_PLACEHOLDER");
        json.put("mid", AppState.ipAddress);
        json.put("amount", amount);
        json.put("gpsx", AppState.getLongitude());
        json.put("gpsy", AppState.getLatitude());
        json.put("OSType", "android");
        json.put("appVer", "1.10.56");
        json.put("fleet", AppState.extraInfo);
        json.put("carno", AppState.origin);
        json.put("mvpn", AppState.queryText);
        json.put("drv_role", AppState.gatewayAddress);
        json.put("pin10", AppState.region);
        json.put("pin12", AppState.sourceName);
        json.put("work_id", AppState.serialNo);
        json.put("virtualOpenTarget", AppState.trackingMode);
        json.put("virtualAppId", AppState.uniqueKey);
        json.put("carid", AppState.paymentType);

        // Extra parameters are added last, so they override same-named base fields.
        if (extraInfo != null) {
            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) extraInfo.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }

        return json;
    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            RequestBody requestBody = HttpUtils.jsonBody(buildPaymentJson(carNumber, amount, extraParams));
            Response result = client.newCall(HttpUtils.buildTaggedPostRequest(url, requestBody, tag)).execute();
            // On failure, response stays "", which makes onPostExecute's parse fail and call
            // onFail.
            response = result.body().string();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        try {
            JSONObject json = new JSONObject(response);
            // A missing "status" key throws and ends up in onFail.
            String status = json.getString("status");
            if (status.equals("OK")) {
                String result = json.getString("QR");
                listener.onSuccess(result);
            } else if (status.equals("ERR")) {
                String errMsg = json.getString("RtMessage");
                // Every failure path passes an empty message; RtMessage is read but never
                // forwarded, and if it is missing the catch reports the failure instead.
                listener.onFail("");
            } else {
                listener.onFail("");
            }

        } catch (JSONException e) {
            listener.onFail("");
            e.printStackTrace();
        }
    }
}
