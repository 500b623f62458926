package com.zalsalix.onedrv.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.UI.Login.WaitVerifyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.common.ConfigLoader;
import app.common.PrefStore;
import backend.Backend;
import config.AppState;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    private static final String LOGIN_HOST = "api.dispatch.example";
    private static final String LOGIN_PATH = "/oneWeb/cgi/get.do/oneDrvLogin";

    private Backend backend;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void theLauncherLogsTheDriverInAndReachesMainActivity() throws Exception {
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });

        assertNotNull(main);
        assertFalse(main.isFinishing());
        // The identity of the login answer is what every request now carries.
        assertEquals("D0001", AppState.ipAddress);
        assertEquals("0900000001", AppState.queryText);
        assertEquals("F01", AppState.extraInfo);
        assertEquals("ABC-1234", AppState.origin);
        JSONObject sent = new JSONObject(backend.last(LOGIN_HOST, LOGIN_PATH).body);
        assertEquals(AppStarter.DRIVER_PHONE, sent.getString("gprsno"));
        assertFalse(sent.getString("uuid").isEmpty());
        // The loading screen ran its startup tasks against the stand-in before it let go.
        assertNotNull(backend.last("api.dispatch-service.example", "/oneWeb/cgi/get.do/drvGetDayNotifyMsg"));
        assertNotNull(backend.last("driverapi.dispatch.example", "/api/v1/driverphonebook"));
    }

    @Test
    public void aLoadingScreenMadeAnewWhileTheServiceBindsGoesOnToMainActivity() throws Exception {
        Activity startPage = starter.launch();
        AppStarter.typePhoneAndLogin(startPage, AppStarter.DRIVER_PHONE);
        Intent loading = starter.awaitOwnActivity(20000);
        starter.grantPermissions();
        starter.prepareServices();
        // The phone turns before the socket service has connected.
        ActivityController<LoadServiceActivity> controller = Robolectric.buildActivity(LoadServiceActivity.class, loading).create();
        controller.recreate();

        Intent next = starter.awaitOwnActivity(30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anAccountWithoutPapersGoesToTheRegistrationAndOneInReviewWaits() throws Exception {
        backend.answer(LOGIN_HOST, LOGIN_PATH, login("waitUpload"));
        Activity startPage = starter.launch();
        AppStarter.typePhoneAndLogin(startPage, "0911222333");

        Intent next = starter.awaitOwnActivity(20000);
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FROM_START_PAGE", false));
        assertEquals(ConfigLoader.LoginState.WAIT_UPLOAD.ordinal(), next.getIntExtra("LOGIN_STATE", -1));
        assertEquals("0911222333", PrefStore.getString2(startPage, PrefStore.dphPrefs, "gprsno", ""));

        backend.answer(LOGIN_HOST, LOGIN_PATH, login("waitVerify"));
        Activity again = starter.launch();
        // The number saved by the first start logs in at once.
        next = starter.awaitOwnActivity(20000);
        assertEquals(WaitVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndStaysOnTheStartPage() throws Exception {
        backend.answer(LOGIN_HOST, LOGIN_PATH, "{\"status\":\"ERR\",\"msg\":\"此手機尚未開通\"}");
        Activity startPage = starter.launch();
        AppStarter.typePhoneAndLogin(startPage, AppStarter.DRIVER_PHONE);
        AppStarter.waitFor("the refusal", 20000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).contains("此手機尚未開通"));

        assertNull(starter.awaitStartedActivity(500));
        assertFalse(startPage.isFinishing());
        assertFalse(AppState.loggedIn);
        assertEquals(ConfigLoader.LoginState.NO_LOGIN, AppState.loginState);
    }

    @Test
    public void anEmptyNumberIsNotSent() throws Exception {
        Activity startPage = starter.launch();
        AppStarter.typePhoneAndLogin(startPage, "  ");

        assertNull(backend.last(LOGIN_HOST, LOGIN_PATH));
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("請輸入手機號碼"));
    }

    private static String login(String state) throws Exception {
        return new JSONObject().put("status", "OK").put("state", state).put("mid", "D0002")
                .put("mvpn", "0911222333").put("fleet", "F01").put("name", "New Driver").toString();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
