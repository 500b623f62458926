package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.fragments.QrCodeListFragment;
import app.fragments.ScreenHost;
import app.payment.SigningFragment;
import backend.Backend;
import backend.DispatchSocket;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A street-hail trip paid by e-voucher, from the start: the boarding, the alighting and the
 * voucher's transaction are recorded where the car is, and the driver completes a record that
 * lacks its boarding place (交易成功), which goes to the e-bill service as editByDrv.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDialogsTest {
    private static final String CLOSE = "簽單交易地點與上車點過近。資料異常，會被延款。請補上車點地址。";
    private static final String MISSING = "路招沒按上車，缺上車地點，資料不完整或異常，會被延款。請依下列情境補上車點地址，避免被押款。";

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
        main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);
        meter(0);
        moveTo(25.0478, 121.5170);
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    /** A fix the GPS reports once its interval (10 s while idle) has passed. */
    private void moveTo(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppStarter.waitFor("the car's position", 10000, () -> AppState.getLatitude() == lat);
    }

    /** The server's meter state (0 empty, 1 on board). */
    private void meter(int state) throws Exception {
        JSONObject sts = AppStarter.idleState();
        sts.getJSONObject("data").put("sts_meter_state", state);
        dispatch.send(sts);
        AppStarter.waitFor("the meter state", 10000, () -> AppState.loginMode == state);
    }

    /** 路招上車 or 路招下車 on the home screen's top bar. */
    private void streetHail(String label) throws Exception {
        TextView button = main.findViewById(R.id.ll_top_view).findViewById(R.id.tv_car_status);
        AppStarter.waitFor(label, 10000, () -> label.equals(button.getText().toString()));
        int sent = dispatch.received().size();
        button.performClick();
        AppStarter.waitFor("the meter command", 10000, () -> dispatch.received().size() > sent);
    }

    /** The home QR list's 企業簽單: the passenger's phone, the first company, 350, then the service's answer. */
    private void payByEVoucher(String payId) throws Exception {
        main.findViewById(R.id.iv_add_value).performClick();
        AppStarter.waitFor("the pay list", 10000, () -> ScreenHost.fragment(main, QrCodeListFragment.class) != null);
        View list = ScreenHost.fragment(main, QrCodeListFragment.class).getView();
        AppStarter.waitFor("企業簽單", 10000, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 2560);
            return ScreenHost.withText(list, "企業簽單") != null;
        });
        ((View) ScreenHost.withText(list, "企業簽單").getParent()).findViewById(R.id.ll_root).performClick();
        AppStarter.waitFor("the phone", 10000, () -> dialogText("確認乘客手機號用簽單") != null);
        dialogText("確認乘客手機號用簽單").performClick();
        View signing = ScreenHost.fragment(main, SigningFragment.class).getView();
        AppStarter.waitFor("the company", 10000, () -> ScreenHost.withText(signing, "好行科技 - 單號 S1001") != null);
        signing.findViewById(R.id.payment_button1).performClick();
        AppStarter.idle();
        ((EditText) signing.findViewById(R.id.et_payment_input_cash)).setText("350");
        signing.findViewById(R.id.payment_button1).performClick();
        AppStarter.waitFor("the transaction", 10000, () -> dialogText("0912345678") != null);
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "PAY").put("state", "1").put("msg", "好行科技簽單扣款 350 元成功").put("payid", payId)));
        AppStarter.waitFor("the result", 10000, () -> dialogText("好行科技簽單扣款 350 元成功") != null);
    }

    /** A text of a dialog that shows, newest first, or null. */
    private static TextView dialogText(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView found = shown.get(i).isShowing() ? ScreenHost.withText(shown.get(i).getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The answer chosen in the completion question, and the record it sends. */
    private JSONObject answer(String choice) throws Exception {
        dialogText(choice).performClick();
        AppStarter.waitFor("editByDrv", 10000, () -> backend.last("pay.example", "/ebill/ppe_exec_sp.php") != null);
        JSONObject sent = new JSONObject(backend.last("pay.example", "/ebill/ppe_exec_sp.php").body);
        assertEquals("editByDrv", sent.getString("exec_spid"));
        return sent;
    }

    @Test
    public void aVoucherSignedWhereThePassengerBoardedAsksAndSendsTheTripsRecord() throws Exception {
        streetHail("路招上車");
        meter(1);
        streetHail("路招下車");
        meter(0);
        payByEVoucher("P1001");
        assertNotNull(dialogText(CLOSE));

        JSONObject sent = answer("這是送貨上車先收單");
        assertEquals("P1001", sent.getString("payid"));
        assertEquals("good", sent.getString("trip"));
        for (String key : new String[] {"hailTime", "BH5transTime", "offTime"}) {
            assertEquals(key, 14, sent.getString(key).length());
        }
        assertEquals(25.0478, sent.getDouble("hailGPS_y"), 1e-6);
        assertEquals(121.5170, sent.getDouble("BH5transGPS_x"), 1e-6);
        assertEquals(25.0478, sent.getDouble("offGPS_y"), 1e-6);
    }

    @Test
    public void aVoucherWithoutABoardingRecordedPutsTheBoardingTenSecondsBeforeIt() throws Exception {
        // The meter is on, but nobody pressed 路招上車.
        meter(1);
        payByEVoucher("P1002");
        assertNotNull(dialogText(MISSING));

        JSONObject sent = answer("這是送貨上車先收單");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long bh5 = format.parse(sent.getString("BH5transTime")).getTime();
        assertEquals(bh5 - 10000, format.parse(sent.getString("hailTime")).getTime());
        assertFalse(sent.has("offTime"));
    }

    @Test
    public void aVoucherSignedAwayFromTheBoardingAsksNothing() throws Exception {
        streetHail("路招上車");
        meter(1);
        moveTo(25.0340, 121.5645);
        payByEVoucher("P1003");
        assertNull(dialogText(CLOSE));
        assertNull(dialogText(MISSING));
        assertEquals("P1003", AppState.getTripState().getPayId());
    }
}
