package app.popup;

import android.content.Context;

import app.config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import qh.c_2;

import x9.EventMessage;

public class VoicePopup extends DphPopupBase {
    @Override
    public void createView(Context context) {
        c_2 bus = c_2.c();
        // A sound plays only when the timeout is above 300 and the app is in logged-in mode. The
        // value of baby picks the cue, and any value other than "0" or "1" uses the third cue.
        if (timeout > 300 && AppState.isLoggedInMode()) {
            if (baby.equals("0")) {
                bus.i(new EventMessage(JsonMessageBuilder.buildDphRequest(
                        "PLAY_POPUP_VOICE", "beep_5671_160")));
            } else if (baby.equals("1")) {
                bus.i(new EventMessage(JsonMessageBuilder.buildDphRequest(
                        "PLAY_POPUP_VOICE", "beep_1234567_1")));
            } else {
                bus.i(new EventMessage(JsonMessageBuilder.buildDphRequest(
                        "PLAY_POPUP_VOICE", "beep_3456_160")));
            }
        }
    }

    public void stopVoiceCue() {
        c_2.c().i(new EventMessage(
                JsonMessageBuilder.buildDphRequest("STOP_POPUP_VOICE", "")));
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean shouldShow() {
        // The popup is hidden entirely unless the app is in logged-in mode.
        return AppState.isLoggedInMode();
    }

    public VoicePopup(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
    }

    @Override
    public synchronized void performAction(int action) {
        stopCountdown();
        onDismissed();
        c_2.c().i(new EventMessage(
                JsonMessageBuilder.buildServiceRequest("PP", "" + action, type, serviceId)));
        stopVoiceCue();
        closePopup();
    }
}
