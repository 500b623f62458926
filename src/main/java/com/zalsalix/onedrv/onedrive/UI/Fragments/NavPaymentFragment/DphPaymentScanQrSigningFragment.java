/*
 * Runs a payment screen where a passenger's QR code is scanned, the backend returns that
 * passenger's signing accounts, and a charge is started against one of them. A single integer,
 * pageState, picks the page that renderState draws into the shared content frame. Handlers change
 * pageState and call refreshState rather than swapping views themselves. A scan goes through
 * GetSigningByQrCode, sometimes after an auth-code prompt. Bind type 7 then goes straight to
 * amount entry; other codes go to an account page where company, meter or fixed-route fare, and
 * task are chosen. UpdateSigningTask and then StartTrans begin the charge, and a blocking overlay
 * stays up until the task manager reports the result.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import android.util.Pair;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalsalix.onedrv.onedrive.CornerEditText;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;
import com.zalsalix.onedrv.onedrive.Utils.Signing.DelMvpnBindPhoneTask;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetPhoneTask;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetSigningByQrCode;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetSigningNego;
import com.zalsalix.onedrv.onedrive.Utils.Signing.GetTransResult;
import com.zalsalix.onedrv.onedrive.Utils.Signing.SigningBean;
import com.zalsalix.onedrv.onedrive.Utils.Signing.SigningNegoBean;
import com.zalsalix.onedrv.onedrive.Utils.Signing.StartTrans;
import com.zalsalix.onedrv.onedrive.Utils.Signing.StartTransEntertain;
import com.zalsalix.onedrv.onedrive.Utils.Signing.UpdateSigningTask;

import dialogs.ActionDialog;
import dialogs.DialogStyles;
import dialogs.MessageDialog;

import java.util.ArrayList;

import app.fragments.MainActivityFragment;

import app.binding.PaymentNoPermissionBinding;
import app.binding.PaymentScanQrBinding;
import app.binding.ProgressBinding;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import app.common.BackgroundStyles;
import app.common.BaseListAdapter;
import app.common.KeyboardUtils;
import app.common.ResourceUtils;

import app.loading.DialogFactory;

import app.spinner.DotRingIndicator;

import model.QrSigningItem;

import crashlog.Logger;

/**
 * Hosts the whole QR signing flow. It must be attached to a MainActivity and given a qrId
 * argument, since onAttach casts the context and onViewCreated reads that argument.
 */
public class DphPaymentScanQrSigningFragment extends MainActivityFragment {
    private final String TAG = DphPaymentScanQrSigningFragment.class.getSimpleName();
    /**
     * Host activity cast from the attach context. It is the context for dialogs, inflated views
     * and tasks, and the way to pop this screen.
     */
    private MainActivity activity2;
    /**
     * Short blocking spinner shown around backend calls. It is separate from loadingDialog, which
     * hosts the result overlay of states 3 and 10.
     */
    private Dialog progressDialog;
    /**
     * Taken from the activity in onAttach. It receives meter commands in startTransaction and
     * delivers the payment confirm callback between onStart and onStop.
     */
    private LorriLinManager taskManager;

    private ClickableRecyclerView companyList;
    private TextView alertText;
    private TextView backButton;
    private TextView confirmButton;
    private FrameLayout contentFrame;
    private TextView helpText;
    private TextView titleText;

    /**
     * Views of the amount-entry page. initCashInputView looks them up once, and they are reused
     * each time state 0 is shown.
     */
    private View cashInputView;
    private TextView cashInfoText;
    private TextView cashTitleText;
    private EditText cashInput;
    private TextView cashWarningText;
    private TextView minCashWarningText;
    private TextView minCashHelpText;

    private View companyListView;
    private CompanyAdapter companyAdapter;

    private View taskListView;
    private ClickableRecyclerView taskList;
    private TaskAdapter taskAdapter;

    /**
     * Route page. negoAdapter is filled from negoData, which selectSigning loads only for codes
     * without a designated route.
     */
    private ClickableRecyclerView negoList;
    private NegoAdapter negoAdapter;
    private View negoListView;

    private View getCellView;

    private GetPhoneTask phoneTask;
    /**
     * Account page used by state 2. Its radio group holds the meter/fixed fare choice that
     * getSelectedNego and the update task read.
     */
    private View signingSelectView;
    private TextView signingTitleText;
    private TextView signingText;
    private TextView fareTitleText;
    private RadioGroup fareGroup;
    private RadioButton meterRadio;
    private RadioButton fixRadio;
    private TextView fixPathText;
    private TextView taskTitleText;
    private TextView taskText;
    private TextView alertHintText;

    /**
     * Upper limit enforced by amountWatcher. An entered 10000 disables the confirm button and
     * shows the red warning.
     */
    private int maxAmount = 9999;
    /**
     * Page drawn by renderState: 8 scanner, 9 camera-permission help, 2 account page, 4 company
     * list, 5 route list, 6 task list, 0 amount entry, and 3 or 10 the result overlay. It starts
     * at 8, so the first onResume opens the scanner.
     */
    private int pageState = 8;
    /**
     * Amount last confirmed, taken from the text field or from voucherAmount. A value above zero
     * pre-fills the field when amount entry is shown again, for example after a failed payment.
     */
    private int inputAmount;
    /**
     * Route serial from the scanned code. -1 means no designated route; any other value makes
     * selectSigning lock the fare to the matching route or report that no account exists.
     */
    private int negoSerial = -1;

    private PaymentNoPermissionBinding settingsBinding;

    private PaymentScanQrBinding scannerBinding;

    /**
     * Bind type from the QR lookup. 7 skips company selection and opens amount entry with no
     * account selected, which sends the confirm button down the StartTransEntertain branch.
     */
    private int signingType = 0;

    /**
     * Set from AppState.serialNo in onAttach and passed to both transaction starters.
     */
    private String userPhone;
    /**
     * Code returned by the lookup. It is sent with each transaction and shown on the bind type 7
     * overlay.
     */
    private String qrCode = "";
    /**
     * Alert markup from the lookup, rendered into alertHintText by showSigningState on API 24 and
     * above.
     */
    private String alertHtml = "";
    private String authToken;
    /**
     * Id returned when a transaction starts; pollResultRunnable queries with it.
     */
    private String transId;

    /**
     * Current choices on the account page. selectedNego counts only while the fixed radio is
     * checked; see getSelectedNego.
     */
    private SigningBean selectedSigning;
    private SigningNegoBean selectedNego;
    private SigningBean.SigningTask selectedTask;
    private ArrayList negoData;
    private ArrayList signingList;

    /**
     * Overlay built once by initResultDialog and shared by states 3 and 10. renderState dismisses
     * it before drawing any state.
     */
    private ProgressBinding resultDialogBinding;
    private Dialog loadingDialog;

    /**
     * Both launchers are registered in onCreate and used by showScannerState and openAppSettings.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Set when the user cancels from an overlay, and reset to false when a new transaction id
     * arrives. While it is true, pollResultRunnable neither reschedules nor reports a non-success
     * code.
     */
    private boolean cancelled = false;
    private Handler pollHandler = new Handler();

    /**
     * Its pending messages are dropped in onDestroyView.
     */
    private Handler cleanupHandler = new Handler();

    /**
     * Pay item looked up by the qrId argument in onViewCreated. It supplies the scanner hint, the
     * amount messages and the payment detail, so it must be set before initScannerView runs.
     */
    private QrSigningItem paymentConfig;
    private boolean isPaused = false;
    private int retryCount = 0;
    /**
     * Preset amount from the voucherAmt argument, or -1 when absent. When set, the pay button
     * charges it directly, and back navigation goes to the voucher screen instead of the
     * calculator.
     */
    private int voucherAmount = -1;

    /**
     * Copies the switch state to the scanner. showScannerState runs this 500 ms after starting the
     * camera, so a switch already on takes effect once the camera is up.
     */
    private void syncFlashState(){
        scannerBinding.scanner.setFlash(scannerBinding.swFlashLightEnable.isChecked());
    }

    /**
     * Removes the phone binding in the background and passes the result string to onUpdateResult,
     * which returns to the scanner only on OK.
     */
    private void unbindMvpnPhone(){
        new DelMvpnBindPhoneTask(activity2, result -> onUpdateResult((String) result)).execute();
    }
    /**
     * Called by the scanner with each decoded code. Flash and camera are stopped first, so no
     * second code is read while the lookup runs.
     */
    ZXingScannerView.ResultHandler scanResultListener = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            Log.d("QR_SCANNER", rawResult.getText());
            scannerBinding.scanner.setFlash(false);
            scannerBinding.scanner.stopCamera();
            scanQrCode(rawResult.getText());
        }
    };
    /**
     * Looks up the accounts for a scanned code. On success the code, alert markup, bind type and
     * route serial are stored before onSigningListLoaded reads them. An auth reply opens an input
     * dialog that retries through loadSigningByCode with the same scanned text. A failure offers
     * only a non-cancelable dialog that returns to the scanner.
     */
    private void scanQrCode(final String str) {
        new GetSigningByQrCode(activity2, str, new GetSigningByQrCode.OnTaskComplete() {
                    @Override
                    public void onSuccess(String qrCode, int bindType, String alertHtml, ArrayList signingList, int negoSn) {
                        DphPaymentScanQrSigningFragment.this.qrCode = qrCode;
                        DphPaymentScanQrSigningFragment.this.alertHtml = alertHtml;
                        DphPaymentScanQrSigningFragment.this.signingType = bindType;
                        DphPaymentScanQrSigningFragment.this.negoSerial = negoSn;
                        DphPaymentScanQrSigningFragment.this.onSigningListLoaded(signingList);
                    }

                    @Override
                    public void onAuth(String message) {
                        // The input dialog takes the spinner's place; confirming it shows the
                        // spinner again in loadSigningByCode.
                        DphPaymentScanQrSigningFragment.this.progressDialog.dismiss();
                        buildAuthDialog(str, message).show();
                    }

                    @Override
                    public void onFail(String message) {
                        Dialog dialog = MessageDialog.showWithAction(activity2, "錯誤提示", "後台無法取得資料", "確定", () -> {
                            pageState = 8;
                            refreshState();
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        progressDialog.dismiss();
                    }
                }).execute();
    }

    /**
     * Retries the lookup with the typed code. The dialog is closed first; any exception while
     * setting up the lookup is only logged, and the current page stays.
     */
    private void onAuthInputConfirmed(CornerEditText editText,String qrCode,Dialog dialog,View view) {
        dialog.dismiss();
        try {
            loadSigningByCode(qrCode, editText.getText().toString());
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Drops the auth step and goes back to the scanner.
     */
    private void onAuthInputCanceled(Dialog dialog,View view){
        dialog.dismiss();
        try {
            pageState = 8;
            refreshState();
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Same lookup as scanQrCode, but with the auth code added. Success values are assigned by
     * position exactly as in scanQrCode: the first to qrCode, the second to signingType, the fifth
     * to negoSerial. A repeated auth reply opens a new prompt, so a wrong code can be retried. A
     * failure shows the server message and returns to the scanner.
     */
    private void loadSigningByCode(String str, String auth) {
        this.progressDialog.show();
        new GetSigningByQrCode(activity2, str, auth, new GetSigningByQrCode.OnTaskComplete() {
                    @Override
                    public void onSuccess(String authToken, int negoSn, String alertHtml, ArrayList signingList, int userLevel) {
                        DphPaymentScanQrSigningFragment.this.qrCode = authToken;
                        DphPaymentScanQrSigningFragment.this.alertHtml = alertHtml;
                        DphPaymentScanQrSigningFragment.this.signingType = negoSn;
                        DphPaymentScanQrSigningFragment.this.negoSerial = userLevel;
                        DphPaymentScanQrSigningFragment.this.onSigningListLoaded(signingList);
                    }

                    @Override
                    public void onAuth(String message) {
                        DphPaymentScanQrSigningFragment.this.progressDialog.dismiss();
                        DphPaymentScanQrSigningFragment.this
                                .buildAuthDialog(str, message).show();
                    }

                    @Override
                    public void onFail(String message) {
                        MessageDialog
                                .showDone(
                                        DphPaymentScanQrSigningFragment.this.activity2,
                                        "錯誤提示",
                                        message)
                                .show();
                        DphPaymentScanQrSigningFragment.this.progressDialog.dismiss();
                        DphPaymentScanQrSigningFragment.this.pageState = 8;
                        DphPaymentScanQrSigningFragment.this.refreshState();
                    }
                }).execute();
    }

    /**
     * Returns the chosen route only while the fixed radio is checked. With meter checked it
     * returns null even if selectedNego is still set, so fare decisions go through this rather
     * than the field.
     */
    private SigningNegoBean getSelectedNego() {
        if (fareGroup.getCheckedRadioButtonId() == R.id.rb_fix) {
            return selectedNego;
        }
        return null;
    }

    /**
     * Handles a successful lookup in one of three ways. Bind type 7 goes to amount entry with no
     * account. An empty list asks to unbind the phone. Otherwise the list is stored, earlier
     * choices reset to meter fare with no route, and the account page opens, where
     * showSigningState picks the first usable account. The spinner is dismissed in every case.
     */
    private void onSigningListLoaded(ArrayList signingList) {
        if (signingType == 7) {
            selectedSigning = null;
            pageState = 0;
            refreshState();
        } else if (signingList.size() == 0) {
            // The dialog cannot be cancelled and its only action unbinds the phone, so the flow
            // continues through onUpdateResult.
            Dialog dialog = MessageDialog.showDoneWithAction(activity2, "錯誤提示", "無簽單企業，請檢查乘客手機門號是否正確。", new DialogStyles.DismissCallback() {
                @Override
                public void onAction() {
                    unbindMvpnPhone();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            this.signingList = signingList;
            selectedSigning = null;
            pageState = 2;
            fareGroup.check(R.id.rb_meter);
            selectedNego = null;
            fixPathText.setVisibility(View.GONE);
            refreshState();
        }
        progressDialog.dismiss();
    }

    /**
     * Opens the system app-details page; on return, onSettingsResult checks the camera permission
     * again.
     */
    private void openAppSettings(View view) {
        Uri uri = Uri.parse("package:com.example.app");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        settingsLauncher.launch(intent);
    }

    private void goToHome() {
        activity2.popFragment();
    }

    /**
     * Only the exact string OK returns to the scanner. Anything else shows an error whose action
     * leaves the screen.
     */
    private void onUpdateResult(String result) {
        if (result.equals("OK")) {
            pageState = 8;
            refreshState();
        } else {
            MessageDialog.showDoneWithAction(activity2, "提示", "發生錯誤，請重新嘗試", () -> {
                goToHome();
            }).show();
        }
    }

    /**
     * Result of the request launched by showScannerState. If granted, the scanner is redrawn and
     * this time starts the camera; if denied, the settings help page is shown.
     */
    private void onCameraPermissionResult(Boolean granted) {
        pageState = granted ? 8 : 9;
        refreshState();
    }

    /**
     * The settings page returns no permission result, so the permission is read again directly.
     */
    private void onSettingsResult(ActivityResult result) {
        pageState = ContextCompat.checkSelfPermission(activity2,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                ? 8
                : 9;
        refreshState();
    }

    private void goToMainPage(){
        activity2.hideDialog();
    }

    /**
     * Confirm callback from the task manager, set in onStart. Result 1 shows a non-cancelable
     * success dialog that closes through the activity. Any other value shows the message and
     * returns to amount entry for bind type 7, or to the account page otherwise, so the user can
     * try again. The third argument is not read.
     */
    private void onPaymentResult(String result, String message, boolean b) {
        if (result.equals("1")) {
            Dialog dialog = MessageDialog.showDoneWithAction(activity2, "交易成功", message, () -> {
                goToMainPage();
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            MessageDialog.showDone(activity2, "交易失敗", message).show();
            if (signingType == 7) {
                pageState = 0;
            } else {
                pageState = 2;
            }
            refreshState();
        }
    }

    /**
     * Cancel button of the state 10 overlay. It sets cancelled so a running poll stops, then
     * returns to the scanner; renderState closes the overlay on the way.
     */
    private void onRetryClick(View view) {
        cancelled = true;
        pageState = 8;
        refreshState();
    }

    /**
     * Amount entry was reached from the account page, except for bind type 7, where it came
     * straight from the scan.
     */
    private void onBackFromInput(View view) {
        if (signingType == 7) {
            pageState = 8;
        } else {
            pageState = 2;
        }
        refreshState();
    }

    /**
     * Back from the permission help page. Inside the payment graph it goes to the calculator, or
     * to the voucher screen when a voucher amount was passed, forwarding the current arguments
     * unchanged.
     */
    private void navigateToCalculator(View view) {
        // Opened from a pay list outside the payment graph (newInstance), back leaves the screen.
        if (!(getParentFragment() instanceof NavHostFragment)) {
            goToHome();
            return;
        }
        NavController navController = NavHostFragment.findNavController(this);
        if (voucherAmount==-1) {
            navController.navigate(R.id.DphPaymentCalculatorFragment, getArguments());
        } else {
            navController.navigate(R.id.dphPaymentChangeVoucherFragment, getArguments());
        }
    }
    /**
     * Back from the scanner. It makes the same choice as navigateToCalculator: calculator when
     * voucherAmount is -1, voucher screen otherwise.
     */
    private void navigateToVoucher(View view) {
        // Opened from a pay list outside the payment graph (newInstance), back leaves the screen.
        if (!(getParentFragment() instanceof NavHostFragment)) {
            goToHome();
            return;
        }
        NavController navController = NavHostFragment.findNavController(this);
        if (voucherAmount==-1){
            navController.navigate(R.id.DphPaymentCalculatorFragment, getArguments());
        } else{
            navController.navigate(R.id.dphPaymentChangeVoucherFragment, getArguments());
        }
    }


    private void onFlashToggled(CompoundButton buttonView, boolean isChecked) {
        scannerBinding.scanner.setFlash(isChecked);
    }

    /**
     * Back from the company list to the account page, keeping the current selection.
     */
    private void onBackToCompanyList(View view) {
        pageState = 2;
        refreshState();
    }

    /**
     * Takes a route from the list. selectNego checks the fixed radio and shows the path, then the
     * account page is redrawn with that route.
     */
    private void onNegoItemClick(View view, int position) {
        selectNego((SigningNegoBean) negoAdapter.getItem(position));
        fareGroup.check(R.id.rb_fix);
        fixPathText.setVisibility(View.VISIBLE);
        pageState = 2;
        refreshState();
    }

    /**
     * Clicking the fixed radio has already checked it. If no route was picked, the radio goes back
     * to meter so the page does not show fixed fare without a route.
     */
    private void onBackFromNego(View view) {
        pageState = 2;
        if (selectedNego == null) {
            fareGroup.check(meterRadio.getId());
        }
        refreshState();
    }

    private void onNoSigningConfirmed() {
        pageState = 8;
        refreshState();
    }

    /**
     * Makes the tapped task current and returns to the account page, where taskText now shows its
     * name.
     */
    private void onTaskItemClick(View view, int position) {
        selectTask((SigningBean.SigningTask) taskAdapter.getItem(position));
        pageState = 2;
        refreshState();
    }

    private void onBackFromTask(View view) {
        pageState = 2;
        refreshState();
    }

    private void onBackFromSigning(View view) {
        pageState = 8;
        refreshState();
    }
    /**
     * Clears the route, so switching back to fixed fare later starts from the route list.
     */
    private void onMeterSelected(View view) {
        fareGroup.check(R.id.rb_meter);
        selectNego(null);
        fixPathText.setVisibility(View.GONE);
    }

    /**
     * The fixed radio and the path text both open the route list (state 5), so a route can be
     * picked or changed.
     */
    private void onFixRadioClick(View view) {
        pageState = 5;
        refreshState();
    }

    private void onFixPathClick(View view) {
        pageState = 5;
        refreshState();
    }

    private void onTaskClick(View view) {
        pageState = 6;
        refreshState();
    }

    /**
     * Cancel button of the state 3 overlay. It marks any poll as cancelled and returns to the
     * account page with the choices kept.
     */
    private void onPayRetry(View view) {
        cancelled = true;
        pageState = 2;
        refreshState();
    }

    /**
     * Confirms the typed amount, parsed as an int; amountWatcher keeps the button disabled while
     * the field is empty. With no account selected (bind type 7), StartTransEntertain starts the
     * charge and the state 10 overlay opens. Otherwise UpdateSigningTask saves the account
     * choices, and startTransaction follows whether that save succeeds or fails.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputAmount = Integer.parseInt( cashInput.getText().toString());
            if (selectedSigning == null) {
                StartTransEntertain task = new StartTransEntertain(userPhone,qrCode,inputAmount, new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        onTransactionId((String) result);
                    }
                    public void onTransactionId(String transId) {
                        DphPaymentScanQrSigningFragment.this.transId = transId;
                        cancelled = false;
                        resultDialogBinding.cancelButton.setVisibility(View.INVISIBLE);
                        // The cancel button appears only after 30 s (1000*30 ms), so the user
                        // first waits for the confirm callback.
                        new Handler().postDelayed(this::showRetryButton, 1000*30);
                        pageState = 10;
                        refreshState();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFail(String message) {
                        MessageDialog.showDone(activity2, "錯誤提示", "無簽單可用，請檢查乘客手機門號是否正確。").show();
                        progressDialog.dismiss();
                    }

                    private void showRetryButton(){
                        resultDialogBinding.cancelButton.setVisibility(View.VISIBLE);
                    }
                });
                task.start();
            } else {

                progressDialog.show();
                UpdateSigningTask updateTask = new UpdateSigningTask(authToken, selectedSigning, fareGroup.getCheckedRadioButtonId() == R.id.rb_fix, selectedTask,
                        new ResultTask.ResultListener() {
                            @Override
                            public void onResult(Object result) {
                                onSuccess((Boolean) result);
                            }

                            @Override
                            public void onFail(String message) {
                                // A failed save still starts the charge with the choices held in
                                // this fragment.
                                startTransaction();
                                progressDialog.dismiss();
                            }

                            public void onSuccess(Boolean success) {
                                progressDialog.dismiss();
                                startTransaction();
                            }

                        });
                updateTask.start();
            }
        }
    };

    /**
     * Pay button of the account page. With neither a voucher amount nor a route, the amount is
     * still unknown, so the screen moves to amount entry. Otherwise inputAmount takes
     * voucherAmount, which is -1 when only a route is chosen; the confirm overlay then shows the
     * route price through getSelectedNego. The choices are saved, and startTransaction runs after
     * either outcome.
     */
    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果voucherAmount == -1表示非兌換券模式或calculator模式
            if (voucherAmount == -1 && selectedNego == null) {
                pageState = 0;
            } else {
                inputAmount = voucherAmount;
                progressDialog.show();
                UpdateSigningTask updateTask = new UpdateSigningTask(authToken, selectedSigning, fareGroup.getCheckedRadioButtonId() == R.id.rb_fix, selectedTask,
                        new ResultTask.ResultListener() {
                            @Override
                            public void onResult(Object result) {
                                onSuccess((Boolean) result);
                            }

                            @Override
                            public void onFail(String message) {
                                startTransaction();
                                progressDialog.dismiss();
                            }

                            public void onSuccess(Boolean success) {
                                progressDialog.dismiss();
                                startTransaction();
                            }
                        });
                updateTask.start();
            }
            // Redraws whatever pageState now holds: amount entry, or the account page again while
            // the update task runs.
            refreshState();
        }
    };

    /**
     * Checks the amount as it is typed. AppState.heartbeatSeconds acts as the minimum amount, and
     * maxAmount as the maximum. AppState.isEventActive lifts both the minimum and the leading-zero
     * rule.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                confirmButton.setAlpha(0.2f);
                confirmButton.setEnabled(false);
            } else {
                // A lone 0 is accepted only when the minimum is 0.
                if (AppState.heartbeatSeconds == 0 && s.length() == 1 && s.charAt(0) == '0') {
                    confirmButton.setAlpha(1.0f);
                    confirmButton.setEnabled(true);
                    BackgroundStyles.styleTextView(activity2, cashInput, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);
                    cashWarningText.setVisibility(View.GONE);
                } else if (s.charAt(0) == '0' && !AppState.isEventActive()) {
                    s.delete(0, 1);
                } else {
                    // With an event active, leading zeros stay, and Integer.valueOf reads 05 as 5.
                    int amount = Integer.valueOf(s.toString());
                    // Above the maximum, for example 10000 against 9999, the field gets a red
                    // border and the warning shows.
                    if (amount > maxAmount) {
                        confirmButton.setAlpha(0.2f);
                        confirmButton.setEnabled(false);
                        BackgroundStyles.styleTextView(activity2, cashInput, "#F2F2F2", "#FF0000", "#000000", 17, 20);
                        cashWarningText.setVisibility(View.VISIBLE);
                    } else if (amount < AppState.heartbeatSeconds && !AppState.isEventActive()) {
                        confirmButton.setAlpha(0.2f);
                        confirmButton.setEnabled(false);
                        BackgroundStyles.styleTextView(activity2, cashInput, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);
                        cashWarningText.setVisibility(View.GONE);
                    } else {
                        confirmButton.setAlpha(1.0f);
                        confirmButton.setEnabled(true);
                        BackgroundStyles.styleTextView(activity2, cashInput, "#F2F2F2", "#F2F2F2", "#000000", 17, 20);
                        cashWarningText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Draws the page for pageState, first closing the result overlay so that leaving states 3 or
     * 10 always hides it. States 3 and 10 only open the overlay on top of the existing content,
     * which is why they skip removeAllViews. Every other state clears the frame and attaches its
     * own view. Unknown values leave the screen unchanged.
     */
    private void renderState() {
        loadingDialog.dismiss();
        switch (pageState) {
            case 8:
                contentFrame.removeAllViews();
                showScannerState();
                return;
            case 9:
                contentFrame.removeAllViews();
                showSelfScanState();
                return;
            case 3:
                showResultConfirm();
                return;
            case 2:
                contentFrame.removeAllViews();
                showSigningState();
                return;
            case 4:
                contentFrame.removeAllViews();
                showCompanyListState();
                return;
            case 5:
                contentFrame.removeAllViews();
                showNegoListState();
                return;
            case 6:
                contentFrame.removeAllViews();
                showTaskListState();
                return;
            case 0:
                contentFrame.removeAllViews();
                showCashInputState();
                return;
            case 10:
                showResultDialog();
                return;
            default:
        }
    }

    /**
     * Overlay for the bind type 7 charge: shows the code and the typed amount, and its cancel
     * button returns to the scanner.
     */
    private void showResultDialog() {
        resultDialogBinding.qrCodeText.setText(qrCode);
        resultDialogBinding.amountText.setText(String.valueOf(inputAmount));
        resultDialogBinding.cancelButton.setOnClickListener(this::onRetryClick);
        loadingDialog.show();
    }

    /**
     * Builds amount entry. The preset comes from voucherAmount or, when fixed fare is checked,
     * from the route price, and a confirmed inputAmount overrides both. With no voucher and a
     * route priced 350, the field shows 350 with the fixed-amount message. The watcher is added
     * before setText, and the check afterwards sets the starting button state: disabled for empty
     * or 0.
     */
    private void showCashInputState() {
        titleText.setText("手機門號使用電子簽單");
        alertText.setVisibility(View.GONE);
        BackgroundStyles.styleTextButtonHex(activity2, cashInput, "#F2F2F2", "#000000", 17, 20, "");
        cashInfoText.setVisibility(View.INVISIBLE);
        cashTitleText.setVisibility(View.GONE);
        minCashHelpText.setVisibility(View.GONE);
        cashInput.addTextChangedListener(amountWatcher);
        cashInput.requestFocus();

        // voucherAmount僅限兌換券模式有值
        int fixedAmount = voucherAmount;
        if (getSelectedNego() != null) {
            fixedAmount = selectedNego.getPrice();
        }

        // Any positive preset selects the fixed-amount message; zero or -1 selects the cash
        // message.
        if (fixedAmount > 0) { // 固定轉程模式
            minCashWarningText.setText(paymentConfig.amountMessageQr);
        } else {
            minCashWarningText.setText(paymentConfig.amountMessageCash);
        }

        if (fixedAmount > 0) {
            cashInput.setText(String.valueOf(fixedAmount));
        }
        if (inputAmount > 0) {
            cashInput.setText(String.valueOf(inputAmount));
        }

        if (cashInput.getText().toString().length() == 0 || cashInput.getText().toString().equals("0")) {
            confirmButton.setAlpha(0.2f);
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setAlpha(1.0f);
            confirmButton.setEnabled(true);
        }

        cashInput.setHint("輸入金額");
        contentFrame.addView(cashInputView);

        backButton.setOnClickListener(this::onBackFromInput);

        BackgroundStyles.styleTextButton(activity2, confirmButton, 3, 17, 24, "已確認金額");
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(confirmClickListener);
        applyInputColors();
        // Opens the soft keyboard on the field that requestFocus gave focus to above.
        KeyboardUtils.showKeyboard(getContext(), cashInput);
    }
    /**
     * 批量设置 UI 颜色状态
     */
    private void applyInputColors() {
        // Colors follow AppState.debugMode, the same switch the list rows use.
        cashTitleText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        cashInput.setHintTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
    }

    /**
     * Its button opens app settings through openAppSettings, and back leaves through
     * navigateToCalculator.
     */
    private void showSelfScanState() { // 相機權限開啟失敗
        titleText.setText("掃乘客QR碼");
        confirmButton.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);
        contentFrame.addView(settingsBinding.getRoot());
        backButton.setOnClickListener(this::navigateToCalculator);
    }

    /**
     * Attaches the scanner and starts the camera if permission is held. Otherwise it launches the
     * permission request, and onCameraPermissionResult redraws this state, which then takes the
     * camera branch. onResume also redraws, restarting the camera that onPause stopped.
     */
    private void showScannerState() {
        titleText.setText("掃乘客QR碼");
        confirmButton.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);
        contentFrame.addView(scannerBinding.getRoot());
        backButton.setOnClickListener(this::navigateToVoucher);
        if (ContextCompat.checkSelfPermission(activity2, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            scannerBinding.swFlashLightEnable.setOnCheckedChangeListener(this::onFlashToggled);
            // Delayed by 500 ms so the flash is set after startCamera below has run.
            new Handler(Looper.getMainLooper()).postDelayed(this::syncFlashState, 500);
            scannerBinding.scanner.startCamera();
            scannerBinding.scanner.setResultHandler(scanResultListener);
        }
    }

    /**
     * Company chooser. An entry with an empty id or outside its ride time shows a message and the
     * list stays open. A valid pick goes through selectSigning, which resets route and task for
     * the new company. Marking the current company reads selectedSigning, so this state expects an
     * account to be selected already.
     */
    private void showCompanyListState() {
        titleText.setText("請乘客選擇公司");
        alertText.setVisibility(View.GONE);
        contentFrame.addView(companyListView);
        companyList.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SigningBean selSinging = (SigningBean) companyAdapter.getItem(position);
                if (selSinging.getId().isEmpty()) {
                    MessageDialog.showDone(activity2, "錯誤提示", "該公司無簽單可用").show();
                    return;
                }
                if (!selSinging.isRideTime()) {
                    MessageDialog.showDone(activity2, "錯誤提示", selSinging.getNoRideTimeMsg()).show();
                    return;
                }
                selectSigning(selSinging);
                pageState = 2;
                refreshState();
            }
        });
        companyAdapter.setItems(signingList);
        companyAdapter.companyId = selectedSigning.getCompanyId();
        backButton.setOnClickListener(this::onBackToCompanyList);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(null);
    }

    /**
     * Lists the routes in negoData, which is filled only for codes without a designated route.
     */
    private void showNegoListState() {
        titleText.setText("請乘客選擇固定報價路線");
        alertText.setVisibility(View.GONE);
        contentFrame.addView(negoListView);
        negoList.setOnItemClickListener((view, position) -> onNegoItemClick(view, position));
        negoAdapter.setItems(negoData);
        backButton.setOnClickListener(this::onBackFromNego);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(null);
    }

    /**
     * Makes an account current and rebuilds the fare and task choices for it, clearing the route
     * first. A designated route on a company without routes ends in a dialog back to the scanner.
     * A company with routes loads them in the background; for one without, the fixed radio is
     * disabled. If the account has tasks, the task row is shown with the first task preselected.
     */
    private void selectSigning(SigningBean signing) {
        selectedSigning = signing;
        signingText.setText(signing.getCompanyName() + " - 單號 " + signing.getId());
        selectNego(null);

        if (!signing.isNego() && negoSerial != -1) { // 協基不可用 && 有指定路線
            Dialog dialog = MessageDialog.showWithAction(activity2, "提示", "查無簽單", "確認", () -> {
                onNoSigningConfirmed();
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            if (signing.isNego()) { // 此公司有協基
                // The same views serve every company, so controls locked for an earlier designated
                // route are unlocked again here.
                progressDialog.show();
                meterRadio.setEnabled(true);
                fixRadio.setClickable(true);
                fixPathText.setClickable(true);
                GetSigningNego task = new GetSigningNego(authToken, signing.getId(), new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        onNegoLoaded((ArrayList<SigningNegoBean>) result);
                    }

                    // On failure the fixed fare is turned off, so no earlier company's route can
                    // be picked, and the progress dialog closes.
                    @Override
                    public void onFail(String message) {
                        fixRadio.setEnabled(false);
                        fixRadio.setTextColor(
                                Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4")
                        );
                        progressDialog.dismiss();
                    }

                    private void onNoRoadConfirmed() {
                        pageState = 8;
                        refreshState();
                    }

                    // With a designated route, the fare is locked to the route whose serial
                    // matches. The loop does not stop at the first match, so among duplicates the
                    // last one is kept. Without a designated route, the fixed radio is enabled
                    // only if routes exist, and the list is kept for the route page.
                    public void onNegoLoaded(ArrayList<SigningNegoBean> negoList) {
                        if (negoSerial != -1) { // 掃QR碼有指定路線
                            if (negoList == null || negoList.isEmpty()) {
                                Dialog dialog = MessageDialog
                                        .showWithAction(activity2, "提示", "查無簽單", "確認", () -> {
                                            onNoRoadConfirmed();
                                        });
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                boolean matchNego = false;
                                for(int i = 0 ; i < negoList.size() ; i++){
                                    if(negoList.get(i).getNegoSn()==negoSerial){
                                        selectNego((SigningNegoBean)negoList.get(i));
                                        // Locks the page to fixed fare so the passenger cannot
                                        // switch away from the designated route.
                                        meterRadio.setEnabled(false);
                                        fixRadio.setClickable(false);
                                        fixPathText.setClickable(false);
                                        fareGroup.check(fixRadio.getId());
                                        matchNego = true;
                                    }
                                }

                                if (!matchNego){ // 有指定路線但不在可用路線名單
                                    Dialog dialog = MessageDialog
                                            .showWithAction(activity2, "提示", "查無簽單", "確認", () -> {
                                                onNoRoadConfirmed();
                                            });
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        } else { // 一般Q碼掃描
                            if(negoList != null && !negoList.isEmpty()) {
                                fixRadio.setEnabled(true);
                                fixRadio.setTextColor(Color.parseColor("#000000"));
                            } else {
                                fixRadio.setEnabled(false);
                                fixRadio.setTextColor(
                                        Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4")
                                );
                            }
                            // Stored only in this branch, for the route page opened from the fixed
                            // radio.
                            negoData = negoList;
                        }
                        progressDialog.dismiss();
                    }
                });
                task.start();
            } else { // 此公司沒有協基
                fixRadio.setEnabled(false);
                fixRadio.setTextColor(
                        Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4")
                );
            }
        }

        // After these null and empty checks, the task size is always above zero, so the arrow
        // drawable is always chosen.
        if (signing.isTask() && signing.getTask() != null && !signing.getTask().isEmpty()) {
            taskTitleText.setVisibility(View.VISIBLE);
            taskText.setVisibility(View.VISIBLE);
            int drawableRes = signing.getTask().size() > 0 ? R.drawable.icon_down_arrow : 0;
            taskText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
            selectTask(signing.getTask(0));
        } else {
            taskTitleText.setVisibility(View.GONE);
            taskText.setVisibility(View.GONE);
            selectTask(null);
        }
    }
    /**
     * Keeps selectedNego and the fare radio in step. Null means meter fare with the path hidden. A
     * route checks fixed fare and shows its path: on A, off B, price 350 gives A → B，$350.
     */
    private void selectNego(SigningNegoBean nego) {
        selectedNego = nego;
        if (nego == null) {
            fareGroup.check(R.id.rb_meter);
            fixPathText.setVisibility(View.GONE);
        } else {
            fareGroup.check(R.id.rb_fix);
            fixPathText.setVisibility(View.VISIBLE);
            fixPathText.setText(nego.getOnAddr() + " → " + nego.getOffAddr() + "，$" + nego.getPrice());
        }
    }

    /**
     * Fills the instruction text from AppState.queryText and AppState.phone when the view is
     * inflated; later changes to those values are not picked up.
     */
    private void initGetCellView() {
        getCellView = View.inflate(activity2, R.layout.utils_payment_get_cell, null);
        ((TextView) getCellView.findViewById(R.id.tv_get_cell_desc)).setText("請乘客撥打 02-55550123 授權電話，輸入車機隊員編號五碼\n" + AppState.queryText + "\n或發送簡訊到" + AppState.phone + "\nSMS內容： 1*" + AppState.queryText + "*");
    }

    /**
     * A null task clears the selection but leaves the label text as it was; callers hide the label
     * in that case.
     */
    private void selectTask(SigningBean.SigningTask task) {
        selectedTask = task;
        if (task == null) {
            return;
        }
        taskText.setText(task.getName());
    }

    /**
     * Builds the auth-code prompt, titled with the server message. Confirm retries the lookup with
     * the original scanned text str and the typed code; cancel returns to the scanner.
     */
    private Dialog buildAuthDialog(String str, String message) {
        ActionDialog dialog = new ActionDialog(activity2);
        dialog.setTitle(message);
        CornerEditText editText = new CornerEditText(activity2);
        editText.setCornerRadius(10);
        editText.setStrokeWidth(3);
        editText.setPadding(15, 15, 15, 15);
        editText.setTextColor(ResourceUtils.getColor(activity2, R.color.NormalColorBlack));
        editText.setBackgroundColor(ResourceUtils.getColor(activity2, R.color.DphPaymentEditTextBg));
        editText.setPadding(20, 20, 20, 20);
        editText.setHint("請在此輸入");
        editText.setHintTextColor(ResourceUtils.getColor(activity2, R.color.DphPaymentEditTextHintText));
        editText.setGravity(Gravity.CENTER);
        dialog.addContentView(editText);
        dialog.addButton(ActionDialog.createTextView(activity2, "確認", ResourceUtils.getColor(activity2, R.color.NormalColorBlue)), (d, v) -> {
            onAuthInputConfirmed(editText,str,d,v);
        });
        dialog.addButton(ActionDialog.createTextView(activity2, "取消", ResourceUtils.getColor(activity2, R.color.NormalColorBlue)), (d,v) -> {
            onAuthInputCanceled(d,v);
        });
        return dialog.getDialog();
    }

    /**
     * Lists the tasks of the current account and reads selectedSigning directly. An account is
     * always set here, because the task row that opens this page is visible only for an account
     * with tasks.
     */
    private void showTaskListState() {
        titleText.setText("請乘客選擇勤務");
        alertText.setVisibility(View.GONE);
        contentFrame.addView(taskListView);
        taskList.setOnItemClickListener((view, position) -> onTaskItemClick(view, position));
        taskAdapter.setItems(selectedSigning.getTask());
        backButton.setOnClickListener(this::onBackFromTask);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(null);
    }

    /**
     * Inflated once and re-attached each time amount entry is drawn. Layout size -1 is
     * MATCH_PARENT in both dimensions, and the 10 dp right padding is scaled by display density,
     * e.g. 20 px at density 2.0.
     */
    private void initCashInputView() {
        cashInputView = View.inflate(activity2, R.layout.utils_payment_input_cash, null);
        cashInputView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ((LinearLayout) cashInputView.findViewById(R.id.ll_root))
                .setPadding(0, 0, (int) (10.0f * activity2.getResources().getDisplayMetrics().density), 0);
        cashInfoText = (TextView) cashInputView.findViewById(R.id.tv_payment_input_info);
        cashTitleText = (TextView) cashInputView.findViewById(R.id.tv_payment_input_title);
        cashInput = (EditText) cashInputView.findViewById(R.id.et_payment_input_cash);
        cashWarningText = (TextView) cashInputView.findViewById(R.id.tv_warning);
        minCashWarningText = (TextView) cashInputView.findViewById(R.id.tv_min_cash_warning);
        minCashHelpText = (TextView) cashInputView.findViewById(R.id.tv_min_cash_help);
    }

    /**
     * Account page. Its handlers are wired again on each draw, and the confirm button is forced
     * enabled and sent to payClickListener. If no account is chosen yet, the first one with a
     * non-empty id and inside its ride time is selected. If none qualifies, a dialog returns to
     * the scanner.
     */
    private void showSigningState() {
        titleText.setText("手機門號使用電子簽單");
        alertText.setVisibility(View.VISIBLE);

        BackgroundStyles.setViewBackground(activity2, signingText, "#F2F2F2", "#000000",17);
        BackgroundStyles.setViewBackground(activity2, meterRadio, "#F2F2F2", "#000000",17);
        BackgroundStyles.setViewBackground(activity2, fixRadio, "#F2F2F2", "#000000",17);
        BackgroundStyles.setViewBackground(activity2, fixPathText, "#F2F2F2", "#000000",17);
        BackgroundStyles.setViewBackground(activity2, taskText, "#F2F2F2", "#000000",17);
        contentFrame.addView(signingSelectView);
        backButton.setOnClickListener(this::onBackFromSigning);
        // Bind type 7 paths never enter this state, so signingList has been set by
        // onSigningListLoaded.
        int drawableRes = signingList.size() > 0 ? R.drawable.icon_down_arrow : 0;

        signingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
        signingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageState = 4;
                refreshState();
            }
        });
        meterRadio.setOnClickListener(this::onMeterSelected);
        fixRadio.setOnClickListener(this::onFixRadioClick);
        fixPathText.setOnClickListener(this::onFixPathClick);
        taskText.setOnClickListener(this::onTaskClick);
        BackgroundStyles.styleTextButton(activity2, confirmButton, 3, 17, 24,"進行簽單扣款");
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setAlpha(1.0f);
        confirmButton.setEnabled(true);
        confirmButton.setOnClickListener(payClickListener);
        boolean noSigning = true;
        if (selectedSigning == null) {
            for(SigningBean b : (ArrayList<SigningBean>)signingList){
                if(!b.getId().isEmpty() && b.isRideTime()){
                    selectSigning(b);
                    noSigning = false;
                    break;
                }
            }
            if (noSigning) {
                MessageDialog.showDoneWithAction(activity2, "錯誤提示", "無簽單可用，請檢查乘客手機門號是否正確。", new DialogStyles.DismissCallback() {
                    @Override
                    public void onAction() {
                        pageState = 8;
                        refreshState();
                    }
                }).show();
            }
        }
        // Below API 24 the alert text is left unchanged.
        if (Build.VERSION.SDK_INT >= 24) {
            alertHintText.setText(Html.fromHtml(alertHtml, 63));
        }
    }

    private void initSettingsView() {
        settingsBinding = PaymentNoPermissionBinding.inflate(LayoutInflater.from(activity2), null, false);
        // The button leads to the app settings page; its return is handled by onSettingsResult.
        settingsBinding.btGetPermission.setOnClickListener(this::openAppSettings);
    }

    /**
     * Overlay shown once StartTrans returns an id. The amount is the route price when fixed fare
     * is checked, otherwise inputAmount. Cancel marks cancelled and returns to the account page.
     * The detail line appears only when the pay item has a non-empty detail.
     */
    private void showResultConfirm() {
        titleText.setText("手機門號使用電子簽單");
        resultDialogBinding.companyText.setText(selectedSigning.getCompanyName());
        resultDialogBinding.amountText.setText(String.valueOf(getSelectedNego() != null ? selectedNego.getPrice() : inputAmount));
        resultDialogBinding.cancelButton.setOnClickListener(this::onPayRetry);
        if(paymentConfig.getPaymentDetail().length()!=0){
            resultDialogBinding.detailText.setText(paymentConfig.getPaymentDetail());
            resultDialogBinding.detailText.setVisibility(View.VISIBLE);
        }
        loadingDialog.show();
    }

    /**
     * Limits decoding to QR codes. It reads paymentConfig for the hint, so it runs after the
     * config lookup.
     */
    private void initScannerView() {
        scannerBinding = PaymentScanQrBinding.inflate(LayoutInflater.from(activity2), null, false);
        scannerBinding.tvHint.setText(paymentConfig.getPhoneMessage());
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        scannerBinding.scanner.setFormats(formats);
    }

    /**
     * Entry point for every state change. It does nothing once the fragment has no activity.
     * Otherwise it runs renderState on the UI thread, at once when already there, so background
     * task callbacks can call it directly.
     */
    private void refreshState() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(this::renderState);
    }

    /**
     * Rows of the route page: path, price with thousands separators, company id and memo.
     */
    public class NegoAdapter extends BaseListAdapter {

        public NegoAdapter(Context context) {
            super(context);
        }

        @Override
        public NegoAdapter.NegoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NegoAdapter.NegoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dph_signing_nego, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNego((NegoAdapter.NegoViewHolder) holder, position);
        }

        public void bindNego(NegoAdapter.NegoViewHolder holder, int position) {
            SigningNegoBean nego = (SigningNegoBean) getItem(position);
            holder.pathText.setText(nego.getOnAddr() + " → " + nego.getOffAddr());
            holder.pathText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            holder.priceText.setText("$" + addThousandsSeparators(String.valueOf(nego.getPrice())));
            holder.priceText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            holder.numberText.setText("單號：" + nego.getCompanyId());
            holder.numberText.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
            holder.commentText.setText("備註：" + nego.getMemo());
            holder.commentText.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
        }

        /**
         * Inserts a comma every three characters, counting from the right of the original string.
         * For 1234567, i takes the values 4 and then 1, giving 1234,567 and then 1,234,567. Going
         * right to left keeps earlier positions valid after each insert. Strings of three
         * characters or fewer are returned unchanged.
         */
        private String addThousandsSeparators(String str) {
            StringBuilder sb = new StringBuilder(str.replace("\\s+", ""));
            for (int i = str.length() - 3; i > 0; i -= 3) {
                sb.insert(i, ",");
            }
            return sb.toString();
        }

        class NegoViewHolder extends RecyclerView.ViewHolder {
            private TextView commentText;
            private TextView numberText;
            private TextView pathText;
            private TextView priceText;
            private ImageView selectedImage;

            NegoViewHolder(View itemView) {
                super(itemView);
                pathText = (TextView) itemView.findViewById(R.id.text_path);
                priceText = (TextView) itemView.findViewById(R.id.text_price);
                numberText = (TextView) itemView.findViewById(R.id.text_no);
                commentText = (TextView) itemView.findViewById(R.id.text_comment);
                selectedImage = (ImageView) itemView.findViewById(R.id.img_selected);
            }
        }
    }

    /**
     * Rows of the task page, each showing the task name.
     */
    public class TaskAdapter extends BaseListAdapter {
        public TaskAdapter(Context context) {
            super(context);
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dph_signing_task, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTask((TaskViewHolder) holder, position);
        }

        public void bindTask(TaskViewHolder holder, int position) {
            SigningBean.SigningTask task = (SigningBean.SigningTask) getItem(position);
            holder.limitText.setText(task.getName());
            holder.limitText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        }

        class TaskViewHolder extends RecyclerView.ViewHolder {
            private TextView limitText;

            TaskViewHolder(View itemView) {
                super(itemView);
                limitText = (TextView) itemView.findViewById(R.id.text_signing_amount_limit);
            }
        }
    }

    public class CompanyAdapter extends BaseListAdapter {
        /**
         * Set by showCompanyListState; the row whose company id equals it shows the check mark.
         */
        private String companyId;

        public CompanyAdapter(Context context) {
            super(context);
        }

        @Override
        public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CompanyViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_dph_signing_company, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCompany((CompanyViewHolder) holder, position);
        }

        public void bindCompany(CompanyViewHolder holder, int position) {
            SigningBean signing = (SigningBean) getItem(position);
            holder.nameText.setText(signing.getCompanyName());
            holder.nameText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            holder.idText.setText(signing.getCompanyId());
            holder.idText.setTextColor(Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4"));
            holder.checkImage.setVisibility(signing.getCompanyId().equals(companyId) ? View.VISIBLE : View.INVISIBLE);
        }

        class CompanyViewHolder extends RecyclerView.ViewHolder {
            private ImageView checkImage;
            private TextView idText;
            private TextView nameText;

            CompanyViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.text_name);
                idText = (TextView) itemView.findViewById(R.id.text_id);
                checkImage = (ImageView) itemView.findViewById(R.id.img_selected);
            }
        }
    }

    /**
     * The three list pages inflate the same layout, and each gets its own recycler view and
     * adapter.
     */
    private void initCompanyListView() {
        companyListView = View.inflate(activity2, R.layout.utils_payment_signing_select_company, null);
        companyListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ((LinearLayout) companyListView.findViewById(R.id.ll_root))
                .setPadding(0, 0, (int) (10.0f * activity2.getResources().getDisplayMetrics().density), 0);
        this.companyList = (ClickableRecyclerView) companyListView.findViewById(R.id.recycler_view);
        CompanyAdapter companyAdapter2 = new CompanyAdapter(requireContext());
        this.companyAdapter = companyAdapter2;
        this.companyList.setAdapter(companyAdapter2);
    }

    private void initNegoListView() {
        negoListView = View.inflate(activity2, R.layout.utils_payment_signing_select_company, null);
        negoListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ((LinearLayout) negoListView.findViewById(R.id.ll_root))
                .setPadding(0, 0, (int) (10.0f * activity2.getResources().getDisplayMetrics().density), 0);
        this.negoList = (ClickableRecyclerView) negoListView.findViewById(R.id.recycler_view);
        NegoAdapter negoAdapter2 = new NegoAdapter(requireContext());
        this.negoAdapter = negoAdapter2;
        this.negoList.setAdapter(negoAdapter2);
    }

    /**
     * Runs after initSigningView in onViewCreated and replaces the adapter created there.
     * taskAdapter therefore ends up as the one attached to taskList, which onTaskItemClick reads.
     */
    private void initTaskListView() {
        taskListView = View.inflate(activity2, R.layout.utils_payment_signing_select_company, null);
        taskListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ((LinearLayout) taskListView.findViewById(R.id.ll_root))
                .setPadding(0, 0, (int) (10.0f * activity2.getResources().getDisplayMetrics().density), 0);
        this.taskList = (ClickableRecyclerView) taskListView.findViewById(R.id.recycler_view);
        TaskAdapter taskAdapter2 = new TaskAdapter(requireContext());
        this.taskAdapter = taskAdapter2;
        this.taskList.setAdapter(taskAdapter2);
    }

    private void initSigningView() {
        signingSelectView = View.inflate(activity2, R.layout.utils_payment_signing_select, null);
        signingSelectView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ((LinearLayout) signingSelectView.findViewById(R.id.ll_root))
                .setPadding(0, 0, (int) (10.0f * activity2.getResources().getDisplayMetrics().density), 0);
        signingTitleText = (TextView) signingSelectView.findViewById(R.id.tv_signing_title);
        signingText = (TextView) signingSelectView.findViewById(R.id.tv_signing);
        fareTitleText = (TextView) signingSelectView.findViewById(R.id.tv_fare_title);
        fareGroup = (RadioGroup) signingSelectView.findViewById(R.id.rg_fare);
        meterRadio = (RadioButton) signingSelectView.findViewById(R.id.rb_meter);
        fixRadio = (RadioButton) signingSelectView.findViewById(R.id.rb_fix);
        fixPathText = (TextView) signingSelectView.findViewById(R.id.tv_fix_path);
        taskTitleText = (TextView) signingSelectView.findViewById(R.id.tv_task_title);
        taskText = (TextView) signingSelectView.findViewById(R.id.tv_task);
        this.taskAdapter = new TaskAdapter(requireContext());
        alertHintText = (TextView) signingSelectView.findViewById(R.id.tv_alert);
    }

    /**
     * Builds the full-screen overlay for states 3 and 10. It cannot be dismissed by back or by
     * touching outside, so it closes only when renderState draws the next state. The cancel button
     * starts hidden, and each transaction reveals it after 30 s.
     */
    private void initResultDialog() {
        loadingDialog = new Dialog(activity2, android.R.style.Theme_Translucent_NoTitleBar);
        resultDialogBinding = ProgressBinding.inflate(LayoutInflater.from(activity2), null, false);
        loadingDialog.setContentView(resultDialogBinding.getRoot());
        resultDialogBinding.messageView.setVisibility(View.GONE);
        BackgroundStyles.styleTextButton(activity2, resultDialogBinding.cancelButton, 3, 17, 24, "取消");
        resultDialogBinding.cancelButton.setVisibility(View.INVISIBLE);
        resultDialogBinding.progressIndicator.setIndicator(new DotRingIndicator());
        loadingDialog.setCancelable(false);
    }

    /**
     * Runs pollResultRunnable again after 5 s (1000*5 ms).
     */
    private void scheduleResultPoll() {
        pollHandler.postDelayed(pollResultRunnable, 1000*5);
    }

    /**
     * Starts the charge from the account page. In login mode 0 or 8 it first sends meter status 8,
     * a text command, then status 9 to the task manager, in that order. StartTrans receives
     * getSelectedNego, so a route is sent only while fixed fare is checked. A returned id opens
     * the state 3 overlay; a failure shows a message and leaves the page as it is.
     */
    private void startTransaction() {
        progressDialog.show();
        if (AppState.isLoginMode0Or8()) {
            taskManager.sendStatusCommand("METER", "8");
            taskManager.sendCommand("載客除班");
            taskManager.sendStatusCommand("METER", "9");
        }
        StartTrans task = new StartTrans(userPhone, true, qrCode, inputAmount, selectedSigning, getSelectedNego(), selectedTask,
                new ResultTask.ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        onTransactionId((String) result);
                    }
                    public void onTransactionId(String transId) {
                        DphPaymentScanQrSigningFragment.this.transId = transId;
                        cancelled = false;
                        resultDialogBinding.cancelButton.setVisibility(View.INVISIBLE);
                        // As in the bind type 7 flow, the cancel button appears after 30 s.
                        new Handler().postDelayed(this::showRetryButton, 1000*30);
                        pageState = 3;
                        refreshState();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFail(String message) {
                        MessageDialog.showDone(activity2, "錯誤提示", "無簽單可用，請檢查乘客手機門號是否正確。").show();
                        progressDialog.dismiss();
                    }

                    private void showRetryButton(){
                        resultDialogBinding.cancelButton.setVisibility(View.VISIBLE);
                    }
                });
        task.start();
    }

    /**
     * Queries the result of transId once per run. Code 1 shows the message and closes the screen,
     * even after a cancel. Code 0 schedules another query in 5 s, and any other code shows an
     * error, but both only while cancelled is false. A failed query shows the message and ends the
     * chain.
     */
    Runnable pollResultRunnable = new Runnable() {
        @Override
        public void run() {
            GetTransResult task = new GetTransResult(transId, new ResultTask.ResultListener() {
                @Override
                public void onResult(Object result) {
                    handleResult((Pair) result);
                }

                @Override
                public void onFail(String message) {
                    MessageDialog.showDone(activity2, "錯誤提示", message).show();
                }

                public void handleResult(Pair resultPair) {
                    int code = (Integer) resultPair.first;
                    if (code == 1) {
                        MessageDialog.showDoneWithAction(activity2, "提示", (String) resultPair.second, new DialogStyles.DismissCallback() {
                            @Override
                            public void onAction() {
                                activity2.popFragment();
                            }
                        }).show();
                    } else if (!cancelled) {
                        if(code == 0) {
                            scheduleResultPoll();
                        } else {
                            MessageDialog.showDone(activity2, "錯誤提示", (String) resultPair.second).show();

                        }
                    }
                }
            });
            task.start();
        }
    };
    /**
     * Opens the QR signing screen for the pay item qrId outside the payment graph; a non-null
     * amount is preset as the voucher amount.
     */
    public static DphPaymentScanQrSigningFragment newInstance(String qrId, Integer amount) {
        DphPaymentScanQrSigningFragment fragment = new DphPaymentScanQrSigningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("qrId", qrId);
        // Without an amount the key is left out, and onAttach falls back to -1.
        if (amount != null)
            bundle.putInt("voucherAmt", amount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Stores what every later step uses; the context must be a MainActivity. voucherAmount
        // stays -1 when there are no arguments or no voucherAmt key.
        super.onAttach(context);
        this.activity2 = (MainActivity) context;
        this.taskManager = activity2.getTaskManager();
        this.progressDialog = DialogFactory.createLoadingDialog(context);
        this.userPhone = AppState.serialNo;

        Bundle args = getArguments();
        if (args != null) {
            voucherAmount = args.getInt("voucherAmt", -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both launchers are registered here, before the fragment starts, as the Activity Result
        // API requires. Their callbacks redraw through pageState.
        super.onCreate(savedInstanceState);
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            onCameraPermissionResult((Boolean) result);
        });
        this.settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onSettingsResult((ActivityResult) result);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signing, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaches the phone task's callbacks, drops pending cleanupHandler messages and stops the
        // camera used by the views being torn down.
        super.onDestroyView();
        if (phoneTask != null) {
            phoneTask.setCallbacks(null);
        }
        cleanupHandler.removeCallbacksAndMessages(null);
        if(this.scannerBinding != null) this.scannerBinding.scanner.stopCamera();
    }

    @Override
    public void onPause() {
        // The camera is stopped while paused; onResume redraws state 8, which starts it again.
        super.onPause();
        if (this.scannerBinding != null) this.scannerBinding.scanner.stopCamera();
    }

    @Override
    public void onResume() {
        // Redraws the current state; the first time, this opens the scanner because pageState
        // starts at 8.
        super.onResume();
        refreshState();
    }

    @Override
    public void onStart() {
        // Payment confirmations reach onPaymentResult only between onStart and onStop.
        super.onStart();
        taskManager.setConfirmCallback((taskId, result, isDone) -> {
            onPaymentResult(taskId, result, isDone);
        });
    }

    @Override
    public void onStop() {
        // Closes the overlay and detaches the callback, so no result is handled while stopped.
        super.onStop();
        loadingDialog.dismiss();
        taskManager.setConfirmCallback(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires a qrId argument. paymentConfig is looked up before initScannerView, which reads
        // it, and every page is built once here, before onResume first draws.
        super.onViewCreated(view, savedInstanceState);

        String qrId = getArguments().getString("qrId");
        paymentConfig = (QrSigningItem) AppState.itemStore.getItem(qrId);

        backButton = (TextView) view.findViewById(R.id.tv_back);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        helpText = (TextView) view.findViewById(R.id.tv_help);
        confirmButton = (TextView) view.findViewById(R.id.payment_button1);
        alertText = (TextView) view.findViewById(R.id.tv_payment_alert);
        contentFrame = (FrameLayout) view.findViewById(R.id.payment_main_view);

        BackgroundStyles.styleTextButton(activity2, confirmButton, 3, 17, 24, "下一步");
        initSettingsView();
        initScannerView();
        initGetCellView();
        initCashInputView();
        initSigningView();
        initCompanyListView();
        initNegoListView();
        initTaskListView();
        initResultDialog();

        // The help text stays hidden on every page, since no state shows it again.
        helpText.setVisibility(View.INVISIBLE);
    }
}
