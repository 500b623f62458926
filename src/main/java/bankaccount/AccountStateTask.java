package bankaccount;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the saved bank account state and maps it onto a BankAccountInfo.
 */
public class AccountStateTask extends AsyncTask<String, Void, String> {
    // also taken as the state when the response has none
    private static String dbErrState = "dbErr";

    private String url = "https://api.example/oneWeb/cgi/get.do/bankAccountStateGet";
    private String requestBody;
    private String response = "";

    private ActionCallback callback;

    private String buildRequest() throws JSONException {
        JSONObject bodyObj = new JSONObject().
                put("mid", AppState.ipAddress).
                put("pin10", AppState.region).
                put("appId", "YOUR_APP_ID").
                put("open_target", "1").
                put("drv_role", AppState.gatewayAddress).
                put("virtualOpenTarget", AppState.trackingMode).
                put("virtualAppId", AppState.uniqueKey);

        // fleetid is put after the chained keys.
        bodyObj.put("fleetid", AppState.extraInfo);

        return bodyObj.toString();
    }

    //network io, don't call on UI thread
    @Override
    protected String doInBackground(String... args) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();

        try {
            requestBody = buildRequest();
            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, requestBody);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();

            response = client.newCall(request).execute().body().string();

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            JSONObject jResult = new JSONObject(result);

            // A missing state counts as "dbErr" and goes to onError with a null result.
            String state = jResult.optString("state", dbErrState);

            if (state.equals(dbErrState)) {
                // Each callback is checked for null because the panel detaches it on cancel or
                // reload.
                if (callback != null) {
                    callback.onError(null, requestBody, response, new Exception(dbErrState));
                }
            } else if (state.equals("ERR")) {
                if (callback != null) {
                    callback.onSuccess(new BankAccountInfo());
                }
            } else {
                // Every other state needs all seven fields; one missing field throws and reports
                // an error.
                String stateMsg = jResult.getString("state_msg");
                String bankCode = jResult.getString("bank_code");
                String bankBranch = jResult.getString("bank_branch");
                String bankAccount = jResult.getString("bank_account");
                String accountName = jResult.getString("account_name");
                String updFlag = jResult.getString("upd_flag");
                String alertFlag = jResult.getString("alert_flag");

                if (callback != null) {
                    callback.onSuccess(new BankAccountInfo(state, stateMsg, bankCode, bankBranch, bankAccount, accountName, updFlag ,alertFlag));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onError(null, requestBody, response, e);
            }
        }
    }



    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }
}
