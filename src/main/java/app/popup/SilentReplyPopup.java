/*
 * Reply popup with an empty give-up label, assigned after the base constructor so it replaces
 * whatever the base set. On an action it stops the countdown and closes the popup before posting
 * the PP request with the action and type, the reverse of the order the other reply popups use.
 */
package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

public class SilentReplyPopup extends DphPopupBase {
    @Override
    public void reset() {

    }

    @Override
    public void createView(Context context) {

    }

    @Override
    public synchronized void performAction(int action) {
        stopCountdown();
        onDismissed();
        closePopup();
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "" + action, type)));
    }

    public SilentReplyPopup(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
        giveUpLabel = "";
    }
}
