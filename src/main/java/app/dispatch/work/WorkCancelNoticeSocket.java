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
 * Cancel handler that reports status as a JSON command instead of the plain-text debug strings.
 */
public class WorkCancelNoticeSocket extends BaseTask{

    private final String message2;
    private final String workId;
    private final String message;

    public WorkCancelNoticeSocket(LorriLinManager manager, JSONObject json) {
        super(manager, json);
        // optString returns "" for absent keys, so workId is non-null throughout.
        workId  = this.data.optString("workid");
        message = this.data.optString("msg");
        message2 = this.data.optString("msg2");
    }

    private void remove_a6_notify(){

            taskManager.cancelNotification(LorriLinManager.CODE_C);


    }

    /**
     * Any exception while building or sending the status is swallowed, so handling continues
     * regardless.
     */
    private void sendStatus(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("cmd","ABdy");
            jsonObject.put("wid",this.workId);
            taskManager.sendBaseJsonCmd("dph","ggs",false,jsonObject.toString());
        }catch (Exception ee){}
    }

    public void handleWork() {
        // Negative workState skips both the status report and the timer cancel.
        if(AppState.workState < 0) return;

        sendStatus();

        String fullMsg = "▼ " + message2 + " " + message;

        if (AppState.isVehicleIdle()) {


            // Called before the configJson check, so a stale popup is removed even without a held
            // offer.
            boolean removed = taskManager.removePopByWorkId(workId);

            boolean showToast = false;

            if (AppState.configJson != null) {

                String currentId = AppState.configJson.optString("workid");

                // An empty config workid matches only an empty workId, in which case the toast
                // would show.
                showToast = currentId.equals(workId);

                taskManager.stopRingtone();

                if (taskManager.getNotifyListener() != null) {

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

            // Only the assigned job is reset; a cancel for any other id leaves the state
            // untouched.
            if (workId.equals(AppState.serialNo)) {

                taskManager.showToastMessage(fullMsg);

                if (AppState.isIdleInLoginMode8() || AppState.isActiveInStage1To3()) {

                    taskManager.playBdVoice();

                    if (!MainActivity.isActive) {

                        taskManager.showNotification("客戶取消", message, "getWork", LorriLinManager.CODE_C, null);

                        // dismiss the notification again after 15 seconds
                        new Handler(Looper.getMainLooper()).postDelayed(WorkCancelNoticeSocket.this::remove_a6_notify, 15000L);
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

        // Every handled notice ends by cancelling the countdown registered under workId.
        taskManager.cancelTimer(workId);
    }

}
