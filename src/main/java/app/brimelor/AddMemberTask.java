/*
 * POSTs a member's Mvpn together with the group's BrimeLor as JSON, then reports the outcome
 * through a ResultCallback. The constructor builds both the URL and the body, so doInBackground
 * only sends them and records the outcome in success and errorMessage. onPostExecute reads those
 * two fields to call onSuccess(true) or onFail. cancel drops the listener, which silences the
 * result but does not stop a request already sent.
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

public class AddMemberTask extends BaseApiTask {
    private final String url = "https://driverapi.taxi.example/api/v1/driverbookinggroup";
    private ArrayList results = new ArrayList();
    private String requestUrl;
    private String mvpn;
    private String brimeLor;
    private String errorMessage = "";
    private boolean success = false;
    private ResultCallback listener;
    private JSONObject body;

    public AddMemberTask(Context context, String brimeLor, String mvpn, ResultCallback listener){
        super(context);
        this.brimeLor = brimeLor;
        this.mvpn = mvpn;
        this.listener = listener;
        // buildUrl reads this.brimeLor, so it has to run after that field is set; the result is
        // the endpoint plus a percent-encoded BrimeLor query parameter.
        this.requestUrl = this.buildUrl(this.url);
        this.body = this.buildRequestBody();
    }

    private JSONObject buildRequestBody(){
        JSONObject body = new JSONObject();
        try {
            body.put("Mvpn", this.mvpn);
            body.put("BrimeLor", this.brimeLor);
            // The sender fields are read from the shared AppState when the task is constructed, so
            // later changes to AppState do not reach this request.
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
        Request request = HttpUtils.postRequest(this.requestUrl, requestBody);
        try {
            Response response = client.newCall(request).execute();
            if(response.code() == HttpURLConnection.HTTP_OK){
                this.success = true;
            } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){
                this.errorMessage = "目前無法新增隊員，請聯繫客服";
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
        // listener is null after cancel, and the outcome is then dropped.
        if(this.listener != null){
            if(this.success){
                this.listener.onSuccess(true);
            } else {
                this.listener.onFail(this.errorMessage);
            }
        }
    }
}
