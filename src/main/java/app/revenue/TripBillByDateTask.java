/*
 * Fetches the trips of one date and delivers them as a single TripBillGroupTask.DayGroup to a
 * ResultCallback. The constructor normalizes the date, and buildBody adds the caller's identity.
 * send POSTs the body from doInBackground. handleResult, run from onPostExecute on the main
 * thread, turns each result entry into a Transaction in reply order. A failed request or
 * unreadable reply produces no callback.
 */
package app.revenue;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.request.ResultCallback;
import app.common.HttpUtils;
import config.AppState;
import app.model.Transaction;
import app.model2.Credentials;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripBillByDateTask extends AsyncTask {
    private String url;
    private String response;
    private String date;
    private ResultCallback listener;
    private String debugLog;
    private Credentials driver;

    public TripBillByDateTask(String date, Credentials driver, ResultCallback listener) {
        this.url = "https://bill-api.example/oneDrvBill/cgi/get.do/getTripBillByDate";
        this.response = "";
        // date must not be null. Every dash becomes a slash, so a-b-c is stored, sent and used as
        // the group label as a/b/c. A yyyy-MM-dd input therefore matches the yyyy/MM/dd day labels
        // that TripBillGroupTask builds.
        this.date = date.replaceAll("-", "/");
        this.listener = listener;
        this.driver = driver;
    }

    private JSONObject buildBody(String date) throws JSONException {
        JSONObject obj = new JSONObject();
        // Driver credentials take precedence over the AppState values when given, and version is
        // always sent empty.
        if (this.driver != null) {
            obj.put("pin10", this.driver.getPin10());
            obj.put("pin12", this.driver.getPin12());
            obj.put("mid", this.driver.getMid());
        } else {
            obj.put("pin10", AppState.region);
            obj.put("pin12", AppState.sourceName);
            obj.put("mid", AppState.ipAddress);
        }
        obj.put("date", date);
        obj.put("version", "");
        return obj;
    }

    protected String send(String... urls) {
        OkHttpClient client = HttpUtils.createClient(15000L);

        MediaType JSON = MediaType.parse("application/json");
        try {
            RequestBody body = RequestBody.create(JSON, this.buildBody(this.date).toString());
            Request request = new Request.Builder()
                    .url(this.url)
                    .post(body)
                    .header("Content-Type","application/json")
                    .build();
            Response response = client.newCall(request).execute();
            this.debugLog = this.url + "\nbody:" + body.toString();
            // On IOException response stays "", so the parse in handleResult throws and no
            // callback happens.
            this.response = response.body().string();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.response;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        try {
            SimpleDateFormat transTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateViewFormat = new SimpleDateFormat("yyyy/MM/dd");

            JSONObject json = new JSONObject(result);
            // A missing status is treated as ERR, and any value but OK skips the listener.
            String status = json.optString("status", "ERR");
            if ("OK".equals(status)) {
                JSONArray jsonArray = json.getJSONArray("result");

                // Every trip goes into one group labeled with the requested date, without reading
                // each trip's own time.
                TripBillGroupTask.DayGroup dayGroup = new TripBillGroupTask.DayGroup(this.date);

                Transaction transaction;
                JSONObject item;
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = jsonArray.getJSONObject(i);
                    // Trips are added in the order the reply lists them.
                    transaction = new Transaction(item);
                    dayGroup.trips.add(transaction);
                }
                if (this.listener != null) {
                    this.listener.onResult(dayGroup);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return this.send();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleResult((String)result);
    }
}
