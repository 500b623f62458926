/*
 * Handles the result of the dial-number task started from a CallOptionDialog. On success it opens
 * a CallPassengerDialog with the returned list over the owner's activity; on failure it shows a
 * try-later message dialog.
 */
package dialogs;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DialNumberTask;

class CallOptionCallback implements ResultCallback {

    final CallOptionDialog owner;

    CallOptionCallback(CallOptionDialog owner) {
        this.owner = owner;
    }

    public void showResult(DialNumberTask.DialNumberList list) {
        new CallPassengerDialog(owner.activity, list).getDialog().show();
    }

    @Override
    public void onSuccess(Object object) {
        // The cast assumes the task delivers a DialNumberList.
        showResult((DialNumberTask.DialNumberList) object);
    }

    @Override
    public void onFail(String errorMessage) {
        MessageDialog.showWithButton(owner.activity, "錯誤提示", "請稍後再試", "確定").show();
    }

}
