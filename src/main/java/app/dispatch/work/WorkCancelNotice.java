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
 * Same flow as the V2 variant; only the debug tag sent in sendDebugStatus differs.
 */
public class WorkCancelNotice extends BaseTask{

    private final String message2;
    private final String workId;
    private final String message;

    public WorkCancelNotice(LorriLinManager manager, JSONObject json) {
        super(manager, json);
        // Missing keys become "", so comparisons against serialNo and the config workid stay
        // null-safe.
        workId  = this.data.optString("workid");
        message = this.data.optString("msg");
        message2 = this.data.optString("msg2");
    }

    private void remove_a6_notify(){

        taskManager.cancelNotification(LorriLinManager.CODE_C);


    }

    private void sendDebugStatus(){
        taskManager.sendGgsText("ABd/" + this.workId+"/");

        taskManager.sendBaseStrCmd("dbg","ggs",false,"DBG/curWid/"+AppState.serialNo);
    }

    public void handleWork() {
        // Negative workState means the notice is ignored completely, timer included.
        if(AppState.workState < 0) return;

        sendDebugStatus();

        String fullMsg = "▼ " + message2 + " " + message;

        if (AppState.isVehicleIdle()) {


            // Popup removal happens regardless of configJson, and its result alone can trigger the
            // toast.
            boolean removed = taskManager.removePopByWorkId(workId);

            boolean showToast = false;

            if (AppState.configJson != null) {

                String currentId = AppState.configJson.optString("workid");

                showToast = currentId.equals(workId);

                taskManager.stopRingtone();

                if (taskManager.getNotifyListener() != null) {

                    // With a listener present, configJson is left for the listener; otherwise it
                    // is cleared here on a match.
                    taskManager.getNotifyListener().onCommand(workId, message);
                } else if (showToast) {
                    AppState.configJson = null;

                    taskManager.playSound("beep_5_20", 1);

                }
            }

            if (showToast || removed) {
                taskManager.showToastMessage(fullMsg);
            }


        } else if (AppState.isIdleInLoginMode8() || AppState.isVehicleActive()) {

            // Teardown applies only when the cancelled id equals the assigned job's serialNo.
            if (workId.equals(AppState.serialNo)) {

                taskManager.showToastMessage(fullMsg);

                if (AppState.isIdleInLoginMode8() || AppState.isActiveInStage1To3()) {

                    taskManager.playBdVoice();

                    if (!MainActivity.isActive) {

                        taskManager.showNotification("客戶取消", message, "getWork", LorriLinManager.CODE_C, null);

                        // dismiss the notification again after 15 seconds
                        new Handler(Looper.getMainLooper()).postDelayed(WorkCancelNotice.this::remove_a6_notify, 15000L);
                    }


                }

                if (taskManager.getViewListener() != null) {
                    taskManager.getViewListener().setButtonState(false, "");
                }

                // Chat room is closed only when balanceText is "1"; the store is opened and closed
                // around the single call.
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

        // Reached by every path past the workState guard, so the job's timer never outlives the
        // cancel.
        taskManager.cancelTimer(workId);
    }
}
