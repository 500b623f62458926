/*
 * Drives the driver-side payment screen as a state machine keyed on the shared
 * AppState.sequenceNo. showCurrentPage maps each step to a page: 1 input, 3 confirm or
 * partial-deduction notice, 4 waiting dialog, 5 result, 2 and 6 timeout, 7 help. Each page is
 * built by swapping one pre-inflated sub-view into contentLayout. Click listeners and runnables on
 * a main-looper Handler change sequenceNo and re-render, while the activity's task manager sends
 * payment commands and reports back through onMessage and onJson. A posted timeout runnable moves
 * waiting steps to step 6 unless onJson cancels it first, and every exit goes through
 * onPaymentReady.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;
import app.ads.HelpPicTask;
import app.common.BackgroundStyles;
import app.common.KeyboardUtils;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.fragments.MainActivityFragment;
import app.loadservice.QrCodeRequestTask;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PayRedirectTask;

import dialogs.LoginAdDialog2;
import dialogs.MessageDialog;
import dialogs.TripInfoDialog;

import model.GeneratorItem;

import app.loading.DialogFactory;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import crashlog.Logger;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the task manager's JSON callback in onStart and removes that callback in
 * onDetach, so payment replies reach onJson only while the fragment is attached.
 */
public class PaymentFragment2 extends MainActivityFragment implements LorriLinManager.ChatListener {
    /**
     * Set in onAttach and set to null in onDetach; most methods here dereference it without a
     * check, so they assume the fragment is attached.
     */
    MainActivity activity;

    private View balanceResultView;
    private View balanceNotificationView;
    private View qrView;
    private View cashInputView;
    private View confirmView;
    private View resultView;
    private View rootView;
    private final String tag = PaymentFragment2.class.getSimpleName();
    private JSONObject balanceJson;
    /**
     * Mirrors onResume/onPause; onPaymentReady reads it to decide whether leaving the screen must
     * be deferred.
     */
    private boolean resumed;
    /**
     * Records that onPaymentReady was called while paused, so onResume can replay the exit.
     */
    private boolean pendingRefresh;
    /**
     * Chooses how onPaymentReady leaves: true hides the activity's dialog, false pops this
     * fragment.
     */
    private boolean paymentDone;
    /**
     * Shared by the add and minus buttons; onAdjustAmount tells them apart by view id.
     */
    private View.OnClickListener amountClickListener = view -> onAdjustAmount(view);
    /**
     * Used by the help page's continue button: it reopens the last dialog and puts the flow back
     * at step 4, so cancelListener and timeoutRunnable treat it as waiting again.
     */
    private View.OnClickListener reopenDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialog != null) {
                dialog.show();
                AppState.sequenceNo = 4;
            }
        }
    };
    private String resultState;
    private String resultMessage;
    /**
     * Re-checks the next button after every edit of the amount field; cashConfirmListener detaches
     * it and showInputCash attaches it again.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text disables the next button and is never parsed.
            if (editable.toString().equals("")) {
                primaryButton.setAlpha(0.2f);
                primaryButton.setEnabled(false);
            } else {
                // AppState.idleTimeout serves as the minimum amount (see updateButtonState and the
                // %%min%% label), so when that minimum is 0 a lone "0" is accepted as a valid
                // amount.
                if (AppState.idleTimeout == 0 && editable.length() == 1 && editable.charAt(0) == '0') {
                    primaryButton.setAlpha(1.0f);
                    primaryButton.setEnabled(true);
                    BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", Gravity.CENTER, 30);
                    warningText.setVisibility(View.GONE);
                } else {
                    // A leading zero is stripped unless an event is active; delete() runs this
                    // watcher again with the shorter text, so "05" becomes "5" and is then checked
                    // as 5.
                    if (editable.charAt(0) == '0' && !AppState.isEventActive()) {
                        editable.delete(0, 1);
                    } else {
                        int amount = Integer.valueOf(editable.toString());
                        updateButtonState(amount);
                    }
                }
            }
        }
    };
    private String lastMessage;

    /**
     * Same fetch-and-show behaviour as HelpCallback, written inline; each click runs HelpPicTask
     * on a newly created single-thread executor.
     */
    View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new HelpPicTask(new ActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    ArrayList noticeList = (ArrayList) result;
                    showNotices(noticeList);
                }

                @Override
                public void onError(Object result, String error1, String msg1, Exception exception) {
                    ArrayList logins = (ArrayList) result;
                    reportFailure(logins, error1, msg1, exception);
                }

                public void showNotices(ArrayList list) {
                    if (list.size() == 0) {
                        return;
                    }
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginAdDialog2.createLoginAdDialog(activity, list).show();
                            }
                        });
                    }
                }

                public void reportFailure(ArrayList logins, String error1, String msg1, Exception exception) {
                    MessageDialog.showDone(activity, "幫助", "目前暫無資訊").show();
                }

            }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        }
    };
    /**
     * Receives the payload from QrCodeRequestTask and draws it as a qrSize by qrSize (400 by 400)
     * QR bitmap into the balance result page; the error path leaves the image unchanged.
     */
    ActionCallback qrCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object o) {
            String qrImage = (String) o;
            showQr(qrImage);
        }

        public void onQrError(String state, String msg, String msg1, Exception exception) {

        }

        @Override
        public void onError(Object o, String error1, String msg1, Exception exception) {
            String state = (String) o;
            onQrError(state, error1, msg1, exception);
        }

        public void showQr(String qrImage) {
            try {
                Bitmap bitmap = new BarcodeEncoder().encodeBitmap(qrImage, BarcodeFormat.QR_CODE, qrSize, qrSize);
                qrCodeImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ImageView qrCodeImage;
    private TextView addButton;

    private TextView minusButton;
    private TextView supportText;
    private TextView primaryButton;
    private TextView secondaryButton;
    private TextView resultTitleText;
    private TextView resultContentText;
    private TextView resultAlertText;

    private TextView qrTitleText;
    private TextView qrContentText;
    private TextView qrCautionTitleText;
    private TextView qrCautionContentText;
    private TextView qrcodeButton;

    private TextView backButton;
    private TextView helpButton;

    private TextView minCashWarningText;
    private TextView inputAlertText;
    private TextView minCashHelpText;
    private EditText cashInput;
    private TextView inputTitleText;
    private TextView inputInfoText;

    private TextView confirmTitleText;
    private TextView confirmCashText;
    private TextView confirmWarningText;
    private TextView balanceNotificationText;
    private TextView balanceResultText;
    private TextView balanceDescText;

    private TextView titleText;
    private TextView warningText;
    private TextView primaryButtonHint;
    private LinearLayout contentLayout;

    private LorriLinManager taskManager;

    /**
     * Key into the balance JSON kept in preferences; it is restored from saved state and defaults
     * to empty.
     */
    private String payMode = "";
    private int payChannel;
    private String remark = "";
    private String message;
    private String paymentType = "";
    /**
     * Amount text captured from the input at confirm time; fillTemplate and the balance pages
     * parse it back to an int.
     */
    private String amount;
    private int timeout;
    /**
     * Saved under the "digits" key. An entered amount above it sets overLimit and routes the flow
     * through the partial-deduction pages.
     */
    private int balanceAmount;
    private int fareAmount;
    /**
     * Count of 5-unit reductions applied by onAdjustAmount, kept between 0 and maxAdjustStep.
     */
    private int adjustStep;
    private int maxAdjustStep;
    /**
     * True only when loadBalanceInfo found a complete entry for payMode; then updateButtonState
     * keeps the next button enabled even above balanceAmount.
     */
    private boolean balanceEnabled;
    /**
     * Set in cashConfirmListener. At step 3 it picks the notification page over the plain confirm
     * page, and at step 5 it picks the balance outcome over the trade result.
     */
    private boolean overLimit;

    private final int qrSize = 400;
    private final int gravity = Gravity.CENTER;
    private final int textSize = 24;
    private Handler handler;
    /**
     * Re-renders through the main-looper Handler, so callers such as onMessage and onJson update
     * views on the main thread whatever thread they run on.
     */
    Runnable refreshRunnable = () -> refreshPage();
    /**
     * Replaces any open dialog with a timed prompt whose cancel action is cancelListener; the 30
     * is passed through to DialogFactory.createTimedDialog.
     */
    Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogFactory.createTimedDialog(activity,
                "請客人看到金額後，在手機上進行授權。",
                "幫助",
                cancelListener,
                30);
            dialog.show();
        }
    };
    /**
     * Runs after the Handler delay. Only during a waiting step (3, 4 or 7) does it close the
     * dialog and switch to step 6, the timeout page; at any later step it does nothing.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppState.sequenceNo == 3 || AppState.sequenceNo == 4 || AppState.sequenceNo == 7) {
                dialog.dismiss();
                AppState.sequenceNo = 6;
                showCurrentPage();
            }
        }
    };
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    /**
     * One slot for whichever dialog is current, progress or timed; each new dialog overwrites the
     * reference, so runnables and listeners act on the latest one.
     */
    private Dialog dialog;
    View.OnClickListener backListener = view -> backToInput(view);
    View.OnClickListener cashPageListener = view -> openCashInput(view);
    View.OnClickListener closeListener = view -> closePage(view);
    /**
     * Moves from the input page (step 1) to confirmation (step 3).
     */
    View.OnClickListener cashConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppState.sequenceNo = 3;
            amount = cashInput.getText().toString();
            // For example, 500 entered against a balance of 300 sets overLimit, so step 3 shows
            // the partial-deduction notice instead of the plain confirm page.
            overLimit = Integer.valueOf(amount) > balanceAmount;
            // Detached so it stops reacting to the field; showInputCash attaches it again when the
            // input page is shown.
            cashInput.removeTextChangedListener(amountWatcher);
            showCurrentPage();
            KeyboardUtils.hideKeyboard(activity,
                cashInput.getWindowToken());
        }
    };
    /**
     * 178pay sends the command and leaves at once without waiting for a reply. dphpay starts a
     * payment and arms timeoutRunnable for timeout seconds. Under the limit it charges amount;
     * over it, it charges balanceAmount, so 500 against a balance of 300 charges 300. Other
     * payment types do nothing.
     */
    View.OnClickListener confirmPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (paymentType.equals("178pay")) {
                taskManager.sendPayCommand(amount, String.valueOf(fareAmount), String.valueOf(payChannel));
                paymentDone = true;
                onPaymentReady();
            } else {
                if (paymentType.equals("dphpay") && !overLimit) {
                    dialog = DialogFactory.createProgressDialog(activity, "交易處理中...");
                    dialog.show();
                    taskManager.startDphPayment(amount,
                        String.valueOf(fareAmount),
                        payChannel);
                    // Removing first keeps at most one timeout pending; with timeout 0 the
                    // runnable is posted with no delay.
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable,
                        timeout * 1000);
                } else {
                    if (paymentType.equals("dphpay") && overLimit) {
                        dialog = DialogFactory.createProgressDialog(activity, "交易處理中...");
                        dialog.show();
                        taskManager.startDphPayment(String.valueOf(balanceAmount),
                            String.valueOf(fareAmount),
                            payChannel);
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, timeout * 1000);
                    }
                }
            }
        }
    };
    /**
     * Calls activity.resumeDispatch, then runs PayRedirectTask with closeCallback, which only
     * clears the bid-paid state and stays on this page.
     */
    View.OnClickListener qrGenerateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.resumeDispatch();
            new PayRedirectTask(closeCallback).executeOnExecutor(Executors.newSingleThreadExecutor(),
                new String[0]);
        }
    };
    View.OnClickListener switchToQrListener = view -> showQrPage(view);
    /**
     * Uses closeThenNextCallback, which clears the bid-paid state and then leaves through
     * onPaymentReady whether the task succeeds or fails.
     */
    View.OnClickListener receiptDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new PayRedirectTask(closeThenNextCallback).executeOnExecutor(Executors.newSingleThreadExecutor(),
                new String[0]);
        }
    };
    View.OnClickListener doneListener = view -> onPaidSignal(view);
    /**
     * Cancel action of the timed dialog: from step 3 or 4 it opens the help page (step 7) instead
     * of ending the trade.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppState.sequenceNo == 3 || AppState.sequenceNo == 4) {
                dialog.dismiss();
                AppState.sequenceNo = 7;
                showCurrentPage();
            }
        }
    };
    /**
     * Aborts from a waiting or help step to the timeout page. removeCallbacksAndMessages(null)
     * drops the pending timeout along with any queued refresh, dismiss or dialog runnable.
     */
    View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppState.sequenceNo == 3 || AppState.sequenceNo == 4 || AppState.sequenceNo == 7) {
                AppState.sequenceNo = 6;
                handler.removeCallbacksAndMessages(null);
                showCurrentPage();
            }
        }
    };
    /**
     * Resets to step 0 and asks the task manager to start receiving behind a progress dialog;
     * showCurrentPage has no page for step 0, so the screen stays as it is until the step changes
     * again.
     */
    View.OnClickListener startReceiptListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppState.sequenceNo = 0;
            dialog = DialogFactory.createProgressDialog(activity, "啟動收款功能中");
            dialog.show();
            taskManager.startReceipt();
        }
    };
    View.OnClickListener reloadListener = view -> reloadPage(view);
    ActionCallback closeThenNextCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object o) {
            String s = (String) o;
            finishAndReady(s);
        }

        @Override
        public void onError(Object o, String s, String s1, Exception exception) {
            String str = (String) o;
            logErrorAndReady(str, s, s1, exception);
        }

        // Error details are only logged; after logging, the flow continues exactly as it does on
        // success.
        public void logErrorAndReady(String str, String s, String s1, Exception exception) {
            Logger.log(s);
            Logger.log(s1);
            Logger.logError(exception);
            taskManager.clearBidPaidState();
            onPaymentReady();
        }

        public void finishAndReady(String s) {
            taskManager.clearBidPaidState();
            onPaymentReady();
        }
    };
    ActionCallback closeCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object o) {
            String s = (String) o;
            finishTask(s);
        }

        @Override
        public void onError(Object o, String s, String s1, Exception exception) {
            String str = (String) o;
            logErrorAndFinish(str, s, s1, exception);
        }

        public void logErrorAndFinish(String str, String s, String s1, Exception exception) {
            Logger.log(s);
            Logger.log(s1);
            Logger.logError(exception);
            taskManager.clearBidPaidState();
        }

        public void finishTask(String s) {
            taskManager.clearBidPaidState();
        }
    };

    /**
     * Android re-creates fragments through this no-argument constructor, so state comes back only
     * through the Bundle read in onCreate.
     */
    public PaymentFragment2() {
    }

    /**
     * Each inflate method builds one sub-page once and caches its child views; the show methods
     * reuse these instances by adding them to contentLayout after resetLayout empties it.
     */
    private void inflateBalanceNotification() {
        balanceNotificationView = View.inflate(activity,
            R.layout.utils_payment_balance_notification,
            null);
        // Inflating with a null root leaves the view without layout params, so full-size params
        // are set explicitly.
        balanceNotificationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        balanceNotificationText = (TextView) balanceNotificationView.findViewById(R.id.tv_payment_balance_notification);
    }

    private void inflateBalanceResult() {
        balanceResultView = View.inflate(activity,
            R.layout.utils_payment_balance_result,
            null);
        balanceResultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        balanceResultText = (TextView) balanceResultView.findViewById(R.id.tv_payment_balance_result);
        balanceDescText = (TextView) balanceResultView.findViewById(R.id.tv_payment_balance_desc);
        qrCodeImage = (ImageView) balanceResultView.findViewById(R.id.iv_payment_balance_qrcode);
    }

    private void inflateConfirmCash() {
        confirmView = View.inflate(activity,
            R.layout.utils_payment_confirm_cash,
            null);
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        confirmTitleText = (TextView) confirmView.findViewById(R.id.tv_payment_confirm_title);
        confirmCashText = (TextView) confirmView.findViewById(R.id.tv_payment_confirm_cash);
        confirmWarningText = (TextView) confirmView.findViewById(R.id.tv_payment_confirm_warming);
    }

    private void inflateInputCash() {
        cashInputView = View.inflate(activity,
            R.layout.utils_payment_input_cash,
            null);
        cashInputView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        inputInfoText = (TextView) cashInputView.findViewById(R.id.tv_payment_input_info);
        inputTitleText = (TextView) cashInputView.findViewById(R.id.tv_payment_input_title);
        cashInput = (EditText) cashInputView.findViewById(R.id.et_payment_input_cash);
        minusButton = (TextView) cashInputView.findViewById(R.id.tv_cash_minus);
        addButton = (TextView) cashInputView.findViewById(R.id.tv_cash_add);
        warningText = (TextView) cashInputView.findViewById(R.id.tv_warning);
        minCashWarningText = (TextView) cashInputView.findViewById(R.id.tv_min_cash_warning);
        minCashHelpText = (TextView) cashInputView.findViewById(R.id.tv_min_cash_help);
        inputAlertText = (TextView) cashInputView.findViewById(R.id.tv_alert);
    }

    /**
     * The QR payload is produced from the item's generator endpoint and code for the given amount;
     * qrCallback draws the result into qrCodeImage.
     */
    private void requestQrCode(GeneratorItem generatorItem, int amount) {
        QrCodeRequestTask qrTask = new QrCodeRequestTask(activity, generatorItem.apiQrGen,
            String.valueOf(amount), generatorItem.code,
            this.qrCallback);
        qrTask.execute(new String[0]);

    }

    private void inflateQrCode() {
        qrView = View.inflate(activity,
            R.layout.utils_payment_qrcode,
            null);
        qrView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        qrTitleText = (TextView) qrView.findViewById(R.id.tv_qrcode_title);
        qrContentText = (TextView) qrView.findViewById(R.id.tv_qrcode_content);
        qrCautionTitleText = (TextView) qrView.findViewById(R.id.tv_qrcode_caution_title);
        qrCautionContentText = (TextView) qrView.findViewById(R.id.tv_qrcode_caution_content);
    }

    private void inflateResult() {
        resultView = View.inflate(activity,
            R.layout.utils_payment_result,
            null);
        resultView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        resultTitleText = (TextView) resultView.findViewById(R.id.tv_payment_result_title);
        resultContentText = (TextView) resultView.findViewById(R.id.tv_payment_result_content);
        resultAlertText = (TextView) resultView.findViewById(R.id.tv_payment_result_alert);
    }

    /**
     * Keeps the object stored under payMode only if it has all three template keys: success,
     * notification and fail. A missing key, absent mode or unparsable stored text returns false
     * and leaves balanceJson unchanged.
     */
    private boolean loadBalanceInfo(String payMode) {
        try {
            String balance = PrefStore.getString2(activity,
                PrefStore.cashPayPrefs,
                "balance",
                "");
            JSONObject mainJSONObject = new JSONObject(balance);
            if (mainJSONObject.has(payMode)) {
                JSONObject modeJson = mainJSONObject.getJSONObject(payMode);
                if (modeJson.has("success") && modeJson.has("notification") && modeJson.has("fail")) {
                    this.balanceJson = modeJson;
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With balance mode off, or with empty text, the amount must be at most balanceAmount and at
     * least AppState.idleTimeout unless an event is active. Above the balance the field is
     * restyled in red and the warning shows. With balance mode on, the button stays enabled and
     * the warning only flags amounts over balanceAmount. Example with mode off, balance 300 and
     * minimum 50: 400 disables with a warning, 30 disables, 120 enables.
     */
    private void updateButtonState(int amount) {
        if (!balanceEnabled || cashInput.getText().length() == 0) {
            if (amount > balanceAmount) {

                primaryButton.setAlpha(0.2f);
                primaryButton.setEnabled(false);
                BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#FF0000", "#000000", Gravity.CENTER, 30);
                warningText.setVisibility(View.VISIBLE);
            } else if (amount == 0 && cashInput.getText().length() == 0) {
                primaryButton.setAlpha(0.2f);
                primaryButton.setEnabled(false);
                BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", Gravity.CENTER, 30);
                warningText.setVisibility(View.GONE);
            } else if (amount < AppState.idleTimeout && !AppState.isEventActive()) {
                primaryButton.setAlpha(0.2f);
                primaryButton.setEnabled(false);
                BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", Gravity.CENTER, 30);
                warningText.setVisibility(View.GONE);
            } else {
                primaryButton.setAlpha(1.0f);
                primaryButton.setEnabled(true);
                BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", Gravity.CENTER, 30);
                warningText.setVisibility(View.GONE);
            }
        } else {
            primaryButton.setAlpha(1.0f);
            primaryButton.setEnabled(true);
            BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000", Gravity.CENTER, 30);
            if (amount > balanceAmount) {
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the shell views shared by all pages; tapping supportText fetches help notices
     * through HelpCallback.
     */
    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_payment_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.payment_main_view);
        primaryButton = (TextView) rootView.findViewById(R.id.payment_button1);
        secondaryButton = (TextView) rootView.findViewById(R.id.payment_button2);
        supportText = (TextView) rootView.findViewById(R.id.tv_support);
        primaryButtonHint = (TextView) rootView.findViewById(R.id.payment_button1_hint);
        qrcodeButton = (TextView) rootView.findViewById(R.id.payment_qrcode_button);
        backButton = (TextView) rootView.findViewById(R.id.tv_back);
        helpButton = (TextView) rootView.findViewById(R.id.tv_help);
        supportText.setOnClickListener(view -> showHelpList(view));
    }

    /**
     * The cast requires the host to be MainActivity; any other host throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * The Handler uses the main looper, so every posted runnable touches views on the UI thread.
     * Values are restored from the keys written in onSaveInstanceState, and balanceEnabled is
     * recomputed from preferences because only payMode is saved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "PAYMENT FRAGMENT CREATED");
        super.onCreate(savedInstanceState);
        handler = new Handler(activity.getMainLooper());
        activity.hideBottomBar();
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("msg1",
                "");
            paymentType = savedInstanceState.getString("ctype",
                "");
            timeout = savedInstanceState.getInt("timeout",
                0);
            balanceAmount = savedInstanceState.getInt("digits",
                0);
            payMode = savedInstanceState.getString("payMode",
                "");
        }
        balanceEnabled = loadBalanceInfo(payMode);
    }

    /**
     * Builds the view tree only once; rootView stays on the fragment, so later calls return the
     * same tree with its listeners and cached sub-pages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "PAYMENT CREATED VIEW");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment,
                container,
                false);
            taskManager = activity.getTaskManager();
            bindViews();
            inflateInputCash();
            inflateConfirmCash();
            inflateResult();
            inflateQrCode();
            inflateBalanceNotification();
            inflateBalanceResult();
        }
        return rootView;
    }

    /**
     * Reacts only at the confirm step (3): it moves to waiting (4), closes the current dialog,
     * then re-renders, which runs showWaiting. Messages at any other step are ignored.
     */
    @Override
    public void onMessage(String msg) {
        if (AppState.sequenceNo == 3) {
            AppState.sequenceNo = 4;
            this.lastMessage = msg;
            handler.post(dismissRunnable);
            handler.post(refreshRunnable);
        }
    }

    /**
     * Drops every pending runnable so none runs after destruction, restores the bottom bar hidden
     * in onCreate and closes the keyboard.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        activity.showBottomBar();
        KeyboardUtils.hideKeyboard(activity,
            cashInput.getWindowToken());

    }

    /**
     * Unregisters from the task manager and closes any open dialog before releasing the activity
     * reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (taskManager != null) {
            taskManager.setJsonCallback(null);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        this.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    /**
     * Replays an exit that onPaymentReady deferred while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (this.pendingRefresh) {
            onPaymentReady();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onCreate.
        outState.putString("msg1", message);
        outState.putString("ctype", paymentType);
        outState.putInt("timeout", timeout);
        outState.putInt("digits", balanceAmount);
        outState.putString("payMode", payMode);

    }

    /**
     * Fetches the task manager again and registers as its JSON callback each time the fragment
     * starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        taskManager = activity.getTaskManager();
        taskManager.setJsonCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Renders whatever step AppState.sequenceNo already holds, so a re-created fragment shows the
     * same page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCurrentPage();
    }

    /**
     * Single exit point: while paused it only sets pendingRefresh for onResume; otherwise
     * paymentDone chooses between hiding the activity dialog and popping this fragment.
     */
    private void onPaymentReady() {
        if (!this.resumed) {
            this.pendingRefresh = true;
        } else if (paymentDone) {
            activity.hideDialog();
        } else {
            activity.popFragment();
        }
    }

    private void showHelpList(View view) {
        new HelpPicTask(new HelpCallback(this)).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
    }

    // Each step takes 5 off the fare, never going below zero.
    private void onAdjustAmount(View view) {
        // Add undoes one step and minus applies one, and each button is dimmed at its end of the
        // range. For example, fare 100 at step 2 shows 90, and pressing add moves to step 1 and
        // 95.
        if (view.getId() == this.addButton.getId()) {
            if (adjustStep == 0) {
                return;
            }
            adjustStep--;
            minusButton.setEnabled(true);
            minusButton.setAlpha(1.0f);
            int newAmount = fareAmount - (adjustStep * 5);
            // setText runs amountWatcher, which re-checks the next button for the new amount.
            cashInput.setText(String.valueOf(newAmount));
            if (adjustStep == 0) {
                addButton.setEnabled(false);
                addButton.setAlpha(0.2f);
            }
        } else if (view.getId() == this.minusButton.getId()) {
            if (adjustStep == maxAdjustStep) {
                return;
            }
            adjustStep++;
            addButton.setEnabled(true);
            addButton.setAlpha(1.0f);
            int newAmount = fareAmount - (adjustStep * 5);
            if (newAmount < 0) {
                newAmount = 0;
            }
            cashInput.setText(String.valueOf(newAmount));
            if (adjustStep == maxAdjustStep) {
                minusButton.setEnabled(false);
                minusButton.setAlpha(0.2f);
            }
        }
    }

    private void reloadPage(View view) {
        AppState.sequenceNo = 11;
        showCurrentPage();
    }

    private void refreshPage() {
        showCurrentPage();
    }

    /**
     * Back from the input page resets to step 0 and leaves through onPaymentReady.
     */
    private void backToInput(View view) {
        AppState.sequenceNo = 0;
        onPaymentReady();
    }

    private void openCashInput(View view) {
        AppState.sequenceNo = 1;
        showCurrentPage();
    }

    private void closePage(View view) {
        showCurrentPage();
    }

    private void showQrPage(View view) {
        showQrCodePage();
    }

    /**
     * Marks the payment done, so onPaymentReady hides the activity dialog instead of popping the
     * fragment.
     */
    private void onPaidSignal(View view) {
        this.paymentDone = true;
        onPaymentReady();
    }


    private void onPaidConfirm(View view) {
        this.paymentDone = true;
        onPaymentReady();
    }


    private void showTripDetail(View view) {
        TripInfoDialog.showTripDialog(activity,
            AppState.tripSessionState.getRoutePoints(),
            AppState.userName,
            AppState.queueName)
            .show();
    }

    /**
     * Fills the %amount%, %balance_amount% and %shortage_amount% placeholders; for example, amount
     * "500" with balance 300 gives 500, 300 and 200. amount must parse as an int.
     */
    private String fillTemplate(String template) {
        return template.
            replaceAll("%amount%", amount)
            .replaceAll("%balance_amount%", String.valueOf(balanceAmount))
            .replaceAll("%shortage_amount%", String.valueOf(Integer.valueOf(amount) - balanceAmount));
    }

    /**
     * Common starting state for every page: empties the content area and hides the action buttons.
     * Back stays visible, help becomes invisible and loses its icons, so each show method turns on
     * only what it needs.
     */
    private void resetLayout() {
        contentLayout.removeAllViews();
        primaryButtonHint.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        supportText.setVisibility(View.GONE);
        qrcodeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        helpButton.setCompoundDrawablesWithIntrinsicBounds(0,
            0,
            0,
            0);
    }

    /**
     * Step 7 page: continue reopens the timed dialog and returns to step 4, while stop aborts to
     * the timeout page.
     */
    private void showTradeHelp() {
        resetLayout();
        applyTextColors();
        AppState.recording = true;
        titleText.setText("交易幫助");

        contentLayout.addView(resultView);
        resultTitleText.setText("幫助");

        resultContentText.setText("乘客使用密碼或指紋授權，會使用比較久的時間，請按等待乘客授權。\n\n如果乘客授權失敗或想改用現金或QR碼支付，才需中止交易。");

        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "繼續等待乘客授權");
        BackgroundStyles.styleTextButton(activity, secondaryButton, AppState.debugMode ? 4 : 2, Gravity.CENTER, 24, "中止交易");

        primaryButton.setOnClickListener(reopenDialogListener);
        secondaryButton.setOnClickListener(stopListener);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        applyResultColors();

    }

    /**
     * Step 4 has no page of its own. It arms a fixed two-minute timeout (2 * 60 * 1000 ms),
     * replacing the one confirmPayListener armed, then opens the timed dialog.
     */
    private void showWaiting() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable,
            2 * 60 * 1000);
        handler.post(showDialogRunnable);

    }

    /**
     * Balance outcome when the state is not "1". It fills the fail template and, if a "commonqr"
     * item exists, shows its description with the shortage and requests a QR for the full entered
     * amount. Retry starts receiving again; done runs PayRedirectTask.
     */
    private void showFailedBalance() {
        resetLayout();
        titleText.setText("通用QR碼");
        contentLayout.addView(balanceResultView);
        String failedTemplate = balanceJson.optString("fail");
        GeneratorItem generatorItem = (GeneratorItem) AppState.itemStore.getItemMap().get("commonqr");
        balanceResultText.setText(fillTemplate(failedTemplate));

        if (generatorItem != null) {
            String statement = generatorItem.descShow;
            // The combined %%enter%%-%%max%% token is replaced before its parts, so it collapses
            // to a single shortage. With amount 500 and balance 300 it becomes 200, %%max%%
            // becomes 300, and a lone %%enter%% also becomes 200.
            String replaceOne = statement.replaceAll("%%enter%%-%%max%%", String.valueOf(Integer.valueOf(amount) - balanceAmount));
            String replaceTwo = replaceOne.replaceAll("%%max%%", String.valueOf(balanceAmount));
            String replaceThree = replaceTwo.replaceAll("%%enter%%", String.valueOf(Integer.valueOf(amount) - balanceAmount));
            balanceDescText.setText(replaceThree);
            requestQrCode(generatorItem, Integer.parseInt(amount));
        }

        BackgroundStyles.styleTextButton(this.activity, primaryButton, 3, Gravity.CENTER, 24, "重試一次");
        BackgroundStyles.styleTextButton(this.activity, secondaryButton, AppState.debugMode ? 4 : 2, Gravity.CENTER, 24, "完成");

        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(startReceiptListener);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(receiptDoneListener);
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Step 3 page when over the limit; its confirm runs confirmPayListener, which then charges
     * only balanceAmount.
     */
    private void showNotification() {
        resetLayout();
        titleText.setText("部份扣款 請確認");
        contentLayout.addView(balanceNotificationView);
        String notification = balanceJson.optString("notification");
        balanceNotificationText.setText(fillTemplate(notification));
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "確認");
        primaryButton.setOnClickListener(confirmPayListener);
        primaryButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(cashPageListener);
    }

    private void showBalanceOutcome() {
        if ("1".equals(resultState)) {
            showBalanceSuccess();
        } else {
            showFailedBalance();
        }
    }

    /**
     * Unlike the failure page, the QR here is requested for the shortage only: amount minus
     * balanceAmount, so 500 against 300 requests 200.
     */
    private void showBalanceSuccess() {
        resetLayout();
        titleText.setText("通用QR碼");
        contentLayout.addView(balanceResultView);
        String success = balanceJson.optString("success");
        GeneratorItem generatorItem = (GeneratorItem) AppState.itemStore.getItemMap().get("commonqr");
        balanceResultText.setText(fillTemplate(success));
        if (generatorItem != null) {
            String statement = generatorItem.descShow;
            String replaceOne = statement.replaceAll("%%enter%%-%%max%%", String.valueOf(Integer.valueOf(amount) - balanceAmount));
            String replaceTwo = replaceOne.replaceAll("%%max%%", String.valueOf(balanceAmount));
            String replaceThree = replaceTwo.replaceAll("%%enter%%", String.valueOf(Integer.valueOf(amount) - balanceAmount));
            balanceDescText.setText(replaceThree);
            requestQrCode(generatorItem, Integer.valueOf(amount) - balanceAmount);
        }
        primaryButton.setText("完成");
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(view -> onPaidConfirm(view));
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The trip-query button appears only when AppState.yesNoFlag is "Y"; otherwise it stays
     * invisible.
     */
    private void showQueryButton() {
        helpButton.setVisibility(View.INVISIBLE);
        if ("Y".equals(AppState.yesNoFlag)) {
            helpButton.setText("查行程");
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(view -> showTripDetail(view));
        }
    }

    private void showConfirmCash() {
        resetLayout();
        applyTextColors();
        titleText.setText("確認金額");

        contentLayout.addView(confirmView);
        confirmTitleText.setText("車資總計：");

        confirmCashText.setText("$" + amount);
        primaryButtonHint.setText("確認金額無誤嗎？");
        primaryButtonHint.setVisibility(View.VISIBLE);
        primaryButtonHint.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "確認收款");
        primaryButton.setOnClickListener(confirmPayListener);
        primaryButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(cashPageListener);

        // The passenger-confirmation warning is visible only for 178pay.
        confirmWarningText.setVisibility(paymentType.equals("178pay") ? View.VISIBLE : View.INVISIBLE);

        String warning = "司機按『確認收款』後，請提醒乘客端看到金額後，按『確認支付』，才能完成支付。";
        SpannableString spannableString = new SpannableString(warning);
        spannableString.setSpan(new ForegroundColorSpan(AppState.debugMode ? Color.WHITE : Color.BLACK), 0, spannableString.length(), 0);
        // Characters 11 to 30 of the warning are coloured red; these indices belong to this exact
        // text and must move if the wording changes.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 11, 30, 0);
        confirmWarningText.setText(spannableString);
        applyConfirmColors();
    }

    private void applyConfirmColors() {
        confirmTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        confirmCashText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
    }

    private void applyTextColors() {
        titleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        helpButton.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x,
            0,
            0,
            0);
    }

    /**
     * Step 1 page. For types other than 178pay the title joins message, remark and
     * driverInfo.torteVio with blank lines. A fare lock or role code 10 disables typing, leaving
     * only the add and minus buttons to change the amount.
     */
    private void showInputCash() {
        resetLayout();
        applyTextColors();
        BackgroundStyles.styleTextButtonHex(activity, cashInput, "#F2F2F2", "#000000", gravity, 30, "");
        titleText.setText("收款");

        inputInfoText.setVisibility(View.VISIBLE);
        inputAlertText.setVisibility(View.GONE);
        if (!"178pay".equals(paymentType)) {
            String info = message;
            if (remark.length() != 0) {
                info = info + "\n\n" + remark;
            }
            if (AppState.driverInfo.torteVio.length() != 0) {
                info = info + "\n\n" + AppState.driverInfo.torteVio;
            }
            info = info + "\n\n車資";
            inputInfoText.setVisibility(View.GONE);
            inputTitleText.setText(info);
            inputTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#000000" : "#FFFFFF"));
            if ("Y".equals(AppState.driverInfo.fareLock) || AppState.isRoleCode10()) {
                cashInput.setEnabled(false);
                cashInput.setAlpha(0.8f);
                addButton.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(amountClickListener);
                minusButton.setOnClickListener(amountClickListener);
                addButton.setAlpha(0.2f);
                addButton.setEnabled(false);
                BackgroundStyles.setScaledRoundedBackground(addButton, R.color.Transparent, 6, R.color.PrimaryTextColor, 10);
                BackgroundStyles.setScaledRoundedBackground(minusButton, R.color.Transparent, 6, R.color.PrimaryTextColor, 10);
            } else {
                cashInput.setEnabled(true);
                cashInput.setAlpha(1.0f);
            }
        } else {
            inputInfoText.setText(message);
            inputTitleText.setText("車資");
            minCashHelpText.setVisibility(View.GONE);
        }

        inputTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        inputInfoText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        contentLayout.addView(cashInputView);
        int lastAdjustStep = 0;
        // A fare of 0 or more is prefilled and enables the next button; a negative fare leaves the
        // field empty and the button disabled.
        if (this.fareAmount >= 0) {
            cashInput.setText(String.valueOf(this.fareAmount));
            lastAdjustStep = fareAmount;
            primaryButton.setEnabled(true);
            primaryButton.setAlpha(1.0f);
        } else {
            cashInput.setText("");
            primaryButton.setEnabled(false);
            primaryButton.setAlpha(0.2f);
        }
        // Attached after the prefill, so the setText above does not run the watcher.
        cashInput.addTextChangedListener(amountWatcher);
        cashInput.requestFocus();
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "下一步");
        if (AppState.driverInfo.fareLock.equals("Y")) {
            minCashWarningText.setVisibility(View.GONE);
        } else if (AppState.isRoleCode10()) {
            minCashWarningText.setVisibility(View.GONE);
        } else {
            minCashWarningText.setVisibility(View.VISIBLE);
            minCashWarningText.setText(AppState.userLabel.replaceAll("%%min%%", String.valueOf(AppState.idleTimeout)));
        }
        minCashHelpText.setVisibility(View.GONE);
        minCashHelpText.setOnClickListener(helpListener);
        minCashHelpText.setText("乘客支付失敗救援 >");
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(cashConfirmListener);
        backButton.setOnClickListener(backListener);
        applyInputColors();
        // Runs after the explicit enable or disable above, so it decides the final state of the
        // next button for the prefilled value.
        updateButtonState(lastAdjustStep);
        showQueryButton();
        KeyboardUtils.showKeyboard(activity,
            cashInput);
    }

    private void applyInputColors() {
        inputTitleText.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));
        cashInput.setTextColor(ResourceUtils.getColor(activity, R.color.black));
        cashInput.setHintTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
    }

    /**
     * Shared by steps 2 and 6. Retry restarts receiving at step 2 and reopens the input page
     * otherwise; the second button switches to the QR page.
     */
    private void showTradeTimeout() {
        resetLayout();
        applyTextColors();
        AppState.recording = true;
        titleText.setText("交易結果");

        contentLayout.addView(resultView);
        resultTitleText.setText("交易逾時");

        resultContentText.setText("交易已經中止，您可選下列處理方式。");

        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "重試一次");
        BackgroundStyles.styleTextButton(activity, secondaryButton, AppState.debugMode ? 4 : 2, Gravity.CENTER, 24, "改用掃碼支付");

        if (AppState.sequenceNo == 2) {
            primaryButton.setOnClickListener(startReceiptListener);
        } else {
            primaryButton.setOnClickListener(cashPageListener);
        }
        secondaryButton.setOnClickListener(switchToQrListener);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        supportText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(doneListener);
        applyResultColors();
    }

    private void showQrCodePage() {
        resetLayout();
        applyTextColors();
        titleText.setText("改用乘客掃碼支付");
        contentLayout.addView(qrView);
        qrcodeButton.setVisibility(View.VISIBLE);
        qrcodeButton.setCompoundDrawablesWithIntrinsicBounds(0,
            2131231051,
            0,
            0);
        qrcodeButton.setCompoundDrawablePadding(5);
        qrcodeButton.setText("產生通用收款碼");
        qrcodeButton.setOnClickListener(qrGenerateListener);
        backButton.setOnClickListener(closeListener);
        applyQrColors();
    }

    private void applyQrColors() {
        qrTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        qrContentText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        qrCautionTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        qrCautionContentText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        qrcodeButton.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#4F4F4F"));
    }

    /**
     * Retry returns to the input page, the second button opens the QR page, and back marks the
     * payment done.
     */
    private void showTradeFailed(String message) {
        resetLayout();
        applyTextColors();
        AppState.recording = true;
        titleText.setText("交易結果");

        contentLayout.addView(resultView);
        resultTitleText.setText("交易失敗");
        resultContentText.setText(message + "\n\n改用現金或掃QR碼支付，請按改用現金或掃碼支付\"");
        resultAlertText.setVisibility(View.GONE);
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "重試一次");
        BackgroundStyles.styleTextButton(activity, secondaryButton, AppState.debugMode ? 4 : 2, Gravity.CENTER, 24, "改用掃碼支付");
        primaryButton.setOnClickListener(cashPageListener);
        secondaryButton.setOnClickListener(switchToQrListener);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        supportText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(doneListener);
        applyResultColors();
    }

    private void showTradeSuccess(String successMessage) {
        resetLayout();
        applyTextColors();
        titleText.setText("交易結果");
        contentLayout.addView(resultView);
        this.resultTitleText.setText("交易成功");
        resultContentText.setText(successMessage);

        // The stored alert is shown only when the driver has not hidden it and AppState.yesNoFlag
        // is empty.
        if (!AppState.driverInfo.hideQrAlert && AppState.yesNoFlag.equals("")) {
            String alert = PrefStore.getString2(activity,
                PrefStore.dphPrefs,
                "ePayInputAlert",
                "");
            resultAlertText.setText(alert);
        }
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, Gravity.CENTER, 24, "完成");
        primaryButton.setOnClickListener(doneListener);
        primaryButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        applyResultColors();
    }

    /**
     * A resultState of "1" counts as success; any other value, including null before onJson sets
     * it, shows the failure page with resultMessage.
     */
    private void showTradeResult() {
        if ("1".equals(resultState)) {
            showTradeSuccess(resultMessage);
        } else {
            showTradeFailed(resultMessage);
        }
    }

    private void applyResultColors() {
        resultTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        resultContentText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
    }

    // Shows the page that belongs to the current payment step.
    private void showCurrentPage() {
        // Steps 0 and 11 have no branch, so the screen stays unchanged. Steps 2 and 6 share the
        // timeout page, which chooses its retry action by step.
        if (AppState.sequenceNo == 1) {
            showInputCash();
        } else if (AppState.sequenceNo == 2) {
            showTradeTimeout();
        } else if (AppState.sequenceNo == 3) {
            if (overLimit) {
                showNotification();
            } else {
                showConfirmCash();
            }
        } else if (AppState.sequenceNo == 4) {
            showWaiting();
        } else if (AppState.sequenceNo == 5) {
            if (overLimit) {
                showBalanceOutcome();
            } else {
                showTradeResult();
            }
        } else if (AppState.sequenceNo == 7) {
            showTradeHelp();
        } else if (AppState.sequenceNo == 6) {
            showTradeTimeout();
        }
    }

    public void dismiss() {
        paymentDone = true;
        onPaymentReady();
    }

    /**
     * A 178pay reply ends the flow at once. For other types, a reply counts only during steps 3, 4
     * or 7: it takes data.state and data.msg, moves to step 5 and cancels the timeout. A reply
     * without data, state or msg throws before sequenceNo changes, so the flow stays put and the
     * timeout still applies.
     */
    @Override
    public void onJson(JSONObject object) {
        try {
            if (paymentType.equals("178pay")) {
                paymentDone = true;
                onPaymentReady();
            } else {
                if (AppState.sequenceNo == 3 || AppState.sequenceNo == 4 || AppState.sequenceNo == 7) {
                    resultState = object.getJSONObject("data").getString("state");
                    resultMessage = object.getJSONObject("data").getString("msg");
                    AppState.sequenceNo = 5;
                    handler.removeCallbacks(timeoutRunnable);
                    handler.post(refreshRunnable);
                    handler.post(dismissRunnable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
