/*
 * Sends one custom bill (id, amount, transaction time and customer name) to the bill service and
 * reports the outcome to a ResultListener. The request uses POST or PUT, as usePost chooses. send
 * runs from doInBackground and stores the reply text, plus an error message if the network fails.
 * handleResult then runs on the main thread and maps that state to onResult or onFail.
 */
package app.revenue;

import android.os.AsyncTask;

import config.AppState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCustomBillTask extends AsyncTask {
    String url;
    String response;
    String billId;
    String customerName;
    String transTime;
    String amount;
    boolean usePost;
    ResultTask.ResultListener callback;
    String errorMessage;
    String debugLog;
    
    public SetCustomBillTask(String billId, String customerName, String transTime, String amount, boolean usePost, ResultTask.ResultListener callback) {
        this.url = "https://bill-api.example/oneDrvBill/cgi/get.do/setCustomBill";
        this.response = "";
        this.errorMessage = "";
        this.billId = billId;
        this.customerName = customerName;
        this.transTime = transTime;
        this.amount = amount;
        this.usePost = usePost;
        this.callback = callback;
    }

    /**
     * Caller identity here always comes from AppState. amount and transTime go out exactly as the
     * strings given.
     */
    private JSONObject buildBody() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("pin10", AppState.region);
        obj.put("pin12", AppState.sourceName);
        obj.put("mid", AppState.ipAddress);
        obj.put("id", this.billId);
        obj.put("amount", this.amount);
        obj.put("trans_time", this.transTime);
        obj.put("name_main", this.customerName);
        return obj;
    }

    protected String send(String... urls) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        MediaType JSON = MediaType.parse("application/json");
        try {
            RequestBody body = RequestBody.create(JSON, this.buildBody().toString());
            Request.Builder builder = new Request.Builder().url(this.url);
            // When usePost is true the request is a POST, otherwise a PUT, with the same JSON
            // body.
            builder = usePost ? builder.post(body) : builder.put(body);
            Request request = builder
                    .url(this.url)
                    .header("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            this.debugLog = this.url + "\nbody:" + body.toString();
            this.response = response.body().string();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException sets errorMessage. A JSONException from buildBody leaves it
            // empty, so handleResult parses "" and reports the generic failure text.
            this.errorMessage = "請檢查網路後再嘗試";
        }
        return this.response;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        // With no callback there is no one to inform, so parsing is skipped entirely.
        if (this.callback == null) {
            return;
        }

        // A network error is reported before any parsing, since response is still empty in that
        // case.
        if (this.errorMessage.length() != 0) {
            this.callback.onFail(this.errorMessage);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            if (status.equals("OK")) {
                // Success carries no data, only an empty string.
                this.callback.onResult("");
            } else {
                // A non-OK reply without msg throws, and the generic message from the catch is
                // reported instead.
                String msg = json.getString("msg");
                this.callback.onFail(msg);
            }
        } catch (JSONException e) {
            this.callback.onFail("發生未知錯誤，請稍候再試");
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
