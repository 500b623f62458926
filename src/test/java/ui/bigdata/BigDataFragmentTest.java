package ui.bigdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;

import app.pelvovex.BigDataLoginTask;
import backend.Backend;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BigDataFragmentTest {

    private static final String HOST = "zone.dispatch.example";
    private static final String LOGIN = "/zoneApi/cgi/get.do/midPelvoVexLogin";
    private static final String SUGGEST = "/zoneApi/cgi/get.do/midPelvoVexGet";

    private Backend backend;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        AppState.pendingTasks.clear();
        AppState.setBigDataInfoEnabled(true);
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
    public void anUnpaidDriverSeesOnlyTheGate() throws Exception {
        BigDataFragment fragment = open(start());

        assertEquals(View.INVISIBLE, fragment.binding.titleBar.tvHelp.getVisibility());
        assertEquals(View.GONE, fragment.binding.tvButton1.getVisibility());
        assertEquals(View.GONE, fragment.binding.tvButton2.getVisibility());
        assertTrue(fragment.binding.tvContent.getText().toString().startsWith("您大數據服務截止日:"));
    }

    @Test
    public void aPaidDriverSeesTheServiceMessageAndTheLastSuggestion() throws Exception {
        backend.answer(HOST, LOGIN, "{\"status\":\"OK\",\"msg\":\"大數據服務至2099/12/31\",\"vip_flag\":\"N\","
                + "\"expire_dt\":\"2099/12/31 23:59:59\"}");
        MainActivity main = start();
        // the dispatch server's state: a car without a meter (sts_meter_state 0)
        AppState.loginMode = 0;
        // the car turns empty: the big data service's suggested zones are offered
        main.getTaskManager().sendOffCarVoice();
        waitFor(() -> showing("台北車站"));
        assertEquals(2, AppState.pendingTasks.size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        BigDataFragment fragment = open(main);

        assertEquals(View.VISIBLE, fragment.binding.titleBar.tvHelp.getVisibility());
        assertEquals("最近一次建議", fragment.binding.titleBar.tvHelp.getText().toString());
        assertEquals("大數據服務至2099/12/31", fragment.binding.tvContent.getText().toString());
        assertEquals("D0001", new org.json.JSONObject(backend.last(HOST, SUGGEST).body).getString("mid"));

        fragment.binding.titleBar.tvHelp.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(showing("大數據服務") && showing("台北車站") && showing("中山站"));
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
