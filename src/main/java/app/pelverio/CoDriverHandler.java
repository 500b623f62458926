/*
 * Handles a press on the co-driver popup by showing a local, time-stamped message chosen from the
 * "data" object of the request. Key presses show the key phrase, and a timeout shows one of two
 * hints depending on the order's distance. Like its sibling handlers, it skips the press while a
 * job is running or no popup is pending, then clears configJson and posts "STS" followed by
 * "BG_PF" or "PF".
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

public abstract class CoDriverHandler extends PopupActionBase {

    public static void handleCoDriverPress(LorriLinManager taskManager, int buttonId, JSONObject jsonRequest) throws JSONException {
        if (AppState.workState > 0) {
            AppState.configJson = null;
            return;
        }
        if (AppState.configJson == null)
            return;

        Log.d("AUTO_POPUP", "PopupPress.");
        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        JSONObject note = jsonRequest.getJSONObject("data");

        // The key presses 1 to 4 pick the fixed phrase in one-bid mode and otherwise the popup's
        // keyText, which is empty when missing.
        if (actionId >= 1 && actionId <= 4) {
            boolean isOneBidMode = note.optBoolean("isOneBidMode", false);
            String keyText = note.optString("keyText");
            if (isOneBidMode) {
                taskManager.showMessage(DateFormatter.formatTime() + "『正、副車要去鍵』");
            } else {
                taskManager.showMessage(DateFormatter.formatTime() + "『正、副車" + keyText + "鍵』");
            }
        } else if (actionId == 5) {
            // optInt returns 0 when "distance" is missing, which selects the second hint; for
            // example, 1500 gives the first and 2500 gives the second.
            int distance = note.optInt("distance");
            if (distance > 0 && distance < 2000) {
                taskManager.showMessage(DateFormatter.formatTime() + "正、副車逾時未答。首頁設兩公里自動派，好單不漏接");
            } else {
                taskManager.showMessage(DateFormatter.formatTime() + "正、副車逾時未答。畫面按放棄，可先看下一單");
            }
        } else if (actionId == 6) {
            taskManager.showMessage(DateFormatter.formatTime() + "正、副車按放棄");
        }
        AppState.configJson = null;
        Log.d("POPUP_INFO", "popupinfo = null, bx press");

        // "STS" is posted on every press that reaches here, before the accept or "PF" event.
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("STS", "")));
        if (isAccept) {
            broadcastPopupDone(true);
        } else {
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("PF", "")));
        }
    }
}
