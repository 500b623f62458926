/*
 * Reports a reservation popup press as a JSON "At" command with work id, key code, time and
 * coordinates, then shows a time-stamped local message. Like ReportHandler, it skips the workState
 * check. After the send it clears configJson and posts "BG_PF" for button 7 or "PF" for any other
 * button.
 */
package app.pelverio;

import android.util.Log;

import config.AppState;
import events.EventMessage;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.JsonMessageBuilder;
import app.common.DateFormatter;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public abstract class ReservationHandler extends PopupActionBase {

    /**
     * Log tag used for exceptions caught while building or sending the command.
     */
    private static final String tag = "h";

    public static void reportReservation(LorriLinManager taskManager, int buttonId) {
        if (AppState.configJson == null)
            return;

        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        JSONObject popupInfo = AppState.configJson;
        String workId = getWorkId(popupInfo);
        // This is the same code mapping as ReportHandler: digits for keys, "0" for timeout, "b"
        // for abandon and empty for higher ids.
        String code = actionId <= 4 ? String.valueOf(actionId) :
                      actionId == 5 ? "0" :
                      actionId == 6 ? "b" : "";
        String keyText = getKeyText(actionId,popupInfo);
        // Any exception inside is only logged; the popup is still cleared and the event posted
        // afterwards.
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("cmd", "At");
            jsonParam.put("wid", workId);
            jsonParam.put("press_key", code);
            jsonParam.put("datetime", DateFormatter.formatCompactNow());
            // Coordinates come from the test GPS values only when useAltLocation is set, else the last
            // stored ones, and are sent as strings.
            jsonParam.put("gpsx", (AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude) + "");
            jsonParam.put("gpsy", (AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude) + "");
            taskManager.sendBookCommand("ggs", false, jsonParam.toString());
            String curTimeStr = DateFormatter.formatTime();
            // Ids 0 and below also land here with empty key text.
            if (actionId <= 4) {
                taskManager.showMessage(curTimeStr +"『" +keyText +"』 " );
            } else if (actionId == 5) {
                taskManager.showMessage(curTimeStr +" 預約逾時未答");
            } else if (actionId == 6) {
                taskManager.showMessage(curTimeStr +" 『放棄』");
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }
        AppState.configJson = null;
        if (isAccept) {
            broadcastPopupDone(true);
        } else {
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("PF", "")));
        }
    }
}
