/*
 * Asks the recommendation backend for suggested friends with a background HTTP GET, and passes the
 * raw response text to a listener on the UI thread. The constructor builds the request JSON, which
 * holds the platform, the app id from resources and the device mid from AppState.ipAddress. It
 * encodes that JSON into a single json query parameter and fixes the URL. start() then runs
 * fetchRecommendations() off the main thread, and onPostExecute() hands the result to
 * RecommendListener. Network failures are logged and delivered as null.
 */
package app.recommend;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import config.AppState;

import crashlog.Logger;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainApplication;

import java.io.IOException;
import java.util.ArrayList;

import app.http.HttpGetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFriendsTask extends AsyncTask<String, Integer, String> {

    private final String logTag = "[ARF]";

    String url;

    RecommendListener listener;

    public RecommendFriendsTask(RecommendListener listener) throws JSONException {
        Uri.Builder uriBuilder = Uri.parse("https://mqtt.backend.example/ccMqtt/cgi.py36/get.do/midGetRecommendFriend").buildUpon();
        // The whole JSON object is serialized and URL-encoded as one parameter named json. The mid
        // is read once here, so later changes to AppState.ipAddress do not affect this task.
        uriBuilder.appendQueryParameter("json", this.buildRecommendJson().toString());
        this.url = uriBuilder.toString();
        this.listener = listener;
    }

    /**
     * 製作給API的Json參數包
     *
     * @return JSONObject JSON參數包
     * @throws JSONException
     */
    private JSONObject buildRecommendJson() throws JSONException {

        // MainApplication must already be initialized, since the app id comes from its string
        // resources.
        String appId = MainApplication.getInstance().getString(R.string.app_id);

        JSONObject json = new JSONObject();

        json.put("os_type", "android");
        json.put("appId", appId);
        json.put("mid", AppState.ipAddress);

        Log.d(logTag, "json=" + json);

        return json;
    }


    protected String fetchRecommendations(String... params) {
        HttpGetRequest httpGetRequest = new HttpGetRequest(url);
        String response = null;
        try {
            response = httpGetRequest.execute();
        } catch (IOException e) {
            e.printStackTrace();
            ArrayList<String> logParams = new ArrayList<>();
            logParams.add(url);
            logParams.add("Status Code:" + -1);
            Logger.e(e, logParams);
        }

        return response;
    }

    public void start() {
        this.execute(new String[0]);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchRecommendations(params);
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(logTag, "url=" + url);
        Log.d(logTag, "response:" + response);
        super.onPostExecute(response);
        // Receives null when the request threw, so listeners must check before parsing.
        this.listener.onRecommendations(response);
    }

    public interface RecommendListener {
        void onRecommendations(String response);
    }
}
