/*
 * Runs a camera QR scan, looks the scanned code up on a background task, and shows the paired team
 * so the user can unbind it and recycle the code. Two layouts take turns on screen:
 * showScannerLayout and showTeamLayout each hide whatever currentLayout points to, show their own
 * and repoint currentLayout. A scan result stops the camera and feeds lookupQrCode. A found pin
 * fills pendingTeam and opens the team layout, whose delete button runs unbindTeam and then
 * recycleQrCode. The unpaired dialog, the unbind and recycle dialogs and the back button return
 * through showScannerLayout, while a failed lookup restarts the camera in place.
 */
package app.checkcar;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.zxing.Result;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;

import app.binding.UnbindQrInspectionBinding;
import app.fragments.BaseJsonFragment;
import app.loading.DialogFactory;
import app.pay.QrPinByCodeTask;
import app.pay.RecycleTask;
import app.pay.TeamResult;
import app.pay.UnbindTask;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.eclipse.paho.client.mqttv3.internal.websocket.Base64;

import java.util.concurrent.Executors;

public class QrScannerFragment extends BaseJsonFragment {
    /**
     * Set in onCreateView; the camera, flash switch, titles and result text are all reached
     * through it.
     */
    UnbindQrInspectionBinding binding;
    /**
     * Host activity set in onAttach; used for the bottom bar, dialogs, the finishing check and
     * popping this fragment.
     */
    MainActivity mainActivity;
    /**
     * Built once in onCreate, then shown and dismissed around each background task.
     */
    Dialog loadingDialog;

    LinearLayoutCompat scannerLayout;
    LinearLayoutCompat teamLayout;

    /**
     * The layout now visible; both show methods hide it first, so it must be non-null before the
     * first showScannerLayout call.
     */
    LinearLayoutCompat currentLayout;
    /**
     * Team from the last successful lookup; unbindTeam and recycleQrCode read its teamCode and
     * qrCode, and showScannerLayout clears it.
     */
    ScannedTeam pendingTeam = null;

    /**
     * True while the preview runs with the result handler attached; set by showScannerLayout and
     * by a failed lookup, cleared on a scan result.
     */
    boolean isScanning = false;
    /**
     * Set only when scanning was live at pause, so onResume restarts the camera just in that case
     * and then clears it.
     */
    boolean wasScanningOnPause = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mainActivity is already set here because onAttach runs before onCreate.
        loadingDialog = DialogFactory.createLoadingDialog(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UnbindQrInspectionBinding.inflate(inflater, container, false);

        scannerLayout = binding.llScanner;
        teamLayout = binding.llQueryPairQr;

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // binding is null before onCreateView, and a camera already stopped by a scan result is
        // left alone.
        if (binding != null && isScanning) {
            binding.scanner.setFlash(false);
            binding.scanner.stopCamera();
            wasScanningOnPause = true;
        }
        // The bottom bar comes back while this screen is paused and is hidden again in onResume.
        mainActivity.showBottomBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding !=null && wasScanningOnPause) {
            binding.scanner.startCamera(); // 啟動鏡頭
            // Reapplies the switch's flash state 500 ms after startCamera.
            new Handler(Looper.getMainLooper()).postDelayed(this::syncFlashState, 500);
            wasScanningOnPause = false;
        }
        mainActivity.hideBottomBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scannerLayout.setVisibility(View.VISIBLE);
        // Pointing currentLayout at the scanner first means the hide in showScannerLayout targets
        // the same layout it then shows.
        currentLayout = scannerLayout;
        showScannerLayout();
    }

    /**
     * Copies the switch's checked state to the torch; the same step is posted 500 ms after each
     * camera start.
     */
    private void syncFlashState() {
        binding.scanner.setFlash(binding.swFlashLightEnable.isChecked());
    }

    /**
     * Runs on a decoded code and stops the preview first, so scanning is off while the lookup
     * runs.
     */
    private ZXingScannerView.ResultHandler resultListener = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result result) {
            Log.d("QR_SCANNER", result.getText());

            binding.scanner.setFlash(false); // 關閉手電筒
            binding.scanner.stopCamera(); // 停止相機預覽
            isScanning = false;

            // Base64-encodes the raw text and turns each '/' into '_'; other characters such as
            // '+' or '=' pass through unchanged.
            String barCodeB64 = Base64.encode(result.getText()).replaceAll("/", "_");
            lookupQrCode(barCodeB64);
        }
    };

    class ScannedTeam {
        String note = "";
        String teamName;
        String teamId;
        String teamCode;
        String qrCode;
        ScannedTeam(String teamName, String teamId, String teamCode, String qrCode) {
            this.teamName = teamName;
            this.teamId = teamId;
            this.teamCode = teamCode;
            this.qrCode = qrCode;
        }
    }

    private void showScannerLayout() {
        // Drops the team from the last lookup before scanning again.
        pendingTeam = null;
        currentLayout.setVisibility(View.GONE);
        scannerLayout.setVisibility(View.VISIBLE);
        currentLayout = scannerLayout;

        ZXingScannerView scannerView = binding.scanner;
        // The handler is attached after startCamera; isScanning tells onPause this camera must be
        // stopped.
        scannerView.startCamera();
        scannerView.setResultHandler(resultListener);
        isScanning = true;

        new Handler(Looper.getMainLooper()).postDelayed(this::resetFlashState, 500);

        // Each call replaces the previous switch listener; toggling sets the flash directly.
        binding.swFlashLightEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFlashFromSwitch(scannerView, buttonView, isChecked);
        });

        binding.titleScanner.tvTitle.setText("掃司機QR碼");
        // Back from the scanner leaves the fragment instead of switching layouts.
        binding.titleScanner.tvBack.setOnClickListener(this::onScanCancelClicked);
    }

    private void resetFlashState() {
        binding.scanner.setFlash(binding.swFlashLightEnable.isChecked());
    }

    /**
     * Only the checked state is used.
     */
    private static void setFlashFromSwitch(ZXingScannerView zXingScannerView, CompoundButton buttonView, boolean isChecked) {
        zXingScannerView.setFlash(isChecked);
    }

    private void hideLoadingDialog() {
        // Skips the dismiss when the activity is finishing.
        if (!mainActivity.isFinishing())
            loadingDialog.dismiss();
    }

    private void showLoadingDialog() {
        loadingDialog.show();
    }

    /**
     * Needs pendingTeam set; reached only after a lookup returned a non-empty pin.
     */
    private void showTeamLayout() {
        currentLayout.setVisibility(View.GONE);
        teamLayout.setVisibility(View.VISIBLE);
        currentLayout = teamLayout;

        String keyName = "隊編";
        String keyValue = pendingTeam.teamCode;
        // For a teamCode of T01 this shows the label, a colon, a space and T01.
        String result = String.format("%s: %s", keyName, keyValue);
        binding.tvQueryResult.setText(result);

        // Delete starts the unbind-then-recycle chain; back returns to scanning and discards the
        // team.
        binding.tvDelete.setOnClickListener(this::onUnbindClicked);
        binding.titleQueryPairQr.tvTitle.setText("隊員資料");
        binding.titleQueryPairQr.tvBack.setOnClickListener(this::onBackToScanClicked);
    }

    /**
     * barCode is the encoded scan text and also becomes the team's qrCode.
     */
    private void lookupQrCode(String barCode) {
        AsyncTask task = new QrPinByCodeTask(barCode, new ResultTask.ResultListener() {
            @Override
            public void onResult(Object result) {
                showTeamResult((TeamResult) result);
            }

            public void showTeamResult(TeamResult result){
                hideLoadingDialog();
                Log.d("INSPECTION", result.getGroupId());
                // An empty pin means the code has no pairing; a null pin would throw here.
                if(!result.getPin().equals("")){
                    // Arguments fill the fields by position: teamName gets the pin, teamId the
                    // group id, teamCode the result's team name, so the team layout shows the team
                    // name.
                    pendingTeam = new ScannedTeam(result.getPin(), result.getGroupId(), result.getTeamName(), barCode);
                    showTeamLayout();
                }
                else
                {
                    // The dialog's action returns to the scanner layout, which restarts the
                    // camera.
                    MessageDialog.showDoneWithAction(mainActivity,"錯誤提示", "QR碼未配對",
                            this::returnToScanner).show();
                }
            }

            private void returnToScanner() {
                showScannerLayout();
            }

            @Override
            public void onFail(String errorMessage) {
                hideLoadingDialog();

                if(!mainActivity.isFinishing())
                    MessageDialog.showDone(mainActivity, "錯誤", errorMessage).show();

                // Restarts scanning without changing layout, because the camera was stopped when
                // the code was read.
                binding.scanner.startCamera();
                binding.scanner.setResultHandler(resultListener);
                // 手動補上 scanning 狀態
                isScanning = true;

                // 延遲回復手電筒狀態
                new Handler(Looper.getMainLooper()).postDelayed(this::restoreFlash, 500);
            }

            private void restoreFlash() {
                binding.scanner.setFlash(binding.swFlashLightEnable.isChecked());
            }
        });
        // Opens before the task starts; each callback closes it through hideLoadingDialog.
        showLoadingDialog();

        // Each lookup gets its own new single-thread executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    private void unbindTeam() {
        // Reads pendingTeam when called, so it must still hold the team shown in the team layout.
        AsyncTask task = new UnbindTask(pendingTeam.teamCode, pendingTeam.qrCode, new ResultTask.ResultListener() {
            @Override
            public void onResult(Object result) {
                onUnbindDone((String) result);
            }

            public void onUnbindDone(String result){
                hideLoadingDialog();
                // A successful unbind goes straight on to recycling the same code, which reopens
                // the loading dialog.
                recycleQrCode();
            }

            private void onDismissed() {
                showScannerLayout();
            }

            @Override
            public void onFail(String errorMessage) {
                hideLoadingDialog();
                // The button returns to the scanner, which clears pendingTeam.
                MessageDialog.showWithAction(mainActivity,"錯誤提示", errorMessage, "確定", this::onDismissed).show();
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
        showLoadingDialog();
    }


    private void recycleQrCode() {
        // Uses the same teamCode and qrCode as the unbind that just succeeded.
        AsyncTask task= new RecycleTask(pendingTeam.teamCode, pendingTeam.qrCode, new ResultTask.ResultListener(){
            @Override
            public void onResult(Object result) {
                showRecycleResult((String) result);
            }

            public void showRecycleResult(String result){
                hideLoadingDialog();
                // Shows the returned text as the message; dismissing it, like dismissing a
                // failure, returns to scanning.
                MessageDialog.showDoneWithAction(mainActivity, "回收QR碼", result,
                        this::onDismissSuccess).show();
            }

            private void onDismissSuccess(){
                showScannerLayout();
            }

            @Override
            public void onFail(String errorMessage) {
                hideLoadingDialog();
                MessageDialog.showDoneWithAction(mainActivity,"錯誤提示", errorMessage,
                        this::onDismissFail).show();
            }

            private void onDismissFail(){
                showScannerLayout();
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
        showLoadingDialog();
    }

    private void onUnbindClicked(View view){
        unbindTeam();
    }

    private void onScanCancelClicked(View view) {
        // Asks the activity to pop this fragment off its stack.
        mainActivity.popFragment();
    }

    private void onBackToScanClicked(View view) {
        showScannerLayout();
    }
}
