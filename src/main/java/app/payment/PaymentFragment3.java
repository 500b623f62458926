/*
 * Runs a payment screen that moves through amount entry, an optional confirmation, a generated QR
 * code and a result page. One int, state, picks which pre-inflated sub-view refreshState places
 * into mainView. Click listeners and async callbacks change state and then call refreshState
 * again. The order record qrOrder comes from AppState.itemStore in onCreate, and its fields supply
 * the titles, text templates, the amount limit and the endpoint for the QR request tasks. The
 * final payment status arrives through onConfirm from the activity's task manager, which is
 * registered only between onStart and onStop.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import config.AppState;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.PayRedirectTask;

import dialogs.ImageDialog;
import dialogs.MessageDialog;
import dialogs.TripInfoDialog;

import app.common.BackgroundStyles;

import app.fragments.BaseJsonFragment;

import app.loadservice.PaymentNoticeDialogs;
import app.loadservice.QrCodeFetchTask;
import app.loadservice.QrCodeRequestTask;
import app.loadservice.QrCodeResult;
import app.loadservice.QrSigningTask;

import crashlog.Logger;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import model.GeneratorItem;
import model.ServiceItem;

/**
 * Implements ConfirmListener so the task manager can push the payment status into this fragment
 * through onConfirm.
 */
public class PaymentFragment3 extends BaseJsonFragment implements LorriLinManager.ConfirmListener {

    /**
     * Points at this fragment so anonymous listeners can pass it on, since inside them this means
     * the listener; set in onCreate.
     */
    private PaymentFragment3 fragmentRef;
    /**
     * Text encoded into the QR bitmap by showQrCode; qrCreateCallback or payCallback sets it just
     * before switching to stateQrCode.
     */
    private String qrContent;
    private GeneratorItem qrOrder;
    /**
     * Amount as a string; showCashConfirm and showQrCode parse it with Integer.valueOf, so it
     * holds digits by the time those screens are built.
     */
    private String amount;
    /**
     * Amount from the arguments; an empty string makes showCashInput start with a blank field and
     * a disabled button.
     */
    private String presetAmount;
    /**
     * Optional map from the "data" argument, forwarded to the QR request and signing tasks.
     */
    private HashMap extraData;

    private final String tag = PaymentFragment3.class.getSimpleName();
    private final int textSizeSmall =17;
    private final int textSizeLarge =24;
    /**
     * Screen codes for state, mapped by refreshState: stateResult shows the success page, while
     * stateSuccess shows the "no matching QR payment" failure page used when no order is found.
     */
    private final int stateIdle =0;
    private final int stateCashInput =1;
    private final int stateConfirmAmount =2;
    private final int stateQrCode =3;
    private final int stateResult =4;
    private final int stateError =5;
    private final int stateTimeout =6;
    private final int stateSuccess =7;
    private MainActivity activity;
    private String qrId;
    private View rootView;
    private LorriLinManager taskManager;
    private int amountValue = 0;
    private TextView titleView;
    private LinearLayout mainView;
    private View cashInputView;
    private TextView inputTitle;
    private TextView inputInfo;
    private EditText cashInput;
    private TextView warningView;
    private View cashConfirmView;
    private TextView confirmTitle;
    private TextView confirmCash;
    private View qrcodeView;
    private TextView qrInfo;
    private ImageView qrImage;
    private SegmentedGroup segmentedGroup;
    private RadioButton chineseRadio;
    private RadioButton englishRadio;
    private View resultView;
    private TextView resultTitle;
    private TextView resultContent;
    private TextView primaryButton;
    private TextView secondaryButton;
    private TextView buttonHint;
    private TextView qrButton;
    private TextView backButton;
    private TextView helpButton;
    /**
     * When true, goBack hides the activity dialog instead of popping this fragment; closeCallback
     * forces it on.
     */
    private boolean closeToRoot = false;
    /**
     * Extra text appended under the entry description in showCashInput when non-empty.
     */
    private String discountMsg = "";
    private int state = 0;
    /**
     * Message from the last onConfirm, shown on the success and error result pages.
     */
    private String statusMessage = "";

    /**
     * Inflates the confirmation sub-view with no parent; only showCashConfirm attaches it to
     * mainView.
     */
    private void inflateCashConfirmView() {
        cashConfirmView = View.inflate(activity, R.layout.utils_payment_confirm_cash, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        cashConfirmView.setLayoutParams(params);

        confirmTitle = (TextView) cashConfirmView.findViewById(R.id.tv_payment_confirm_title);
        confirmCash = (TextView) cashConfirmView.findViewById(R.id.tv_payment_confirm_cash);
    }

    /**
     * Each inflate method builds its sub-view once with full-size layout params and caches its
     * child views in fields, so the show methods can re-add the same view after clearViews
     * detaches it.
     */
    private void inflateCashInputView() {
        cashInputView = View.inflate(activity, R.layout.utils_payment_input_cash, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        cashInputView.setLayoutParams(params);

        inputInfo = (TextView) cashInputView.findViewById(R.id.tv_payment_input_info);
        inputTitle = (TextView) cashInputView.findViewById(R.id.tv_payment_input_title);
        cashInput = (EditText) cashInputView.findViewById(R.id.et_payment_input_cash);
        warningView=(TextView) cashInputView.findViewById(R.id.tv_warning);
    }

    private void inflateQrcodeView() {
        qrcodeView = View.inflate(activity, R.layout.utils_payment_qrcode_token, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        qrcodeView.setLayoutParams(params);


        qrInfo = (TextView) qrcodeView.findViewById(R.id.tv_qrcode_token_info);
        qrImage = (ImageView) qrcodeView.findViewById(R.id.iv_qrcode_token);

        // Language toggle over the QR description; showQrCode hides it when the order has no
        // English text.
        segmentedGroup = (SegmentedGroup) qrcodeView.findViewById(R.id.segmented_button);
        chineseRadio = (RadioButton) qrcodeView.findViewById(R.id.rb_chinese);
        englishRadio = (RadioButton) qrcodeView.findViewById(R.id.rb_english);
    }

    private void inflateResultView() {
        resultView = View.inflate(activity, R.layout.utils_payment_result, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        resultView.setLayoutParams(params);

        resultTitle = (TextView) resultView.findViewById(R.id.tv_payment_result_title);
        resultContent = (TextView) resultView.findViewById(R.id.tv_payment_result_content);

    }

    /**
     * Binds the views that stay on screen in every state: title, container, the two action
     * buttons, hint, back and help.
     */
    private void bindMainViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_payment_title);
        mainView = (LinearLayout) rootView.findViewById(R.id.payment_main_view);
        primaryButton = (TextView) rootView.findViewById(R.id.payment_button1);
        secondaryButton = (TextView) rootView.findViewById(R.id.payment_button2);
        buttonHint = (TextView) rootView.findViewById(R.id.payment_button1_hint);
        qrButton = (TextView) rootView.findViewById(R.id.payment_qrcode_button);
        backButton = (TextView) rootView.findViewById(R.id.tv_back);
        helpButton = (TextView) rootView.findViewById(R.id.tv_help);
    }

    /**
     * Second step of the polling flow: the signature from QrSigningTask is sent to the order's
     * poll URL via submitPayment.
     */
    private ResultCallback pollingCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            // The signing result is used to fetch the QR code from the poll url
            submitPayment(qrOrder.pollUrl, (String) result);
        }

        @Override
        public void onFail(String result) {

        }
    };
    /**
     * Looks through the returned list for the first GeneratorItem whose code equals qrId, stores
     * it as qrOrder and opens cash entry. If no item matches, qrOrder stays null and the user gets
     * an error dialog and goBack.
     */
    private ActionCallback qrOrderCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object result) {
            ArrayList<ServiceItem> data = (ArrayList<ServiceItem>) result;
            for (int i= 0; i < data.size(); i++) {
                ServiceItem item = data.get(i);
                if (item instanceof GeneratorItem) {
                    GeneratorItem order = (GeneratorItem) item;
                    if (order.code.equals(qrId)) {
                        qrOrder = order;
                        state = stateCashInput;
                        refreshState();
                        break;
                    }
                }
            }

            if (qrOrder == null) {
                MessageDialog.showDone(activity, "錯誤提示", "後台無法取得資料").show();
                goBack();
            }
        }

        @Override
        public void onError(Object result, String values, String e, Exception ex) {
            MessageDialog.showDone(activity, "錯誤提示", "後台無法取得資料").show();
            goBack();
        }
    };
    /**
     * Handles each fetch from the poll URL: a ready result opens the QR screen, a started result
     * fetches again with its wid, and anything else shows an error and leaves. The fetch repeats
     * as long as the server keeps reporting started.
     */
    private ResultCallback payCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object ret) {
            QrCodeResult result = (QrCodeResult) ret;
            if (result.isSuccess()) {
                state = stateQrCode;
                qrContent = result.getQrCode();
                refreshState();

            } else if (result.isStarted()){
                submitPayment(qrOrder.pollUrl, result.getWid());
            } else {
                MessageDialog.showDone(activity, "錯誤提示", "後台無法取得資料").show();
                goBack();
            }
        }

        @Override
        public void onFail(String result) {

        }
    };
    /**
     * Starts one QrCodeFetchTask whose result always goes to payCallback.
     */
    private void submitPayment(String url, String sign) {
        QrCodeFetchTask task = new QrCodeFetchTask(activity, url, sign, payCallback);
        task.execute();
    }

    /**
     * Direct (non-polling) QR request result: the string becomes the QR content, and any error is
     * shown as the timeout page.
     */
    private ActionCallback qrCreateCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object result) {
            state = stateQrCode;
            qrContent = (String) result;
            refreshState();
        }

        @Override
        public void onError(Object result, String values, String e, Exception ex) {
            state = stateTimeout;
            refreshState();
        }
    };
    /**
     * Runs after the redirect task from finishListener, on success or error alike: the bid-paid
     * state is cleared and closeToRoot is forced so goBack hides the dialog rather than popping.
     */
    private ActionCallback closeCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object result) {
            taskManager.clearBidPaidState();
            closeToRoot = true;
            goBack();
        }

        @Override
        public void onError(Object result, String values, String e, Exception ex) {
            Logger.log(values);
            Logger.log(e);
            Logger.logException(ex);
            taskManager.clearBidPaidState();
            closeToRoot = true;
            goBack();
        }
    };
    /**
     * Same clearing as closeCallback, but instead of leaving it asks the activity to resume
     * dispatch, which keeps this screen in place.
     */
    private ActionCallback exitCallback = new ActionCallback() {
        @Override
        public void onSuccess(Object result) {
            taskManager.clearBidPaidState();
            activity.resumeDispatch();
        }

        @Override
        public void onError(Object result, String values, String e, Exception ex) {
            Logger.log(values);
            Logger.log(e);
            Logger.logException(ex);
            taskManager.clearBidPaidState();
            activity.resumeDispatch();
        }
    };

    public PaymentFragment3() {
    }

    private View.OnClickListener backListener = view -> onBackClicked(view);
    private View.OnClickListener restartListener = view -> onRestartClicked(view);
    /**
     * On the QR screen: orders with no entry title simply pop the fragment, others show the
     * payment notice dialog, which gets this fragment and the task manager.
     */
    private View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (qrOrder.titleEnter.equals("")) {
                activity.popFragment();
            } else {
                PaymentNoticeDialogs.showDialog(activity, fragmentRef, taskManager).show();
            }
        }
    };

    /**
     * Used by the result pages' back button and the success page's done button; the redirect task
     * runs on a fresh single-thread executor and closeCallback finishes the exit.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayRedirectTask task = new PayRedirectTask(closeCallback);
            task.executeOnExecutor(Executors.newSingleThreadExecutor()); // do close
        }
    };
    /**
     * Secondary button on failure pages; runs the same redirect task but routes to exitCallback.
     */
    private View.OnClickListener scanSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayRedirectTask task = new PayRedirectTask(exitCallback);
            task.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    };



    /**
     * Reads the typed amount and decides whether a confirmation step exists. Orders with an empty
     * titleAlert request the QR code at once and mark the button as busy; the others go to
     * stateConfirmAmount.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            amount = cashInput.getText().toString();
            if (qrOrder.titleAlert.length() == 0) {
                primaryButton.setAlpha(0.2f);
                primaryButton.setText("QR碼產生中");
                QrCodeRequestTask qrCodeTask = new QrCodeRequestTask(activity, qrOrder.apiQrGen, amount, qrOrder.code, qrCreateCallback, extraData);
                qrCodeTask.execute();
            } else {
                state = stateConfirmAmount;
                // showCashInput adds the watcher every time it runs, so it is removed here to
                // avoid stacking a second copy when the user comes back from the confirmation
                // page.
                cashInput.removeTextChangedListener(amountWatcher);
                refreshState();
            }
        }
    };
    /**
     * Greys the button as a busy sign and starts QR generation. An execType of "polling" goes
     * through signing then fetching (pollingCallback, payCallback); every other value makes one
     * direct request handled by qrCreateCallback.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            primaryButton.setAlpha(0.2f);
            primaryButton.setText("QR碼產生中");

            if (qrOrder.execType.equals("polling")) {
                QrSigningTask task = new QrSigningTask(activity, qrOrder.apiQrGen, amount, qrOrder.code, pollingCallback, extraData);
                task.execute();
            } else {
                QrCodeRequestTask qrCodeTask = new QrCodeRequestTask(activity, qrOrder.apiQrGen, amount, qrOrder.code, qrCreateCallback, extraData);
                qrCodeTask.execute();
            }
        }
    };
    /**
     * Validates the amount field on every edit against the order limit held in
     * qrOrder.enterMessage, parsed as an integer.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field disables the button without the red style, so clearing the field
            // gives no warning.
            if (s.toString().equals("")) {
                primaryButton.setAlpha(0.2f);
                primaryButton.setEnabled(false);
            } else if (Integer.valueOf(s.toString()) > Integer.valueOf(qrOrder.enterMessage)) {
                primaryButton.setAlpha(0.2f);
                primaryButton.setEnabled(false);
                BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#FF0000", "#000000",textSizeSmall,30);
                warningView.setVisibility(View.VISIBLE);

            } else {
                primaryButton.setAlpha(1);
                primaryButton.setEnabled(true);
                BackgroundStyles.styleTextView(activity, cashInput, "#F2F2F2", "#F2F2F2", "#000000",textSizeSmall,30);
                warningView.setVisibility(View.GONE);
            }
        }
    };



    private void onBackClicked(View v) {
        goBack();
    }

    /**
     * With no order loaded there is nothing to retry, so it leaves; otherwise it returns to amount
     * entry, which is the retry path from the confirm and result pages.
     */
    private void onRestartClicked(View v) {
        if (qrOrder == null) {
            goBack();
            return;
        }
        state = stateCashInput;
        refreshState();
    }

    // A status of "1" means the payment went through
    private void onPollResult(String id) {
        if (id.equals("1")) {
            state = stateResult;
        } else {
            // Any other status goes to the error page, which shows the statusMessage that
            // onConfirm stored first.
            state = stateError;
        }
        refreshState();
    }

    /**
     * Opens a dialog with the trip's route points, user name and queue name taken from AppState.
     */
    private void showTripDetail(View v) {
        TripInfoDialog.showTripDialog(activity, AppState.tripSessionState.getRoutePoints(), AppState.userName, AppState.queueName).show();
    }

    /**
     * The two radio handlers swap the QR description between the texts that showQrCode prepared.
     */
    private void onChineseSelected(String text, View v) {
        qrInfo.setText(text);
    }
    private void onEnglishSelected(String text, View v) {
        qrInfo.setText(text);
    }
    /**
     * Back on the QR screen: orders with no entry step pop the fragment; others return to amount
     * entry.
     */
    private void onDoneBackClicked(View v) {
        if (qrOrder.titleEnter.equals("")) {
            activity.popFragment();
        } else {
            state = stateCashInput;
            refreshState();
        }
    }
    /**
     * Shows the generated QR bitmap enlarged in an ImageDialog when the image is tapped.
     */
    private void saveQrImage(Bitmap bitmap, View v) {
        ImageDialog dialog = new ImageDialog(activity);
        dialog.setImage(bitmap);
        dialog.show();
    }

    /**
     * Resets the shared chrome before each screen is built: all sub-views are detached and the
     * action buttons are hidden.
     */
    private void clearViews() {
        mainView.removeAllViews();
        buttonHint.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        qrButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the help slot's space, so the title does not shift when
        // setupHelpButton shows it.
        helpButton.setVisibility(View.INVISIBLE);
        primaryButton.setEnabled(true);
        primaryButton.setAlpha(1);
        // Drops the previous screen's click handler so a button made visible again cannot run the
        // old action.
        primaryButton.setOnClickListener(null);
    }

    /**
     * Failure page for stateSuccess, reached when onCreate finds no order for qrId.
     */
    private void showFailedResult(){
        applyTitleColors();

        titleView.setText("交易結果");
        mainView.addView(resultView);
        resultTitle.setText("交易失敗");
        resultContent.setText("查無相關QR碼支付" +
                "\n\n" +
                "改用現金或掃QR碼支付，請按改用現金或掃碼支付");
        setupResultButtons();
    }
    /**
     * Shows the trip-detail link only when AppState.isYesFlagSet() is true; otherwise the early
     * return leaves it hidden with no listener.
     */
    private void setupHelpButton() {
        helpButton.setVisibility(View.INVISIBLE);
        if (AppState.isYesFlagSet()) {
            helpButton.setText("查行程");
            helpButton.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        helpButton.setTextColor(Color.parseColor("#007AFF"));
        helpButton.setOnClickListener((v) -> showTripDetail(v));
    }
    /**
     * Builds the confirmation page from the order's alert title.
     */
    private void showCashConfirm() {
        applyTitleColors();

        titleView.setText(qrOrder.titleAlert);
        mainView.addView(cashConfirmView);
        String alertMessage = "車資總計：";
        // The order's descAlert text is added only when the amount exceeds qrOrder.max.
        if (Integer.valueOf(amount) > qrOrder.max) {
            alertMessage = "車資總計：";
            alertMessage = qrOrder.descAlert + "\n\n" + alertMessage;
            // The combined "%%enter%%-%%max%%" token is replaced before the single tokens, or
            // "%%max%%" inside it would be replaced first. Example: amount "1200", max 1000 gives
            // "200", then "1000" and "1200" for the remaining tokens.
            alertMessage = alertMessage.replaceAll("%%enter%%-%%max%%", String.valueOf(Integer.valueOf(amount) - qrOrder.max >= 0 ? Integer.valueOf(amount) - qrOrder.max : 0));
            alertMessage = alertMessage.replaceAll("%%max%%", String.valueOf(qrOrder.max));
            alertMessage = alertMessage.replaceAll("%%enter%%", String.valueOf(amount));

        }
        confirmTitle.setText(alertMessage);
        confirmCash.setText("$" + amount);

        buttonHint.setText("確認金額無誤嗎？");
        buttonHint.setVisibility(View.VISIBLE);
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, textSizeSmall, textSizeLarge, "確認收款");
        primaryButton.setOnClickListener(confirmListener);
        primaryButton.setVisibility(View.VISIBLE);
        // Back here returns to amount entry instead of closing the screen.
        backButton.setOnClickListener(restartListener);

        applyConfirmColors();
    }

    /**
     * As in the other apply*Colors methods, debugMode switches the text from black to white.
     */
    private void applyConfirmColors() {
        String titleColor = "#000000";
        if (AppState.debugMode) {
            titleColor = "#FFFFFF";
        }
        confirmTitle.setTextColor(Color.parseColor(titleColor));

        String amountColor = "#000000";
        if (AppState.debugMode) {
            amountColor = "#FFFFFF";
        }
        confirmCash.setTextColor(Color.parseColor(amountColor));
    }

    /**
     * Timeout page, reached when the direct QR request reports an error.
     */
    private void showTimeoutResult() {
        applyTitleColors();

        titleView.setText("交易結果");
        mainView.addView(resultView);
        resultTitle.setText("交易逾時");
        resultContent.setText("改用現金或掃QR碼支付，請按改用現金或掃碼支付");
        setupResultButtons();
    }

    /**
     * Shared buttons for all three failure pages: retry goes back to amount entry, the secondary
     * button switches to scan payment, and back runs the close redirect. Under debugMode the
     * secondary button uses style 4 instead of 2.
     */
    private void setupResultButtons() {
        int buttonStyle = 3;
        BackgroundStyles.styleTextButton(activity, primaryButton, buttonStyle, textSizeSmall, textSizeLarge, "重試一次");

        buttonStyle = 2;
        if (AppState.debugMode == true) {
            buttonStyle = 4;
        }
        BackgroundStyles.styleTextButton(activity, secondaryButton, buttonStyle, textSizeSmall, textSizeLarge, "改用掃碼支付");

        primaryButton.setOnClickListener(restartListener);
        secondaryButton.setOnClickListener(scanSwitchListener);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(finishListener);
        applyResultColors();
    }

    /**
     * Error page for a non-"1" poll status, with the server message placed above the fallback
     * hint.
     */
    private void showErrorResult() {
        applyTitleColors();

        titleView.setText("交易結果");
        mainView.addView(resultView);
        resultTitle.setText("交易失敗");
        resultContent.setText(statusMessage + "\n\n" + "改用現金或掃QR碼支付，請按改用現金或掃碼支付");
        setupResultButtons();
    }

    /**
     * Also resets the back button icon, because every screen starts through this method.
     */
    private void applyTitleColors() {
        String titleColor = "#000000";
        if (AppState.debugMode) {
            titleColor = "#FFFFFF";
        }
        titleView.setTextColor(Color.parseColor(titleColor));
        helpButton.setTextColor(Color.parseColor(titleColor));
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
    }

    /**
     * Builds the amount entry page from the order's entry title and description plus any discount
     * message.
     */
    private void showCashInput() {
        applyTitleColors();

        BackgroundStyles.styleTextButtonHex(activity, cashInput, "#F2F2F2", "#000000", textSizeSmall,30, "");
        titleView.setText(qrOrder.titleEnter);
        String desc = qrOrder.descEnter;
        if (discountMsg.length() != 0) {
            desc += "\n\n" + discountMsg;
        }
        inputInfo.setText(desc);
        applyInputColors();
        String infoColor = "#000000";
        if (AppState.debugMode) {
            infoColor = "#FFFFFF";
        }
        inputInfo.setTextColor(Color.parseColor(infoColor));
        mainView.addView(cashInputView);
        // The text is set before amountWatcher is attached, so here the button state comes only
        // from whether a preset amount exists.
        if (!"".equals(presetAmount)) {
            cashInput.setText(presetAmount);
            primaryButton.setEnabled(true);
            primaryButton.setAlpha(1);
        } else {
            cashInput.setText("");
            primaryButton.setEnabled(false);
            primaryButton.setAlpha(0.2f);
        }


        // Adds the watcher after the field is filled so later edits are checked against the limit.
        cashInput.addTextChangedListener(amountWatcher);
        cashInput.requestFocus();


        BackgroundStyles.styleTextButton(activity, primaryButton, 3, textSizeSmall, textSizeLarge, "下一步");
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(nextListener);
        backButton.setOnClickListener(backListener);

        setupHelpButton();
    }

    /**
     * The typed text stays black in both modes; only the title and hint colours follow debugMode.
     */
    private void applyInputColors() {
        String titleColor = "#000000";
        if (AppState.debugMode) {
            titleColor = "#FFFFFF";
        }
        inputTitle.setTextColor(Color.parseColor(titleColor));

        String messageColor = "#000000";
        cashInput.setTextColor(Color.parseColor(messageColor));

        String hintColor = "#D4D4D4";
        if (AppState.debugMode) {
            hintColor = "#A4A4A4";
        }
        cashInput.setHintTextColor(Color.parseColor(hintColor));
    }

    /**
     * Fills the QR page: description templates in two languages, the done button, and the bitmap
     * encoded from qrContent.
     */
    private void showQrCode() {
        applyTitleColors();

        titleView.setText(qrOrder.titleShow);
        mainView.addView(qrcodeView);

        // Excess over the order maximum, clamped at zero: amount "300" with max 500 gives -200,
        // stored as 0.
        int diff = Integer.valueOf(amount) - qrOrder.max;
        diff = diff >= 0 ? diff : 0;
        String descZh = qrOrder.descShow;
        // As in showCashConfirm, the combined token goes first so the single-token replacements
        // cannot split it.
        descZh = descZh.replaceAll("%%enter%%-%%max%%", String.valueOf(diff));
        descZh = descZh.replaceAll("%%max%%", String.valueOf(qrOrder.max));
        descZh = descZh.replaceAll("%%enter%%", String.valueOf(amount));

        String descEn = qrOrder.descShowEn;
        descEn = descEn.replaceAll("%%enter%%-%%max%%", String.valueOf(diff));
        descEn = descEn.replaceAll("%%max%%", String.valueOf(qrOrder.max));
        descEn = descEn.replaceAll("%%enter%%", String.valueOf(amount));

        // Tested on the raw template, so an order without English text shows no language toggle.
        if (qrOrder.descShowEn.length() == 0) {
            segmentedGroup.setVisibility(View.GONE);
        } else {
            segmentedGroup.setVisibility(View.VISIBLE);
        }

        final String chineseText = descZh;
        final String englishText = descEn;
        // Each visit starts on Chinese, to match the text set into qrInfo below.
        chineseRadio.setChecked(true);
        chineseRadio.setOnClickListener((view) -> onChineseSelected(chineseText, view));
        englishRadio.setOnClickListener((view) -> onEnglishSelected(englishText, view));

        qrInfo.setText(descZh);
        String textColor = "#000000";
        if (AppState.debugMode == true) {
            textColor = "#FFFFFF";
        }
        qrInfo.setTextColor(Color.parseColor(textColor));

        // Orders with no entry step have nothing to confirm as received, so the button only says
        // return.
        String buttonLabel = "已收款並返回";
        if (qrOrder.titleEnter.equals("")) {
            buttonLabel = "返回";
        }
        primaryButton.setText(buttonLabel);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setOnClickListener(doneListener);
        backButton.setOnClickListener((view) -> onDoneBackClicked(view));

        try {
            BarcodeEncoder writer = new BarcodeEncoder();
            // Encodes qrContent into a 200 by 200 QR bitmap; on a WriterException the image is
            // left unchanged and only the stack trace is printed.
            Bitmap matrix = writer.encodeBitmap(qrContent, BarcodeFormat.QR_CODE, 200, 200);
            qrImage.setImageBitmap(matrix);
            qrImage.setOnClickListener((view) -> saveQrImage(matrix, view));
        } catch (WriterException ex) {
            ex.printStackTrace();
        }
    }

    private void applyResultColors() {
        String titleColor = "#000000";
        if (AppState.debugMode == true) {
            titleColor = "#FFFFFF";
        }
        resultTitle.setTextColor(Color.parseColor(titleColor));
        String contentColor = "#000000";
        if (AppState.debugMode == true) {
            contentColor = "#FFFFFF";
        }
        resultContent.setTextColor(Color.parseColor(contentColor));
    }

    /**
     * Success page for a "1" poll status; hiding back leaves "done" (finishListener) as the only
     * exit.
     */
    private void showSuccessResult() {
        clearViews();
        applyTitleColors();

        titleView.setText("交易結果");
        mainView.addView(resultView);
        resultTitle.setText("交易成功");
        resultContent.setText(statusMessage);

        backButton.setVisibility(View.INVISIBLE);
        BackgroundStyles.styleTextButton(activity, primaryButton, 3, textSizeSmall, textSizeLarge, "完成");
        primaryButton.setOnClickListener(finishListener);
        primaryButton.setVisibility(View.VISIBLE);
        applyResultColors();
    }

    /**
     * Single dispatch point: clearViews always runs first so each show method starts from an empty
     * container with hidden buttons.
     */
    private void refreshState() {
        clearViews();
        switch (state) {
            // The idle state leaves the cleared screen empty.
            case stateIdle:
                break;
            case stateCashInput:
                showCashInput();
                break;
            case stateConfirmAmount:
                showCashConfirm();
                break;
            case stateQrCode:
                showQrCode();
                break;
            case stateResult:
                showSuccessResult();
                break;
            case stateError:
                showErrorResult();
                break;
            case stateTimeout:
                showTimeoutResult();
                break;
            case stateSuccess:
                showFailedResult();
                break;
        }
    }

    /**
     * MainActivity is the expected host; activity is used by onCreate and every view inflation
     * after this.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    /**
     * Chooses the starting state from the arguments before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "PAYMENT FRAGMENT CREATED");
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        qrId = arguments.getString("qrId", "");
        // Any item that is not a GeneratorItem leaves qrOrder null, which leads to the failure
        // page.
        ServiceItem item = AppState.itemStore.getItem(qrId);
        if (item instanceof GeneratorItem) {
            qrOrder = (GeneratorItem) item;
        }
        presetAmount = arguments.getString("amount", "");
        Serializable data = arguments.getSerializable("data");
        // "amount" is read both as a string and as an int; amount and presetAmount both come from
        // the string form.
        if (data != null && data instanceof HashMap) {
            extraData = (HashMap) data;
        }
        amountValue = arguments.getInt("amount", 0);
        discountMsg = arguments.getString("discountMsg", "");
        closeToRoot = arguments.getBoolean("closeToRoot");
        amount = arguments.getString("amount", "");

        fragmentRef = this;
        // An order with no entry title skips amount entry: it requests a code for amount "0" now,
        // and qrCreateCallback later fills the QR page.
        if (qrOrder == null) {
            state = stateSuccess;
        } else if (qrOrder.titleEnter.equals("")) {
            state = stateQrCode;
            amount = "0";
            QrCodeRequestTask qrCodeTask = new QrCodeRequestTask(activity, qrOrder.apiQrGen, amount, qrOrder.code, qrCreateCallback);
            qrCodeTask.execute();
        } else {
            state = stateCashInput;
        }

        // Hidden for the life of this fragment; onDestroy shows it again.
        activity.hideBottomBar();
    }

    /**
     * Inflates the layout once and reuses it when the view is requested again, so sub-views and
     * state survive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "PAYMENT CREATED VIEW");
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        // Fetched here because the QR tasks started from this view's buttons depend on it.
        taskManager = this.activity.getTaskManager();
        bindMainViews();

        inflateCashInputView();
        inflateCashConfirmView();
        inflateQrcodeView();
        inflateResultView();

        // Renders whatever state onCreate chose.
        refreshState();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.showBottomBar();
    }

    /**
     * Callbacks may run after onDetach has cleared activity, in which case nothing happens.
     */
    public void goBack() {

        if (activity == null) {
            return;
        }
        // Leaves by hiding the activity dialog when closeToRoot is set, otherwise by popping this
        // fragment.
        if (closeToRoot == true) {
            activity.hideDialog();
        } else {
            activity.popFragment();
        }
    }

    /**
     * Clears the JSON callback and drops the activity and manager so late callbacks find null and
     * goBack returns early.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (taskManager != null) {
            taskManager.setJsonCallback(null);
        }
        activity = null;
        taskManager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers for payment status only while visible; onStop removes it, so a status sent while
     * stopped is not handled here.
     */
    @Override
    public void onStart() {
        super.onStart();
        taskManager = activity.getTaskManager();
        taskManager.setConfirmCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        taskManager.setConfirmCallback(null);
    }

    /**
     * May be called off the UI thread, so the message is stored first and the state change is
     * posted to the UI thread, where onPollResult reads statusMessage on the error page.
     */
    @Override
    public void onConfirm(String status, String message, boolean debug) {
        this.statusMessage = message;
        this.activity.runOnUiThread(() -> this.onPollResult(status));
    }
}
