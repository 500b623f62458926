package app.common;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for the payment and driver inputs.
 */
public abstract class KeyboardUtils {

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The token is the window token of the view that had the keyboard.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        getManager(context).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Focuses the field and opens the keyboard on it once the field is laid out in its window, as
     * callers call this while the page or dialog is still being shown.
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        editText.post(() -> getManager(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }
}
