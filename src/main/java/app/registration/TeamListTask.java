/*
 * Fetches a list of team names with a GET request and always hands a list to the callback's
 * onSuccess, never to onFail. A failed fetch is replaced by a fixed default list, and a non-200
 * reply yields an empty one.
 */
package app.registration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import java.util.ArrayList;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.HttpUtils;

public class TeamListTask extends BaseApiTask {

    private static String TEAM_LIST_URL = "https://drvreg.dispatch.example/123Driver/GetTeamList";
    private ArrayList teams = new ArrayList();
    private ResultCallback callback;


    public TeamListTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            Request request = HttpUtils.buildGetRequest(TEAM_LIST_URL);
            Response response = client.newCall(request).execute();
            // A non-200 reply leaves teams empty, and that empty list is still delivered as a
            // success.
            if (response.code() == 200) {
                JSONObject result = new JSONObject(response.body().string());
                // getJSONArray throws when TeamName is missing or is not an array, which sends
                // control to the fallback below.
                JSONArray keys = result.getJSONArray("TeamName");
                for (int i=0; i< keys.length(); i++) {
                    teams.add(keys.getString(i));
                }
            }
        } catch (Exception e) {
            // 取得失敗時改用預設車隊清單
            teams.clear();
            // clear() first drops any names added before the failure, so the fallback is exactly
            // six fixed entries, the last one meaning "other".
            teams.add("台灣大");
            teams.add("大都會");
            teams.add("UBER");
            teams.add("LineTaxi");
            teams.add("Yoxi");
            teams.add("其他");
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        callback.onSuccess(teams);
    }


}
