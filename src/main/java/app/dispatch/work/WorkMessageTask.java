package app.dispatch.work;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONObject;

import task.BaseTask;

public class WorkMessageTask extends BaseTask {
    private final String workId;
    private final String msg;

    public WorkMessageTask(LorriLinManager taskManager, JSONObject data) {
        super(taskManager, data);
        workId = this.data.optString("wid");
        msg = this.data.optString("msg");
        if (AppState.workState < 0) {
            //上班時才顯示
            return;
        }

        if (AppState.isVehicleIdle()) {
            boolean needToast = false;
            boolean foundWorkId = false;

            foundWorkId = taskManager.removePopByWorkId(workId);

            if (AppState.configJson != null) {
                if (AppState.configJson.optString("workid").equals(workId)) {
                    needToast = true;
                }
                taskManager.stopRingtone();
                if (taskManager.getNotifyListener() != null) {
                    taskManager.getNotifyListener().onCommand(workId, msg);
                } else if (needToast) {
                    AppState.configJson = null;
                    taskManager.playSound("beep_5_20", 1);
                }
            }

            if (needToast || foundWorkId) {
                taskManager.showToastMessage(msg);
            }

            LorriLinManager.PlanListener taskQueue = taskManager.getTaskQueue();
            if (taskQueue != null) {
                if (workId.equals(taskQueue.getWorkId())) {
                    taskQueue.enqueue(workId, msg);
                }
            }

            LorriLinManager.DphUiCallback viewListener = taskManager.getViewListener();
            if (viewListener != null) {
                viewListener.showError2(workId);
            }
        }
        taskManager.cancelTimer(workId);

    }

    public void onDone() {
    }
}
