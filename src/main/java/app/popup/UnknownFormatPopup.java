/*
 * Fallback for popups whose format is not recognised. The constructor fixes the give-up label and
 * sets expirationTime to the current second, so the popup is already at its expiry. Any action
 * shows a fixed toast through taskManager and closes the popup, without sending a reply.
 */
package app.popup;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import org.json.JSONObject;

public class UnknownFormatPopup extends DphPopupBase {
    public UnknownFormatPopup(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
        giveUpLabel = "知道了";
        expirationTime = System.currentTimeMillis() / 1000L;
    }

    @Override
    public void createView(Context context) {

    }
    @Override
    public void performAction(int action) {
        stopCountdown();
        onDismissed();
        taskManager.showToastMessage("收到非預期格式，請更新程式。若程式已是最新版本，請忽略取訊息");
        closePopup();
    }
}
