package bankaccount;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the branches for one bank in one city.
 */
public class BranchListTask extends AsyncTask<String, Void, String> {
    String url = "https://api.example/oneWeb/cgi/get.do/bankCityBranchListGet";
    String requestBody;
    String response = "";

    String bankCode;
    String city;

    ActionCallback callback;

    public BranchListTask(String bankCode, String city, ActionCallback callback) {
        this.callback = callback;
        this.bankCode = bankCode;
        this.city = city;
    }

    private String buildRequest (String bankCode, String city) throws JSONException {
        // The bank code and city are sent as given; a null value makes put remove that key, so the
        // key is left out of the body.
        JSONObject bodyObj = new JSONObject().put("mid", AppState.ipAddress).
                put("appId", "YOUR_APP_ID").
                put("open_target", "1").
                put("drv_role", AppState.gatewayAddress).
                put("bank_code", bankCode).
                put("city", city).
                put("virtualOpenTarget", AppState.trackingMode).
                put("virtualAppId", AppState.uniqueKey);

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
            requestBody = buildRequest(bankCode, city);

            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, requestBody);

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();

            response = client.newCall(request).execute().body().string();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ArrayList<BankItem> branchList = new ArrayList<>();

        try {
            JSONObject jResult = new JSONObject(result);

            String status = jResult.optString("status", "ERR");

            // A status other than "OK" gives onSuccess an empty list, not an error.
            if (status.equals("OK")) {
                JSONArray jData = jResult.getJSONArray("data");

                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jBranch = jData.getJSONObject(i);
                    String name = jBranch.getString("name");
                    String code = jBranch.getString("bank_branch");

                    // The branch name is the label and bank_branch is the code.
                    branchList.add(new BankItem(name, code));
                }
            }

            callback.onSuccess(branchList);
        } catch (JSONException e) {
            e.printStackTrace();

            callback.onError(new ArrayList<BankItem>(), url + " " + requestBody, response, e);
        }
    }
}
