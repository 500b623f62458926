/*
 * On construction, requires a service id and passes the whole root message, not just its data, to
 * the listener's ride-data callback.
 */
package app.lorrilin;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphCompleteTask extends BaseTask {

    /**
     * getString throws JSONException when "svcid" is absent, before the constructor body runs.
     */
    String mSvcId = info.getString("svcid");

    LorriLinManager.JsonListener callback;

    public DphCompleteTask(LorriLinManager manager, JSONObject root,
                           LorriLinManager.JsonListener listener) throws JSONException {
        super(manager, root);

        this.callback = listener;
        // Dispatch runs inside the constructor, so the listener must be ready before the task is
        // built.
        dispatch();
    }

    public void dispatch() {

        if (callback != null) {
            callback.onRideData(root);
        }

    }

}
