/*
 * Answers over the EventBus as a service request. On any action it stops the countdown, calls
 * onDismissed, posts PP with the action, type and serviceId, and then closes. createView, reset
 * and noop are empty, so this popup sets up no view or voice cue of its own.
 */
package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

public class QuietVoicePopup extends DphPopupBase {
    @Override
    public void createView(Context context) {

    }

    public void noop() {

    }

    @Override
    public void reset() {

    }

    @Override
    public synchronized void performAction(int action) {
        stopCountdown();
        onDismissed();
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildServiceRequest("PP", "" + action, type, serviceId)));
        noop();
        closePopup();
    }

    public QuietVoicePopup(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
    }
}
