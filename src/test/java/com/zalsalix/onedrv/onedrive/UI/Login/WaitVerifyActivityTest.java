package com.zalsalix.onedrv.onedrive.UI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.LoadPermissionActivity;
import com.zalsalix.onedrv.onedrive.RecommendActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.common.ConfigLoader;
import app.common.PrefStore;
import backend.Backend;
import config.AppState;
import protocol.CommandFactory;

/**
 * The waiting screen after the registration: it asks the stand-in for the login state and moves
 * on once the account is opened, told by the "wait_inspect" push.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitVerifyActivityTest {
    private static final String LOGIN_HOST = "api.dispatch.example";
    private static final String LOGIN_PATH = "/oneWeb/cgi/get.do/oneDrvLogin";

    private Backend backend;
    private AppStarter starter;
    private ActivityController<WaitVerifyActivity> opened;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        AppState.jsonPayload = "0900000001";
        PrefStore.putString(RuntimeEnvironment.getApplication(), PrefStore.dphPrefs, "UUID", "uuid-1");
    }

    private static String login(String state) throws Exception {
        String known = new String(Files.readAllBytes(Paths.get("stubs/backend/data/" + LOGIN_HOST + LOGIN_PATH)), StandardCharsets.UTF_8);
        return new JSONObject(known).put("state", state).toString();
    }

    private WaitVerifyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitVerifyActivity.class);
        opened = Robolectric.buildActivity(WaitVerifyActivity.class, intent).setup();
        return opened.get();
    }

    /**
     * Stops the screen's countdown thread, which would otherwise poll into later tests, and lets the
     * requests the screen has started finish before the next test.
     */
    @After
    public void tearDown() {
        if (opened != null) opened.pause().stop().destroy();
        AppStarter.settle();
    }

    private static String text(WaitVerifyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theWaitingScreenMovesOnWhenTheStandInOpensTheAccount() throws Exception {
        backend.answer(LOGIN_HOST, LOGIN_PATH, login("waitVerify"));
        WaitVerifyActivity waiting = open();
        // The screen shows its waiting notice before it asks; the login's answer sets the state.
        AppStarter.waitFor("the waiting notice", 20000, () -> backend.last(LOGIN_HOST, LOGIN_PATH) != null
                && text(waiting, R.id.tv_main_content).equals("審核進行中")
                && AppState.loginState == ConfigLoader.LoginState.WAIT_VERIFY);
        assertEquals("uuid-1", new JSONObject(backend.last(LOGIN_HOST, LOGIN_PATH).body).getString("uuid"));
        assertEquals("離開APP", text(waiting, R.id.tv_button1));

        // The stand-in now answers with an opened account; the push tells the screen to look.
        backend.answer(LOGIN_HOST, LOGIN_PATH, login("openOk"));
        EventBus.getDefault().post(CommandFactory.createJumpTab("wait_inspect", new JSONObject()));
        AppStarter.waitFor("the opened account", 20000, () -> text(waiting, R.id.tv_main_content).equals("審核通過"));
        assertTrue(AppState.loggedIn);
        assertEquals("D0001", AppState.ipAddress);
        assertEquals("下一步", text(waiting, R.id.tv_button1));

        waiting.findViewById(R.id.tv_button1).performClick();
        Intent next = starter.awaitOwnActivity(5000);
        assertEquals(LoadPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void aRefusedAccountShowsWhyAndOffersTheRegistrationAgain() throws Exception {
        // The screen fetches its waiting notice on start and again after the login answer; the
        // refusal is pushed once both are in, so no late waiting notice covers it.
        backend.answer(LOGIN_HOST, LOGIN_PATH, login("waitVerify"));
        WaitVerifyActivity waiting = open();
        AppStarter.waitFor("the waiting notices", 20000, () -> backend.requests().stream()
                .filter(r -> r.path.equals("/oneWeb/cgi/get.do/oneDrvJsonGet")).count() == 2
                && !ShadowDialog.getLatestDialog().isShowing() && text(waiting, R.id.tv_main_content).equals("審核進行中"));
        backend.answer(LOGIN_HOST, LOGIN_PATH, login("openFail"));
        EventBus.getDefault().post(CommandFactory.createJumpTab("wait_inspect", new JSONObject()));
        AppStarter.waitFor("the refusal notice", 20000, () -> text(waiting, R.id.tv_main_content).equals("審核未通過")
                && text(waiting, R.id.tv_sub_content).equals("請更新資料後重新送出。"));
        assertEquals("更新資料", text(waiting, R.id.tv_button1));

        waiting.findViewById(R.id.tv_button1).performClick();
        Intent next = starter.awaitOwnActivity(5000);
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutANoticeTheWaitingScreenSaysItIsWaiting() throws Exception {
        backend.answer(LOGIN_HOST, LOGIN_PATH, login("waitVerify"));
        backend.answer("oneapi.dispatch-svc.example", "/oneWeb/cgi/get.do/oneDrvJsonGet", "{\"version\":\"1\"}");
        WaitVerifyActivity waiting = open();
        String own = waiting.getString(R.string.verify_waiting_title);
        AppStarter.waitFor("the screen's own text", 20000, () -> backend.last(LOGIN_HOST, LOGIN_PATH) != null
                && backend.last("oneapi.dispatch-svc.example", "/oneWeb/cgi/get.do/oneDrvJsonGet") != null
                && text(waiting, R.id.tv_main_content).equals(own));
        JSONObject asked = new JSONObject(backend.last("oneapi.dispatch-svc.example", "/oneWeb/cgi/get.do/oneDrvJsonGet").body);
        assertEquals("login_state", asked.getString("name"));
    }
}
