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
 * Fetches the city list for one bank and hands back a list of BankItem.
 */
public class CityListTask extends AsyncTask<String, Void, String> {
    String url = "https://api.example/oneWeb/cgi/get.do/bankCityListGet";
    String requestBody;
    String response = "";
    String bankCode;

    ActionCallback callback;

    public CityListTask(String bankCode, ActionCallback callback) {
        this.callback = callback;
        this.bankCode = bankCode;
    }

    private String buildRequest (String bankCode) throws JSONException {
        // The virtual keys are put twice with the same values; the later puts replace the earlier
        // ones, so the body holds each key once.
        JSONObject bodyObj = new JSONObject().put("mid", AppState.ipAddress).
                                              put("appId", "YOUR_APP_ID").
                                              put("open_target", "1").
                                              put("virtualOpenTarget", AppState.trackingMode).
                                              put("virtualAppId", AppState.uniqueKey).
                                              put("drv_role", AppState.gatewayAddress).
                                              put("bank_code", bankCode).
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
            requestBody = buildRequest(bankCode);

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

        ArrayList<BankItem> cityList = new ArrayList<>();

        try {
            JSONObject jResult = new JSONObject(result);

            String status = jResult.optString("status", "ERR");

            // A status other than "OK" still reports success, but with an empty list.
            if (status.equals("OK")) {
                JSONArray jData = jResult.getJSONArray("data");

                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jCity = jData.getJSONObject(i);
                    String city = jCity.getString("city");
                    String name = jCity.getString("name");

                    // The city goes into the label, so the search matches on it, and the name
                    // becomes the code.
                    cityList.add(new BankItem(city, name));
                }
            }

            callback.onSuccess(cityList);
        } catch (JSONException e) {
            e.printStackTrace();

            // The error detail is the URL and the request body joined by a space.
            callback.onError(new ArrayList<BankItem>(), url + " " + requestBody, response, e);
        }
    }
}
