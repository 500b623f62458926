/*
 * Shows a give-up popup whose button label comes from giveUpKey, defaulting to "放棄". On any action
 * it stops the countdown, posts a "PP" service request carrying the action number, type and
 * serviceId on the EventBus, requests that the popup voice stop, and then closes. Unlike the bid
 * popup, it sends no bid request.
 */
package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

/**
 * GiveUpPopup - 放棄彈窗
 */
public class GiveUpPopup extends DphPopupBase {
    JSONObject popupObject;

    public GiveUpPopup(DphPopupActivity activity, LorriLinManager dphService, JSONObject jsonObj) {
        super(activity, dphService, jsonObj);
        this.popupObject = jsonObj;
        this.giveUpLabel = jsonObj.optString("giveUpKey", "放棄");
    }

    @Override
    public void createView(Context context) {
    }

    public void stopPopupVoice() {
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildDphRequest("STOP_POPUP_VOICE", "")));
    }

    @Override
    public void performAction(int type) {
        stopCountdown();
        onDismissed();
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildServiceRequest("PP", "" + type, this.type, this.serviceId)));
        stopPopupVoice();
        closePopup();
    }
}
