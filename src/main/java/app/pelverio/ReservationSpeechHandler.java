/*
 * Reports a reservation popup press with the same JSON "At" command as ReservationHandler, but
 * speaks the result through reportSpeech instead of showing a message. It also has no workState
 * check, and it ends with broadcastPopupDone alone, so only button 7 posts an event.
 */
package app.pelverio;

import android.util.Log;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.popup.ReplyPopupB;

import app.common.DateFormatter;

import org.json.JSONObject;

public abstract class ReservationSpeechHandler extends PopupActionBase {

    /**
     * Log tag taken from the ReplyPopupB class name.
     */
    private static final String tag = ReplyPopupB.class.getSimpleName();

    public static void reportReservationSpeech(LorriLinManager taskManager, int buttonId) {
        if (AppState.configJson == null)
            return;

        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        JSONObject popupInfo = AppState.configJson;
        String workId = getWorkId(popupInfo);
        String code = actionId <= 4 ? String.valueOf(actionId) :
                      actionId == 5 ? "0" :
                      actionId == 6 ? "b" : "";
        String keyText = getKeyText(actionId,popupInfo);
        // Exceptions are logged and do not stop the popup from being cleared below.
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("cmd", "At");
            jsonParam.put("wid", workId);
            jsonParam.put("press_key", code);
            jsonParam.put("datetime", DateFormatter.formatCompactNow());
            jsonParam.put("gpsx", (AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude) + "");
            jsonParam.put("gpsy", (AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude) + "");
            taskManager.sendBookCommand("ggs", false, jsonParam.toString());
            String curTimeStr = DateFormatter.formatTime();
            // Key presses speak the key text followed by the time; timeout and abandon speak fixed
            // phrases.
            if (actionId <= 4) {
                taskManager.reportSpeech("『" + keyText + "』 " + curTimeStr);
            } else if (actionId == 5) {
                taskManager.reportSpeech("逾時作答");
            } else if (actionId == 6) {
                taskManager.reportSpeech("放棄作答");
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }
        AppState.configJson = null;

        broadcastPopupDone(isAccept);
    }
}
