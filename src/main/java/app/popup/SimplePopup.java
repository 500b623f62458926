/*
 * Offers a popup without a give-up option that reports the chosen mode as a "PP" request of the
 * popup's own type. Reporting stops the countdown, dismisses the popup, posts the request and then
 * closes it.
 */
package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

public class SimplePopup extends DphPopupBase {

    public SimplePopup(DphPopupActivity activity, LorriLinManager task, JSONObject msg) {
        super(activity, task, msg);
        // An empty give-up label makes that circle invisible.
        giveUpLabel = "";
    }

    @Override
    public void createView(Context context) {}

    @Override
    public synchronized void performAction(int mode) {
        stopCountdown();
        onDismissed();
        EventBus
                .getDefault()
                .post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "" + mode, type)));
        closePopup();
    }
}
