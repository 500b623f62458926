package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.fragments.PaymentResultFragment;
import backend.Backend;
import backend.DispatchSocket;
import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import fragment.PaymentFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ways of paying at a trip's end, from the program's start: the dispatch server's trip-end
 * command opens the calculator, the driver types the meter's fare and the passenger pays by QR
 * voucher or phone e-voucher, or, once the fare is calculated, by another payment or the bound
 * payment the service charges.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentGraphTest {

    private static final String PAY = "paynotf.taxi.example";
    private static final String TRANS = "/paycmd/cgi/get.do/mid2PayHostGwRequest";

    private Backend backend;
    private DispatchSocket dispatch;
    private AppStarter starter;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        main = starter.startIdle(dispatch);
    }

    /** Lets the requests the screens started finish here, not in the next test. */
    @After
    public void tearDown() {
        starter.shutdown();
    }

    private static JSONObject server(JSONObject data) throws Exception {
        return new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", data);
    }

    /** The trip's end as the dispatch server sends it; the driver types the meter's 350. */
    private DphPaymentCalculatorFragment calculator() throws Exception {
        return calculator(new JSONObject().put("dialog", "cash"));
    }

    private DphPaymentCalculatorFragment calculator(JSONObject trip) throws Exception {
        dispatch.send(server(trip.put("cmd", "Bc").put("cal", trip.optString("cal", "meter"))));
        DphPaymentCalculatorFragment calculator = screen(DphPaymentCalculatorFragment.class);
        ((TextView) calculator.getView().findViewById(R.id.et_input_cash)).setText("350");
        return calculator;
    }

    private Fragment current() {
        for (Fragment host : main.getSupportFragmentManager().getFragments()) {
            if (host instanceof PaymentFragment && host.isAdded()) {
                NavHostFragment nav = (NavHostFragment) host.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (nav != null) return nav.getChildFragmentManager().getPrimaryNavigationFragment();
            }
        }
        return null;
    }

    private <T extends Fragment> T screen(Class<T> type) {
        AppStarter.waitFor(type.getSimpleName(), 10000, () -> type.isInstance(current()) && current().getView() != null);
        View root = current().getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return type.cast(current());
    }

    /** A text of a dialog that shows, or null. */
    private static TextView dialogText(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                TextView found = AppStarter.findText(shown.get(i).getWindow().getDecorView(), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The payment service's answer, as the dispatch channel delivers it. */
    private void serverAnswers(String status, String msg) throws Exception {
        dispatch.send(server(new JSONObject().put("cmd", "PAY").put("state", status).put("msg", msg)));
    }

    /** Stand-in for the camera feed: hands the decoded text to the scanner's result handler. */
    private static void scan(ZXingScannerView scanner, String text) throws Exception {
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(
                new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void aScannedQrVoucherPaysTheMeterFare() throws Exception {
        // The driver tells the two voucher keys apart by their labels.
        AppStarter.findText(calculator().getView(), "掃碼簽單").performClick();
        DphPaymentScanQrSigningFragment signing = screen(DphPaymentScanQrSigningFragment.class);
        AppStarter.waitFor("the scanner", 10000, () -> signing.getView().findViewById(R.id.scanner) != null);

        scan(signing.getView().findViewById(R.id.scanner), "P0912345678");
        AppStarter.waitFor("the company", 10000, () -> AppStarter.findText(signing.getView(), "好行科技 - 單號 S1001") != null);
        signing.getView().findViewById(R.id.payment_button1).performClick();
        AppStarter.waitFor("the request", 10000, () -> backend.last(PAY, TRANS) != null);

        JSONObject sent = new JSONObject(backend.last(PAY, TRANS).body);
        assertEquals(350, sent.getInt("amount"));
        assertEquals("S1001", sent.getJSONObject("voucher").getString("id"));
        assertNotNull(dialogText("已送出簽單扣款，請乘客確認"));
        serverAnswers("1", "好行科技簽單扣款 350 元成功");
        AppStarter.waitFor("the result", 10000, () -> dialogText("交易成功") != null);
        assertNotNull(dialogText("好行科技簽單扣款 350 元成功"));
    }

    @Test
    public void thePhoneEVoucherPaysTheMeterFare() throws Exception {
        AppStarter.findText(calculator().getView(), "簽單").performClick();
        AppStarter.findText(screen(DphPaymentChangeVoucherFragment.class).getView(), "手機門號使用電子簽單").performClick();
        DphPaymentSigningFragment signing = screen(DphPaymentSigningFragment.class);
        AppStarter.waitFor("the phone", 10000, () -> dialogText("確認乘客手機號用簽單") != null);
        dialogText("確認乘客手機號用簽單").performClick();
        AppStarter.waitFor("the company", 10000, () -> AppStarter.findText(signing.getView(), "好行科技 - 單號 S1001") != null);
        // The passenger's companies are listed; the driver taps the one the passenger chooses.
        AppStarter.findText(signing.getView(), "好行科技 - 單號 S1001").performClick();
        View company = AppStarter.findText(screen(DphPaymentSigningFragment.class).getView(), "好行科技");
        assertTrue(company.isShown() && company.getHeight() > 0);
        ((View) company.getParent()).performClick();
        AppStarter.waitFor("the chosen company", 10000, () -> AppStarter.findText(signing.getView(), "好行科技 - 單號 S1001") != null);

        signing.getView().findViewById(R.id.payment_button1).performClick();
        AppStarter.idle();
        signing.getView().findViewById(R.id.payment_button1).performClick();
        AppStarter.waitFor("the request", 10000, () -> backend.last(PAY, TRANS) != null);

        JSONObject sent = new JSONObject(backend.last(PAY, TRANS).body);
        assertEquals(350, sent.getInt("amount"));
        assertEquals("0912345678", sent.getJSONObject("dispatch").getString("phone"));
        serverAnswers("1", "好行科技簽單扣款 350 元成功");
        AppStarter.waitFor("the result", 10000, () -> dialogText("交易成功") != null);
    }

    @Test
    public void anotherPaymentOfTheCalculatedFareShowsItsQrAndTheServersAnswer() throws Exception {
        calculator().getView().findViewById(R.id.tv_next).performClick();
        View input = screen(DphBindPaymentMeterInputFragment.class).getView();
        assertEquals("金額至少 10 元", ((TextView) input.findViewById(R.id.tv_min_cash_warning)).getText().toString());
        input.findViewById(R.id.tv_other_pay).performClick();
        screen(DphPaymentChangeOtherMethodFragment.class).getView().findViewById(R.id.tv_use_voucher).performClick();
        AppStarter.findText(screen(DphPaymentChangeVoucherFragment.class).getView(), "乘客改用其他支付").performClick();
        DphPaymentOtherPayFragment other = screen(DphPaymentOtherPayFragment.class);
        AppStarter.waitFor("the QR request", 10000, () -> backend.last("payment.taxi-service.example", "/qr/gen") != null);

        JSONObject sent = new JSONObject(backend.last("payment.taxi-service.example", "/qr/gen").body);
        assertEquals("350", sent.getString("amount"));
        assertEquals("350", sent.getString("old"));
        assertNotNull(AppStarter.findText(other.getView(), "請乘客掃碼支付 350 元"));

        serverAnswers("1", "乘客已付款 350 元");
        View result = screen(PaymentResultFragment.class).getView();
        assertEquals("交易成功", ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
    }

    @Test
    public void theHelpForAPassengersAppPaymentSaysWhenTheServerHasNone() throws Exception {
        backend.answer("adhelp.ridefleet.example", "/oneLoginAdAndHelp/cgi/get.do/oneDrvJsonGetHelpPic", "{\"status\":\"ERR\"}");
        calculator().getView().findViewById(R.id.tv_next).performClick();
        screen(DphBindPaymentMeterInputFragment.class).getView().findViewById(R.id.tv_other_pay).performClick();
        AppStarter.findText(screen(DphPaymentChangeOtherMethodFragment.class).getView(), "客APP叫車要改支付或現金").performClick();
        AppStarter.waitFor("the notice", 10000, () -> dialogText("目前暫無資訊") != null);
    }

    /** The trip's end on a dispatched job with its boarding place, whose fare the server checks first. */
    private DphPaymentCalculatorFragment calculatorOfAJob(JSONObject trip) throws Exception {
        dispatch.send(server(AppStarter.idleState().getJSONObject("data").put("sts_dph_state", 1)
                .put("bid_gpsx", "25.0478").put("bid_gpsy", "121.5170")));
        AppStarter.waitFor("the job", 10000, () -> config.AppState.workState == 1);
        return calculator(trip);
    }

    @Test
    public void aJobsFareIsCheckedAndADiscountTheLocalTableLacksIsTheServers() throws Exception {
        calculatorOfAJob(new JSONObject().put("dialog", "cash").put("cal", "discount").put("dFlag", "D1"))
                .getView().findViewById(R.id.tv_next).performClick();
        View input = screen(DphBindPaymentMeterInputFragment.class).getView();
        assertEquals("300", ((TextView) input.findViewById(R.id.et_payment_input_cash)).getText().toString());
        assertEquals("折扣後車資 300 元", ((TextView) input.findViewById(R.id.tv_payment_desc2)).getText().toString());
        assertEquals(350, new JSONObject(backend.last("api.example", "/oneWeb/cgi/get.do/midMeterFareChk").body).getInt("old_fare"));
        assertEquals(350, new JSONObject(backend.last("api.example", "/oneWeb/cgi/get.do/discountCalc").body).getInt("amt"));
        // The amounts passed on go to the debug log.
        AppStarter.waitFor("the log", 10000, () -> backend.last("midlogapi.dispatch-svc.example", "/dphLog/cgi/get.do/midDebugLog") != null);
        assertTrue(backend.last("midlogapi.dispatch-svc.example", "/dphLog/cgi/get.do/midDebugLog").body.contains("\"calcCash\":300"));
    }

    @Test
    public void aFareTheCheckQuestionsIsUploadedWhenTheDriverComparesItAtTheOffice() throws Exception {
        backend.answer("api.example", "/oneWeb/cgi/get.do/midMeterFareChk", "{\"fare_status\":\"ERR1\",\"alert_msg\":\"車資與行程不符\"}");
        calculatorOfAJob(new JSONObject().put("dialog", "cash")).getView().findViewById(R.id.tv_next).performClick();
        AppStarter.waitFor("the check", 10000, () -> dialogText("車資與行程不符") != null);
        dialogText("我回隊部比對").performClick();
        screen(DphBindPaymentMeterInputFragment.class);
        JSONObject upload = new JSONObject(backend.last("custcomp.fleet.example", "/api/v3.0/driverfare").body);
        assertEquals("ERR1", upload.getJSONObject("DbgFare").getString("fare_status"));
    }

    /** A trip paid by the passenger's bound wallet with the given balance, up to its charge. */
    private void chargeBoundPayment(String balance) throws Exception {
        calculator(new JSONObject().put("dialog", "payment").put("payMode", "wallet").put("digits", balance))
                .getView().findViewById(R.id.tv_next).performClick();
        screen(DphBindPaymentMeterInputFragment.class).getView().findViewById(R.id.bt_payment).performClick();
    }

    @Test
    public void theBoundPaymentIsChargedWhileTheDriverWaits() throws Exception {
        chargeBoundPayment("9999");
        JSONObject start = dispatch.await("PAY_START", 10000).getJSONObject("data");
        assertEquals("350", start.getString("argStr"));
        assertEquals("wallet", start.getString("pay_mode"));
        AppStarter.waitFor("the waiting", 10000, () -> dialogText("交易處理中...") != null);

        serverAnswers("1", "錢包扣款 350 元成功");
        View result = screen(PaymentResultFragment.class).getView();
        assertEquals("錢包扣款 350 元成功", ((TextView) result.findViewById(R.id.tv_result_content)).getText().toString());
    }

    @Test
    public void theDriverWaitsOnThePassengersAuthorisationWithItsHelp() throws Exception {
        chargeBoundPayment("9999");
        AppStarter.waitFor("the waiting", 10000, () -> dialogText("交易處理中...") != null);

        dispatch.send(server(new JSONObject().put("cmd", "PAY").put("msg", "請乘客於手機授權付款")));
        AppStarter.waitFor("the authorisation", 10000, () -> dialogText("請乘客於手機授權付款") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, dialogText("說明").getVisibility());
        dialogText("說明").performClick();
        View help = screen(DphPaymentAuthHelpFragment.class).getView();
        assertNotNull(AppStarter.findText(help, "交易幫助"));
        AppStarter.findText(help, "繼續等待乘客授權").performClick();
        AppStarter.waitFor("the authorisation again", 10000, () -> dialogText("請乘客於手機授權付款") != null);

        serverAnswers("1", "錢包扣款 350 元成功");
        View result = screen(PaymentResultFragment.class).getView();
        assertEquals("錢包扣款 350 元成功", ((TextView) result.findViewById(R.id.tv_result_content)).getText().toString());
    }

    @Test
    public void aStoppedAuthorisationShowsTheQrThePassengerScans() throws Exception {
        chargeBoundPayment("9999");
        AppStarter.waitFor("the waiting", 10000, () -> dialogText("交易處理中...") != null);
        dispatch.send(server(new JSONObject().put("cmd", "PAY").put("msg", "請乘客於手機授權付款")));
        AppStarter.waitFor("the authorisation", 10000, () -> dialogText("請乘客於手機授權付款") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        dialogText("說明").performClick();
        AppStarter.findText(screen(DphPaymentAuthHelpFragment.class).getView(), "中止交易").performClick();

        View page = screen(DphPaymentChangeQrFragment.class).getView();
        assertNotNull(AppStarter.findText(page, "改用乘客掃碼支付"));
        ImageView qr = page.findViewById(R.id.iv_qrcode);
        assertTrue(qr.isShown() && qr.getHeight() > 0 && qr.getDrawable() != null);
        // The passenger has scanned it: the payment screens close.
        qr.performClick();
        AppStarter.waitFor("the payment screens to close", 10000, () -> current() == null);
    }

    @Test
    public void aFareOverTheBalanceChargesTheBalanceAndAsksTheRestByQr() throws Exception {
        chargeBoundPayment("200");
        View balance = screen(DphPaymentBalanceFragment.class).getView();
        assertNotNull(AppStarter.findText(balance, "錢包餘額 200 元，先扣 200 元，其餘 150 元請乘客另付"));
        balance.findViewById(R.id.bt_next).performClick();
        assertEquals("200", dispatch.await("PAY_START", 10000).getJSONObject("data").getString("argStr"));

        serverAnswers("1", "錢包扣款 200 元成功");
        View result = screen(DphPaymentBalanceResultFragment.class).getView();
        assertNotNull(AppStarter.findText(result, "錢包已扣 200 元，其餘 150 元請乘客掃碼支付"));
        AppStarter.waitFor("the QR request", 10000, () -> backend.last("payment.taxi-service.example", "/qr/gen") != null);
        assertEquals("150", new JSONObject(backend.last("payment.taxi-service.example", "/qr/gen").body).getString("amount"));
    }

    @Test
    public void theQrVoucherOfTheCollectionListReturnsToTheListOnBack() throws Exception {
        calculator().getView().findViewById(R.id.tv_next).performClick();
        screen(DphBindPaymentMeterInputFragment.class).getView().findViewById(R.id.bt_payment).performClick();
        AppStarter.findText(screen(DphPaymentCashMethod.class).getView(), "掃碼支付").performClick();
        View list = screen(DphPaymentQrList.class).getView();
        ((View) AppStarter.findText(list, "掃碼簽單").getParent()).findViewById(R.id.ll_root).performClick();

        // The pay list opens the QR voucher over the payment screens, outside their graph.
        DphPaymentScanQrSigningFragment[] signing = new DphPaymentScanQrSigningFragment[1];
        AppStarter.waitFor("the QR voucher", 10000, () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DphPaymentScanQrSigningFragment && f.isResumed()) signing[0] = (DphPaymentScanQrSigningFragment) f;
            }
            return signing[0] != null;
        });
        signing[0].getView().findViewById(R.id.tv_back).performClick();
        screen(DphPaymentQrList.class);
    }
}
