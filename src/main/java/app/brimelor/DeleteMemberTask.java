/*
 * Sends the member's Mvpn and the group's BrimeLor as a JSON body on a DELETE request and reports
 * the outcome through a ResultCallback. The URL and body are fixed in the constructor.
 * doInBackground stores the result in success and errorMessage, and onPostExecute turns those
 * fields into onSuccess(true) or onFail. The request matches the add task except for the HTTP
 * method and the 500 message, and it uses the same endpoint.
 */
package app.brimelor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;
import android.net.Uri;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMemberTask extends BaseApiTask {
    private final String url = "https://driverapi.taxi.example/api/v1/driverbookinggroup";
    private ArrayList results = new ArrayList();
    private String requestUrl;
    private String mvpn;
    private String brimeLor;
    private String errorMessage = "";
    private boolean success = false;
    private ResultCallback listener;
    private JSONObject body;

    public DeleteMemberTask(Context context, String brimeLor, String mvpn, ResultCallback listener){
        super(context);
        this.brimeLor = brimeLor;
        this.mvpn = mvpn;
        this.listener = listener;
        // The BrimeLor query parameter is taken from this.brimeLor, which must already be assigned
        // when buildUrl runs.
        this.requestUrl = this.buildUrl(this.url);
        this.body = this.buildRequestBody();
    }

    private JSONObject buildRequestBody(){
        JSONObject body = new JSONObject();
        try {
            body.put("Mvpn", this.mvpn);
            body.put("BrimeLor", this.brimeLor);
            // FromMvpn and FromMid are snapshots of AppState taken at construction, not when the
            // request is sent.
            body.put("FromMvpn", AppState.queryText);
            body.put("FromMid", AppState.ipAddress);
            body.put("OsType", "android");
            body.put("VersionCode", 1105606);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private String buildUrl(String endpoint){
        Uri.Builder builder = Uri.parse(endpoint).buildUpon();
        builder.appendQueryParameter("BrimeLor", this.brimeLor);
        return builder.toString();
    }

    @Override
    public void cancel() {
        this.listener = null;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        String jsonString = body.toString();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                jsonString);
        // A JSON body is attached to the DELETE through HttpUtils.deleteRequest, so the server
        // reads the Mvpn to remove from the body, not from the URL.
        Request request = HttpUtils.deleteRequest(this.requestUrl, requestBody);
        try {
            Response response = client.newCall(request).execute();
            if(response.code() == HttpURLConnection.HTTP_OK){
                this.success = true;
            } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){
                this.errorMessage = "目前無法刪除隊員，請聯繫客服";
            } else {
                JSONObject responseJson = new JSONObject(response.body().string());
                this.errorMessage = responseJson.getString("Message");
            }

        } catch (Exception e){
            this.errorMessage = this.parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // A cancelled task has a null listener and reports nothing.
        if(this.listener != null){
            if(this.success){
                this.listener.onSuccess(true);
            } else {
                this.listener.onFail(this.errorMessage);
            }
        }
    }
}
