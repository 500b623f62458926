package app.lorrilin;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class DphFailTask extends BaseTask {

    /**
     * Read after the superclass constructor has set info; a missing "svcid" throws JSONException
     * before any dispatch.
     */
    String mSvcId = info.getString("svcid");

    LorriLinManager.JsonListener callback;

    public DphFailTask(LorriLinManager manager, JSONObject root,
                       LorriLinManager.JsonListener listener) throws JSONException {
        super(manager, root);

        this.callback = listener;
        // Runs at construction, so building this task is enough to forward the root to
        // onPickupData.
        dispatch();
    }


    public void dispatch() {

        if (callback != null) {
            callback.onPickupData(root);
        }
    }
}
