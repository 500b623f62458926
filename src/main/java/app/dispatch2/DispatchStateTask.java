/*
 * Asks the state endpoint for the dispatch event tied to a work id and hands the result to a
 * listener. The body carries the work id, the caller's event id, AppState's last coordinates, a
 * timestamp from DateFormatter and two fixed flags. doInBackground runs the request through
 * sendRequest, and onPostExecute passes the raw text to handleResult on the UI thread. On status
 * OK, handleResult wraps the server's evtId in a DispatchEvent; on any other status it calls
 * onFail. cancel() only drops the listener.
 */
package app.dispatch2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;

import app.common.DateFormatter;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.Cancellable;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
    依據WorkId取得派遣事件單號
 */
public class DispatchStateTask extends AsyncTask implements Cancellable {

    /** 請求網址 */
    private final String url;
    /** 回傳內容 */
    String result;

    ResultTask.ResultListener callback;
    String requestLog;
    String workId;
    String evtId;

    /**
     * eventId is only sent as dispatch_evtId. The DispatchEvent returned on success carries the
     * evtId from the response instead.
     */
    public DispatchStateTask(String workId, String eventId, ResultTask.ResultListener callback) {
        this.url = "https://ccwid.dispatch.example/ccapp/cgi/get.do/widStateGet";
        this.callback = callback;
        this.workId = workId;
        this.evtId = eventId;
    }

    /**
     * 請求參數
     */
    private JSONObject buildParams() throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("work_id", workId);
        postData.put("user_x", AppState.lastLongitude);
        postData.put("user_y", AppState.lastLatitude);
        // The timestamp is taken when the request body is built on the background thread.
        postData.put("user_gps_dt", DateFormatter.formatDateTimeNow());

        postData.put("dispatch_evtId", evtId);
        postData.put("test_api", "");
        postData.put("readonly", "1");

        return postData;
    }

    protected String sendRequest(String... params) {
        // Reset first so that a failed call returns an empty string, which handleResult cannot
        // parse and reports as a format error.
        result = "";
        OkHttpClient client = new OkHttpClient().newBuilder().callTimeout(5000L, TimeUnit.MILLISECONDS).build();

        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject dataObj = buildParams();
            RequestBody body = RequestBody.create(JSON, dataObj.toString());
            Request request = new Request.Builder().url(url).post(body).addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            requestLog = url + "\nbody:" + dataObj.toString();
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

        try {
            JSONObject resObj = new JSONObject(result);
            if ( resObj.getString("status").equals("OK")) {
                // A missing or non-object dispatch_state, or a missing evtId inside it, throws
                // JSONException and reaches the parse-failure branch.
                JSONObject dispatchStateObj = resObj.getJSONObject("dispatch_state");
                String evtId = dispatchStateObj.getString("evtId");
                if (callback != null) {
                    // The work id comes from this task, not from the response.
                    callback.onResult(new DispatchEvent(workId, evtId));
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

    /*
        派遣事件的工作編號與事件單號
     */
    public class DispatchEvent {
        private String workId;
        private String evtId;

        /**
         * As a non-static inner class, each DispatchEvent keeps a reference to the task that built
         * it.
         */
        public DispatchEvent(String workId, String evtId) {
            this.workId = workId;
            this.evtId = evtId;
        }

        public String getEvtId() {
            return evtId;
        }
    }
}
