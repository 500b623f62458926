package com.zalsalix.onedrv.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.DphBindPaymentMeterInputFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.DphHomeFragment;
import app.fragments.EstimateFareFragment;
import app.fragments.GiveUpDialogFragment;
import app.fragments.ScreenHost;
import backend.Backend;
import backend.DispatchSocket;
import config.AppState;

/**
 * A trip as the dispatch server drives it for a driver who started the app: the job is awarded
 * (Bc) with its pickup at 市政府, the passenger boards (bid_state 5) and the trip ends (END).
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private static final String DISPATCH = "dispatch.example";
    private static final String FIXFARE = "/ccapp/cgi/get.do/updWidExtraPointsFixfare";
    private static final String STATE = "/ccapp/cgi/get.do/widStateGet";

    private Backend backend;
    private DispatchSocket dispatch;
    private AppStarter starter;
    private MainActivity main;
    private static long fixes;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        DphHomeFragment.infoDialog = null;
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void theFixedFareOfAPickedDropOffIsKeptForTheTrip() throws Exception {
        // A car without a meter, as the login answers for it.
        JSONObject login = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/backend/data/api.dispatch.example/oneWeb/cgi/get.do/oneDrvLogin")), StandardCharsets.UTF_8));
        backend.answer("api.dispatch.example", "/oneWeb/cgi/get.do/oneDrvLogin", login.put("noMeter", "Y").toString());
        takeTrip();
        tap("乘客上車");
        AppStarter.waitFor("the trip's stops", 10000, () -> AppState.routePoints.loaded);
        // On board, a car without a meter is asked for the fare to the drop-off at once.
        dispatch.send(server("STS", state(5)));
        AppStarter.waitFor("the estimate", 10000, () -> ScreenHost.fragment(main, EstimateFareFragment.class) != null);
        View estimate = ScreenHost.fragment(main, EstimateFareFragment.class).getView();
        // The drop-off's row opens the editor, which suggests addresses for its text; one is picked.
        ScreenHost.withText(estimate, "台北車站").performClick();
        RecyclerView suggestions = estimate.findViewById(R.id.list_autocomplete);
        AppStarter.waitFor("the suggestions", 10000, () -> suggestions.getChildCount() == 1);
        suggestions.getChildAt(0).performClick();
        AppStarter.waitFor("the picked address", 10000, () -> ScreenHost.withText(estimate, "100台北市中正區北平西路3號") != null);
        estimate.findViewById(R.id.bt_confirm).performClick();

        AppStarter.waitFor("the fixed fare", 10000, () -> shown("乘客下車") != null);
        assertEquals(420, AppState.tripSessionState.getFareValue());
        JSONObject sent = new JSONObject(backend.last(DISPATCH, FIXFARE).body);
        assertEquals("W0001", sent.getString("work_id"));
        assertEquals("100台北市中正區北平西路3號", sent.getJSONArray("points").getJSONObject(1).getString("display"));
        AppStarter.waitFor("the fare's route", 10000, () -> backend.last("api.example", "/oneWeb/cgi/get.do/estFareNavInfoGet") != null);
        assertTrue(backend.last("api.example", "/oneWeb/cgi/get.do/estFareNavInfoGet").body.contains("F0420"));

        // The server asks for the fare: the payment screens take the trip's fixed fare.
        dispatch.send(server("Bc", new JSONObject().put("cal", "meter").put("dialog", "cash")));
        AppStarter.waitFor("the fare to collect", 10000, () -> {
            DphBindPaymentMeterInputFragment pay = ScreenHost.fragment(main, DphBindPaymentMeterInputFragment.class);
            return pay != null && "420".contentEquals(((TextView) pay.getView().findViewById(R.id.et_payment_input_cash)).getText());
        });
    }

    @Test
    public void theRouteLogOfTheTripIsSentAtItsEnd() throws Exception {
        takeTrip();
        locate(25.0300, 121.5600);
        dispatch.send(server("STS", state(5)));
        AppStarter.waitFor("the passenger on board", 10000, () -> AppState.driveState == 5);
        locate(25.0375, 121.5645);
        locate(25.0420, 121.5400);
        locate(25.0478, 121.5170);

        dispatch.send(server("END", new JSONObject().put("msg", "行程結束")));
        AppStarter.waitFor("the route log", 10000, () -> backend.last("route-api.example", "/bzyApi/cgi/get.do/widEstSpeedLog") != null);
        JSONObject log = new JSONObject(backend.last("route-api.example", "/bzyApi/cgi/get.do/widEstSpeedLog").body);
        assertEquals("W0001", log.getString("work_id"));
        // It starts at the first fix after boarding; the one before is not the trip's.
        assertEquals(121.5645, log.getDouble("st_x"), 1e-9);
        assertEquals(25.0478, log.getDouble("end_y"), 1e-9);
        assertEquals(4924, log.getDouble("distance"), 5);
    }

    @Test
    public void arrivalAndGiveUpAreTakenNearThePickupOnly() throws Exception {
        takeTrip();
        locate(25.1500, 121.5645);
        tap("車抵達");
        assertNotNull(ScreenHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您車子尚未在上車地附近，請到達後再按，以避免被客訴降低星等。"));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(dispatch.await("ARRIVE", 300));

        locate(25.0380, 121.5648);
        tap("車抵達");
        assertNotNull(dispatch.await("ARRIVE", 10000));
        // Arrived, and the passenger is not there: giving up is offered.
        dispatch.send(server("STS", state(3).put("sts_show_abort", 1)));
        AppStarter.waitFor("the give-up button", 10000, () -> AppState.driveState == 3 && shown("放棄") != null);
        tap("放棄");
        AppStarter.waitFor("the give-up screen", 10000, () -> ScreenHost.fragment(main, GiveUpDialogFragment.class) != null);
    }

    @Test
    public void theCarSwitchIsRequestedAndItsStatePolled() throws Exception {
        View dialog = requestCarSwitch();
        JSONObject redo = new JSONObject(backend.last("ccapi.dispatch.example", "/ccapp/cgi/get.do/dispatchRedo").body);
        assertEquals("W0001", redo.getString("work_id"));
        assertEquals("乘客未到", redo.getString("reason"));

        // The next poll follows the state the server reported, until a car is found.
        backend.answer("ccwid.dispatch.example", STATE, "{\"status\":\"OK\",\"dispatch_state\":{\"evtId\":\"carFound\"}}");
        AppStarter.waitFor("the car found", 10000, () -> ScreenHost.withText(dialog, "已派另一輛車") != null);
        JSONObject poll = new JSONObject(backend.last("ccwid.dispatch.example", STATE).body);
        assertEquals("W0002", poll.getString("work_id"));
        assertEquals("searchCar", poll.getString("dispatch_evtId"));
    }

    @Test
    public void aCarSwitchUnderWayCanBeCancelled() throws Exception {
        View dialog = requestCarSwitch();
        ScreenHost.withText(dialog, "取消改派").performClick();

        assertNotNull(ScreenHost.withText(dialog, "改派失敗"));
        AppStarter.waitFor("the cancel", 10000, () -> backend.last("ccapi.dispatch.example", "/ccapp/cgi/get.do/widRedoCancel") != null);
        assertEquals("W0002", new JSONObject(backend.last("ccapi.dispatch.example", "/ccapp/cgi/get.do/widRedoCancel").body)
                .getString("work_id"));
    }

    @Test
    public void aCarSwitchIsOfferedAlsoWhenTheServerSentNoTextsForIt() throws Exception {
        backend.answer("subapi.dispatch-service.example", "/drv_gaipai/cgi/get.do/getGaiPaiMessage", "{\"status\":\"ERR\"}");
        takeTrip();
        tap("救援");
        ScreenHost.clickInDialog("請求派另一輛車");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, ((ViewGroup) dialog.findViewById(R.id.ll_content)).getChildAt(1).getVisibility());
    }

    // >>> helpers

    /** 救援 → 請求派另一輛車 with a reason, on a job whose new car is still searched for. */
    private View requestCarSwitch() throws Exception {
        takeTrip();
        backend.answer("ccwid.dispatch.example", STATE, "{\"status\":\"OK\",\"dispatch_state\":{\"evtId\":\"searchCar\"}}");
        tap("救援");
        ScreenHost.clickInDialog("請求派另一輛車");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(ScreenHost.withText(dialog, "確定要請求派另一輛車嗎？"));
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.ll_content)).getChildAt(1)).setText("乘客未到");
        ScreenHost.withText(dialog, "確認改派").performClick();
        AppStarter.waitFor("the first poll", 10000, () -> backend.last("ccwid.dispatch.example", STATE) != null);
        assertNotNull(ScreenHost.withText(dialog, "改派處理中，請稍候"));
        return dialog;
    }

    /** From the start to the home screen, where the server awards the job W0001. */
    private void takeTrip() throws Exception {
        main = starter.startIdle(dispatch);
        dispatch.send(server("Bc", state(1).put("bid_workid", "W0001").put("bid_msg_B1", "[搶]台北市信義區市府路1號 {市政府}")
                .put("bid_gpsx", "121.5645").put("bid_gpsy", "25.0375")));
        AppStarter.waitFor("the job", 10000, () -> AppState.driveState == 1 && shown("車抵達") != null);
    }

    private static JSONObject state(int bidState) throws Exception {
        return new JSONObject().put("sts_dph_state", 1).put("sts_meter_state", 0).put("bid_state", bidState)
                .put("sts_show_hurry", 0).put("sts_show_abort", 0);
    }

    private static JSONObject server(String cmd, JSONObject data) throws Exception {
        return new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", data.put("cmd", cmd));
    }

    /** The car's GPS reports this position. */
    private static void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // A fix a minute after the last one, so that none is dropped as too early.
        fixes += 60;
        location.setElapsedRealtimeNanos(fixes * 1000000000L);
        shadowOf(manager).simulateLocation(location);
        AppStarter.waitFor("the position", 5000, () -> AppState.latitude == lat && AppState.longitude == lng);
    }

    /** The shown view of the home screen's bottom panel with this text, or null. */
    private TextView shown(String text) {
        DphHomeFragment home = ScreenHost.fragment(main, DphHomeFragment.class);
        return home == null ? null : find(home.getView().findViewById(R.id.ll_bottom_view), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String text) {
        TextView button = shown(text);
        assertNotNull(text, button);
        button.performClick();
        AppStarter.idle();
    }
}
