package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import app.common.JsonMessageBuilder;

import org.json.JSONObject;

import qh.c_2;

import x9.EventMessage;

/**
 * Forwards the chosen action on the event bus as a "PP" request carrying this popup's type.
 */
public class ReplyPopupB extends DphPopupBase {
    @Override
    public void reset() {

    }

    @Override
    public void createView(Context context) {

    }

    public ReplyPopupB(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
    }

    @Override
    public synchronized void performAction(int action) {
        stopCountdown();
        onDismissed();
        c_2.c().i(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "" + action, type)));
        closePopup();
    }
}
