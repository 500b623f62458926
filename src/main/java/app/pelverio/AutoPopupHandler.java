/*
 * Handles a press on the automatic dispatch popup whose details are held in AppState.configJson.
 * The button id and optional bid, distance and remaining-time values come from the request, and
 * the choice is reported to the server as a slash-separated "At/..." text. A key press (action
 * below 5) with no confirmed trip and a login mode other than 1 or 9 claims the work: it sets
 * workState to 1, closes the notification and waits for "waitBc". Every press that passes the
 * guards clears configJson and posts "STS", then "BG_PF" for button 7 or "PF" otherwise.
 */
package app.pelverio;

import android.util.Log;

import config.AppState;
import events.EventMessage;
import app.msgstore.LogWriter;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.JsonMessageBuilder;
import app.common.DateFormatter;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AutoPopupHandler extends PopupActionBase {

    public static void handleAutoPress(LorriLinManager taskManager, JSONObject jsonRequest) throws JSONException {
        // While a job is already in progress, the pending popup is dropped and nothing is sent or
        // posted.
        if (AppState.workState > 0) {
            AppState.configJson = null;
            return;
        }
        // A second press after the popup was consumed at the end of this method stops here, so
        // each popup is reported at most once.
        if (AppState.configJson == null)
            return;

        Log.d("AUTO_POPUP", "PopupPress.");
        // getInt throws when "argStr" is absent, and the exception leaves configJson set, so the
        // popup stays pending.
        int buttonId = jsonRequest.getInt("argStr");
        int bidTime = jsonRequest.optInt("auto_bid", -1);
        int distance = jsonRequest.optInt("distance", -1);
        int remainSec = jsonRequest.optInt("duration", -1);
        JSONObject popupInfo = AppState.configJson;
        // Button 7 becomes action 5, so it is reported as a timeout while isAccept is still true.
        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        String workId = getWorkId(popupInfo);

        // Actions 1 to 4, and also 0 or negative ids, take this key branch.
        if (actionId < 5) {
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
                    String locationCommand = AppState.buildPositionString();
                    // The position string is appended right after the time with no separator added
                    // here; absent optional fields go out as -1.
                    taskManager.sendGgsText("At/" + workId + "/" + actionId + "/" + DateFormatter.formatCompactNow() + locationCommand
                            + "/" + bidTime + "/" + remainSec + "/" + distance);
                    String keyText = getKeyText(actionId, AppState.configJson);

                    // With errCount equal to 1, the key text is stored in workCode instead of
                    // being spoken, cut before the first 分, so "12分" becomes "12" and text without
                    // it is kept whole.
                    if (AppState.errCount == 1) {
                        String str = "";
                        int i = keyText.indexOf("分");
                        if (i == -1) {
                            str = keyText;
                        } else {
                            str = keyText.substring(0, i);
                        }
                        AppState.workCode = str;
                    } else {
                        String newText = "『" + keyText + "』";
                        String timeText = DateFormatter.formatTime();
                        taskManager.speakText(newText + " " + timeText);
                    }

                    // The state is set before the wait, so a later press on this popup stops at
                    // the workState guard.
                    AppState.workState = 1;
                    AppState.driveState = 0;
                    AppState.heartbeatInterval = 0;
                    taskManager.notifyClose();
                    taskManager.waitForEvent(30L, "waitBc");

                    LogWriter logThread = LogWriter.getInstance(taskManager);
                    if (AppState.joinState == 1) {
                        JSONObject jsonLog = new JSONObject();
                        // A failed put is only printed, and the partly filled object is still
                        // queued.
                        try {
                            jsonLog.put("db", "log");
                            jsonLog.put("action", "updateMaskMode");
                            jsonLog.put("maskMode", 1);
                            jsonLog.put("wid", workId);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        logThread.enqueue(jsonLog);
                    }
                }
            }
        } else {
            // Actions above 6 send nothing here but still clear the popup and post the events
            // below.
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

        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("STS", "")));
        if (isAccept) {
            broadcastPopupDone(true);
        } else {
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("PF", "")));
        }
    }
}
