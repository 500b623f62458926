/*
 * Runs a car-inspection flow in one fragment: scan a QR code or type a code, look up the team,
 * show its member details, optionally pair a code, then open a web page whose loaded resources
 * carry the inspection result. Six LinearLayoutCompat pages share one layout, and each show method
 * hides currentPage, makes its own page visible and reassigns currentPage, so exactly one page is
 * meant to be visible at a time. teamInfo carries the looked-up team across pages and is cleared
 * whenever scanning restarts. Each network task runs on a fresh single-thread executor after
 * showProgress, and its ResultListener calls hideProgress before moving to the next page or task.
 */
package app.checkcar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.fragments.BaseJsonFragment;

import app.binding.FunctionInspectionBindQrBinding;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.eclipse.paho.client.mqttv3.internal.websocket.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.CarCheckTask;
import app.pay.QrPinByCodeTask;
import app.pay.QrPinTask;
import app.pay.QrRedirectTask;
import app.pay.QrVerifyTask;
import app.pay.TeamResult;
import app.pay.UpdateDriverInfoTask;
import config.AppState;
import app.common.BackgroundStyles;
import app.loading.DialogFactory;

public class InspectionFragment extends BaseJsonFragment {

    //Constants
    private static final String WEB_URL = "https://ckcar-api.fleet.example/checkcar/checkcar.aspx";
    /**
     * Set in onAttach by casting the host context, so hosting this fragment in any other activity
     * type throws ClassCastException.
     */
    MainActivity activity;
    FunctionInspectionBindQrBinding binding;
    Dialog progressDialog;

    /**
     * scanPage, checkPage, memberPage, pairPage, confirmPage and resultPage are bound once in
     * onCreateView; currentPage always points at one of them and is what the next page switch
     * hides.
     */
    LinearLayoutCompat
            scanPage
            ,checkPage
            ,memberPage
            ,pairPage
            ,confirmPage
            ,resultPage
            ,currentPage;
    /**
     * teamCode holds the Base64 QR value for scanned lookups and "" for typed ones; carId stays
     * null and memberInfo stays "" until loadTeamDetail fills them from the car-check result.
     */
    class CarInfo {
        String pin, groupId, teamName, teamCode, carId, memberInfo = "";
        CarInfo(String _pin, String _groupId, String _teamName, String _teamCode) {
            pin = _pin;
            groupId = _groupId;
            teamName = _teamName;
            teamCode = _teamCode;
        }
    }

    /**
     * scanActive is true while the camera is started for scanning; onPause turns it into
     * scanResumePending so onResume restarts the camera only if it was running when the fragment
     * paused.
     */
    boolean scanActive = false, scanResumePending = false;

    /**
     * Null means no team is currently matched; showPairForm relies on this to choose between the
     * register and update variants of the pairing page.
     */
    CarInfo teamInfo = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
    }

    private void showProgress() {
        progressDialog.show();
    }
    private void hideProgress() {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs activity, which onAttach sets before onCreate runs; showProgress and hideProgress
        // assume this dialog exists.
        progressDialog = DialogFactory.createLoadingDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container because the fragment framework attaches the
        // returned root itself.
        binding = FunctionInspectionBindQrBinding.inflate(inflater, container, false);
        scanPage = binding.scannerLayout;
        checkPage = binding.webViewLayout;
        memberPage = binding.queryPairQrLayout;
        pairPage = binding.queryUnpairQrLayout;
        confirmPage = binding.confirmPairQrLayout;
        resultPage = binding.inspectionResultLayout;

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // binding is null before onCreateView, so lifecycle calls that arrive earlier skip the
        // camera handling.
        if (binding != null && scanActive) {
            binding.scanner.setFlash(false);
            binding.scanner.stopCamera();
            scanResumePending = true;
        }
        activity.showBottomBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding != null && scanResumePending) {
            binding.scanner.startCamera();
            // The flash is reapplied after a 500 ms delay so the switch state is set after
            // startCamera has had time to open the camera.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                binding.scanner.setFlash(binding.flashLightSwitch.isChecked());
            }, 500);
            scanResumePending = false;
        }
        // The activity's bottom bar is hidden while this fragment is resumed and shown again in
        // onPause.
        activity.hideBottomBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentPage must be assigned before onScanRetryClick, which starts by hiding currentPage
        // and would throw on a null field.
        currentPage = scanPage;
        onScanRetryClick(null);

        //只掃描 QR 碼
        ArrayList<BarcodeFormat> list = new ArrayList<>();
        // Limiting the scanner to QR_CODE keeps other barcode formats from producing results.
        list.add(BarcodeFormat.QR_CODE);
        binding.scanner.setFormats(list);
    }

    /**
     * Shared reset used by every back and finish button: clears teamInfo, returns to scanPage,
     * restarts the camera and re-registers listeners, replacing any set by earlier calls.
     */
    private void onScanRetryClick(View view) {
        //回到掃描畫面，重新啟動掃描功能
        teamInfo = null;
        currentPage.setVisibility(View.GONE);
        scanPage.setVisibility(View.VISIBLE);
        currentPage = scanPage;

        ZXingScannerView scanner = binding.scanner; //ZXingScannerView 提供接訪硬體層的代理、回應掃描結果
        scanner.setSquareViewFinder(true);
        scanner.startCamera();
        scanner.setResultHandler(scanResultListener);

        scanActive = true;

        new Handler(Looper.getMainLooper()).postDelayed(()->{
            binding.scanner.setFlash(binding.flashLightSwitch.isChecked());
        }, 500);

        binding.flashLightSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            scanner.setFlash(isChecked);
        });

        binding.scannerTitle.tvTitle.setText("掃司機QR碼");
        binding.scannerTitle.tvBack.setOnClickListener(this::onScannerBackClick);

        // Clears the typed code so a previous query does not remain when the scan page is shown
        // again.
        binding.queryByMvpnEditText.setText("");
        binding.queryByMvpnButton.setOnClickListener(this::onSubmitCodeClick);
    }

    private void onScannerBackClick(View view) {
        activity.popFragment();
    }

    private void onSubmitCodeClick(View view) {
        String mvpn = binding.queryByMvpnEditText.getText().toString();
        // Only an empty string is rejected; any non-empty text, including whitespace or a length
        // other than five, is sent to lookupCode.
        if (mvpn.length()==0) {
            if (!activity.isFinishing()) {
                MessageDialog.createWithButton(activity, "提示", "請輸入五碼隊編", "確認").show();
            }
        }
        else {
            lookupCode(binding.queryByMvpnEditText.getText().toString());
        }
    }

    // Result Handler
    private ZXingScannerView.ResultHandler scanResultListener = rawResult -> {
        // Called with a decoded QR result; the camera is stopped and scanActive cleared so onPause
        // will not schedule a restart while the lookup runs, and every onFail path restarts it.
        Log.d("QR_SCANNER", rawResult.getText());
        binding.scanner.setFlash(false);
        binding.scanner.stopCamera();
        scanActive = false;
        // The raw text is Base64-encoded and each '/' becomes '_', so an encoded value such as
        // "ab/c" is sent as "ab_c"; this encoded form is also what later becomes teamCode and the
        // pairing code.
        String qrCode = Base64.encode(rawResult.getText()).replaceAll("/", "_");
        queryTeam(qrCode);
    };

    /**
     * Looks up a typed team code with QrPinTask; an empty pin in the TeamResult means no match and
     * only shows a notice, otherwise teamInfo is built with an empty teamCode and loadTeamDetail
     * runs with "" so no QR verification is sent.
     */
    private void lookupCode(String code) {
        QrPinTask task = new QrPinTask(code,  new ResultTask.ResultListener() {
            @Override
            public void onResult(Object o) {
                handleTeamResult((TeamResult)o);
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
                if (!activity.isFinishing()) {
                    MessageDialog.createMessage(activity, "錯誤", msg).show();
                    // On failure the camera and result handler are restored so the user can scan
                    // again without leaving the page.
                    binding.scanner.startCamera();
                    binding.scanner.setResultHandler(scanResultListener);
                    scanActive = true;
                }
            }
            public void handleTeamResult(TeamResult result) {
                hideProgress();
                Log.d("INSPECTION", result.getGroupId());
                if (result.getPin().equals("")) {
                    if (!activity.isFinishing()) {
                        MessageDialog.createWithButton(activity, "提示", "該隊編查無資料", "確定").show();
                    }
                }
                else {
                    teamInfo = new CarInfo(result.getPin(), result.getGroupId(), result.getTeamName(), "");
                    loadTeamDetail("", result);
                    // A typed lookup can succeed while the camera is still running, so it is
                    // stopped here to match the scanned path.
                    binding.scanner.setFlash(false);
                    binding.scanner.stopCamera();
                    scanActive = false;
                }
            }
        });
        showProgress();
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Resolves a scanned code with QrPinByCodeTask; an empty pin leaves teamInfo null and opens
     * the pairing form with this code so the driver can register, while a match stores the code as
     * teamCode and loads details. submitPairing also calls this again with the newly issued QR id.
     */
    private void queryTeam(String qrCode) {
        //根據掃描結果，送出HTTP請求，透過網路API接收對應結果
        QrPinByCodeTask task = new QrPinByCodeTask(qrCode, new ResultTask.ResultListener() {
            // 收到結果；查無隊編時顯示補登畫面
            public void handleTeamResult(TeamResult result) {
                hideProgress();
                Log.d("INSPECTION", result.getGroupId());
                if (result.getPin().equals("")) {
                    showPairForm(qrCode);
                }
                else {
                    teamInfo = new CarInfo(result.getPin(), result.getGroupId(), result.getTeamName(), qrCode);

                    loadTeamDetail(qrCode, result);
                }
            }
            //收到應答
            @Override
            public void onResult(Object o) {
                handleTeamResult((TeamResult)o);
            }
            //請求失敗
            @Override
            public void onFail(String msg) {
                hideProgress();
                if (!activity.isFinishing()) {
                    MessageDialog.createMessage(activity, "錯誤", msg).show();
                    binding.scanner.startCamera();
                    binding.scanner.setResultHandler(scanResultListener);
                    scanActive = true;
                }
            }
        });
        showProgress();
        //Executors.newSingleThreadExecutor: 建立單一的執行緒池執行緒，並循序執行
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Fetches the team's summary and car id with CarCheckTask and writes them into teamInfo, so
     * callers must assign teamInfo first, as both lookup paths do just before calling it; the
     * result then opens the member page.
     */
    private void loadTeamDetail(String qrCode, TeamResult result) {
        //透過API取得 該隊伍 詳細資料
        CarCheckTask task = new CarCheckTask(result.getPin(), result.getTeamName(), new ResultTask.ResultListener() {
            @Override
            public void onResult(Object o) {
                handleCarCheckResult((CarCheckTask.CarCheckResult)o);
            }
            @Override
            public void onFail(String msg) {
                hideProgress();
                if (!activity.isFinishing()) {
                    MessageDialog.createMessage(activity, "錯誤", msg).show();
                    binding.scanner.startCamera();
                    binding.scanner.setResultHandler(scanResultListener);
                    scanActive = true;
                }
            }
            public void handleCarCheckResult(CarCheckTask.CarCheckResult result) {
                hideProgress();
                teamInfo.memberInfo = result.getSummary();
                teamInfo.carId = result.getCarId();
                Log.d("INSPECTION", result.getSummary());
                showMemberInfo();
                // Typed lookups pass "", so only scanned or newly paired codes trigger the
                // QrVerifyTask; it has no listener and its outcome is not observed.
                if (!qrCode.equals("")) {
                    QrVerifyTask task = new QrVerifyTask(qrCode, teamInfo.groupId, null);
                    task.executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            }
        });
        showProgress();
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void showMemberInfo() {
        //顯示司機隊員資訊
        currentPage.setVisibility(View.GONE);
        currentPage = memberPage;
        memberPage.setVisibility(View.VISIBLE);
        // For teamName "A12" and a summary "X", the text shown is "隊編: A12" on the first line
        // followed by "X".
        String text = String.format("%s: %s\n%s", "隊編", teamInfo.teamName, teamInfo.memberInfo);
        binding.queryResultText.setText(text);
        binding.updateMvpnText.setOnClickListener(this::onEditClick);
        binding.inspectionText.setOnClickListener(this::onMembersClick);
        binding.queryPairQrTitle.tvTitle.setText("隊員資訊");
        binding.queryPairQrTitle.tvBack.setOnClickListener(this::onRegisterBackClick);

    }

    private void onRegisterBackClick(View view) {
        onScanRetryClick(null);
    }
    private void onMembersClick(View view) {
        showMembers();
    }

    private void onEditClick(View view) {
        // Reuses teamCode as the pairing code, so editing after a typed lookup passes "" to the
        // pairing flow.
        showPairForm(teamInfo.teamCode);
    }

    /**
     * pairPage is the same view as queryUnpairQrLayout; the back button returns to scanning when
     * no team is matched and to the member page when one is, and the confirm button captures code
     * for the next steps.
     */
    private void showPairForm(String code) {
        //顯示輸入隊編欄位，讓司機補登
        currentPage.setVisibility(View.GONE);
        binding.queryUnpairQrLayout.setVisibility(View.VISIBLE);
        BackgroundStyles.styleTextButtonHex(activity, binding.pairMvpnEditText, "#F2F2F2", "#000000",
                17, 30, "");
        binding.pairMvpnEditText.setTextColor(Color.parseColor("#000000"));
        currentPage = pairPage;
        // A null teamInfo here means the scanned code had no team, so the page acts as a first
        // registration rather than an update.
        if (teamInfo==null) {
            binding.queryUnpairQrTitle.tvTitle.setText("隊員資訊");
            binding.queryUnpairQrTitle.tvBack.setOnClickListener(this::onRegisterClick);
        }
        else {
            binding.queryUnpairQrTitle.tvTitle.setText("更新隊員資訊");
            binding.queryUnpairQrTitle.tvBack.setOnClickListener(this::onUpdateClick);
        }
        binding.confirmText.setOnClickListener(view->onPairClick(code, view));
    }
    private void onUpdateClick(View view) {
        showMemberInfo();
    }
    private void onRegisterClick(View view) {
        onScanRetryClick(view);
    }

    private void onPairClick(String code, View view) {
        showPairConfirm(binding.pairMvpnEditText.getText().toString(), code);
    }

    /**
     * mvpn is captured when confirm is pressed, so editing the field afterwards does not change
     * what is submitted; back returns to the form with the same code.
     */
    private void showPairConfirm(String mvpn, String code) {
        //顯示確認隊編資料
        currentPage.setVisibility(View.GONE);
        confirmPage.setVisibility(View.VISIBLE);
        currentPage = confirmPage;
        binding.confirmPairQrTitle.tvBack.setOnClickListener(view->onConfirmRetryClick(code, view));
        binding.confirmDescText.setText(String.format("您要配對的隊編五碼是%s", mvpn));
        binding.pairText.setOnClickListener(view -> onPairSubmitClick(mvpn, code, view));
    }

    private void onPairSubmitClick(String mvpn, String code, View view) {
        authenticate(mvpn, code);
    }

    private void onConfirmRetryClick(String code, View view) {
        showPairForm(code);
    }
    /**
     * Sends the five-digit code and the pairing code through QrRedirectTask; its RedirectResult
     * supplies every field that submitPairing forwards to UpdateDriverInfoTask.
     */
    private void authenticate(String mvpn, String code) {
        QrRedirectTask task = new QrRedirectTask(mvpn, code, new ResultTask.ResultListener() {

            public void handleRedirectResult(QrRedirectTask.RedirectResult result) {
                hideProgress();
                submitPairing(result);
            }
            @Override
            public void onResult(Object o) {
                handleRedirectResult((QrRedirectTask.RedirectResult)o);
            }
            @Override
            public void onFail(String msg) {
                hideProgress();
                MessageDialog.createMessage(activity, "錯誤", msg).show();
            }
        });
        showProgress();
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }
    /**
     * Updates the driver record, then on success sends a verify record for the new QR id and
     * reruns queryTeam with it, so a successful pairing ends on the refreshed member page; the
     * progress dialog is hidden and immediately shown again by queryTeam.
     */
    private void submitPairing(QrRedirectTask.RedirectResult result) {
        UpdateDriverInfoTask task = new UpdateDriverInfoTask(result.getCarNo(), result.getPin(), result.getMid(),
                result.getMvpn(), result.getGroupId(), result.getQrId(), new ResultTask.ResultListener() {
            public void handleUpdateResult(UpdateDriverInfoTask.UpdateResult updateResult) {
                hideProgress();
                MessageDialog.createMessage(activity, "成功", updateResult.getUserMsg()).show();
                // sendRecord passes mid where loadTeamDetail passes groupId as the second
                // QrVerifyTask argument.
                sendRecord(result.getMid(), updateResult.getQrId());
                queryTeam(updateResult.getQrId());
            }
            @Override
            public void onResult(Object o) {
                handleUpdateResult((UpdateDriverInfoTask.UpdateResult)o);
            }
            @Override
            public void onFail(String msg) {
                hideProgress();
                MessageDialog.createMessage(activity, "錯誤", msg).show();
            }
        });
        showProgress();
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Opens the inspection web page for the current team, building the query from teamInfo's pin
     * and carId, a fixed device value and AppState.queryText; carId comes from loadTeamDetail,
     * which always runs before the member page offers this action.
     */
    private void showMembers() {
        currentPage.setVisibility(View.GONE);
        checkPage.setVisibility(View.VISIBLE);
        currentPage = checkPage;


        Uri.Builder uriBuilder = Uri.parse(WEB_URL).buildUpon();
        uriBuilder.appendQueryParameter("pin12", teamInfo.pin);
        uriBuilder.appendQueryParameter("carid", teamInfo.carId);
        uriBuilder.appendQueryParameter("device", "resp2page");
        uriBuilder.appendQueryParameter("ck_name", AppState.queryText);
        // The WebView settings and user agent are reapplied on every call, each time starting from
        // the current agent string.
        WebSettings settings = binding.webView.getSettings();
        //在 User-Agent 加上 App 名稱、ID 與版本
        settings.setUserAgentString(String.format("%s %s/%s/%s", settings.getUserAgentString(), getString(R.string.app_simple_name),
                getString(R.string.app_id), "1.10.56"));
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);

        // Every resource the page loads is inspected; the result arrives as a resource URL
        // containing "ios/use/getData" whose json query parameter holds the inspection fields.
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.contains("ios/use/getData")) {
                    currentPage.setVisibility(View.GONE);
                    Uri uri = Uri.parse(url);
                    String result_json = uri.getQueryParameter("json");
                    try {
                        // A missing json parameter becomes "", and both that and any absent rt_
                        // key make the constructor or getString throw JSONException, which is only
                        // printed, so no result page is shown.
                        JSONObject json = new JSONObject(result_json == null ? "" : result_json);
                        String checkResult = json.getString("rt_car_ck_result");
                        String mvpn = json.getString("rt_mvpn");
                        String carId = json.getString("rt_carid");
                        String groupId = json.getString("rt_groupid");
                        String carNo = json.getString("rt_carno");
                        String applicant = json.getString("rt_applicant");
                        // Only the exact string "1" counts as a pass; "0", "2" or any other value
                        // is shown as 不通過.
                        String finalResult = checkResult.equals("1")?"通過":"不通過";
                        StringBuilder carCheckInfo = new StringBuilder()
                                .append(String.format("五碼隊編: %s\n", mvpn))
                                .append(String.format("車牌: %s\n", carId))
                                .append(String.format("%s %s %s\n", groupId, carNo, applicant))
                                .append(String.format("驗車結果: %s\n", finalResult))
                        ;
                        // showResult is posted to the activity's main looper so the page switch
                        // runs on the UI thread.
                        new Handler(activity.getMainLooper()).post(() -> {
                            showResult(carCheckInfo.toString());
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("WebView@@", "load url: "+url);
            }
        });


        binding.webView.loadUrl(uriBuilder.build().toString());

        binding.webViewTitle.tvTitle.setText("隊員資訊");
        binding.webViewTitle.tvBack.setOnClickListener(this::onMemberBackClick);
    }

    private void onMemberBackClick(View view) {
        onScanRetryClick(view);
    }

    /**
     * Final page; both its finish and back buttons return to scanning through onScanRetryClick,
     * which also clears teamInfo.
     */
    private void showResult(String result) {
        currentPage.setVisibility(View.GONE);
        resultPage.setVisibility(View.VISIBLE);
        currentPage = resultPage;
        binding.inspectionResultText.setText(result);
        binding.inspectionFinishText.setOnClickListener(this::onResultScanClick);
        binding.inspectionResultTitle.tvTitle.setText("驗車結果");
        binding.inspectionResultTitle.tvBack.setOnClickListener(this::onResultBackClick);
    }

    private void onResultBackClick(View view) {
        onScanRetryClick(view);
    }

    private void onResultScanClick(View view) {
        onScanRetryClick(view);
    }


    /**
     * Fire-and-forget verification record after pairing: a null listener means success or failure
     * is never reported back to this fragment.
     */
    private void sendRecord(String mid, String qrId) {

        QrVerifyTask task = new QrVerifyTask(qrId, mid, null);
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }
}
