package app.sync;

import config.AppState;
import app.config.ServiceInfo;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class BroadcastCommandTask extends BaseTask {

    String command;

    /**
     * Constructing the task sends the command at once.
     */
    public BroadcastCommandTask(LorriLinManager pnlTaskManager, JSONObject aPnlTaskObject) throws JSONException {
        super(pnlTaskManager, aPnlTaskObject);

        command = buildCommand();

        broadcast();
    }

    private String buildCommand() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("cmd", "A1CS");

        return object.toString();
    }

    /**
     * Sends "A1CS" to the service id of every pending order. The size is re-read on each pass, so
     * changes to the list during the loop affect how many are sent.
     */
    public void broadcast() {
        for (int i = 0; i < AppState.pendingOrders.size(); i++) {
            ServiceInfo info = AppState.pendingOrders.get(i);
            String svcId = info.getSvcId();

            this.taskManager.sendGgsBaseCmd(svcId, "A1CS", false);
        }
    }
}
