package ui.bigdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import app.fragments.DphHomeFragment;
import app.pelvovex.BigDataLoginTask;
import backend.Backend;
import backend.DispatchSocket;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BigDataFragmentTest {

    private static final String HOST = "zone.dispatch.example";
    private static final String LOGIN = "/zoneApi/cgi/get.do/midPelvoVexLogin";
    private static final String SUGGEST = "/zoneApi/cgi/get.do/midPelvoVexGet";

    private Backend backend;
    private DispatchSocket dispatch;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        AppState.pendingTasks.clear();
    }

    @After
    public void tearDown() {
        starter.shutdown();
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

    /** Starts the program up to the main screen; its start tasks include the big data login. */
    private MainActivity start() throws Exception {
        return starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
    }

    /** Runs the login again, the way LoadServiceActivity runs its start tasks. */
    private void login() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        new BigDataLoginTask(RuntimeEnvironment.getApplication(), () -> done.set(true))
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        waitFor(done::get);
    }

    /** Opens the page the way the functions grid does. */
    private BigDataFragment open(MainActivity activity) throws InterruptedException {
        BigDataFragment fragment = new BigDataFragment();
        activity.showFragment(fragment);
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    @Test
    public void anUnpaidDriverIsOfferedNoZonesAtTheTripsEndAndSeesOnlyTheGate() throws Exception {
        MainActivity main = endTrip(start());
        assertNull(backend.last(HOST, SUGGEST));
        assertFalse(showing("大數據服務"));
        BigDataFragment fragment = open(main);

        assertEquals(View.INVISIBLE, fragment.binding.titleBar.tvHelp.getVisibility());
        assertEquals(View.GONE, fragment.binding.tvButton1.getVisibility());
        assertEquals(View.GONE, fragment.binding.tvButton2.getVisibility());
        assertTrue(fragment.binding.tvContent.getText().toString().startsWith("您大數據服務截止日:"));
    }

    @Test
    public void aPaidDriverIsOfferedTheZonesAtTheTripsEndAndAgainFromTheLastSuggestion() throws Exception {
        backend.answer(HOST, LOGIN, "{\"status\":\"OK\",\"msg\":\"大數據服務至2099/12/31\",\"vip_flag\":\"N\","
                + "\"expire_dt\":\"2099/12/31 23:59:59\"}");
        MainActivity main = endTrip(start());
        assertEquals("D0001", new org.json.JSONObject(backend.last(HOST, SUGGEST).body).getString("mid"));
        waitFor(() -> showing("台北車站") && showing("中山站"));
        assertEquals("the zones' markers on the home map", 2, zoneMarkers().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        BigDataFragment fragment = open(main);

        assertEquals("最近一次建議", fragment.binding.titleBar.tvHelp.getText().toString());
        assertEquals("大數據服務至2099/12/31", fragment.binding.tvContent.getText().toString());
        // the page closes and the last suggestion shows again
        fragment.binding.titleBar.tvHelp.performClick();
        waitFor(() -> showing("大數據服務") && showing("台北車站") && !fragment.isAdded());
        // 路招上車: the suggested zones leave the home map
        streetHail(main);
        assertTrue(zoneMarkers().isEmpty());
    }

    /**
     * 路招上車, then 路招下車 on the home screen's top bar; the test answers each meter command as
     * the dispatch server, with the state it sends. The tasks the last tap starts are held until
     * the empty car's state has arrived, then run to their end.
     */
    private MainActivity endTrip(MainActivity main) throws Exception {
        starter.connectSocket(dispatch);
        dispatch.send(AppStarter.idleState());
        waitFor(() -> AppState.loginMode == 0 && "路招上車".equals(carStatus(main).getText().toString()));
        streetHail(main);
        assertNotNull(dispatch.await("METER", 10000));
        dispatch.send(state(1));
        waitFor(() -> "路招下車".equals(carStatus(main).getText().toString()));

        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        carStatus(main).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        dispatch.send(state(0));
        waitFor(() -> AppState.loginMode == 0);
        for (Runnable task : held) task.run();
        ShadowLooper.idleMainLooper();
        return main;
    }
    /** 路招上車 on the home screen's top bar, confirmed. */
    private static void streetHail(MainActivity main) {
        carStatus(main).performClick();
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View confirm = dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), "確認上車") : null;
            if (confirm != null) confirm.performClick();
        }
    }

    /** The suggested zones' markers on the home map. */
    private static List<?> zoneMarkers() throws Exception {
        Field markers = DphHomeFragment.class.getDeclaredField("markerList");
        markers.setAccessible(true);
        return (List<?>) markers.get(null);
    }

    /** The street-hail button of the home screen's top bar, in whichever panel shows. */
    private static TextView carStatus(MainActivity main) {
        return main.findViewById(R.id.ll_top_view).findViewById(R.id.tv_car_status);
    }

    /** The dispatch server's state for an empty car (meter state 0) or a street-hail trip (1). */
    private static JSONObject state(int meter) throws Exception {
        JSONObject state = AppStarter.idleState();
        state.getJSONObject("data").put("sts_meter_state", meter);
        return state;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void theVipFlagAloneOpensTheServiceAndAFailedLoginKeepsWhatWasStored() throws Exception {
        backend.answer(HOST, LOGIN, "{\"status\":\"OK\",\"msg\":\"\",\"vip_flag\":\"1\",\"expire_dt\":\"2000/01/01 00:00:00\"}");
        MainActivity main = start();
        backend.answer(HOST, LOGIN, "{\"status\":\"ERR\",\"msg\":\"\",\"vip_flag\":\"N\",\"expire_dt\":\"\"}");
        login();
        BigDataFragment fragment = open(main);

        assertEquals(View.VISIBLE, fragment.binding.titleBar.tvHelp.getVisibility());
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
