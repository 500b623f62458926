/*
 * Fetches weekly bill totals for the month chosen by minusMonth and hands them to a ResultCallback
 * as a list of WeekBillItem. buildBody picks the caller's identity. send POSTs it from
 * doInBackground through a client with a logging interceptor set to NONE. handleResult, called
 * from onPostExecute on the main thread, converts each result entry. Errors are printed and end
 * the run without a callback.
 */
package app.revenue;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.request.ResultCallback;
import config.AppState;
import app.model2.Credentials;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekBillByMonthTask extends AsyncTask {
    private String url;
    private String response;
    private int minusMonth;
    private ResultCallback listener;
    private String debugLog;
    private Credentials driver;

    public WeekBillByMonthTask(int minusMonth, Credentials driver, ResultCallback listener) {
        this.url = "https://bill-api.example/oneDrvBill/cgi/get.do/getWeekBillByMonth";
        this.response = "";
        this.minusMonth = minusMonth;
        this.driver = driver;
        this.listener = listener;
    }

    /**
     * Driver credentials are used when given, otherwise the AppState values. minus_month goes out
     * unchanged and version is always empty.
     */
    private JSONObject buildBody(int minusMonth) throws JSONException {
        JSONObject obj = new JSONObject();
        if (this.driver != null) {
            obj.put("pin10", this.driver.getPin10());
            obj.put("pin12", this.driver.getPin12());
            obj.put("mid", this.driver.getMid());
        } else {
            obj.put("pin10", AppState.region);
            obj.put("pin12", AppState.sourceName);
            obj.put("mid", AppState.ipAddress);
        }
        obj.put("minus_month", minusMonth);
        obj.put("version", "");
        return obj;
    }

    protected String send(String... urls) {
        // At level NONE the interceptor logs nothing for these requests.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .build();

        MediaType JSON = MediaType.parse("application/json");
        try {
            RequestBody body = RequestBody.create(JSON, this.buildBody(this.minusMonth).toString());
            Request request = new Request.Builder()
                    .url(this.url)
                    .post(body)
                    .header("Content-Type","application/json")
                    .build();
            Response response = client.newCall(request).execute();
            this.debugLog = this.url + "\nbody:" + body.toString();
            // On IOException response stays "", so the parse in handleResult fails and no callback
            // follows.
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
            JSONObject json = new JSONObject(result);
            // Here status is required, so a reply without it throws and is dropped. Any value
            // other than OK skips the callback.
            String status = json.getString("status");
            if (status.equals("OK")) {
                JSONArray jsonArray = json.getJSONArray("result");
                ArrayList<WeekBillItem> weeks = new ArrayList<WeekBillItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // Each entry needs trans_week plus integer amount, e_bid and r_bid. A single
                    // bad field loses the whole list.
                    String transWeek = item.getString("trans_week");
                    int amount = item.getInt("amount");
                    int bidByCompany = item.getInt("e_bid");
                    int bidByReservation = item.getInt("r_bid");
                    weeks.add(new WeekBillItem(transWeek, amount, bidByCompany, bidByReservation));
                }
                if (this.listener != null) {
                    // An OK reply with an empty result still calls the listener, with an empty
                    // list.
                    this.listener.onResult(weeks);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener may be replaced before completion; the one set when handleResult runs receives
     * the weeks.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * One week's row. It is non-static, so each item keeps a reference to its task. Its
     * constructor is package-private, so only code in app.revenue can create one.
     */
    public class WeekBillItem {
        public String week;
        public int amount;
        public int eBid;
        public int rBid;

        WeekBillItem(String week, int amount, int eBid, int rBid) {
            this.week = week;
            this.amount = amount;
            this.eBid = eBid;
            this.rBid = rBid;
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
