/*
 * Translates one chat message into Traditional Chinese (zh-TW) through a JSON POST, and reports
 * the outcome through a ResultCallback. The constructor builds the request body once.
 * doInBackground() sends it with the OkHttp client from HttpUtils and records either the first
 * translated text or an error message in fields. onPostExecute() reads those fields to call
 * onSuccess or onFail. The two phases share state only through succeeded, translatedText and
 * errorMessage.
 */
package app.translate;

import okhttp3.Response;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateTask extends BaseApiTask{
    private final String apiUrl = "https://tools.service.example/api/v1/translate/text";

    private ResultCallback listener;

    private JSONObject requestBody;

    private boolean succeeded = true;
    private String translatedText;
    private String errorMessage = "";

    public TranslateTask(Context context, String memberType, String memberId, String msgBody, ResultCallback listener) {
        super(context);
        requestBody = buildRequestBody(memberType, memberId, msgBody);
        this.listener = listener;
    }

    private JSONObject buildRequestBody(String memberType, String memberId, String msgBody){
        JSONObject json = new JSONObject();
        try {
            json.put("Scope", memberType);
            json.put("Wid", memberId);

            JSONArray textArray = new JSONArray();
            textArray.put(msgBody);
            json.put("Texts", textArray);

            json.put("Mid", AppState.ipAddress);
            json.put("Target", "zh-TW");
        } catch (JSONException e){}

        return json;
    }

    @Override
    protected void doInBackground() {
        try {
            Response response = HttpUtils.getClient()
                    .newCall(HttpUtils.buildPostRequest(apiUrl, HttpUtils.toJsonBody(requestBody))).execute();

            // Only 200 counts as success. Any other code, such as 500, sets the message
            // 翻譯失敗(錯誤代碼500) without reading the body.
            if(response.code() == 200) {
                String responseBody = response.body().string();
                JSONObject json = new JSONObject(responseBody);

                // Only the first entry of TargetTexts is used, matching the single text sent in
                // Texts. An empty array or a missing key throws JSONException, which the catch
                // below handles.
                translatedText = json.getJSONArray("TargetTexts").getString(0);
                succeeded = true;
            }
            else {
                succeeded = false;
                errorMessage = "翻譯失敗(錯誤代碼"+response.code()+")";
            }
        }
        catch (Exception ex) {
            succeeded = false;
            // Network IOExceptions and JSON parse errors both land here, and parserException from
            // the base class turns each one into the message later passed to onFail.
            errorMessage = parserException(ex);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        // With no listener set, the result is dropped without any callback.
        if(listener != null && succeeded){
            listener.onSuccess(translatedText);
        }
        else if(listener != null){
            listener.onFail(errorMessage);
        }
    }

    @Override
    public void cancel() {

    }
}
