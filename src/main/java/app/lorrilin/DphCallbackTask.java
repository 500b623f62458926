/*
 * Reads the service id from the task info and, within the constructor, passes it and the task data
 * to the listener's service-response callback.
 */
package app.lorrilin;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONObject;

import task.BaseTask;

public class DphCallbackTask extends BaseTask {
    String mSvcId;

    LorriLinManager.DataListener callback;


    public DphCallbackTask(LorriLinManager manager, JSONObject root,
                           LorriLinManager.DataListener listener) {
        super(manager, root);
        this.callback = listener;
        // optString yields an empty id instead of throwing when "svcid" is absent.
        mSvcId =  info.optString("svcid");
        if (callback != null) {
            callback.onServiceResponse(mSvcId, data);
        }
    }


}
