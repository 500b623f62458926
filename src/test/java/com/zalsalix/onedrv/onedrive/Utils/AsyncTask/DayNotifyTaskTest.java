package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import static app.fragments.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.ScreenHost;
import backend.Backend;
import config.AppState;
import com.zalsalix.onedrv.onedrive.AppStarter;

/**
 * The daily notice, one of the loading screen's startup tasks, run as LoadServiceActivity runs it
 * after the login: its request carries the logged-in driver and its answer lands in AppState,
 * where MainActivity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DayNotifyTaskTest {

    private static final String HOST = "api.dispatch-service.example";
    private static final String PATH = "/oneWeb/cgi/get.do/drvGetDayNotifyMsg";

    private Backend backend;
    private int done;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppState.reset();
        // Whatever an earlier driver left: the login sets the identity anew.
        AppState.ipAddress = "";
        AppState.extraInfo = "";
        ScreenHost.signIn();
        done = 0;
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theNoticeIsAskedForTheLoggedInDriverAndKeptForTheMainScreen() throws Exception {
        backend.answer(HOST, PATH, "{\"status\":\"OK\",\"msg\":\"今日路線調整，請留意\"}");

        run();

        Backend.Request sent = backend.last(HOST, PATH);
        assertEquals("POST", sent.method);
        JSONObject body = new JSONObject(sent.body);
        assertEquals("D0001", body.getString("mid"));
        assertEquals("0900000001", body.getString("mvpn"));
        assertEquals("F01", body.getString("fleet"));
        assertEquals("ABC-1234", body.getString("carno"));
        assertEquals("今日路線調整，請留意", AppState.lastAddress);
    }

    @Test
    public void aRefusedOrUnreadableAnswerKeepsTheNoticeAndStillLetsTheLoadingGoOn() throws Exception {
        AppState.lastAddress = "";
        backend.answer(HOST, PATH, "{\"status\":\"ERR\",\"msg\":\"查無資料\"}");
        run();
        assertEquals("", AppState.lastAddress);

        backend.answer(HOST, PATH, "<html>502</html>");
        run();
        assertEquals("", AppState.lastAddress);
    }

    /** As LoadServiceActivity starts it: its own executor, the loading screen's listener. */
    private void run() {
        int before = done;
        new DayNotifyTask(RuntimeEnvironment.getApplication(), () -> done++)
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        waitFor(() -> done == before + 1);
    }
}
