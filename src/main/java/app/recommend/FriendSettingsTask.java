/*
 * Fetches the settings shared between the current user and one friend with a background HTTP GET,
 * and hands the raw response text to a listener on the UI thread. The constructor looks up the
 * chat name for the friend through ChatPostStorage and builds the full query URL once. start()
 * runs the task, doInBackground() delegates to fetchSettings(), and onPostExecute() passes both
 * ids plus the response to SettingsListener. A failed request is logged and delivered as null
 * rather than as an exception.
 */
package app.recommend;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.chatpost.ChatPostStorage;

import app.http.HttpGetRequest;

import crashlog.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class FriendSettingsTask extends AsyncTask<String, Integer, String> {

    private final String logTag = "[APC]";

    String url;

    SettingsListener listener;

    String friendId;
    String charId;

    public FriendSettingsTask(String friendId, SettingsListener listener) throws JSONException {
        String charId = ChatPostStorage.getChatName(friendId);
        // Both ids are added as encoded query parameters.
        Uri.Builder uriBuilder = Uri.parse("https://carpool.service.example/openfire/findsettingall").buildUpon()
                .appendQueryParameter("charId", charId)
                .appendQueryParameter("friendId", friendId);
        this.url = uriBuilder.toString();
        this.listener = listener;
        this.charId = charId;
        this.friendId = friendId;
    }

    protected String fetchSettings(String... params) {
        HttpGetRequest httpGetRequest = new HttpGetRequest(url);
        String response = null;
        try {
            response = httpGetRequest.execute();
        } catch (IOException e) {
            ArrayList<String> logParams = new ArrayList<>();
            logParams.add(url);
            // -1 marks that no HTTP status was received because the request threw before any
            // response; response stays null and reaches the listener as null.
            logParams.add("Status Code:" + -1);
            Logger.e(e, logParams);
        }

        return response;
    }

    /**
     * An AsyncTask instance runs only once, so calling start() a second time on the same task
     * makes execute() throw IllegalStateException.
     */
    public void start() {
        this.execute();
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchSettings(params);
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(logTag, "url=" + url);
        Log.d(logTag, "result:" + response);
        super.onPostExecute(response);
        // Runs on the main thread, and listeners must handle a null response from a failed
        // request.
        this.listener.onSettings(charId, friendId, response);
    }

    public interface SettingsListener {
        void onSettings(String charId, String friendId, String response);
    }
}
