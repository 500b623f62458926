package com.zalsalix.onedrv.onedrive.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalsalix.onedrv.onedrive.AppStarter;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.DispatchSocket;
import config.AppState;

/**
 * The dispatch link after the start: the socket service connects to the host and port of the login
 * answer, asks for the driver's state and reports the position on the keep-alive path. The offers
 * and answers over this link are in UI.DphPopupActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    private DispatchSocket dispatch;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void onConnectTheStateIsAskedAndThePositionGoesOutOnTheKeepAlivePath() throws Exception {
        AppState.useAltLocation = false;
        AppState.latitude = 25.0477;
        AppState.longitude = 121.5170;
        starter.connectSocket(dispatch);

        JSONObject status = dispatch.await("STS", 10000);
        assertNotNull("no state request after the connect", status);
        assertEquals("dph", status.getJSONObject("info").getString("svcid"));
        assertEquals("D0001", status.getJSONObject("info").getString("mid"));

        // The report is due every interval of the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppState.getIntervalMillis()));
        JSONObject gps = dispatch.await("GPS", 10000);
        assertNotNull("no position report", gps);
        assertEquals("gps", gps.getJSONObject("info").getString("path"));
        assertEquals("D0001", gps.getJSONObject("info").getString("mid"));
        String cmd = gps.getJSONObject("data").getString("cmd");
        assertTrue(cmd, cmd.startsWith("GPS/N/2502.") && cmd.contains("/E/12131."));
    }
}
