package app.dispatch.work;

import app.taskitem.BidTask;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class PollingTask extends BaseTask {

    private final BidTask dataPool;

    public PollingTask(LorriLinManager taskManager, JSONObject set) throws JSONException {
        super(taskManager, set);
        // The item is built once from data. startDispatch submits that same instance on every
        // call, and getDataPool returns it.
        dataPool = new BidTask(data);
    }

    public void startDispatch() {
        taskManager.submitTask(null, dataPool);
    }

    public BidTask getDataPool() {
        return dataPool;
    }
}
