/*
 * Builds full-width, transparent-styled loading dialogs showing a dot-ring spinner and a message,
 * all of which ignore the Back key. Every public factory method ends in createDialog: most pass an
 * empty button label, which skips the button setup entirely. With a label, the button is styled
 * and wired to the caller's listener. A non-zero delay also shows a stored payment alert, and
 * schedules a main-thread swap of the message to a fixed hint while making the button visible.
 */
package app.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

import dialogs.DialogHelper;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.common.PrefStore;
import app.spinner.DotRingIndicator;

/**
 * Every public method on this class is static.
 */
public abstract class DialogFactory {
  /**
   * Falls back to the default "Loading..." message and adds no button.
   */
  public static Dialog createLoadingDialog(Context context) {
    return createLoadingDialogWithMessage(context, "Loading...");
  }

  public static Dialog createLoadingDialogWithMessage(Context context, String message) {
    return createDialog(context, message, "", null, 0);
  }

  public static Dialog createLoadingDialog(Context context, String message) {
    return createLoadingDialogWithMessage(context, message);
  }

  public static Dialog createDialog(Context context) {
    return createLoadingDialog(context);
  }

  public static Dialog create(Context context) {
    return createLoadingDialog(context);
  }

  public static Dialog createLoading(Context context) {
    return createLoadingDialog(context);
  }

  public static Dialog createProgressDialog(Context context) {
    return createLoadingDialog(context);
  }

  public static Dialog createProgressDialog(Context context, String message) {
    return createLoadingDialogWithMessage(context, message);
  }

  /**
   * Loading dialog with a button; after delaySeconds the message changes to the payment hint and
   * the button shows.
   */
  public static Dialog createTimedDialog(Context context, String message, String buttonLabel, View.OnClickListener buttonListener, int delaySeconds) {
    return createDialog(context, message, buttonLabel, buttonListener, delaySeconds);
  }

  /**
   * The dialog is passed through DialogHelper.prepare before it is returned, so callers receive
   * whatever that returns rather than the raw Dialog.
   */
  public static Dialog createDialog(Context context, String message, String buttonLabel, View.OnClickListener buttonListener, int paymentHintDelaySeconds) {
    Dialog dialog = new Dialog(context, R.style.dialogTransparent);
    dialog.setContentView(R.layout.loading_dialog);
    Window window = dialog.getWindow();
    window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
    );
    AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.indicator);
    TextView textView = (TextView) dialog.findViewById(R.id.tv_loading);
    indicatorView.setIndicator(new DotRingIndicator());
    textView.setText(message);
    setBackKeyListener(dialog);
    // An empty label means no button, and the delay is then ignored. A null label also enters this
    // branch, because "".equals(null) is false.
    if (!"".equals(buttonLabel)) {
      TextView imageButton = (TextView) dialog.findViewById(R.id.bt_loading);
      imageButton.setText(buttonLabel);
      // With a delay of 0, the button gets its text and listener, but its visibility stays as the
      // layout defines it.
      if (paymentHintDelaySeconds != 0) {
        TextView hintView = (TextView) dialog.findViewById(R.id.tv_alert);

        // The alert shows only when the yes flag is clear and the receipt feature is enabled.
        if (AppState.isYesFlagSet() || !FeatureConfig.isEnabled(Feature.SHOW_DPH_PAY_RECEIPT)) {
          hintView.setVisibility(View.GONE);
        } else {
          hintView.setVisibility(View.VISIBLE);
        }
        // The alert text comes from stored preferences and defaults to an empty string when
        // nothing is stored.
        hintView.setText(PrefStore.getString2(context, PrefStore.dphPrefs, "ePayInputAlert", ""));

        // Posting to the context's main looper lets the delayed callback touch views safely. The
        // delay is in milliseconds, so 5 seconds becomes 5000.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(
                () -> setPaymentHint(textView, imageButton),
                paymentHintDelaySeconds * 1000);
      }
      styleButton(context, imageButton);
      imageButton.setOnClickListener(buttonListener);
    }
    return DialogHelper.prepare(dialog);
  }

  /**
   * Runs once, after the delay. It replaces the loading message with the fixed payment hint and
   * shows the button.
   */
  private static void setPaymentHint(TextView messageTextView, TextView imageButton) {
    messageTextView.setText("請客人看到金額後，在手機上進行授權。\n\n改現金或QR碼，請選取消交易。");
    imageButton.setVisibility(View.VISIBLE);
  }

  /**
   * Returning true consumes the key event, so Back never cancels the dialog. Every other key
   * returns false and is handled normally.
   */
  private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return false;
  }

  private static void applyBackground(View button, Drawable drawable) {
    button.setBackground(drawable);
  }

  /**
   * Draws a filled, rounded rectangle in a light grey. The corner radius is 10 dp converted to
   * pixels, so at density 2.0 it becomes 20 px. The stroke width of 2 is raw pixels, and the text
   * is set to 20 sp blue.
   */
  private static void styleButton(Context context, TextView button) {
    GradientDrawable drawable = new GradientDrawable();
    float density = context.getResources().getDisplayMetrics().density;
    float radius = 10.0f;
    float cornerRadius = radius * density;
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setStroke(2, Color.parseColor("#F4F4F4"));
    drawable.setColor(Color.parseColor("#F4F4F4"));
    drawable.setCornerRadius(cornerRadius);
    applyBackground(button, drawable);
    button.setTextColor(Color.parseColor("#007AFF"));
    int textSize = 20;
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
  }

  private static void setBackKeyListener(Dialog dialog) {
    dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
      return isBackKey(dialogInterface, keyCode, keyEvent);
    });
  }
}
