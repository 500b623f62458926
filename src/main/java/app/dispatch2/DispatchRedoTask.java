/*
 * Sends a redo request for the current work to a fixed endpoint and reports the server's answer to
 * a listener. doInBackground runs sendRequest off the UI thread. sendRequest posts the JSON from
 * buildParams and returns the raw reply, or an empty string if building or sending throws.
 * onPostExecute hands that text to handleResult on the UI thread, which calls onResult with the
 * returned work_id or onFail with a message. cancel() only clears the listener, so a request
 * already sent still completes but nothing is reported.
 */
package app.dispatch2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.Cancellable;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新派遣任務
 */
public class DispatchRedoTask extends AsyncTask implements Cancellable {

    /** 請求網址 */
    private final String url;
    /** 回傳內容 */
    String result;

    /**
     * Cleared by cancel(); each use below checks for null first.
     */
    ResultTask.ResultListener callback;
    /**
     * Holds the URL plus the request body. It is written only after execute returns, so it keeps
     * its old value when the call throws.
     */
    String requestLog;
    String reason;

    public DispatchRedoTask(String reason, ResultTask.ResultListener callback) {
        this.url = "https://ccapi.dispatch.example/ccapp/cgi/get.do/dispatchRedo";
        this.callback = callback;
        this.reason = reason;
    }

    /**
     * 請求參數
     */
    private JSONObject buildParams() throws JSONException {
        // Values are read from AppState when the background thread runs, not when the task is
        // built; org.json drops any key whose value is null.
        JSONObject postData = new JSONObject();
        postData.put("work_id", AppState.serialNo);
        postData.put("mid", AppState.ipAddress);
        postData.put("appVer", "1.10.56");
        postData.put("appId", "173driver");
        postData.put("os_type", "android");
        postData.put("open_target", "1");
        postData.put("drv_role", AppState.gatewayAddress);
        postData.put("virtualOpenTarget", AppState.trackingMode);
        postData.put("virtualAppId", AppState.uniqueKey);
        postData.put("pin10", AppState.region);
        postData.put("mvpn", AppState.queryText);
        postData.put("drv_params", AppState.extraJson);
        postData.put("pin12", AppState.sourceName);
        postData.put("carid", AppState.paymentType);

        // Caller-supplied reason; "carno" is filled from AppState.origin.
        postData.put("reason", reason);
        postData.put("carno", AppState.origin);

        return postData;
    }

    protected String sendRequest(String... params) {
        result = "";
        // callTimeout caps the whole call at 5000 ms, including reading the body. A timeout
        // surfaces as an IOException and leaves result empty.
        OkHttpClient client = new OkHttpClient().newBuilder().callTimeout(5000L, TimeUnit.MILLISECONDS).build();

        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject dataObj = buildParams();
            RequestBody body = RequestBody.create(JSON, dataObj.toString());
            Request request = new Request.Builder().url(url).post(body).addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            requestLog = url + "\nbody:" + dataObj.toString();
            // The HTTP status is not checked, so any response body goes on to handleResult, even
            // one sent with an error code.
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        String workId = "";
        try {
            JSONObject resObj = new JSONObject(result);
            // Example: {"status":"OK","work_id":"W7"} gives onResult("W7"), and
            // {"status":"NG","msg":"busy"} gives onFail("busy"). An empty result or a missing key
            // throws JSONException and ends in the fixed parse-failure message.
            if ( resObj.getString("status").equals("OK")) {
                workId = resObj.getString("work_id");
                if (callback != null) {
                    callback.onResult(workId);
                }
            } else {
                String errorMsg = resObj.getString("msg");
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("伺服器格式無法解析");
            }
        }
    }

    @Override
    public void cancel() {
        callback = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }
}
