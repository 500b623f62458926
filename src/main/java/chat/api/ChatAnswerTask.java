/*
 * Requests a chat answer for a work id by GET, passing a JSON object as the single "json" query
 * parameter, and decodes the reply into a ChatTxAnsItem with Gson. The constructor builds the
 * complete URL once, so the background step only reads url. The decoded item, or null after an
 * IOException, reaches onPostExecute, which forwards it to the AsyncTask base method.
 */
package chat.api;

import com.google.gson.Gson;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.http.HttpGetRequest;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.chatting.item.ChatTxAnsItem;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAnswerTask extends AsyncTask<String, Integer , ChatTxAnsItem> {
    private final String LOG_TAG = "[ACA]";
    private String fromClientId;
    private String workId;
    private String clientId;
    String url;

    public interface ChatAnswerCallback {

    }

    /**
     * The fields are assigned before buildJson because it reads all three. A JSONException from
     * put propagates to the caller, which can hand it to reportJsonError.
     */
    public ChatAnswerTask(String workId, String fromClientId, String clientId, ChatAnswerCallback callback)
        throws JSONException {
        Log.d(LOG_TAG,"ApiChatAnswer, wid="+workId+", from_client_id="+fromClientId);

        this.fromClientId = fromClientId;
        this.workId = workId;
        this.clientId = clientId;

        String rootUrl = "https://mqtt.example/ccMqtt/cgi.py36/get.do/widChatAnswer";
        Uri baseUri = Uri.parse(rootUrl);
        Uri.Builder uriBuilder = baseUri.buildUpon();
        JSONObject params = buildJson();
        // appendQueryParameter percent-encodes the JSON text, so its braces and quotes survive
        // inside the URL.
        uriBuilder.appendQueryParameter("json", params.toString());
        Log.d(LOG_TAG, "requestJson="+params.toString());
        this.url = uriBuilder.toString();
    }

    private JSONObject buildJson() throws JSONException {
        // The client id gets a "mid." prefix, for example "42" becomes "mid.42"; string
        // concatenation turns null into "mid.null".
        String mid_client_id = "mid." + clientId;
        Log.d(LOG_TAG,"client_id="+mid_client_id+", work_id="+ workId +", from_client_id="+ fromClientId);

        JSONObject params = new JSONObject();
        params.put("work_id", workId);
        params.put("client_id", mid_client_id);
        params.put("from_client_id", fromClientId);
        return params;
    }

    /**
     * Logs a JSON-building failure tagged with the class name; being static, it can be called from
     * a catch around the constructor, where no instance exists.
     */
    public static void reportJsonError(Throwable e) {
        ArrayList<String> payload = new ArrayList<>();
        payload.add(ChatAnswerTask.class.getSimpleName() + "build Json Error");
        Logger.logError(e, payload);
    }

    @Override
    protected ChatTxAnsItem doInBackground(String... parms) {
        return fetchAnswer(parms);
    }

    /**
     * On IOException it logs the URL with a status placeholder of -1 and returns null; an empty
     * response body also makes Gson return null.
     */
    protected ChatTxAnsItem fetchAnswer(String... parms) {
        String responseText;
        try {
            HttpGetRequest getRequest =new HttpGetRequest(url);
            responseText = getRequest.execute();
            Gson codec = new Gson();
            final ChatTxAnsItem chatTxAnsItem = (ChatTxAnsItem) codec.fromJson(responseText, ChatTxAnsItem.class);
            return chatTxAnsItem;

        } catch (IOException e) {
            e.printStackTrace();
            ArrayList<String> payload = new ArrayList<>();
            payload.add(url);
            payload.add("Status Code:"+-1);
            Logger.logError(e, payload);
        }
        return null;
    }


    /**
     * AsyncTask permits one execute per instance, so each request needs a new task.
     */
    public void start() {
        this.execute();
    }

    @Override
    protected void onPostExecute(ChatTxAnsItem chatTxAnsItem) {
        deliver(chatTxAnsItem);
    }

    protected void deliver(ChatTxAnsItem chatTxAnsItem) {
        super.onPostExecute(chatTxAnsItem);
    }
}
