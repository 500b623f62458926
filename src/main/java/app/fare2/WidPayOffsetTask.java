/*
 * Posts the current work id and mid to the widPayOffsetUpd API, with an upd_data object whose
 * offset and offsetName are both empty strings. The constructor builds the request JSON from
 * AppState, doInBackground sends it and sets success and message, and onPostExecute reads those
 * two fields to call the callback.
 */
package app.fare2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import config.AppState;
import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WID 支付偏移更新 Task
 *
 * 功能說明：
 * 發送請求至伺服器，更新 WID 的支付偏移資訊。
 */
public class WidPayOffsetTask extends BaseApiTask {

    // API URL
    private static String OFFSET_UPDATE_URL = "https://wid.example/ccapp/cgi/get.do/widPayOffsetUpd";

    // 回傳結果
    private ResultCallback callback;
    /**
     * Stays false unless the reply's status is exactly OK.
     */
    private boolean success = false;
    private String message = "";

    // 請求 JSON
    private JSONObject requestJson;

    /**
     * 建構 WID 支付偏移更新 Task
     *
     * @param context  上下文
     * @param callback 結果回傳 callback
     */
    public WidPayOffsetTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
        buildRequest();
        this.requestJson = buildRequest();
    }

    /**
     * 建構 API 請求參數
     *
     * @return 組裝好的請求 JSONObject
     */
    private JSONObject buildRequest() {
        JSONObject json = new JSONObject();
        JSONObject updData = new JSONObject();
        try {
            // ---------- work_id ----------
            json.put("work_id", AppState.serialNo);

            // ---------- mid ----------
            json.put("mid", AppState.ipAddress);

            // ---------- appId ----------
            json.put("appId", "173driver");

            // ---------- os_type ----------
            json.put("os_type", "android");

            // ---------- upd_data ----------
            updData.put("offset", "");
            updData.put("offsetName", "");
            json.put("upd_data", updData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 取消執行
     */
    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        try {

            OkHttpClient client = HttpUtils.createClient();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString());
            Request request = HttpUtils.buildPost(OFFSET_UPDATE_URL, requestBody);


            Response response = client.newCall(request).execute();
            String respBody = response.body().string();

            JSONObject respJson = new JSONObject(respBody);

            // A missing status throws here, and any exception below is reported
            // through the callback as a failure.
            success = (respJson.getString("status").equals("OK"));
            // msg is stored on success too, but only a failure passes it to the callback.
            message = respJson.optString("msg");

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            // The exception's toString text becomes the failure message handed to onFail.
            message = e.toString();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        if (callback != null) {
            // Success passes null to onSuccess, so callers get no payload. Failure passes message,
            // which is empty when the server sends a non-OK status without msg.
            if (success) {
                callback.onSuccess(null);
            } else {
                callback.onFail(message);
            }
        }

    }
}
