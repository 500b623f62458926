/*
 * Posts a JSON body with Ap, Phone and Wid fields to a call-booking endpoint on a background
 * thread. It then reports to a listener whether the post and the Gson parse of the reply both
 * finished without an exception.
 */
package chat.api;

import com.google.gson.Gson;

import android.os.AsyncTask;
import android.util.Log;

import config.AppState;
import app.http.JsonHttp;

import com.zalsalix.onedrv.onedrive.chatting.item.BaseChatItem;

import org.json.JSONObject;

public class BookCallTask extends AsyncTask<String, Integer , Boolean> {
    private final String LOG_TAG = "[ABC]";
    /**
     * JSONObject.put replaces existing keys, so calling request again on this instance overwrites
     * the same three entries rather than adding more.
     */
    JSONObject params = new JSONObject();
    private String url= "https://findcust-api.example/findcust/BookCall.php";
    private String wid;
    ResultListener listener;

    public BookCallTask(String wid, ResultListener listener) {
        Log.d(LOG_TAG,"ApiBookCallWid, wid="+wid);
        this.wid = wid;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... string) {
        return request(string);
    }

    /**
     * Returns true only when JsonHttp.post and the Gson decode both finish; any exception, whether
     * network or malformed JSON, is printed and becomes false.
     */
    protected Boolean request(String... string) {
        String response;
        try {
            params.put("Ap", "chatroom");
            params.put("Phone", AppState.jsonPayload);
            params.put("Wid", wid);
            response = JsonHttp.post(url, params.toString());
            Log.d(LOG_TAG,"response:"+response);
            Gson codec = new Gson();
            BaseChatItem chatRxItem = (BaseChatItem) codec.fromJson(response, BaseChatItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * AsyncTask allows one execute per instance, so a second start() throws IllegalStateException;
     * create a new task for each booking.
     */
    public void start() {
        this.execute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Maps a null Boolean to false so the listener always gets a primitive boolean.
        boolean ok = result != null && result;
        super.onPostExecute(ok);
        // Without a listener the outcome is simply dropped.
        if (null != listener) {
            listener.onResult(ok);
        }
    }

    public interface ResultListener {
        void onResult(boolean ok);
    }
}
