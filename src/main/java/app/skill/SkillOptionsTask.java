/*
 * Posts a skill options query built from AppState and delivers the parsed SkillOptions, or an
 * error message, to a ResultTask.ResultListener. As an Android AsyncTask, doInBackground runs
 * loadOptions off the main thread and stores the result in the response field. onPostExecute then
 * runs on the main thread and calls deliverResult, which reads that field. The body is built when
 * the request runs, so it uses the AppState values at that moment.
 */
package app.skill;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillOptionsTask extends AsyncTask {
    private final String url = "https://skills.dispatch.example/api/v1.1/drvskill/getdrvskilloptionsfromdphfixed";
    private SkillOptions response;
    private ResultTask.ResultListener callback;
    private String errorMessage = "";

    public SkillOptionsTask(ResultTask.ResultListener listener) {
        callback = listener;
    }

    private JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("dphtype", "");
        json.put("language", "zh-TW");
        json.put("mid", AppState.ipAddress);
        json.put("opentarget", "1");
        json.put("virtualopentarget", AppState.trackingMode);
        json.put("virtulappid", AppState.uniqueKey);
        return json;
    }

    /**
     * Always returns null, because the outcome lives in response and errorMessage. An IOException
     * gets the check-network message; anything else, including JSON parsing and a failed
     * SkillOptions build, gets the unexpected-error message.
     */
    protected String loadOptions(Void... voids) {
        OkHttpClient client = HttpUtils.createClient(5000L);
        try {
        Request request = HttpUtils.buildPostRequest(url, RequestBody.create(MediaType.parse("application/json"), buildRequestBody().toString()));
        Response httpResponse = client.newCall(request).execute();
        JSONObject body = new JSONObject(httpResponse.body().string());
        response = new SkillOptions(body);
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "請檢查網路";
            response = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            errorMessage = "未預期錯誤";
            response = null;
        }
        return null;
    }

    protected void deliverResult (String result) {
        // Calls AsyncTask's own onPostExecute, whose default does nothing.
        super.onPostExecute(result);
        // Each failure path sets a non-empty errorMessage, so onFail is reached whenever response
        // is null and a callback exists.
        if (response !=null && callback!=null)
            callback.onResult(response);
        else if (callback!=null && errorMessage.length()!=0)
            callback.onFail(errorMessage);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The request takes no arguments; params, an Object[] for this raw task, is not passed on.
        return loadOptions();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast is applied to the null returned by loadOptions, which succeeds for any
        // reference type.
        deliverResult((String)o);
    }
}
