/*
 * GETs the member list of one group, identified by its BrimeLor query parameter, and passes the
 * members' Mvpn strings to a ResultCallback. doInBackground parses DriverInformationList on a 200
 * response and sets errorMessage otherwise. onPostExecute reports success exactly when
 * errorMessage is still empty. A cancelled task, whose listener is null, reports nothing.
 */
package app.brimelor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.net.Uri;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.common.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListTask extends BaseApiTask {
    private final String memberListUrl = "https://driverapi.taxi.example/api/v1/driverbookinggroup/getmidlist";
    private String requestUrl;
    private String errorMessage = "";
    private ArrayList members = new ArrayList();
    private ResultCallback listener;
    private String brimeLor;

    public MemberListTask(Context context, String brimeLor, ResultCallback listener){
        super(context);
        this.brimeLor = brimeLor;
        this.listener = listener;
        this.requestUrl = this.buildUrl(this.memberListUrl);
    }


    private String buildUrl(String endpoint){
        Uri.Builder builder = Uri.parse(endpoint).buildUpon();
        // For a brimeLor of G, the request URL is the getmidlist endpoint followed by ?BrimeLor=G.
        builder.appendQueryParameter("BrimeLor", this.brimeLor);
        return builder.toString();
    }

    /**
     * Only the Mvpn of each entry is kept. An entry without Mvpn throws, and the whole task then
     * fails with the message from parserException.
     */
    private ArrayList parseMembers(JSONArray memberList) throws JSONException {
        ArrayList members = new ArrayList();
        for(int index = 0; index < memberList.length(); index ++){
            String mvpn = memberList.getJSONObject(index).getString("Mvpn");
            members.add(mvpn);
        }
        return members;
    }
    @Override
    public void cancel() {
        this.listener = null;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.getRequest(this.requestUrl);
        try {
            Response response = client.newCall(request).execute();

            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject responseJson = new JSONObject(response.body().string());
                JSONArray memberList = responseJson.getJSONArray("DriverInformationList");
                // The parsed list is added only after every entry has been read, so members stays
                // empty if any entry is malformed.
                this.members.addAll(this.parseMembers(memberList));
            } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){
                this.errorMessage = "目前無法取得資料，請聯繫客服";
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
        if(this.listener != null){
            // An empty DriverInformationList still counts as success and delivers an empty list.
            if(this.errorMessage.length() == 0){
                this.listener.onSuccess(this.members);
            } else {
                this.listener.onFail(this.errorMessage);
            }

        }
    }
}
