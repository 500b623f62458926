package com.zalsalix.onedrv.onedrive.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.DphPaymentCalculatorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.driver.meter.TaxiMeterRecord;
import app.fragments.ScreenHost;
import backend.Backend;
import config.AppState;
import events.EventMessage;
import fragment.PaymentFragment;

@RunWith(RobolectricTestRunner.class)
public class TaxiMeterBleServiceTest {

    private static final long ON_CAR = 1714550400L;   // 2024-05-01 08:00:00 UTC
    private static final long OFF_CAR = ON_CAR + 1260;

    private Backend backend;
    private MeterStandIn meter;
    private TaxiMeterBleService service;
    private final List<String> triggers = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        JSONObject data = message.data.optJSONObject("data");
        if (data != null && "METER_TRIGGER".equals(data.optString("cmd"))) {
            triggers.add(data.optString("argStr"));
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        AppState.zoneInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        meter = new MeterStandIn("00:11:22:AA:BB:CC", "BLERS232");
        // The meter the driver paired in the Bluetooth meter screen: its address, adapter type and
        // meter model ("百事達").
        app.getSharedPreferences("taxi_meter_ble_service", Context.MODE_PRIVATE).edit()
                .putString("last_device", meter.address)
                .putString("bluetooth_type", "uconnect")
                .putInt("device_type", 2)
                .commit();
        // The system's part: it creates the service on the first bind and hands out its binder.
        service = Robolectric.setupService(TaxiMeterBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TaxiMeterBleService.class), service.onBind(null));
        EventBus.getDefault().register(this);
        waitFor(() -> service.getState() == 1);
    }

    @After
    public void tearDown() {
        AppStarter.settle();
        EventBus.getDefault().unregister(this);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The trip's end opens the payment calculator of a metered queue ("10"). */
    private DphPaymentCalculatorFragment openCalculator() throws Exception {
        AppState.serialNo = "W0001";
        AppState.queueId = "10";
        // A trip without a fixed fare: the driver enters what the meter shows.
        AppState.tripSessionState.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PaymentFragment host = PaymentFragment.newInstance(new JSONObject("{\"cal\":\"meter\"}"));
        activity.showFragment(host);
        waitFor(() -> calculator(host) != null && calculator(host).getView() != null);
        return calculator(host);
    }

    private static DphPaymentCalculatorFragment calculator(PaymentFragment host) {
        if (!host.isAdded()) return null;
        NavHostFragment nav = (NavHostFragment) host.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment screen = nav == null ? null : nav.getChildFragmentManager().getPrimaryNavigationFragment();
        return screen instanceof DphPaymentCalculatorFragment ? (DphPaymentCalculatorFragment) screen : null;
    }

    @Test
    public void aTripsMeterFramesBecomeItsRecordAndFillTheCalculator() throws Exception {
        // Once subscribed, the service asked the meter ("百事達") to report.
        assertArrayEquals(new byte[]{(byte) 0xAA, 7, 0, 0}, meter.lastWritten());
        DphPaymentCalculatorFragment calculator = openCalculator();

        meter.send(MeterStandIn.onCarFrame());
        waitFor(() -> service.getState() == 11);
        meter.send(MeterStandIn.fareFrame("ABC1234", ON_CAR, OFF_CAR, 8350, 120, 420, 30));
        meter.send(MeterStandIn.offCarFrame());
        waitFor(() -> service.getState() == 10);

        TaxiMeterRecord record = AppState.zoneInfo;
        assertEquals("ABC1234", record.getCarNo());
        assertEquals(ON_CAR * 1000, record.getOnCarMillis());
        assertEquals(OFF_CAR * 1000, record.getOffCarMillis());
        assertEquals(420, record.getFare());
        assertEquals(120, record.getStopDuration());
        assertEquals(30, record.getTollFee());
        assertEquals(8350, record.getTravelLength());
        assertEquals(List.of("ON_CAR", "GET_FARE", "OFF_CAR"), triggers);

        TextView cash = calculator.getView().findViewById(R.id.et_input_cash);
        assertEquals("420", cash.getText().toString());
        // The dispatch manager uploads the new fare for the job.
        waitFor(() -> backend.last("dphWatApi.fleet.example", "/dphWatApi/cgi/get.do/midWidMeterAmtUp") != null);
        JSONObject upload = new JSONObject(backend.last("dphWatApi.fleet.example", "/dphWatApi/cgi/get.do/midWidMeterAmtUp").body);
        assertEquals("420", upload.getString("amount"));
        assertEquals("W0001", upload.getString("work_id"));
        assertEquals("D0001", upload.getString("mid"));
    }

    @Test
    public void aFrameSplitAcrossNotificationsIsStillRead() throws Exception {
        byte[] fare = MeterStandIn.fareFrame("ABC1234", ON_CAR, OFF_CAR, 8350, 120, 385, 30);
        byte[] onCar = MeterStandIn.onCarFrame();
        // The on-car frame and the head of the fare record come in one notification, the rest of
        // the record in the next.
        byte[] first = new byte[onCar.length + 10];
        System.arraycopy(onCar, 0, first, 0, onCar.length);
        System.arraycopy(fare, 0, first, onCar.length, 10);
        byte[] rest = new byte[fare.length - 10];
        System.arraycopy(fare, 10, rest, 0, rest.length);

        meter.send(first, rest);
        waitFor(() -> AppState.zoneInfo != null && AppState.zoneInfo.getFare() == 385);
        assertEquals(11, service.getState());
        assertEquals(List.of("ON_CAR", "GET_FARE"), triggers);
    }

    @Test
    public void aRepeatedRecordIsReportedOnce() throws Exception {
        byte[] fare = MeterStandIn.fareFrame("ABC1234", ON_CAR, OFF_CAR, 8350, 120, 420, 30);
        meter.send(fare, fare);
        waitFor(() -> AppState.zoneInfo != null && AppState.zoneInfo.getFare() == 420);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("GET_FARE"), triggers);
    }

    @Test
    public void aScanStopsAfterTenSecondsAndTellsItsCaller() throws Exception {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScanCallback scan = new ScanCallback() {
        };
        boolean[] timedOut = {false};
        service.startScanWithTimeout(scan, () -> timedOut[0] = true);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(false, timedOut[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(timedOut[0]);
    }
}
