package app.dispatch.work;

import app.taskitem.MessageTask;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.BaseTask;

public class SimpleTask extends BaseTask {

    public SimpleTask(LorriLinManager taskManager, JSONObject set) throws JSONException {
        super(taskManager, set);
        // The message is submitted during construction and start() does nothing, so creating the
        // task is enough to send it.
        taskManager.submitTask(null, new MessageTask(data));
    }

    public void start() {
    }
}
