package app.loadservice;

import android.app.Dialog;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import app.payment.PaymentFragment3;

/**
 * Result handling for the redirect started from the notice dialog.
 */
class NoticeCallback implements ActionCallback<String> {
    final Dialog dialog;
    final LorriLinManager manager;
    final PaymentFragment3 callback;

    NoticeCallback(Dialog dialog, LorriLinManager manager, PaymentFragment3 callback) {
        this.dialog = dialog;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String msg) {
        dialog.dismiss();
        manager.clearBidPaidState();
        callback.goBack();
    }

    @Override
    public void onError(String cmd2, String status, String title, Exception ex) {
        dialog.dismiss();
        manager.clearBidPaidState();
        callback.goBack();
    }
}
