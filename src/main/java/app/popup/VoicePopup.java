/*
 * Plays an audible cue when its view is created and stops the cue once an action is taken.
 * shouldShow limits it to login mode 0 or 8. Its reply is a PP service request carrying the
 * action, type and serviceId, followed by a STOP_POPUP_VOICE request before the popup closes.
 */
package app.popup;

import android.content.Context;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

public class VoicePopup extends DphPopupBase {
    @Override
    public void createView(Context context) {
        EventBus bus = EventBus.getDefault();
        // The cue plays only when timeout exceeds 300 and the login mode is 0 or 8. baby values
        // "0" and "1" each pick their own beep resource, and any other value picks the third one.
        if (timeout > 300 && AppState.isLoginMode0Or8()) {
            if (baby.equals("0")) {
                bus.post(new EventMessage(JsonMessageBuilder.buildDphRequest(
                        "PLAY_POPUP_VOICE", "beep_5671_160")));
            } else if (baby.equals("1")) {
                bus.post(new EventMessage(JsonMessageBuilder.buildDphRequest(
                        "PLAY_POPUP_VOICE", "beep_1234567_1")));
            } else {
                bus.post(new EventMessage(JsonMessageBuilder.buildDphRequest(
                        "PLAY_POPUP_VOICE", "beep_3456_160")));
            }
        }
    }

    /**
     * Sends STOP_POPUP_VOICE with an empty argument; performAction calls it after the reply.
     */
    public void stopVoiceCue() {
        EventBus.getDefault().post(new EventMessage(
                JsonMessageBuilder.buildDphRequest("STOP_POPUP_VOICE", "")));
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean shouldShow() {
        return AppState.isLoginMode0Or8();
    }

    public VoicePopup(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
    }

    /**
     * Stops the countdown and marks the popup dismissed before replying. The voice stop request is
     * posted after the reply and before the popup closes.
     */
    @Override
    public synchronized void performAction(int action) {
        stopCountdown();
        onDismissed();
        EventBus.getDefault().post(new EventMessage(
                JsonMessageBuilder.buildServiceRequest("PP", "" + action, type, serviceId)));
        stopVoiceCue();
        closePopup();
    }
}
