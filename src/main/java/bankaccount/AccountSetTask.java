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
 * Submits a new bank account and reports OK, or an error with the status.
 */
public class AccountSetTask extends AsyncTask<String, Void, String> {
    String url;
    String requestBody;
    String response = "";

    String accountName;
    String bankBranch;
    String bankCode;
    String bankAccount;

    ActionCallback callback;

    public AccountSetTask(String bankCode, String bankBranch, String bankAccount, String accountName, ActionCallback callback) {
        url = "https://api.example/oneWeb/cgi/get.do/bankAccountSet";
        this.bankCode = bankCode;
        this.bankBranch = bankBranch;
        this.bankAccount = bankAccount;
        this.accountName = accountName;
        this.callback = callback;
    }

    private String buildRequest (String bankCode, String bankBranch, String bankAccount, String accountName) throws JSONException {

        // fleetCode is sent as the applicant, alongside the account fields and the usual device
        // keys.
        JSONObject bodyObj = new JSONObject().
                                    put("bank_code", bankCode).
                                    put("bank_branch", bankBranch).
                                    put("bank_account", bankAccount).
                                    put("account_name", accountName).
                                    put("applicant", AppState.fleetCode).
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
        // Connect and read timeouts are both 10 seconds.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();
        try {
            requestBody = buildRequest(bankCode, bankBranch, bankAccount, accountName);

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

            String status = jResult.optString("status", "");

            // Only status "OK" counts as success; a missing status is "", which goes to onError.
            if (status.equals("OK")) {
                callback.onSuccess(status);
            } else {
                // The failing status itself is passed as the result.
                callback.onError(status, requestBody, response, new Exception("SET ACCOUNT FAILED"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that cannot be parsed is reported as status "ERR".
            callback.onError("ERR", requestBody, response, e);
        }
    }
}
