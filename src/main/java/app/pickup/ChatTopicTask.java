package app.pickup;

import okhttp3.Response;

import android.content.Context;

import app.common.HttpUtils;
import app.common.ResourceUtils;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the chat backend for the subscribe and publish topics of one work's chat room.
 */
public class ChatTopicTask extends BaseApiTask {

    private JSONObject params;
    private ResultCallback listener;
    private String errorMessage = "";
    private boolean success = false;
    private ChatRoomInfo topic;

    public ChatTopicTask(Context context, String workId, ResultCallback listener) {
        super(context);
        this.params = buildParams(workId);
        this.listener = listener;
    }

    private JSONObject buildParams(String workId) {
        JSONObject params = new JSONObject();
        try {
            // Falls back to "mid." plus the mid when the MQTT info has no client id.
            String clienId = AppState.getMqttInfoItem().get_client_id() == null ? "mid." + AppState.ipAddress : AppState.getMqttInfoItem().get_client_id();
            params.put("mid", AppState.ipAddress);
            params.put("work_id", workId);
            params.put("client_id", clienId);
            params.put("username", AppState.fleetCode);
            params.put("os_type", ResourceUtils.getStringById(context, R.string.phone_os));
            params.put("appId", "APP_ID_PLACEHOLDER");
        } catch (JSONException e) {
        }
        return params;
    }

    @Override
    protected void doInBackground() {
        String url = "https://chat.backend.example/ccapp/cgi/get.do/widMqttChatTopicGet";
        try {
            Response response = HttpUtils.getClient().newCall(HttpUtils.buildPostRequest(url, HttpUtils.jsonBody(params))).execute();
            JSONObject resJson = new JSONObject(response.body().string());
            String status = resJson.optString("status");
            // A non-OK status leaves success false without setting errorMessage, so onFail then
            // receives an empty string.
            if (status.equals("OK")) {
                String sub = resJson.optString("subscribe");
                String pub = resJson.optString("publish");
                // Missing "subscribe" or "publish" keys become empty strings through optString
                // rather than failing.
                topic = new ChatRoomInfo(sub, pub);
                success = true;
            }
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (listener != null && success) {
            listener.onSuccess(topic);
        } else if (listener != null) {
            listener.onFail(errorMessage);
        }
    }
}
