/*
 * Asks the server to cancel a redo for one work id and tells a listener whether it worked.
 * buildParams sends AppState's driver fields together with the caller's work id. sendRequest posts
 * them off the UI thread with a 5000 ms call timeout, and handleResult then runs on the UI thread
 * with the raw reply. Status OK calls onResult with an empty string, since nothing from the reply
 * is used; any other status calls onFail with the server's msg.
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
 * 重新派遣取消任務
 */
public class RedoCancelTask extends AsyncTask implements Cancellable {

    /** 請求網址 */
    private final String url;
    /** 回傳內容 */
    String result;

    String workId;
    ResultTask.ResultListener callback;
    String requestLog;

    /**
     * Unlike the redo request, the work id here comes from the caller rather than from
     * AppState.serialNo.
     */
    public RedoCancelTask(String workId, ResultTask.ResultListener callback) {
        this.url = "https://ccapi.dispatch.example/ccapp/cgi/get.do/widRedoCancel";
        this.workId = workId;
        this.callback = callback;
    }

    /**
     * 請求參數
     */
    private JSONObject buildParams() throws JSONException {
        JSONObject postData = new JSONObject();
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
        // Put last; it is the only value that is neither read from AppState nor fixed.
        postData.put("work_id", workId);

        return postData;
    }

    protected String sendRequest(String... params) {
        result = "";
        OkHttpClient client = new OkHttpClient().newBuilder().callTimeout(5000L, TimeUnit.MILLISECONDS).build();

        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject dataObj = buildParams();
            RequestBody body = RequestBody.create(JSON, dataObj.toString());
            Request request = new Request.Builder().url(url).post(body).addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            // Written after execute, so it reflects only requests that got a response.
            requestLog = url + "\nbody:" + dataObj.toString();
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty when any exception was caught above.
        return result;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        try {
            JSONObject resObj = new JSONObject(result);
            // The comparison is exact, so "ok" counts as a failure and goes to the msg branch. A
            // reply without msg then throws and reports the parse-failure message.
            if ( resObj.getString("status").equals("OK")) {
                if (callback != null) {
                    callback.onResult("");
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
        // Does not stop the background call; it only keeps handleResult from reaching the
        // listener.
        callback = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The executor's arguments are not used.
        return sendRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }
}
