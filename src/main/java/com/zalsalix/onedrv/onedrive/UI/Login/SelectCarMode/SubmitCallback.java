/*
 * Handles the result of the driver-info upload started by SelectCarModeActivity. A result code of
 * 0 notifies the application, opens the next screen and finishes the activity. Any other code
 * shows an error dialog, and a request failure shows a message dialog; in both cases the form
 * stays open for another try.
 */
package com.zalsalix.onedrv.onedrive.UI.Login.SelectCarMode;

import android.content.Intent;

import com.zalsalix.onedrv.onedrive.LoadPermissionActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.UI.Login.WaitVerifyActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.ErrorDialog;
import dialogs.MessageDialog;

import app.prinezo.ExamUploadTask;

class SubmitCallback implements ResultCallback<ExamUploadTask.ExamResult> {

    final SelectCarModeActivity activity;

    SubmitCallback(SelectCarModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ExamUploadTask.ExamResult result) {
        // Code 0 is the only success path; every other code falls through to default.
        switch (result.code) {
            case 0: {
                MainApplication myApp = (MainApplication) activity.getApplication();
                myApp.onDriverInfoUploaded();

                boolean passed = result.passed;
                boolean updated = result.updated;
                Intent intent;
                // This condition is equivalent to !passed || updated. A result that did not pass,
                // or passed with an update, waits for verification and carries the change-license
                // flag; only a result that passed without an update goes to
                // LoadPermissionActivity.
                if (!passed || (passed && updated)) {
                    intent = new Intent(activity, WaitVerifyActivity.class);
                    intent.putExtra("UPLOAD_IS_CHANGE_LICENSE",
                            activity.isChangeLicense);
                } else {
                    intent = new Intent(activity, LoadPermissionActivity.class);
                }
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            default: {
                // Passes the numeric code as text together with the server message.
                ErrorDialog.create(
                        activity,
                        String.valueOf(result.code),
                        result.message).show();
                break;
            }
        }
    }

    @Override
    public void onFail(String err) {
        // The failure text is shown as it is, under a fixed title.
        String title = "提示";
        MessageDialog.showDone(activity, title, err).show();
    }
}
