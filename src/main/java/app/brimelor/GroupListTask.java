/*
 * Fetches the driver's booking groups with a GET request and hands them to a ResultCallback as a
 * list of GroupInfo. The query identifies the driver through three AppState values. doInBackground
 * fills groups on a 200 response or sets errorMessage otherwise. onPostExecute treats an empty
 * errorMessage as success. cancel nulls the listener so that no callback fires.
 */
package app.brimelor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.net.Uri;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.common.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListTask extends BaseApiTask {
    /**
     * The field is static and shared by every instance; it holds the same endpoint that the add
     * and delete tasks post to.
     */
    private static String groupListUrl = "https://driverapi.taxi.example/api/v1/driverbookinggroup";
    private String requestUrl = "";
    private String errorMessage = "";
    private ArrayList groups = new ArrayList<GroupInfo>();
    private ResultCallback listener;
    public GroupListTask(Context context, ResultCallback listener){
        super(context);
        this.listener = listener;
        this.requestUrl = this.buildUrl(groupListUrl);
    }

    /**
     * With Mid=A, Mvpn=B and Fleet=C in AppState, the result is the endpoint followed by
     * ?Mid=A&Mvpn=B&Fleet=C, with each value percent-encoded.
     */
    private String buildUrl(String endpoint){
        Uri.Builder builder = Uri.parse(endpoint).buildUpon();
        builder.appendQueryParameter("Mid", AppState.ipAddress);
        builder.appendQueryParameter("Mvpn", AppState.queryText);
        builder.appendQueryParameter("Fleet", AppState.extraInfo);
        return builder.toString();
    }

    /**
     * Every entry must have BrimeLor, BrimeLorName and an integer Class; a single missing
     * field throws, and the whole call then fails.
     */
    private ArrayList parseGroups(JSONArray infoList) throws JSONException{
        ArrayList groups = new ArrayList<GroupInfo>();
        for(int index = 0; index < infoList.length(); index ++){
            JSONObject infoObject = infoList.getJSONObject(index);
            String id = infoObject.getString("BrimeLor");
            String name = infoObject.getString("BrimeLorName");
            // Class is stored as GroupInfo's int type; canManage in the adapter is derived from
            // GroupInfo.
            int type = infoObject.getInt("Class");
            groups.add(new GroupInfo(id, name, type));
        }
        return groups;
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
                JSONArray groupArray = responseJson.getJSONArray("GroupInformationList");
                // parseGroups builds a separate list and this line only runs after it returns, so
                // a malformed entry leaves groups empty instead of half filled.
                this.groups.addAll(this.parseGroups(groupArray));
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
            // Success is judged only by errorMessage being empty, so a 200 response with an empty
            // GroupInformationList reports success with an empty list.
            if(this.errorMessage.length() == 0){
                this.listener.onSuccess(this.groups);
            } else {
                this.listener.onFail(this.errorMessage);
            }

        }
    }
}
