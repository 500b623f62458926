/*
 * Handles a press on the timeout popup by showing a local hint for a timeout or an abandon, and
 * sends nothing to the server. Key presses 1 to 4 show nothing but still clear the popup and post
 * the events. It uses the same guards and the same "STS" then "BG_PF" or "PF" sequence as the
 * other popup handlers.
 */
package app.pelverio;

import android.util.Log;

import config.AppState;
import events.EventMessage;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.common.JsonMessageBuilder;
import app.common.DateFormatter;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimeoutHandler extends PopupActionBase {

    public static void handleTimeoutPress(LorriLinManager taskManager, int buttonId, JSONObject jsonRequest) throws JSONException {
        if (AppState.workState > 0) {
            AppState.configJson = null;
            return;
        }
        if (AppState.configJson == null)
            return;

        Log.d("AUTO_POPUP", "PopupPress.");
        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        // getJSONObject throws when "data" is missing, leaving configJson set.
        JSONObject note = jsonRequest.getJSONObject("data");

        if (actionId == 5) {
            // A missing distance reads as 0 and falls into the second hint; only values from 1 to
            // 1999 give the first.
            int distance = note.optInt("distance");
            if (distance > 0 && distance < 2000) {
                taskManager.showMessage(DateFormatter.formatTime() + " 逾時未答。首頁設兩公里自動派，好單不漏接");
            } else {
                taskManager.showMessage(DateFormatter.formatTime() + " 逾時未答。畫面按放棄，可先看下一單");
            }
        } else if (actionId == 6) {
            taskManager.showMessage(DateFormatter.formatTime() + " 按放棄");
        }
        AppState.configJson = null;
        Log.d("POPUP_INFO", "popupinfo = null, bx2 press");

        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("STS", "")));
        if (isAccept) {
            broadcastPopupDone(true);
        } else {
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("PF", "")));
        }
    }
}
