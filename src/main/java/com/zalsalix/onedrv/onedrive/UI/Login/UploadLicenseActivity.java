/*
 * Collects the three license images a driver must upload (driver, car and professional) before
 * moving on to car-mode selection. Each document has its own camera, gallery and permission
 * launchers, registered in onCreate and keyed by a docType string. A pick or a capture leaves the
 * image in temp.jpg under the files directory and then calls ImagePickDialog.uploadIfPresent,
 * passing this activity as the UploadCallback whose onUploadResult updates that row. Row status
 * sets the row label and, through updateNextButton, whether Next is enabled. Next forwards the
 * extras read in onCreate to SelectCarModeActivity.
 */
package com.zalsalix.onedrv.onedrive.UI.Login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.binding.UploadPersonalDocBinding;

import config.AppState;

import app.common.PrefStore;
import app.common.ResourceUtils;
import app.dialog.MessageDialog;
import app.registration.DriverInfo;
import app.registration.DriverReferral;
import app.registration.LicenseStatus;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.RecommendActivity;
import com.zalsalix.onedrv.onedrive.StartPage;
import com.zalsalix.onedrv.onedrive.UI.Login.SelectCarMode.SelectCarModeActivity;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

import dialogs.ImagePickDialog;
import dialogs.UploadCallback;

import widget.AdBanner;

import files.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadLicenseActivity extends AppCompatActivity implements UploadCallback {

    private UploadPersonalDocBinding binding;
    /**
     * True when the screen was opened to change existing licenses. It is cleared after any upload
     * starts, which makes back open RecommendActivity and makes Next send false onward.
     */
    private boolean changeLicense = false;
    /**
     * One row per document; its status uses the 0 to 4 codes handled in setRowStatus.
     */
    private UploadLicenseActivity.LicenseRow carRow, profRow, driverRow;
    /**
     * Built only when the help text resource is non-empty, so it can stay null.
     */
    private Dialog helpDialog;
    private String reviewMsg = "";
    /**
     * Nine launchers, three per document, created in registerLaunchers and handed to the picker
     * dialog for that row.
     */
    private ActivityResultLauncher drvCameraLauncher, carCameraLauncher, profCameraLauncher;
    private ActivityResultLauncher drvGalleryLauncher, carGalleryLauncher, profGalleryLauncher;
    private ActivityResultLauncher drvPermissionLauncher, carPermissionLauncher, profPermissionLauncher;
    private DriverInfo driverInfo;
    private DriverReferral recommendedInfo;
    private LicenseStatus licenseState;

    /**
     * Runs from onCreate because registerForActivityResult must be called before the activity is
     * started, so these launchers cannot be created on the first click. The docType strings must
     * match those used by rowFor and launchCameraAfterPermission.
     */
    private void registerLaunchers() {
        drvCameraLauncher = createCameraLauncher("drvLicense");
        drvGalleryLauncher = createGalleryLauncher("drvLicense");
        drvPermissionLauncher = createPermissionLauncher("drvLicense");
        carCameraLauncher = createCameraLauncher("carLicense");
        carGalleryLauncher = createGalleryLauncher("carLicense");
        carPermissionLauncher = createPermissionLauncher("carLicense");
        profCameraLauncher = createCameraLauncher("profLicense");
        profGalleryLauncher = createGalleryLauncher("profLicense");
        profPermissionLauncher = createPermissionLauncher("profLicense");
    }

    private void initHelpDialog() {
        String content = ResourceUtils.getStringById(
                this, R.string.upload_license_activity_help_content);
        if (content.length() != 0) {
            String title = getString(R.string.help);
            helpDialog = MessageDialog.showMessage(this, title, content);
        }
    }

    /**
     * The OpenDocument result is the chosen document's Uri, or null when the user backs out;
     * uploadPickedLicense ignores the null case.
     */
    private ActivityResultLauncher createGalleryLauncher(String docType) {
        return registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                uri -> uploadPickedLicense(docType, uri));
    }

    /**
     * The permission result arrives as a Boolean; when granted, the camera launcher for the same
     * docType starts.
     */
    private ActivityResultLauncher createPermissionLauncher(String docType) {
        return registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> launchCameraAfterPermission(docType, granted));
    }

    /**
     * TakePicture writes into the Uri it is launched with (tempPhotoUri) and returns whether an
     * image was saved.
     */
    private ActivityResultLauncher createCameraLauncher(String docType) {
        return registerForActivityResult(new ActivityResultContracts.TakePicture(),
                saved -> uploadCapturedLicense(docType, saved));
    }

    /**
     * Next needs every row at 3 (uploaded) or 4 (change). For example, statuses 3, 4 and 2 leave
     * Next dimmed to 0.35 alpha and disabled until the third row reaches 3.
     */
    private void updateNextButton() {
        if (driverRow.status < 3 || carRow.status < 3 || profRow.status < 3) {
            binding.tvNext.setAlpha(0.35F);
            binding.tvNext.setEnabled(false);
            return;
        }
        binding.tvNext.setAlpha(1.0F);
        binding.tvNext.setEnabled(true);
    }

    /**
     * Copies the picked document into files/temp.jpg, the same file tempPhotoUri exposes to the
     * camera, so both paths leave the image in one place. With a null uri nothing is copied and
     * the file is returned as it is. On IOException the stack trace is printed and the file is
     * still returned, holding whatever had been written.
     */
    private static File copyUriToTempFile(Context context, Uri uri) {
        File tempFile = new File(context.getFilesDir(), "temp.jpg");
        if (uri != null) {
            try {
                FileInputStream in = new FileInputStream(
                        context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor());
                FileOutputStream out = new FileOutputStream(tempFile);
                // Reads in a loop until end of stream, so the copy does not depend on the
                // descriptor reporting the whole file size.
                byte[] buf = new byte[8192];
                BufferedInputStream bin = new BufferedInputStream(in);
                int n;
                while ((n = bin.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFile;
    }

    /**
     * Returns a content Uri for files/temp.jpg under the authority packageName + ".provider". A
     * FileProvider with that authority must serve this path for the camera app to be able to write
     * to it.
     */
    private Uri tempPhotoUri() {
        File tempFile = new File(getFilesDir().toString(), "temp.jpg");
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
    }

    /**
     * Maps true to View.INVISIBLE (4) and false to View.VISIBLE (0). setupLicenseRows feeds these
     * values into setRowStatus, so a true flag starts the row at status 4 ("change") and a false
     * flag starts it at 0 ("not uploaded").
     */
    private int toVisibility(boolean flag) {
        return flag ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * A null uri means the picker was cancelled, so nothing is copied or uploaded.
     */
    private void uploadPickedLicense(String docType, Uri uri) {
        if (uri == null) return;

        // Overwrites temp.jpg before the upload is started.
        copyUriToTempFile(this, uri);
        ImagePickDialog.uploadIfPresent(this,
                FileUtils.getUploadSource(this), docType, AppState.jsonPayload, this);
        // Clearing the flag once an upload has started switches back navigation to
        // RecommendActivity.
        changeLicense = false;
        ((MainApplication) getApplication()).refreshLicenseState();
    }

    /**
     * An unknown docType or a denied permission launches nothing. Each launch points the camera at
     * the same temp.jpg.
     */
    private void launchCameraAfterPermission(String docType, Boolean granted) {
        if (granted) {
            if (docType.equals("drvLicense")) drvCameraLauncher.launch(tempPhotoUri());
            else if (docType.equals("carLicense")) carCameraLauncher.launch(tempPhotoUri());
            else if (docType.equals("profLicense")) profCameraLauncher.launch(tempPhotoUri());
        }
    }

    /**
     * saved is false when no picture was stored. In that case nothing is uploaded and the flag is
     * kept.
     */
    private void uploadCapturedLicense(String docType, Boolean saved) {
        if (saved) {
            ImagePickDialog.uploadIfPresent(this,
                    FileUtils.getUploadSource(this), docType, AppState.jsonPayload, this);
            changeLicense = false;
            ((MainApplication) getApplication()).refreshLicenseState();
        }
    }

    /**
     * In change mode the screen just closes. Otherwise it reuses the incoming intent with all its
     * extras, retargets it to RecommendActivity, and leaves this activity on the stack.
     */
    private void onBackClick(View view) {
        if (changeLicense) {
            finish();
        } else {
            Intent intent = getIntent();
            intent.setClass(this, RecommendActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Each row's click opens the picker with that row's three launchers and its docType.
     */
    private void onDrvLicenseClick(View view) {
        Dialog dialog = ImagePickDialog.createPickerDialog(this, drvPermissionLauncher,
                drvCameraLauncher, drvGalleryLauncher, "drvLicense");
        dialog.show();
    }

    private void onCarLicenseClick(View view) {
        Dialog dialog = ImagePickDialog.createPickerDialog(this, carPermissionLauncher,
                carCameraLauncher, carGalleryLauncher, "carLicense");
        dialog.show();
    }

    private void onProfLicenseClick(View view) {
        Dialog dialog = ImagePickDialog.createPickerDialog(this, profPermissionLauncher,
                profCameraLauncher, profGalleryLauncher, "profLicense");
        dialog.show();
    }

    /**
     * Always reports all three licenses as present and repeats changeLicense under two keys. It
     * finishes afterwards so back cannot return to this screen.
     */
    private void onNextClick(View view) {
        Intent intent = new Intent(this, SelectCarModeActivity.class);
        intent.putExtra("UPLOAD_DRIVER_INFO", driverInfo);
        intent.putExtra("UPLOAD_LICENSE_STATE", new LicenseStatus(true, true, true));
        intent.putExtra("UPLOAD_RECOMMENDED_INFO", recommendedInfo);
        intent.putExtra("UPLOAD_LICENSE_REVIEW_MSG", reviewMsg);
        intent.putExtra("UPLOAD_IS_CHANGE_LICENSE", changeLicense);
        intent.putExtra("isChangeLicense", changeLicense);
        startActivity(intent);
        finish();
    }

    /**
     * A stored help URL takes priority over the local dialog. The URL is read at click time, so a
     * changed preference applies without reopening the screen.
     */
    private void onHelpClick(View view) {
        String helpUrl = PrefStore.getString2(
                this, PrefStore.loginHelpPrefs, "helpUrl", "");
        if (helpUrl.length() != 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", helpUrl);
            startActivity(intent);
        } else {
            // helpDialog is only built when the help text resource is non-empty; with no URL and
            // no text it stays null and nothing is shown.
            if (helpDialog != null) helpDialog.show();
        }
    }

    /**
     * Maps a docType to its row. Any other string returns null, so callers must pass one of the
     * three keys.
     */
    private LicenseRow rowFor(String docType) {
        if (docType.equals("drvLicense")) return driverRow;
        if (docType.equals("carLicense")) return carRow;
        if (docType.equals("profLicense")) return profRow;
        return null;
    }

    /**
     * Each call first resets the label to clickable and full alpha, so leaving status 1 re-enables
     * the row. Status 1 (uploading) dims and locks the row against a second pick. Values outside 0
     * to 4 keep the old text but still store the status and recheck Next.
     */
    public void setRowStatus(LicenseRow row, int value) {
        row.status = value;
        row.label.setClickable(true);
        row.label.setAlpha(1.0F);
        // Labels are: 0 not uploaded, 1 uploading, 2 upload failed, 3 uploaded, 4 change.
        if (value == 0) {
            row.label.setText("未上傳");
        } else if (value == 1) {
            row.label.setText("上傳中");
            row.label.setAlpha(0.35F);
            row.label.setClickable(false);
        } else if (value == 2) {
            row.label.setText("上傳失敗");
        } else if (value == 3) {
            row.label.setText("上傳成功");
        } else if (value == 4) {
            row.label.setText("更改");
        }
        updateNextButton();
    }

    /**
     * Receives the status of an upload started through uploadIfPresent; docType must be one of the
     * three keys.
     */
    @Override
    public void onUploadResult(String docType, int status) {
        setRowStatus(rowFor(docType), status);
    }

    /**
     * The order of steps matters. The binding must exist before any views are touched. The intent
     * must carry UPLOAD_LICENSE_STATE, because setupLicenseRows reads licenseState. The launchers
     * must be registered here, before the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UploadPersonalDocBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        driverInfo = (DriverInfo) intent.getSerializableExtra("UPLOAD_DRIVER_INFO");
        recommendedInfo = (DriverReferral) intent.getSerializableExtra("UPLOAD_RECOMMENDED_INFO");
        licenseState = (LicenseStatus) intent.getSerializableExtra("UPLOAD_LICENSE_STATE");
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        reviewMsg = intent.getStringExtra("UPLOAD_LICENSE_REVIEW_MSG");
        changeLicense = intent.getBooleanExtra("UPLOAD_IS_CHANGE_LICENSE", false);
        initHelpDialog();
        setupLicenseRows();
        setupNextButton();
        setupStepBar();
        registerLaunchers();
        bindBackButton();
    }

    private void bindBackButton() {
        binding.titleBar.backText.setOnClickListener(view -> onBackClick(view));
    }

    /**
     * Rows are created at status 0 and immediately set from licenseState through toVisibility.
     */
    private void setupLicenseRows() {
        driverRow = new LicenseRow(binding.tvUploadDriverLicense, 0);
        carRow = new LicenseRow(binding.tvUploadCarLicense, 0);
        profRow = new LicenseRow(binding.tvUploadTaxiLicense, 0);
        int drvVis = toVisibility(licenseState.getDriverLicense());
        int carVis = toVisibility(licenseState.getCarLicense());
        int profVis = toVisibility(licenseState.getProfLicense());
        setRowStatus(driverRow, drvVis);
        setRowStatus(carRow, carVis);
        setRowStatus(profRow, profVis);
        updateNextButton();
        binding.tvUploadDriverLicense.setOnClickListener(view -> onDrvLicenseClick(view));
        binding.tvUploadCarLicense.setOnClickListener(view -> onCarLicenseClick(view));
        binding.tvUploadTaxiLicense.setOnClickListener(view -> onProfLicenseClick(view));
    }

    private void setupStepBar() {
        AdBanner bar = new AdBanner(this, 5);
        binding.llSpb.addView(bar.getView());
        bar.setStyle(2);
    }

    private void setupNextButton() {
        binding.tvNext.setOnClickListener(view -> onNextClick(view));
        binding.titleBar.helpText.setOnClickListener(view -> onHelpClick(view));
        binding.titleBar.helpText.setVisibility(View.VISIBLE);
    }

    /**
     * Pairs a row's clickable label with its status code; the activity reads and writes both
     * fields directly.
     */
    class LicenseRow {
        private TextView label;
        private int status;

        LicenseRow(TextView label, int status) {
            this.label = label;
            this.status = status;
        }
    }

    /**
     * With no login payload, this sends the user back to StartPage on every start, including a
     * return from the camera or the picker.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppState.jsonPayload == null ||
                AppState.jsonPayload.equals("")) {
            Intent intent = new Intent(this, StartPage.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Left empty, so the system back action does nothing; the screen is left only through the
     * title-bar back or Next.
     */
    @Override
    public void onBackPressed() {
    }
}
