package dialogs;

import android.app.Dialog;

/**
 * Last step before a dialog is shown: a touch outside its window does not close it, so it closes
 * only through its own buttons (or the back key, where its key listener allows).
 */
public abstract class DialogHelper {
    public static Dialog prepare(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
