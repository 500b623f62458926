/*
 * Turns the result of a help-notice fetch into a dialog for a PaymentFragment2. A non-empty list
 * is shown as a notice dialog, unless the fragment's activity is finishing. An empty list does
 * nothing. Any error shows a fixed message dialog and ignores the error details.
 */
package app.payment;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import dialogs.LoginAdDialog2;
import dialogs.MessageDialog;

import java.util.ArrayList;

class HelpCallback implements ActionCallback {

    final PaymentFragment2 fragment;

    HelpCallback(PaymentFragment2 paymentFragment2) {
        fragment = paymentFragment2;
    }

    private void showNotices(ArrayList list) {
        LoginAdDialog2.createLoginAdDialog(fragment.activity, list).show();
    }

    @Override
    public void onSuccess(Object result) {
        ArrayList noticeList = (ArrayList) result;
        onListLoaded(noticeList);
    }

    @Override
    public void onError(Object result, String error1, String msg1, Exception exception) {
        ArrayList logins = (ArrayList) result;
        reportFailure(logins, error1, msg1, exception);
    }

    public void reportFailure(ArrayList logins, String error1, String msg1, Exception exception) {
        MessageDialog.showDone(fragment.activity, "幫助", "目前暫無資訊").show();
    }

    public void onListLoaded(ArrayList list) {
        if (list.size() == 0) {
            return;
        }
        if (!fragment.activity.isFinishing()) {
            HelpCallback helpCallback = this;
            // Posting through runOnUiThread creates the dialog on the UI thread, whichever thread
            // delivered the list.
            fragment.activity.runOnUiThread(
                    () -> {helpCallback.showNotices(list);});
        }
    }
}
