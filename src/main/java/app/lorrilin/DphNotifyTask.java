/*
 * Stores the notification payload both persistently and in the shared data manager, then shows the
 * message, beeps and sends a meter command followed by a status command.
 */
package app.lorrilin;

import app.common.DataManager;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphNotifyTask extends BaseTask {

    String mSvcId = info.optString("svcid");

    /**
     * A missing "msg" throws here, so nothing is saved or shown.
     */
    String mMessage = data.getString("msg");

    public DphNotifyTask(LorriLinManager manager, JSONObject root)throws JSONException {
        super(manager, root);

        // Persisting and updating state happen before any notice reaches the screen.
        DataManager.save(manager, data.toString());


        AppState.dataManager.update(data);

        showNotice();
    }

    public void showNotice(){

        taskManager.showMessage(mSvcId, mMessage);

        taskManager.playSound("beep_3456_160",1);

        taskManager.sendCommand("METER", "8");

        taskManager.sendCommand("STS", "");

    }

}
