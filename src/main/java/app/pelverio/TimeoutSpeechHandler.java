/*
 * For a key press it shows a time-stamped toast with the popup's key text, and for any press it
 * then clears the pending popup and posts "BG_PF" only for button 7.
 */
package app.pelverio;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.DateFormatter;

import org.json.JSONObject;

public abstract class TimeoutSpeechHandler extends PopupActionBase {

    public static void reportTimeoutSpeech(LorriLinManager taskManager, int buttonId) {
        if (AppState.configJson == null)
            return;

        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        JSONObject popupInfo = AppState.configJson;
        String keyText = getKeyText(actionId, popupInfo);

        String curTimeStr = DateFormatter.formatTime();

        // Timeout and abandon show nothing here; ids 0 and below would show empty key text.
        if (actionId <= 4) {
            taskManager.showToastMessage("『" + keyText + "』 " + curTimeStr);
        }
        AppState.configJson = null;

        broadcastPopupDone(isAccept);
    }
}
