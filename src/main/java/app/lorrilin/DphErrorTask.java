/*
 * On construction, requires a service id and forwards the whole root message to the listener's
 * pickup-data callback.
 */
package app.lorrilin;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphErrorTask extends BaseTask {

    /**
     * Initializers run once super(manager, root) returns, so a missing "svcid" aborts construction
     * with JSONException.
     */
    String mSvcId = info.getString("svcid");

    LorriLinManager.JsonListener callback;

    public DphErrorTask(LorriLinManager manager, JSONObject root,
                       LorriLinManager.JsonListener listener) throws JSONException {
        super(manager, root);

        this.callback = listener;
        dispatch();
    }


    public void dispatch() {

        if (callback != null) {
            callback.onPickupData(root);
        }
    }
}
