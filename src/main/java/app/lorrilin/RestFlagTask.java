/*
 * Applies a rest flag to every pending order whose service id matches. Each match is marked
 * paused, enabled or disabled, and followed by a status command.
 */
package app.lorrilin;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class RestFlagTask extends BaseTask {

    String mSvcId = info.getString("svcid");
    /**
     * True only when "rest" is exactly "N"; any other value disables matching orders.
     */
    boolean mRestFlag = data.getString("rest").equals("N");

    public RestFlagTask(LorriLinManager manager, JSONObject root) throws JSONException {
        super(manager, root);
        applyRestFlag();

    }

    public void applyRestFlag() {
        for (int i=0;i<AppState.pendingOrders.size();i++){
            if (AppState.pendingOrders.get(i).getSvcId().equals(mSvcId)){
                AppState.pendingOrders.get(i).setEnabled(mRestFlag);
                AppState.pendingOrders.get(i).setPaused(true);
                // Sent once per matching order, so two matches send two status commands.
                taskManager.sendCommand("STS","");
            }
        }

    }


}
