package app.lorrilin;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphDoneTask extends BaseTask {

    /**
     * Instance initializers run after super(manager, root) returns, so info is already set; a
     * missing "svcid" makes the constructor throw JSONException.
     */
    String mSvcId = info.getString("svcid");

    LorriLinManager.JsonListener callback;


    public DphDoneTask(LorriLinManager manager, JSONObject root,
                       LorriLinManager.JsonListener listener) throws JSONException {
        super(manager, root);
        this.callback = listener;
        // The task acts as soon as it is built, handing the whole root object to the listener's
        // ride-data hook.
        dispatch();
    }

    public void dispatch() {
        if (callback != null) {
            callback.onRideData(root);
        }

    }


}
