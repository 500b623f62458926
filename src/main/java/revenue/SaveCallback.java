/*
 * Receives the result of the save started by AmountInputFragment and updates that fragment. Both
 * outcomes first re-enable its inputs and stop if the activity is finishing. Success shows a
 * confirmation, reports dates to the fragment's result listener and closes the screen; failure
 * shows the task's message.
 */
package revenue;

import android.app.Dialog;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;

class SaveCallback implements ResultTask.ResultListener {
    final AmountInputFragment fragment;

    SaveCallback(AmountInputFragment fragment) {
        this.fragment = fragment;
    }

    public void onSuccess(String result) {
        fragment.setInputsEnabled(true);

        if (fragment.activity.isFinishing()) {
            return;
        }

        Dialog dialog;

        if (fragment.isNew) {
            Dialog dialogBox = MessageDialog.showWithButton(fragment.activity, "新增成功", "資料已成功新增", "確定");
            dialog = dialogBox;

            if (fragment.resultListener != null) {
                fragment.resultListener.accept(fragment.extractDatePart(fragment.binding.tvDate.getText().toString()));
            }
        } else {
            Dialog dialogBox = MessageDialog.showWithButton(fragment.activity, "更新成功", "資料已成功更新", "確定");
            dialog = dialogBox;

            if (fragment.resultListener != null) {
                // For an edit whose date text differs from the original date, the listener gets
                // the new date part first and then the original one.
                if (!fragment.binding.tvDate.getText().equals(fragment.date)) {
                    fragment.resultListener.accept(fragment.extractDatePart(fragment.binding.tvDate.getText().toString()));
                }
                fragment.resultListener.accept(fragment.extractDatePart(fragment.date));
            }
        }

        dialog.show();
        // Closes the editor once the dialog is shown.
        fragment.activity.popFragment();
    }

    @Override
    public void onFail(String message) {
        fragment.setInputsEnabled(true);

        if (fragment.activity.isFinishing()) {
            return;
        }

        Dialog dialogBox = fragment.isNew ? MessageDialog.showWithButton(fragment.activity, "新增失敗", message, "確定") : MessageDialog.showWithButton(fragment.activity, "更新失敗", message, "確定");
        Dialog dialog = dialogBox;
        dialog.show();
    }

    @Override
    public void onResult(Object result) {
        // A generic result is cast to String and handled as a success.
        onSuccess((String) result);
    }
}
