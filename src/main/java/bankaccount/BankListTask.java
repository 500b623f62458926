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
 * Fetches all banks for the picker; unlike the city and branch tasks, it takes no filter.
 */
public class BankListTask extends AsyncTask<String, Void, String> {
    String url = "https://api.example/oneWeb/cgi/get.do/bankListGet";
    String requestBody;
    String response = "";
    ActionCallback callback;

    public BankListTask(ActionCallback callback) {
        this.callback = callback;
    }

    private String buildRequest() throws JSONException {
        JSONObject bodyObj = new JSONObject();
        // The body carries only the shared device and app keys.
        bodyObj.put("mid", AppState.ipAddress).
                put("appId", "YOUR_APP_ID").
                put("open_target", "1").
                put("drv_role", AppState.gatewayAddress).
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

        ArrayList<BankItem> bankList = new ArrayList<>();

        try {
            JSONObject jResult = new JSONObject(result);

            String status = jResult.optString("status", "ERR");

            // A status other than "OK", including a missing one, reports success with an empty
            // list.
            if (status.equals("OK")) {
                JSONArray jData = jResult.getJSONArray("data");

                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jBank = jData.getJSONObject(i);
                    String name = jBank.getString("name");
                    String code = jBank.getString("bank_code");

                    // The name is shown and searched; the bank_code is what gets sent back later.
                    bankList.add(new BankItem(name, code));
                }
            }

            callback.onSuccess(bankList);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(new ArrayList<BankItem>(), url + " " + requestBody, response, e);
        }
    }
}
