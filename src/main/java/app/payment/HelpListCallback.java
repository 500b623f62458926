package app.payment;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import dialogs.MessageDialog;
import dialogs.LoginAdDialog2;

import java.util.ArrayList;

/**
 * Shows the help list fetched by HelpPicTask, or a "no info" dialog when the fetch fails.
 */
class HelpListCallback implements ActionCallback {
    final PaymentFragment fragment;


    HelpListCallback(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    private void showHelpList(ArrayList result) {
        LoginAdDialog2.createLoginAdDialog(fragment.mainActivity, result).show();
    }

    @Override
    public void onSuccess(Object param) {
        ArrayList result = (ArrayList) param;
        handleHelpList(result);
    }

    @Override
    public void onError(Object param, String requestType, String requestUrl, Exception error) {
        ArrayList errorParams = (ArrayList) param;
        showNoHelp(errorParams, requestType, requestUrl, error);
    }

    public void showNoHelp(ArrayList errorParams, String requestType, String requestUrl, Exception error) {
        MessageDialog.showDone(fragment.mainActivity, "幫助", "目前暫無資訊").show();
    }

    /**
     * An empty result shows nothing at all, not even the "no info" dialog. The dialog is skipped
     * while the activity is finishing, and it is always shown on the UI thread.
     */
    public void handleHelpList(ArrayList result) {
        if (result.size() == 0)
            return;

        if (!fragment.mainActivity.isFinishing()) {

            fragment.mainActivity.runOnUiThread(() -> showHelpList(result));
        }
    }


}
