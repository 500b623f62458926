/*
 * Receives the result of the phone-info task started by SettingsPanel.checkUpdate and first
 * dismisses the progress dialog it was given. A MvpnPhoneInfo result opens a phone-change dialog
 * on the panel's activity, filled with that info's phone fields; any other result, including null,
 * opens the panel's network-error dialog instead.
 */
package settings;

import android.app.Dialog;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.MvpnPhoneTask;

import app.dialog.PhoneChangeDialog;

class FetchResultCallback implements ValueCallback2 {
    final SettingsPanel panel;
    final Dialog dialog;
    FetchResultCallback(SettingsPanel panel, Dialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object result) {
        dialog.dismiss();
        if (result instanceof MvpnPhoneTask.MvpnPhoneInfo) {
            MvpnPhoneTask.MvpnPhoneInfo phoneInfo = (MvpnPhoneTask.MvpnPhoneInfo) result;
            Dialog dialog = PhoneChangeDialog.show(
                    panel.activity,
                    phoneInfo.smsPhone,
                    phoneInfo.smsOne,
                    phoneInfo.last4Text);
            dialog.show();
        } else {
            Dialog dialog = SettingsPanel.createNetworkErrorDialog(panel.activity);
            dialog.show();
        }
    }
}
