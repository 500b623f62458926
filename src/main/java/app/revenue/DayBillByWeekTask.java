/*
 * Fetches per-day bill totals for the week chosen by minusWeek and hands them to a ResultCallback
 * as one Section. doInBackground calls send on the AsyncTask worker thread. send POSTs the JSON
 * from buildBody and keeps the raw reply in the response field. onPostExecute then passes that
 * text, on the main thread, to handleResult, which turns each result entry into a NamedColor. If
 * the request or parsing fails, the error is only printed and the listener hears nothing.
 */
package app.revenue;

import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import config.AppState;
import app.model2.Credentials;
import app.model2.NamedColor;
import app.model2.Section;
import app.request.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayBillByWeekTask extends AsyncTask {
    private String url;
    private String response;
    private int minusWeek;
    private ResultCallback listener;
    private Credentials driver;

    public DayBillByWeekTask(int minusWeek, Credentials driver, ResultCallback listener) {
        this.url = "https://bill-api.example/oneDrvBill/cgi/get.do/getDayBillByWeek";
        this.response = "";
        this.minusWeek = minusWeek;
        this.listener = listener;
        this.driver = driver;
    }

    /**
     * The caller is identified by the driver's pin10, pin12 and mid when a driver was given.
     * Otherwise the AppState values region, sourceName and ipAddress are read at call time.
     * minus_week is sent unchanged.
     */
    private JSONObject buildBody(int minusWeek) throws JSONException {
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
        obj.put("minus_week", minusWeek);
        return obj;
    }

    protected String send(String... urls) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        MediaType JSON = MediaType.parse("application/json");
        try {
            RequestBody body = RequestBody.create(JSON, this.buildBody(this.minusWeek).toString());
            Request request = new Request.Builder()
                    .url(this.url)
                    .post(body)
                    .header("Content-Type","application/json")
                    .build();
            Response response = client.newCall(request).execute();
            // If the call or the body read throws IOException, response keeps its empty start
            // value, so handleResult receives "".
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

        ArrayList<NamedColor> items = new ArrayList<NamedColor>();
        try {
            // An empty or non-JSON reply throws here and is only printed, so the listener is not
            // called.
            JSONObject json = new JSONObject(result);
            // A missing status counts as ERR, and any value other than OK skips the callback
            // silently.
            String status = json.optString("status", "ERR");
            if ("OK".equals(status)) {
                JSONArray jsonArray = json.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String transDay = item.getString("trans_day");
                    int amount = item.getInt("amount");
                    int bidByCompany = item.getInt("e_bid");
                    int bidByReservation = item.getInt("r_bid");
                    // Each entry needs trans_day plus integer amount, e_bid and r_bid. One missing
                    // or non-integer field aborts the whole list.
                    items.add(new NamedColor(transDay, amount, bidByCompany, bidByReservation));
                }
                // optString returns "" when range is absent, so the Section is still built and
                // delivered.
                String range = json.optString("range");
                Section section = new Section(range, items);
                if (this.listener != null) {
                    this.listener.onResult(section);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener can be swapped while the task runs; whichever one is set when handleResult runs
     * gets the Section.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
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
