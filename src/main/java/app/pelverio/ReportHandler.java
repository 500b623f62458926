/*
 * Reports a popup press to the server as a "ggs" book command of the form "Y/1/<workId>/<code>",
 * then clears the pending popup. Unlike the press handlers, it has no workState guard and gives no
 * local feedback.
 */
package app.pelverio;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONObject;

public abstract class ReportHandler extends PopupActionBase {

    public static void reportPress(LorriLinManager taskManager, int buttonId) {
        // Uses "dph" as the default source value.
        reportPressWithSource(taskManager, buttonId, "dph");
    }

    public static void reportPressWithSource(LorriLinManager taskManager, int buttonId, String source) {
        if (AppState.configJson == null)
            return;

        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        JSONObject popupInfo = AppState.configJson;
        String workId = getWorkId(popupInfo);
        // Keys map to their own digit, 5 (or button 7) to "0" and 6 to "b", and higher ids to an
        // empty code; for example, button 7 on work "W1" sends "Y/1/W1/0".
        String code = actionId <= 4 ? String.valueOf(actionId) :
                actionId == 5 ? "0" :
                        actionId == 6 ? "b" : "";

        taskManager.sendBookCommand("ggs", false,
                "Y/1/" + workId + "/" + code);
        AppState.configJson = null;

        broadcastPopupDone(isAccept);
    }
}
