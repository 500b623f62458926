/*
 * Handles a plain popup press and reports it to the server as "At/<workId>/<code>/<time>", with no
 * position or bid fields. A key press with no confirmed trip and a login mode other than 1 or 9
 * speaks the key text and claims the work by setting workState to 1 before waiting for "waitBc".
 * Unlike AutoPopupHandler it posts no "STS" or "PF" event, only "BG_PF" for button 7.
 */
package app.pelverio;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.DateFormatter;

import org.json.JSONObject;

public abstract class PressHandler extends PopupActionBase {

    public static void handlePress(LorriLinManager taskManager, int buttonId) {
        // A running job discards the pending popup without reporting it.
        if (AppState.workState > 0) {
            AppState.configJson = null;
            return;
        }
        if (AppState.configJson == null)
            return;

        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        JSONObject popupInfo = AppState.configJson;
        String workId = getWorkId(popupInfo);

        if (actionId < 5) {
            // A confirmed trip is reported with code "x" instead of the key.
            if (AppState.driveState > 0) {
                String currentTime = DateFormatter.formatCompactNow();
                taskManager.sendGgsText("At/" + workId + "/x/" + currentTime);
                taskManager.showMessage("已有確認單，不搶答");
            } else {
                if (AppState.isLoginMode1Or9()) {
                    String currentTime = DateFormatter.formatCompactNow();
                    taskManager.sendGgsText("At/" + workId + "/" + -6 + "/" + currentTime);
                    taskManager.showMessage("載客不接受派車");
                } else {
                    String currentTime = DateFormatter.formatCompactNow();
                    // For example, key 3 on work "W1" sends "At/W1/3/" followed by the compact
                    // time.
                    taskManager.sendGgsText("At/" + workId + "/" + actionId + "/" + currentTime);
                    String keyText = getKeyText(actionId, AppState.configJson);
                    String newText = "『" + keyText + "』";
                    String timeText = DateFormatter.formatTime();
                    taskManager.speakText(newText + " " + timeText);

                    // The workState is set before the wait, so a later press stops at the guard
                    // above.
                    AppState.workState = 1;
                    AppState.driveState = 0;
                    AppState.heartbeatInterval = 0;
                    taskManager.notifyClose();
                    taskManager.waitForEvent(30L, "waitBc");
                }
            }
        } else {
            if (actionId == 6) {
                String currentTime = DateFormatter.formatCompactNow();
                taskManager.sendGgsText("At/" + workId + "/b/" + currentTime);
                String timeText = DateFormatter.formatTime();
                taskManager.speakText("放棄鍵 " + timeText);
                taskManager.removeCurrentPopup();
            } else if (actionId == 5) {
                String currentTime = DateFormatter.formatCompactNow();
                taskManager.sendGgsText("At/" + workId + "/0/" + currentTime);
                taskManager.showMessage("逾時未按鍵");
                taskManager.removeCurrentPopup();
            }
        }
        AppState.configJson = null;

        // For any button other than 7, no completion event is posted at all.
        broadcastPopupDone(isAccept);
    }

}
