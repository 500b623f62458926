/*
 * Sends a ring request for a work id by GET, passing a JSON object as the "json" query parameter
 * and marking whether the agent or the user side rings. The reply is decoded into a ChatTxRingItem
 * with Gson. The constructor fills in the fields, substitutes AppState.serialNo for a null work
 * id, and builds the URL once; the background step only reads url. The result is logged and
 * forwarded to the AsyncTask base method.
 */
package chat.api;

import com.google.gson.Gson;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import config.AppState;
import app.http.HttpGetRequest;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.chatting.item.ChatTxRingItem;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRingTask extends AsyncTask<String, Integer , ChatTxRingItem> {
    private final String LOG_TAG = "[ACR]";
    private String workId;
    private String clientId;
    private Boolean isAgent;
    private String url;

    public interface ChatRingCallback {

    }

    public ChatRingTask(String workId, Boolean isAgent, String clientId, ChatRingCallback callback) throws JSONException {
        this.workId = workId;
        this.clientId = clientId;
        // The fallback runs before buildJson, so the JSON carries serialNo whenever no work id was
        // given.
        if (null == workId){
            this.workId = AppState.serialNo;
        }
        // isAgent must be non-null, because buildJson unboxes it in a ternary and a null would
        // throw NullPointerException.
        this.isAgent = isAgent;

        String rootUrl = "https://mqtt.example/ccMqtt/cgi.py36/get.do/widChatRing";
        Uri baseUri = Uri.parse(rootUrl);
        Uri.Builder uriBuilder = baseUri.buildUpon();
        JSONObject params = buildJson();
        uriBuilder.appendQueryParameter("json", params.toString());
        this.url = uriBuilder.toString();
    }

    private JSONObject buildJson() throws JSONException {
        String parm_work_id = workId;
        // For example, true gives "agent" and false gives "user".
        String parm_ring_id = isAgent ? "agent" : "user";
        // The client id is prefixed, so "42" becomes "mid.42".
        String parm_client_id = "mid." + clientId;
        JSONObject params = new JSONObject();
        params.put("work_id", parm_work_id);
        params.put("client_id", parm_client_id);
        params.put("ring_id", parm_ring_id);
        Log.d(LOG_TAG,"parm="+params.toString());
        return params;
    }

    /**
     * Logs a JSON-building failure tagged with the class name; being static, it works in a catch
     * around the constructor, where no instance exists.
     */
    public static void reportJsonError(Throwable e) {
        ArrayList<String> payload = new ArrayList<>();
        payload.add(ChatRingTask.class.getSimpleName() + "build Json Error");
        Logger.logError(e, payload);
    }

    @Override
    protected ChatTxRingItem doInBackground(String... parms) {
        return fetchRing(parms);
    }

    /**
     * The request object is built outside the try; an IOException is logged with the URL and a -1
     * status placeholder, and null is returned.
     */
    protected ChatTxRingItem fetchRing(String... parms) {
        String responseText;
        HttpGetRequest getRequest =new HttpGetRequest(this.url);
        try {
            responseText = getRequest.execute();
            Gson codec = new Gson();
            final ChatTxRingItem chatTxRingItem = (ChatTxRingItem) codec.fromJson(responseText, ChatTxRingItem.class);
            return chatTxRingItem;

        } catch (IOException e) {
            e.printStackTrace();
            ArrayList<String> payload = new ArrayList<>();
            payload.add(url);
            payload.add("Status Code:"+-1);
            Logger.logError(e, payload);
        }
        return null;
    }


    public void start() {
        this.execute();
    }

    @Override
    protected void onPostExecute(ChatTxRingItem chatTxRingItem) {
        deliver(chatTxRingItem);
    }

    /**
     * The item is logged through string concatenation, so a null result prints as "null" before
     * being forwarded.
     */
    protected void deliver(ChatTxRingItem chatTxRingItem) {
        Log.d(LOG_TAG, "url="+url);
        Log.d(LOG_TAG,"response:"+chatTxRingItem);

        super.onPostExecute(chatTxRingItem);
    }
}
