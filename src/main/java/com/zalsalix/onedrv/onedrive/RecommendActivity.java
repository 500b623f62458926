/*
 * Collects a driver's referral choice before the license upload step: the user picks "no referrer"
 * or "has referrer", and a referrer is confirmed by scanning a QR code or typing an ID, which
 * PakCheckTask checks. onCreate wires the views and launchers, then loadIntentData either reuses
 * the extras passed in or refetches driver data with DriverCheckTask. CanEditRefTask then decides
 * whether the referral step stays on screen or is skipped straight to UploadLicenseActivity or
 * WaitVerifyActivity. The fields licenseState, licenseReviewMsg, driverInfo and recommendInfo are
 * shared by every task callback and forwarded as extras, and an accepted referral is cached under
 * PrefStore.recommenderPrefs.
 */
package com.zalsalix.onedrv.onedrive;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import widget.AdBanner;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.Result;
import com.zalsalix.onedrv.onedrive.UI.Login.UploadLicenseActivity;
import com.zalsalix.onedrv.onedrive.UI.Login.WaitVerifyActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.ConfigLoader;
import app.common.PrefStore;
import app.common.ResourceUtils;

import config.AppState;

import app.binding.RecommenderActivityBinding;

import dialogs.ActionDialog;
import dialogs.DialogStyles;
import dialogs.MessageDialog;

import app.prinezo.CanEditRefTask;
import app.prinezo.DriverCheckTask;
import app.prinezo.PakCheckTask;

import java.util.Objects;

import app.loading.DialogFactory;

import crashlog.Logger;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import app.registration.DriverInfo;
import app.registration.DriverReferral;
import app.registration.LicenseStatus;

public class RecommendActivity extends AppCompatActivity {
    private RecommenderActivityBinding binding;
    /**
     * Filled either from the incoming extras or from a DriverCheckTask result, and forwarded
     * unchanged to UploadLicenseActivity.
     */
    private LicenseStatus licenseState;
    /**
     * Starts empty, but loadIntentData overwrites it with getStringExtra, which yields null when
     * the extra is absent.
     */
    private String licenseReviewMsg = "";
    private DriverInfo driverInfo;
    /**
     * The referral currently held; null until an extra, a fetch or a successful PakCheckTask
     * supplies one. A DriverReferral from the no-arg constructor is what gets forwarded when the
     * user has no referrer.
     */
    private DriverReferral recommendInfo;
    /**
     * Both launchers are registered in setupLaunchers during onCreate, before they can be
     * launched.
     */
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Created lazily by showLoading and shared by every task here, so when two tasks run at once,
     * whichever callback finishes first dismisses it.
     */
    private Dialog loadingDialog;
    /**
     * When true, a non-editable referral or a failed CanEditRefTask leads to WaitVerifyActivity
     * instead of UploadLicenseActivity.
     */
    private boolean fromStartPage = false;
    /**
     * Defaults to true; set to false only when CanEditRefTask reports the referral as not
     * editable, and always forwarded to UploadLicenseActivity.
     */
    private boolean canEditRecommender = true;
    private ConfigLoader.LoginState loginState;
    private boolean isChangeLicense = false;

    /**
     * Shared callback for every PakCheckTask started here, including those from the ID dialogs, so
     * a result that asks for an ID opens a dialog whose confirm reports back to this same
     * callback.
     */
    private final ResultCallback recommendCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            // Assumes PakCheckTask always delivers a PakResult; any other type would throw
            // ClassCastException here.
            handleResult((PakCheckTask.PakResult) result);
        }

        @Override
        public void onFail(String message) {
            // On failure only the loading dialog closes; the radio choice and the Next button keep
            // their current state.
            hideLoading();
        }

        private void handleResult(PakCheckTask.PakResult pak) {
            hideLoading();
            // Three outcomes: the referral is usable, an ID is needed before it can be checked, or
            // the server message is shown as is.
            if (pak.isCanUsePak()) {
                binding.rgRecommend.check(binding.rbHasRecommender.getId());
                binding.tvRecommendDesc.setText(pak.getMessage());
                recommendInfo = pak.getRefPak();
                // These keys are the ones loadSavedRecommend reads back; it rebuilds a referral
                // only when pin10 and recommender are both non-empty.
                PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "pin10", pak.getRefPak().getMid());
                PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "recommender", pak.getRefPak().getRecommender());
                PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "pkgcode", pak.getRefPak().getPakId());
                PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "pkggroup", pak.getRefPak().getPakFleetId());
                PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "msg", pak.getRefPak().getLabel());
                PrefStore.putLong(RecommendActivity.this, PrefStore.recommenderPrefs, "timestamps", System.currentTimeMillis());
                // Set explicitly because the check() above fires the radio listener while
                // recommendInfo still holds the previous value, which may have disabled Next.
                binding.btNext.setEnabled(true);
                binding.btNext.setAlpha(1.0f);
                // Hiding the radio group and scan button stops the accepted referral from being
                // swapped for another in this screen.
                binding.rgRecommend.setVisibility(View.GONE);
                binding.btStartCamera.setVisibility(View.GONE);
            } else if (pak.isNeedPin10()) {
                // A referral, when present, takes priority over a message. If both are null or
                // empty, nothing is shown and the user gets no prompt.
                if (pak.getPak() != null) {
                    buildIdInputDialogForPak(pak.getPak(), RecommendActivity.this.recommendCallback).show();
                } else if (pak.getRefMessage() != null && !pak.getRefMessage().isEmpty()) {
                    buildIdInputDialogForPin(pak.getRefMessage(), RecommendActivity.this.recommendCallback).show();
                }
            } else {
                // Neither usable nor asking for an ID: only a message dialog is shown and no field
                // changes.
                MessageDialog.showDone(RecommendActivity.this, "提示", pak.getMessage()).show();
            }
        }
    };

    private void readChangeLicenseFlag() {
        Intent intent = getIntent();
        // Defaults to false when the extra is missing; the value is forwarded as
        // UPLOAD_IS_CHANGE_LICENSE to UploadLicenseActivity.
        isChangeLicense = intent.getBooleanExtra("UPLOAD_IS_CHANGE_LICENSE", false);
    }

    private void setupRadioListener(){
        binding.rgRecommend.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing no referrer always allows Next and greys out scanning, whatever
            // recommendInfo holds.
            if(checkedId == binding.rbNoRecommender.getId()) {
                binding.btStartCamera.setAlpha(0.2f);
                binding.btStartCamera.setEnabled(false);
                binding.tvRecommendDesc.setVisibility(View.INVISIBLE);
                binding.btNext.setEnabled(true);
                binding.btNext.setAlpha(1.0f);
            } else if (checkedId == binding.rbHasRecommender.getId()) {
                binding.btStartCamera.setAlpha(1.0f);
                binding.btStartCamera.setEnabled(true);
                binding.tvRecommendDesc.setVisibility(View.VISIBLE);
                // With a referrer chosen, Next is enabled only when recommendInfo exists and has a
                // non-empty recommender; otherwise it stays disabled until a PakCheckTask succeeds
                // and enables it.
                if (recommendInfo != null) {
                    if (!recommendInfo.getRecommender().isEmpty()) {
                        binding.btNext.setEnabled(true);
                        binding.btNext.setAlpha(1.0f);
                    } else {
                        binding.btNext.setEnabled(false);
                        binding.btNext.setAlpha(0.2f);
                    }
                } else {
                    binding.btNext.setEnabled(false);
                    binding.btNext.setAlpha(0.2f);
                }
            }
        });
    }

    private void setupLaunchers(){
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why this runs from onCreate.
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> onCameraPermissionResult(granted)
        );

        // The settings screen's result is ignored; returning from it simply re-checks the camera
        // permission.
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> checkCameraPermission(result)
        );
        binding.btStartCamera.setOnClickListener(this::onScanClick);
    }

    /**
     * Granted opens the scanner at once; denied offers a shortcut to the app settings, and the
     * cancel choice does nothing.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            showQrScanner();
        } else {
            MessageDialog.buildDialog(
                    this,
                    "提示",
                    "如需掃描QR碼，需要使用者給予相機權限",
                    "前往開啟",
                    this::openAppSettingsFromDialog,
                    "返回",
                    RecommendActivity::doNothing
            ).show();
        }
    }

    private void openAppSettingsFromDialog() {
        // Opens this app's system details page so the user can grant the camera permission, and
        // goes through settingsLauncher so that returning lands in checkCameraPermission.
        Uri uri = Uri.parse("package:com.energyworldlimited.onetaxi");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        settingsLauncher.launch(intent);
    }

    private static void doNothing() {
    }

    /**
     * The permission request is launched only when the camera permission is not yet granted;
     * otherwise the scanner opens directly.
     */
    private void onScanClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            showQrScanner();
        }
    }

    /**
     * Handler for Next: forwards the shared state to UploadLicenseActivity and finishes, so Back
     * from the next screen does not return here.
     */
    private void openUploadLicense(View view) {
        Intent intent = new Intent(RecommendActivity.this, UploadLicenseActivity.class);
        intent.putExtra("UPLOAD_LICENSE_STATE", licenseState);
        intent.putExtra("UPLOAD_LICENSE_REVIEW_MSG", licenseReviewMsg);
        intent.putExtra("UPLOAD_DRIVER_INFO", driverInfo);
        if (binding.rgRecommend.getCheckedRadioButtonId() == binding.rbNoRecommender.getId()) {
            DriverReferral freeRef = new DriverReferral();
            intent.putExtra("UPLOAD_RECOMMENDED_INFO", freeRef);
            // Choosing no referrer clears the cached referral fields but keeps pin10, since
            // submitPin and submitRecommend fall back to it as the identifier when the driver has
            // no phone. With recommender emptied, loadSavedRecommend later returns null.
            PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "recommender", "");
            PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "pkgcode", "");
            PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "pkggroup", "");
            PrefStore.putString(RecommendActivity.this, PrefStore.recommenderPrefs, "msg", "");
            PrefStore.putLong(RecommendActivity.this, PrefStore.recommenderPrefs, "timestamps", System.currentTimeMillis());
            intent.putExtra("UPLOAD_RECOMMENDED_INFO", freeRef);
        } else {
            // Forwards whatever referral is held, which can still be null if none was ever set.
            intent.putExtra("UPLOAD_RECOMMENDED_INFO", recommendInfo);
        }
        intent.putExtra("UPLOAD_CAN_EDIT_RECOMMENDER", canEditRecommender);
        intent.putExtra("UPLOAD_IS_CHANGE_LICENSE", isChangeLicense);
        startActivity(intent);
        finish();
    }

    private void setupSubmitButton(){
        binding.btNext.setOnClickListener(this::openUploadLicense);
    }

    /**
     * Runs on return from system settings; activityResult is not read, only the current permission
     * state decides.
     */
    private void checkCameraPermission(ActivityResult activityResult) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showQrScanner();
        } else {
            MessageDialog.buildDialog(
                    this,
                    "提示",
                    "如需掃描QR碼，需要使用者給予相機權限",
                    "前往開啟",
                    this::openAppSettingsFromPermission,
                    "返回",
                    RecommendActivity::doNothingOnCancel
            ).show();
        }
    }

    private void openAppSettingsFromPermission() {
        Uri uri = Uri.parse("package:com.energyworldlimited.onetaxi");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        settingsLauncher.launch(intent);
    }

    private static void doNothingOnCancel() {
    }

    private void hideLoadingIndicator(){
        // Hides the title bar icon so the title area shows no icon on this screen.
        binding.titleLayout.iconView.setVisibility(View.INVISIBLE);

    }
    /**
     * Builds a non-cancelable dialog with one centered input field; confirm validates the text and
     * starts a check for refPak, cancel just closes. Returns the underlying Dialog, which the
     * caller has to show.
     */
    private Dialog buildIdInputDialogForPak(DriverReferral refPak, ResultCallback asyncTaskCallback)
    {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle("請輸入身分證號，檢查可用優惠");
        CornerEditText inputView = new CornerEditText(this);
        inputView.setCornerRadius(10);
        inputView.setStrokeWidth(3);
        inputView.setPadding(15, 15, 15, 15);
        inputView.setTextColor(ResourceUtils.getColor(this, R.color.NormalColorBlack));
        inputView.setBackgroundColor(ResourceUtils.getColor(this, R.color.DphPaymentEditTextBg));
        inputView.setPadding(20, 20, 20, 20);
        inputView.setHint("請在此輸入");
        inputView.setHintTextColor(ResourceUtils.getColor(this, R.color.DphPaymentEditTextHintText));
        inputView.setGravity(Gravity.CENTER);
        dialog.addContentView(inputView);
        dialog.addButton(
                ActionDialog.createTextView(this, "確認", ResourceUtils.getColor(this, R.color.NormalColorBlue)),
                (dlg, v) -> RecommendActivity.this.onConfirmIdForPak(inputView, refPak, asyncTaskCallback, dlg, v));
        dialog.addButton(
                ActionDialog.createTextView(this, "取消", ResourceUtils.getColor(this, R.color.NormalColorBlue)),
                RecommendActivity::dismissDialog);
        dialog.setCancelable(false);
        return dialog.getDialog();
    }

    /**
     * The pattern needs one uppercase letter, then 1 or 2, then eight digits, ten characters in
     * all: "A123456789" passes, "A323456789" fails at the second character and "a123456789" at the
     * first. On a mismatch the border turns red and the dialog stays open for another try.
     */
    private void onConfirmIdForPak(CornerEditText inputView, DriverReferral refPak, ResultCallback asyncTaskCallback, Dialog dlg, View v) {
        // national ID number format
        String pattern = "^[A-Z]{1}[1-2]{1}[0-9]{8}$";
        if (!inputView.getText().toString().matches(pattern)) {
            inputView.setStrokeColor(ResourceUtils.getColor(RecommendActivity.this, R.color.NormalColorRed));
            return;
        }
        // The dialog closes before the task starts; any exception while starting it is only
        // logged, with no prompt to retry.
        dlg.dismiss();
        try {
            String gprsno = Objects.requireNonNull(inputView.getText()).toString();
            // The typed ID becomes the identifier sent with refPak, and the result goes to
            // asyncTaskCallback, which is recommendCallback when called from handleResult.
            startRecommendTask(gprsno, refPak, asyncTaskCallback);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void dismissDialog(Dialog dlg, View v) {
        dlg.dismiss();
    }
    /**
     * Same layout and validation as the referral dialog, but it carries the server's message,
     * which is later sent as the pin argument.
     */
    private Dialog buildIdInputDialogForPin(String refMessage, ResultCallback tempCallback1)
    {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle("請輸入身分證號，檢查可用優惠");
        CornerEditText inputView = new CornerEditText(this);
        inputView.setCornerRadius(10);
        inputView.setStrokeWidth(3);
        inputView.setPadding(15, 15, 15, 15);
        inputView.setTextColor(ResourceUtils.getColor(this, R.color.NormalColorBlack));
        inputView.setBackgroundColor(ResourceUtils.getColor(this, R.color.DphPaymentEditTextBg));
        inputView.setPadding(20, 20, 20, 20);
        inputView.setHint("請在此輸入");
        inputView.setHintTextColor(ResourceUtils.getColor(this, R.color.DphPaymentEditTextHintText));
        inputView.setGravity(Gravity.CENTER);
        dialog.addContentView(inputView);
        dialog.addButton(
                ActionDialog.createTextView(this, "確認", ResourceUtils.getColor(this, R.color.NormalColorBlue)),
                (dlg, v) -> RecommendActivity.this.onConfirmIdForPin(inputView, refMessage, tempCallback1, dlg, v)
        );

        dialog.addButton(
                ActionDialog.createTextView(this,"取消",ResourceUtils.getColor(this, R.color.NormalColorBlue)),
                RecommendActivity::cancelDialog
        );
        dialog.setCancelable(false);
        return dialog.getDialog();
    }

    private void onConfirmIdForPin(CornerEditText inputView, String refMessage, ResultCallback tempCallback1, Dialog dlg, View v) {
        // Uses the same pattern as onConfirmIdForPak; a non-matching value turns the border red
        // and keeps the dialog open.
        String refMessageStr = inputView.getText().toString();
        // national ID number format
        String pattern = "^[A-Z]{1}[1-2]{1}[0-9]{8}$";
        if (!refMessageStr.matches(pattern)) {
            inputView.setStrokeColor(ResourceUtils.getColor(RecommendActivity.this, R.color.NormalColorRed));
            return;
        }
        dlg.dismiss();
        try {
            String gprsno = Objects.requireNonNull(inputView.getText()).toString();
            // The stored refMessage is passed as the pin, with the typed ID as the identifier.
            startRecommendTaskWithPin(gprsno, refMessage, tempCallback1);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void cancelDialog(Dialog dlg, View v) {
        dlg.dismiss();
    }

    /**
     * Shows a square camera preview sized to 90% of the shorter screen side: a 1080x2340 display
     * gives (int)(1080 × 0.9) = 972 px. The dialog cannot be cancelled, so it closes only through
     * a scan or the back button, and both of those paths stop the camera.
     */
    private void showQrScanner() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int size = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9);
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle("請掃描推薦QR碼");
        ZXingScannerView s = new ZXingScannerView(this);
        s.startCamera();
        // The scan handler is set before the view is added to the dialog, so it is in place when
        // the dialog is first shown.
        s.setResultHandler(result -> onQrScanned(dialog, s, result));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        s.setLayoutParams(params);
        dialog.addContentView(s);
        dialog.setCancelable(false);
        dialog.addButton(
                ActionDialog.createTextView(this, "返回", ResourceUtils.getColor(this, R.color.NormalColorBlue)),
                (dlg, v) -> dismissScanner(s, dlg, v)
        );
        dialog.getDialog().show();
    }

    /**
     * Closes the dialog, sends the decoded text as the pin and then stops the camera.
     */
    private void onQrScanned(ActionDialog dialog, ZXingScannerView s, Result result) {
        dialog.getDialog().dismiss();
        submitPin(result.getText());
        s.stopCamera();
    }

    /**
     * Picks the identifier for the check: the driver's phone when there is one, otherwise the
     * cached pin10, which is "" if nothing was ever cached. driverInfo must be non-null when this
     * runs.
     */
    private void submitPin(String pin)
    {
        String temp = PrefStore.getString2(this, PrefStore.recommenderPrefs, "pin10", "");
        if (driverInfo.hasPhone())
            startRecommendTaskWithPin(driverInfo.getPhone(), pin, recommendCallback);
        else
            startRecommendTaskWithPin(temp, pin, recommendCallback);
    }
    /**
     * Same identifier choice as submitPin, but it checks a whole DriverReferral, such as one
     * parsed from the launch extras.
     */
    private void submitRecommend(DriverReferral referral)
    {
        String temp = PrefStore.getString2(this, PrefStore.recommenderPrefs, "pin10", "");
        if (driverInfo.hasPhone())
            startRecommendTask(driverInfo.getPhone(), referral, recommendCallback);
        else
            startRecommendTask(temp, referral, recommendCallback);
    }

    private static void dismissScanner(ZXingScannerView s, Dialog dlg, View v) {
        dlg.dismiss();
        s.stopCamera();
    }

    private void setupAdBanner() {
        AdBanner banner = new AdBanner(this, 5);
        banner.setStyle(1);
        // The banner's view is placed into the llSpb container in the layout.
        binding.llSpb.addView(banner.getView());
    }

    /**
     * Refetches driver data and goes straight to UploadLicenseActivity without showing the
     * referral step; used when CanEditRefTask fails and the screen was not opened from the start
     * page. A failed fetch shows a non-cancelable retry dialog that runs this whole method again.
     */
    private void fetchLicenseAndNavigate() {
        DriverCheckTask licenseTask = new DriverCheckTask(this, AppState.jsonPayload,
                new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDriverInfo((DriverCheckTask.CheckResult) result);
            }

            @Override
            public void onFail(String message) {
                hideLoading();
                Dialog dialog = MessageDialog.showWithAction(RecommendActivity.this, "錯誤", "無法取得開通資料", "重試", () -> {
                    fetchLicenseAndNavigate();
                });
                dialog.setCancelable(false);
                dialog.show();
            }

            public void handleDriverInfo(DriverCheckTask.CheckResult driverInfo) {
                hideLoading();
                licenseState = driverInfo.getRef();
                licenseReviewMsg = driverInfo.getReviewMessage();
                RecommendActivity.this.driverInfo = driverInfo.getDriver();
                // A referral already held wins over the fetched one; an empty DriverReferral is
                // created only when both are null and the cache also yields nothing.
                recommendInfo = recommendInfo==null?driverInfo.getPak():recommendInfo;
                if (recommendInfo == null)
                {
                    DriverReferral savedPref = loadSavedRecommend();
                    if (savedPref == null) {
                        recommendInfo = new DriverReferral();
                    }
                }
                Intent intent = new Intent(RecommendActivity.this, UploadLicenseActivity.class);
                intent.putExtra("UPLOAD_LICENSE_STATE", licenseState);
                intent.putExtra("UPLOAD_LICENSE_REVIEW_MSG", licenseReviewMsg);
                intent.putExtra("UPLOAD_DRIVER_INFO", RecommendActivity.this.driverInfo);
                intent.putExtra("UPLOAD_RECOMMENDED_INFO", recommendInfo);
                intent.putExtra("UPLOAD_CAN_EDIT_RECOMMENDER", canEditRecommender);
                intent.putExtra("UPLOAD_IS_CHANGE_LICENSE", isChangeLicense);
                startActivity(intent);
                finish();
            }
        });
        licenseTask.execute();
        showLoading();
    }

    /**
     * Used when the launch extras were incomplete. It fills the shared fields from DriverCheckTask
     * and picks a referral source in this order: a fetched referral with a recommender, then the
     * cached one, and otherwise none. It then parses any referral passed in the launch extras and
     * runs CanEditRefTask.
     */
    private void fetchLicenseInfo() {
        ResultCallback mainPageCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDriverInfo((DriverCheckTask.CheckResult) result);
            }

            public void handleDriverInfo(DriverCheckTask.CheckResult driverInfo) {
                hideLoading();
                licenseState = driverInfo.getRef();
                licenseReviewMsg = driverInfo.getReviewMessage();
                RecommendActivity.this.driverInfo = driverInfo.getDriver();
                // A missing referral or an empty recommender is treated the same as having no
                // referral.
                recommendInfo = (driverInfo.getPak() == null || driverInfo.getPak().getRecommender().isEmpty())? null:driverInfo.getPak();
                if (recommendInfo == null)
                {
                    DriverReferral savedPref = loadSavedRecommend();
                    if (savedPref == null)
                    {
                        // No fetched or cached referral: the radio is preset to no referrer, and
                        // an empty DriverReferral becomes what Next forwards.
                        binding.rgRecommend.check(binding.rbNoRecommender.getId());
                        binding.btStartCamera.setAlpha(0.2f);
                        binding.btStartCamera.setEnabled(false);
                        recommendInfo = new DriverReferral();
                    }
                    else
                    {
                        binding.rgRecommend.check(binding.rbHasRecommender.getId());
                        // The cached referral is checked again, with the cached pin10 as
                        // identifier, rather than being trusted from storage.
                        startRecommendTask(savedPref.getMid(), savedPref, recommendCallback);
                    }
                }
                else
                {
                    binding.rgRecommend.check(binding.rbHasRecommender.getId());
                    // A fetched referral is re-checked using the driver's phone as identifier.
                    startRecommendTask(RecommendActivity.this.driverInfo.getPhone(), recommendInfo, recommendCallback);
                }
                DriverReferral pkgResult = parseRecommendFromExtras();
                // The referral parsed from the extras is submitted only if CanEditRefTask later
                // reports that the referral is editable.
                startVerifyTask(pkgResult);
            }

            @Override
            public void onFail(String message) {
                hideLoading();
                Dialog dialog = MessageDialog.showWithAction(RecommendActivity.this, "錯誤", "無法取得開通資料", "重試", new DialogStyles.DismissCallback(){
                    @Override
                    public void onAction() {
                        // Before retrying, an empty AppState.jsonPayload is reloaded from
                        // PrefStore.dphPrefs under "gprsno", so the new DriverCheckTask gets the
                        // stored value.
                        if (AppState.jsonPayload == null || AppState.jsonPayload.isEmpty())
                        {
                            AppState.jsonPayload =  PrefStore.getString2(RecommendActivity.this, PrefStore.dphPrefs, "gprsno", "");
                        }
                        fetchLicenseInfo();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        };
        DriverCheckTask licenseTask = new DriverCheckTask(this, AppState.jsonPayload,
                mainPageCallback);
        licenseTask.execute();
        showLoading();
    }

    /**
     * Asks CanEditRefTask whether the referral may still be changed. If yes, the referral section
     * is shown and any referral parsed from the launch extras is submitted. If no,
     * canEditRecommender becomes false and the user moves on at once. On failure the user is
     * routed to WaitVerifyActivity or to fetchLicenseAndNavigate.
     */
    private void startVerifyTask(DriverReferral pkgResult) {
        CanEditRefTask refTask = new CanEditRefTask(this,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleVerifyResult((Boolean) result);
                    }

                    @Override
                    public void onFail(String message) {
                        hideLoading();
                        if (fromStartPage) {
                            // WaitVerifyActivity is started without finishing this activity.
                            RecommendActivity.this.startActivity(
                                    new Intent(
                                            RecommendActivity.this,
                                            WaitVerifyActivity.class
                                    ));
                        } else {
                            fetchLicenseAndNavigate();
                        }
                    }

                    private void handleVerifyResult(Boolean isEditable) {
                        hideLoading();
                        if (isEditable) {
                            binding.rootRecommend.setVisibility(View.VISIBLE);
                            if (pkgResult == null) {
                                binding.rootRecommend.setVisibility(View.VISIBLE);
                            } else {
                                submitRecommend(pkgResult);
                            }
                        } else {
                            // Cleared before building the intent so that UploadLicenseActivity
                            // receives false.
                            canEditRecommender = false;
                            if (fromStartPage) {
                                RecommendActivity.this.startActivity(
                                        new Intent(
                                                RecommendActivity.this,
                                                WaitVerifyActivity.class
                                        ));
                            } else {
                                Intent intent = new Intent(RecommendActivity.this, UploadLicenseActivity.class);
                                intent.putExtra("UPLOAD_LICENSE_STATE", licenseState);
                                intent.putExtra("UPLOAD_LICENSE_REVIEW_MSG", licenseReviewMsg);
                                intent.putExtra("UPLOAD_DRIVER_INFO", RecommendActivity.this.driverInfo);
                                intent.putExtra("UPLOAD_RECOMMENDED_INFO", recommendInfo);
                                intent.putExtra("UPLOAD_CAN_EDIT_RECOMMENDER", canEditRecommender);
                                intent.putExtra("UPLOAD_IS_CHANGE_LICENSE", isChangeLicense);
                                RecommendActivity.this.startActivity(intent);
                                finish();
                            }
                        }

                    }
                });
        showLoading();
        refTask.execute();
    }

    /**
     * Restores state from the launch extras. When all three objects are present, it re-checks the
     * referral, starts CanEditRefTask and presets the radio; otherwise everything is refetched.
     */
    private void loadIntentData(){
        Intent intent = getIntent();
        licenseState = (LicenseStatus) intent.getSerializableExtra("UPLOAD_LICENSE_STATE");
        licenseReviewMsg = intent.getStringExtra("UPLOAD_LICENSE_REVIEW_MSG");
        driverInfo = (DriverInfo) intent.getSerializableExtra("UPLOAD_DRIVER_INFO");
        recommendInfo = (DriverReferral) intent.getSerializableExtra("UPLOAD_RECOMMENDED_INFO");
        canEditRecommender = intent.getBooleanExtra("UPLOAD_CAN_EDIT_RECOMMENDER", true);
        isChangeLicense = intent.getBooleanExtra("UPLOAD_IS_CHANGE_LICENSE", false);
        // If any one of the three is missing, a full fetch runs and replaces the extras that were
        // present.
        if (licenseState == null || driverInfo == null || recommendInfo == null) {
            fetchLicenseInfo();
        } else {
            DriverReferral pkgResult = parseRecommendFromExtras();
            startRecommendTask(driverInfo.getPhone(), recommendInfo, recommendCallback);
            startVerifyTask(pkgResult);
            // Presetting the radio fires the listener, so an empty recommender enables Next right
            // away, while a non-empty one enables it only through that check.
            if (recommendInfo.getRecommender().isEmpty()) {
                binding.rgRecommend.check(binding.rbNoRecommender.getId());
            } else {
                binding.rgRecommend.check(binding.rbHasRecommender.getId());
            }
        }
    }

    /**
     * Returns a referral only when extras "page" equals "upgradeResult" and "param" parses as
     * JSON, in which case DriverReferral.fromPakJson builds it. Any other page value, or a missing
     * key, gives null silently.
     */
    private DriverReferral parseRecommendFromExtras() {
        Bundle extras = getIntent().getExtras();
        String page = null;
        String param = null;
        if (extras != null) {
            String dl = extras.getString("page");
            page = dl;
            String jsonPayload = extras.getString("param");
            param = jsonPayload;
        }
        if (param != null && page != null) {
            try {
                if (page.equals("upgradeResult")) {
                    JSONObject json = new JSONObject(param);
                    return DriverReferral.fromPakJson(json);
                }
            } catch (JSONException e) {
                // Malformed JSON shows an error dialog and falls through to return null, so the
                // flow goes on as if no referral had been passed.
                e.printStackTrace();
                MessageDialog.showDone(RecommendActivity.this, "錯誤", "推薦碼解析錯誤").show();
            }
        }
        return null;
    }


    private DriverReferral loadSavedRecommend() {
        String savedPin10 = PrefStore.getString2(this, PrefStore.recommenderPrefs, "pin10", "");
        String savedRecommender = PrefStore.getString2(this, PrefStore.recommenderPrefs, "recommender", "");
        String savedPkgCode = PrefStore.getString2(this, PrefStore.recommenderPrefs, "pkgcode", "");
        String savedPkgGroup = PrefStore.getString2(this, PrefStore.recommenderPrefs, "pkggroup", "");
        String savedMsg = PrefStore.getString2(this, PrefStore.recommenderPrefs, "msg", "");
        // Both pin10 and recommender are required; pkgcode, pkggroup and msg may be empty. For
        // example, after Next with no referrer, recommender is "" while pin10 is kept, so this
        // returns null.
        if (savedPin10.isEmpty() || savedRecommender.isEmpty()) return null;
        return new DriverReferral(savedPin10, savedRecommender, savedPkgCode, savedPkgGroup, savedMsg);
    }

    private void readFromStartPage() {
        Intent intent = getIntent();
        fromStartPage = intent.getBooleanExtra("FROM_START_PAGE", false);
    }
    private void showLoading()
    {
        // The dialog is created only once, and later calls show the same instance again.
        if (loadingDialog == null) {loadingDialog = DialogFactory.createLoadingDialog(this,"載入中");}
        loadingDialog.show();
    }
    private void hideLoading()
    {
        if (loadingDialog != null) loadingDialog.dismiss();
    }
    private void readLoginState(){
        Intent intent = getIntent();
        // Converts the stored ordinal back into the enum, with WAIT_UPLOAD's ordinal as the
        // default; an int outside the range of values() throws ArrayIndexOutOfBoundsException.
        int loginStateInt = intent.getIntExtra("LOGIN_STATE", ConfigLoader.LoginState.WAIT_UPLOAD.ordinal());
        loginState = ConfigLoader.LoginState.values()[loginStateInt];
    }
    // ==================================== 覆寫 ====================================================
    @Override
    public void onBackPressed()
    {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to be inflated before any setup method touches views.
        binding = RecommenderActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupAdBanner();
        readLoginState();
        readFromStartPage();
        readChangeLicenseFlag();
        // The listener is attached before loadIntentData so that its check() calls already update
        // the scan and Next buttons.
        setupRadioListener();
        // Registers the launchers while still in onCreate, as registerForActivityResult requires.
        setupLaunchers();
        hideLoadingIndicator();
        setupSubmitButton();
        // Runs last because it may start tasks and navigate away, which needs the flags, listeners
        // and launchers already in place.
        loadIntentData();
    }
    /**
     * Shows the loading dialog and checks referral pkgResult for identifier trimmed; the result
     * reaches asyncTaskCallback1, which closes the dialog.
     */
    private void startRecommendTask(String trimmed, DriverReferral pkgResult, ResultCallback asyncTaskCallback1){

       showLoading();
       PakCheckTask planTask = new PakCheckTask(this, AppState.jsonPayload, trimmed, pkgResult, asyncTaskCallback1);
       planTask.execute();
    }

    /**
     * Same as startRecommendTask, but it checks a pin string, such as a scanned QR text, instead
     * of a DriverReferral.
     */
    private void startRecommendTaskWithPin(String trimmed, String pin, ResultCallback asyncTaskCallback1){

        showLoading();
        PakCheckTask planTask = new PakCheckTask(this, AppState.jsonPayload, trimmed, pin, asyncTaskCallback1);
        planTask.execute();
    }
}
