/*
 * Handles a press on the bid-mode popup by showing a local, time-stamped message only; nothing is
 * sent to the server. It uses the same workState and configJson guards and the same final "STS"
 * then "BG_PF" or "PF" events as the other popup handlers.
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

public abstract class BidModeHandler extends PopupActionBase {

    public static void handleBidModePress(LorriLinManager taskManager, int buttonId, JSONObject jsonRequest) throws JSONException {
        if (AppState.workState > 0) {
            AppState.configJson = null;
            return;
        }
        if (AppState.configJson == null)
            return;

        Log.d("AUTO_POPUP", "PopupPress.");
        int actionId = normalizeAction(buttonId);
        boolean isAccept = isAcceptAction(buttonId);
        // getJSONObject throws when "data" is missing, before configJson is cleared.
        JSONObject topInfo = jsonRequest.getJSONObject("data");

        if (actionId >= 1 && actionId <= 4) {
            // In one-bid mode a fixed key phrase is shown; otherwise the popup's keyText is used,
            // which is empty when absent.
            boolean isOneBidMode = topInfo.optBoolean("isOneBidMode", false);
            String keyText = topInfo.optString("keyText");
            if (isOneBidMode) {
                taskManager.showMessage(DateFormatter.formatTime() + "『班出要去鍵』");
            } else {
                taskManager.showMessage(DateFormatter.formatTime() + "『班出" + keyText + "鍵』");
            }
        } else if (actionId == 5) {
            taskManager.showMessage(DateFormatter.formatTime() + " 班出逾時未答。享優先權的頭班未出，會被除班，停止報班幾分鐘。建議您首頁按增收，打開班出單蓋過其他單，避免班出單被擋");
        } else if (buttonId == 6) {
            taskManager.showMessage(DateFormatter.formatTime() + " 班出按放棄，享優先權頭班未出會被除班與禁班");
        }
        // Clearing comes after the messages, so a JSON error above leaves the popup pending.
        AppState.configJson = null;

        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("STS", "")));
        if (isAccept) {
            broadcastPopupDone(true);
        } else {
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("PF", "")));
        }
    }
}
