package app.dispatch.work;

import android.os.Handler;
import android.os.Looper;

import config.AppState;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;

import org.json.JSONObject;

import app.quararo.ChatStore;
import task.BaseTask;

/**
 * Handles a cancel notice for a job: clears any pending offer or the active job matching workId,
 * then always cancels that job's timer.
 */
public class WorkCancelNoticeV2 extends BaseTask{
    private final String message2;
    private final String workId;
    private final String message;

    public WorkCancelNoticeV2(LorriLinManager manager, JSONObject json) {
        super(manager, json);
        // optString yields "" when a key is absent, so workId is never null and the equals calls
        // below cannot throw.
        workId  = this.data.optString("workid");
        message = this.data.optString("msg");
        message2 = this.data.optString("msg2");
    }

    private void sendDebugStatus(){
        taskManager.sendGgsText("ABd2/" + this.workId+"/");

        taskManager.sendBaseStrCmd("dbg","ggs",false,"DBG/curWid/"+AppState.serialNo);
    }

    private void remove_a6_notify(){

            taskManager.cancelNotification(LorriLinManager.CODE_C);


    }

    public void handleWork() {
        // A negative workState drops the notice entirely, and cancelTimer is not reached either.
        if(AppState.workState < 0) return;

        sendDebugStatus();

        String fullMsg = "▼ " + message2 + " " + message;

        if (AppState.isVehicleIdle()) {


            // Done before the configJson check, so a popup for this job is removed even when no
            // offer config is held.
            boolean removed = taskManager.removePopByWorkId(workId);

            boolean showToast = false;

            if (AppState.configJson != null) {

                String currentId = AppState.configJson.optString("workid");

                // Toast shows only if the cancelled job is the one whose offer is currently held,
                // or if a popup was removed.
                showToast = currentId.equals(workId);

                taskManager.stopRingtone();

                if (taskManager.getNotifyListener() != null) {

                    taskManager.getNotifyListener().onCommand(workId, message);
                } else if (showToast) {
                    // Clearing configJson only when no notify listener exists leaves that cleanup
                    // to the listener otherwise.
                    AppState.configJson = null;

                    taskManager.playSound("beep_5_20", 1);

                }
            }


            if (showToast || removed) {
                taskManager.showToastMessage(fullMsg);
            }


        } else if (AppState.isIdleInLoginMode8() || AppState.isVehicleActive()) {

            // Only the job currently assigned (serialNo) is torn down; cancels for other jobs are
            // ignored in this branch.
            if (workId.equals(AppState.serialNo)) {

                taskManager.showToastMessage(fullMsg);

                if (AppState.isIdleInLoginMode8() || AppState.isActiveInStage1To3()) {

                    taskManager.playBdVoice();

                    if (!MainActivity.isActive) {

                        taskManager.showNotification("客戶取消", message, "getWork", LorriLinManager.CODE_C, null);

                        // dismiss the notification again after 15 seconds
                        new Handler(Looper.getMainLooper()).postDelayed(WorkCancelNoticeV2.this::remove_a6_notify, 15000L);
                    }


                }

                if (taskManager.getViewListener() != null) {
                    taskManager.getViewListener().setButtonState(false, "");
                }

                if (AppState.balanceText.equals("1")) {
                    ChatStore store = new ChatStore(taskManager);
                    store.open();
                    store.finishRoom(workId, false);
                    store.close();

                    ChatManager.getInstance().clearExpireChatMsg();
                    ChatManager.getInstance().checkChatIconState();
                }

                taskManager.resetWorkState();

                if (taskManager.getRouteListener() != null) {
                    taskManager.getRouteListener().clearRoute();
                }
            }
        }

        // Runs for every branch, including the ones that show nothing, so any countdown keyed by
        // workId stops.
        taskManager.cancelTimer(workId);

    }

}
