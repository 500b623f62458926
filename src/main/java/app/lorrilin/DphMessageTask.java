/*
 * Acknowledges an incoming message for its work id, shows the text for the service, and adds a
 * beep only in the login modes AppState reports.
 */
package app.lorrilin;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphMessageTask extends BaseTask {
    String mSvcId = info.optString("svcid");

    /**
     * Both "msg" and "workid" are required; a missing one throws JSONException and nothing is
     * sent.
     */
    String mMessage = data.getString("msg");

    String mWorkId = data.getString("workid");

    public DphMessageTask(LorriLinManager manager, JSONObject root)throws JSONException {
        super(manager, root);
        sendMessage();
    }

    public void sendMessage(){

        // With workid "A12" the path becomes "Y/0/A12/1".
        String url = "Y/0/" + mWorkId + "/1";

        taskManager.sendAck(mSvcId, url, false);

        taskManager.showMessage(mSvcId, mMessage);

        if (AppState.isLoginMode0Or8()) {

            taskManager.playSound("beep_3456_160",1);

        }
    }
}
