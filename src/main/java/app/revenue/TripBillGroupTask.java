/*
 * Fetches trips for a date and groups them by calendar day. It passes a TripBillResult, holding
 * the DayGroup list and the server's first_date, to a ResultCallback. send POSTs the buildBody
 * JSON from doInBackground. handleResult runs from onPostExecute, parses each entry into a
 * Transaction and files it under the day of its transaction time. DayGroup is static and is also
 * built by TripBillByDateTask, so both tasks hand out groups of the same shape.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripBillGroupTask extends AsyncTask {
    private String url;
    private String response;
    private String date;
    private ResultCallback listener;
    private String debugLog;
    private Credentials driver;

    /**
     * A day label plus its Transaction list. trips starts empty, so callers can add to it at once.
     */
    public static class DayGroup {
        public ArrayList trips;
        public String date;

        public DayGroup(String date) {
            this.trips = new ArrayList();
            this.date = date;
        }
    }

    /**
     * Not static, so each instance also holds a reference to the task that created it.
     */
    public class TripBillResult {
        public ArrayList days;
        public String firstDate;

        public TripBillResult(ArrayList days, String firstDate) {
            // days is copied into a new list, so later changes to the list passed in do not reach
            // the result.
            this.days = new ArrayList();
            this.days.addAll(days);
            this.firstDate = firstDate;
        }
    }

    public TripBillGroupTask(String date, Credentials driver, ResultCallback listener) {
        this.url = "https://bill-api.example/oneDrvBill/cgi/get.do/getTripBillV2";
        this.response = "";
        // The date is sent exactly as given, unlike TripBillByDateTask, which swaps dashes for
        // slashes.
        this.date = date;
        this.listener = listener;
        this.driver = driver;
    }

    private JSONObject buildBody(String date) throws JSONException {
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

        ArrayList days = new ArrayList();

        try {
            SimpleDateFormat transTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateViewFormat = new SimpleDateFormat("yyyy/MM/dd");

            JSONObject json = new JSONObject(result);
            String status = json.optString("status", "ERR");
            if ("OK".equals(status)) {
                JSONArray jsonArray = json.getJSONArray("result");
                // first_date is required, and without it the whole reply is dropped.
                String firstDate = json.getString("first_date");

                Transaction transaction;
                JSONObject item;
                DayGroup dayGroup;
                boolean isGrouped;
                String transDate;
                // group the trips by calendar day, keeping the order of first appearance
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = jsonArray.getJSONObject(i);
                    transaction = new Transaction(item);
                    // The time must match yyyy-MM-dd HH:mm:ss. It is reformatted to yyyy/MM/dd, so
                    // a trip at 23:59 and one at 00:01 the next morning land in different groups.
                    transDate = dateViewFormat.format(transTimeDateFormat.parse(transaction.getTransTime()));
                    isGrouped = false;
                    // A linear search of existing groups keeps first-seen order. Trips on days A,
                    // B, A yield [A with two trips, B with one].
                    for (int j = 0; j < days.size(); j++) {
                        if (((DayGroup)days.get(j)).date.equals(transDate)) {
                            ((DayGroup)days.get(j)).trips.add(transaction);
                            isGrouped = true;
                            break;
                        }
                    }
                    if (!isGrouped) {
                        dayGroup = new DayGroup(transDate);
                        dayGroup.trips.add(transaction);
                        days.add(dayGroup);
                    }
                }
                // The result object is only built when a listener is set.
                if (this.listener != null) {
                    TripBillResult result2 = new TripBillResult(days, firstDate);
                    this.listener.onResult(result2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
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
