/*
 * Replies and closes, and nothing else. performAction stops the countdown, calls onDismissed,
 * posts a PP request carrying the action index and the popup type on the EventBus, then closes.
 * createView and reset are empty, so layout and state come from DphPopupBase alone.
 */
package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

public class ReplyPopupA extends DphPopupBase {
    @Override
    public void reset() {

    }

    @Override
    public void createView(Context context) {

    }

    public ReplyPopupA(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
    }

    @Override
    public synchronized void performAction(int action) {
        stopCountdown();
        onDismissed();
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "" + action, type)));
        closePopup();
    }
}
