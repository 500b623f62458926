/*
 * Asks a fixed endpoint for the driver display message of one work id and passes it to a
 * ResultCallback. The request body holds only work_id. doInBackground posts it and stores either
 * drv_show_msg or an error text, and onPostExecute delivers that text through onSuccess or onFail.
 * isRunning is true from the start of the request until after the callback returns.
 */
package net.calsato;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverMessageTask extends BaseApiTask { // 依工單取得司機顯示訊息
    private static String requestUrl = "https://oneapi.fleetservice.example/oneWeb/cgi/get.do/dphReqByKey";
    // 標記請求是否進行中
    public static Boolean isRunning = false;
    private JSONObject requestBody;
    private boolean success = false;
    private String errorMsg = "";
    private String showMessage = "";
    private ResultCallback callback;

    public DriverMessageTask(Context context, String workId, ResultCallback callback ) {
        super(context);
        requestBody = buildRequest(workId);
        this.callback = callback;
    }

    private JSONObject buildRequest(String workId) {
        JSONObject params = new JSONObject();
        try {
            params.put("work_id", workId);
         } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void doInBackground() {
        isRunning = true;
        OkHttpClient client = HttpUtils.createClient(5000L);
        RequestBody stringRequestBody = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
        Request request = HttpUtils.createPostRequest(requestUrl, stringRequestBody);

        try {
            Response response = client.newCall(request).execute();
            JSONObject object = new JSONObject(response.body().string());
            if (object.getString("status").equals("OK")) {
                // If status is OK but drv_show_msg is missing, getString throws before success is
                // set, so the caller gets onFail with the parsed exception text.
                showMessage = object.getString("drv_show_msg");
                success = true;
            } else {
                String errorMsg = object.optString("msg", "發生錯誤");
                this.errorMsg = errorMsg;
            }
        } catch (Exception e) {
            // parserException turns any thrown exception into the message passed to onFail.
            errorMsg = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (success) {
          callback.onSuccess(showMessage);
        } else {
            callback.onFail(errorMsg);
        }
        isRunning = false;
    }

    @Override
    public void cancel() {
    }
}
