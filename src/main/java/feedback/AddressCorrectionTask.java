/*
 * Sends a driver's report of a wrong address or navigation for one work order as a JSON POST and
 * reports the outcome to a ResultCallback. The constructor builds the request body once, from the
 * work id, the typed content and values read from AppState. doInBackground posts that body and
 * records either success in isSucc or the server's msg in errMsg. onPostExecute only reads those
 * two fields, so it relies on doInBackground having run before it. Any exception while posting or
 * parsing is printed and leaves isSucc false, so it reaches the callback as a failure with an
 * empty message.
 */
package feedback;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressCorrectionTask extends BaseApiTask {
    /**
     * Built in the constructor, so the AppState values it carries are the ones present when the
     * task is created, not when it runs.
     */
    private org.json.JSONObject requestJson;
    /**
     * Becomes true only when the reply's status is exactly "Ok"; the comparison is case-sensitive.
     */
    private boolean isSucc =false;
    private ResultCallback cb;
    private String errMsg="";

    public AddressCorrectionTask(Context context, String workId, String content, ResultCallback cb) {
        super(context);
        requestJson = buildRequestJson(workId, content);
        this.cb = cb;

    }
    @Override
    public void cancel() {

    }

    /**
     * A JSONException from put is printed and the object is still returned, so the request goes
     * out with whatever keys were set before the failure.
     */
    private JSONObject buildRequestJson(String workId, String content) {
        JSONObject result = new JSONObject();
        try {
            result.put("Phone", AppState.jsonPayload);
            result.put("Name", AppState.fleetCode);
            result.put("Mail", "");
            result.put("WorkorderId", workId);
            result.put("Fleet", AppState.extraInfo);
            result.put("Mid", AppState.ipAddress);
            result.put("Os", "android");
            result.put("Carno", AppState.origin);
            result.put("Mvpn", AppState.queryText);
            result.put("Version", "1.10.56");
            result.put("VersionCode", 1105606);
            result.put("AppId", "173driver");
            result.put("VAppid", AppState.uniqueKey);
            result.put("Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString());
            Request request = HttpUtils.buildRequest("https://faq.service.example/AddrNaviCorrection", requestBody);
            Response response = client.newCall(request).execute();
            // Reads the whole body as a string; a body that is not a JSON object throws here and
            // is caught below, leaving errMsg as "".
            org.json.JSONObject json = new org.json.JSONObject(response.body().string());
            // optString gives "" when status is missing, so a reply without a status counts as a
            // failure.
            if (json.optString("status").equals("Ok")) {
                isSucc = true;
            } else {
                errMsg = json.optString("msg","");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (cb != null) {
            if (isSucc) {
                // Passes null as data; CorrectionCallback casts it to Void, which null satisfies.
                cb.onSuccess(null);
            }else{
                cb.onFail(errMsg);
            }

        }

    }

}
