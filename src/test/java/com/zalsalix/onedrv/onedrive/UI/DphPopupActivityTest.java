package com.zalsalix.onedrv.onedrive.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.roughike.bottombar.BottomBar;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.DphHomeFragment;
import app.popup.AnswerPopup;
import app.popup.BidCountdownPopup;
import app.popup.BidPopup;
import app.popup.GiveUpPopup;
import app.popup.ReplyPopupA;
import app.popup.ReplyPopupB;
import app.popup.ReplyPopupC;
import app.popup.SilentReplyPopup;
import app.popup.SimplePopup;
import backend.Backend;
import ride.offer.OrderDetailFragment;
import backend.DispatchSocket;
import config.AppState;

/**
 * Job offers as the dispatch socket delivers them to a logged-in driver on the home screen: the
 * offer opens its popup kind, the driver's key goes back as the answer of that kind, and the state
 * the server then sends shows the job on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DphPopupActivityTest {

    private final Map<DphPopupActivity, ActivityController<DphPopupActivity>> controllers = new HashMap<>();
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

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void aListenOfferOpensTheAnswerPopupAndTheChosenKeyIsTheAnswer() throws Exception {
        DphPopupActivity popup = offer(server("B1", new JSONObject().put("bid_workid", "W100")
                .put("bid_msg_B1", "[搶]台北市中正區忠孝西路一段49號").put("msg2", "").put("timeout", "30")
                .put("key1", "3分鐘").put("key2", "6分鐘").put("key3", "9分鐘").put("key4", "15分鐘")
                .put("bid_gpsx", "25047700").put("bid_gpsy", "121517000")));

        assertTrue(popup.popupDelegate instanceof AnswerPopup);
        assertEquals("[搶]台北市中正區忠孝西路一段49號", text(popup, R.id.messageText));
        // Only the offer's own answers show: the single-answer row keeps its buttons hidden.
        assertFalse(popup.findViewById(R.id.bt_one_answer).isShown());
        assertFalse(popup.findViewById(R.id.bt_one_give_up).isShown());
        assertNotNull(awaitSent(data -> data.optString("cmd").startsWith("AB1/W100/")));
        // The route to the pick-up, from the directions service, gives the offer its distance and time.
        AppStarter.waitFor("the route", 10000, () -> AppStarter.findText(popup.getWindow().getDecorView(), "距離：1.9 公里 　約7 分鐘") != null);

        press(popup, R.id.button2);

        JSONObject answer = awaitSent(data -> data.optString("cmd").startsWith("At/W100/2/"));
        assertNotNull(answer);
        assertTrue(popup.isFinishing());
        assertNull(AppState.configJson);
        // The job is taken: further offers are not answered until the server's state arrives.
        assertEquals(1, AppState.workState);
    }

    @Test
    public void aLandscapeOfferShowsEveryKeyBesideTheMapAndTakesTheKeyOrTheGiveUp() throws Exception {
        turnLandscape();

        String[] keys = {"W110", "W111"};
        int[] pressed = {R.id.button2, R.id.button6};
        for (int i = 0; i < keys.length; i++) {
            DphPopupActivity popup = offer(server("B1", new JSONObject().put("bid_workid", keys[i])
                    .put("bid_msg_B1", "[搶]台北市中正區忠孝西路一段49號").put("msg2", "").put("timeout", "30")
                    .put("key1", "3分鐘").put("key2", "6分鐘").put("key3", "9分鐘").put("key4", "15分鐘")
                    .put("bid_gpsx", "25047700").put("bid_gpsy", "121517000")));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, popup.getRequestedOrientation());
            View root = popup.getWindow().getDecorView();
            for (int id : new int[]{R.id.messageText, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button6}) {
                View view = popup.findViewById(id);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                        && at[1] + view.getHeight() <= root.getHeight());
            }
            // 放棄 is taken a second after the popup shows.
            Thread.sleep(i == 0 ? 0 : 700);
            press(popup, pressed[i]);
            String answer = "At/" + keys[i] + (i == 0 ? "/2/" : "/b/");
            assertNotNull(answer, awaitSent(data -> data.optString("cmd").startsWith(answer)));
            assertTrue(popup.isFinishing());
            close(popup);
            AppState.workState = 0;
            Thread.sleep(3100);
        }
    }

    @Test
    public void anAwardShowsItsDetailWithOnlyItsOwnAnswers() throws Exception {
        View detail = award("AW_501");
        assertTrue(allText(detail), allText(detail).contains("搶單\n放棄"));
        assertFalse(allText(detail), allText(detail).contains("通知"));
        // The key panel of list offers stays hidden under the award's own answers.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6}) {
            assertFalse(detail.findViewById(id).isShown());
        }
        Thread.sleep(400);
        AppStarter.idle();
        detail.findViewById(R.id.bt_one_answer).performClick();
        assertNotNull(awaitSent(data -> "lAt".equals(data.optString("cmd")) && "AW_501".equals(data.optString("wid"))
                && "1".equals(data.optString("bid"))));
    }

    @Test
    public void anAwardsDetailInLandscapeShowsEachTextAndKeyInsideTheWindow() throws Exception {
        turnLandscape();
        View detail = award("AW_502");
        AppStarter.waitFor("the route", 10000, () -> ((TextView) detail.findViewById(R.id.tv_trip_info)).length() > 0);
        View root = main.getWindow().getDecorView();
        for (int id : new int[]{R.id.bt_one_answer, R.id.bt_one_give_up, R.id.messageText, R.id.tv_time_out,
                R.id.tv_trip_info, R.id.bt_no_button}) {
            View view = detail.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.getResources().getResourceEntryName(id), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                    && at[1] + view.getHeight() <= root.getHeight());
        }
        Thread.sleep(400);
        AppStarter.idle();
        detail.findViewById(R.id.bt_one_answer).performClick();
        assertNotNull(awaitSent(data -> "lAt".equals(data.optString("cmd")) && "AW_502".equals(data.optString("wid"))));
    }

    @Test
    public void anAwardWhoseRouteFailedRunsOutWithTheTimeoutNotice() throws Exception {
        backend.answer("route-api.example", "/bzyApi/cgi/get.do/midRouteGet", "<html>busy</html>");
        dispatch.send(server("award", new JSONObject().put("data", new JSONObject().put("wid", "AW_503")
                .put("msg", "台北市中正區重慶南路一段122號").put("to_msg", "測試乘客").put("gpsx", 121.5170).put("gpsy", 25.0477)
                .put("countdown", 2))));
        AppStarter.waitFor("the award", 10000, () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof OrderDetailFragment && f.isResumed()));
        AppStarter.waitFor("the route", 10000, () -> backend.last("route-api.example", "/bzyApi/cgi/get.do/midRouteGet") != null);

        AppStarter.waitFor("the timeout notice", 10000,
                () -> ShadowToast.showedToast("逾時未答。畫面按放棄，可先看下一單"));
    }

    @Test
    public void aCountdownRunningOutAnswersTheOfferWithTheTimeoutKey() throws Exception {
        DphPopupActivity popup = offer(server("B1", new JSONObject().put("bid_workid", "W101")
                .put("bid_msg_B1", "[搶]台北市大安區復興南路一段1號").put("msg2", "").put("timeout", "2")
                .put("key1", "3分鐘").put("key2", "6分鐘").put("key3", "9分鐘").put("key4", "15分鐘")
                .put("bid_gpsx", "25041000").put("bid_gpsy", "121543000")));

        JSONObject answer = awaitSent(data -> data.optString("cmd").startsWith("At/W101/0/"));

        assertNotNull(answer);
        assertTrue(popup.isFinishing());
        assertEquals(0, AppState.workState);
        assertNull(awaitSent(data -> data.optString("cmd").matches("At/W101/[1-4]/.*"), 300));
    }

    @Test
    public void aFirstRoundOfferOpensTheBidPopupAndTheBidGoesBackAsAListAnswer() throws Exception {
        DphPopupActivity popup = offer(server("Bx", new JSONObject().put("cmd", "Bx")
                .put("data", listOrder("Bx_201", "[正車]{台北市中山區南京東路二段100號}"))));

        assertTrue(popup.popupDelegate instanceof BidPopup);
        assertNotNull(awaitSent(data -> "ABx".equals(data.optString("cmd")) && "Bx_201".equals(data.optString("wid"))));

        press(popup, R.id.button1);

        JSONObject bid = awaitSent(data -> "lAt".equals(data.optString("cmd")) && "Bx_201".equals(data.optString("wid"))
                && "1".equals(data.optString("bid")));
        assertNotNull(bid);
        assertEquals("D0001", bid.getString("mid"));
        assertEquals("ABC-1234", bid.getString("carno"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aShiftOfferOverAFirstRoundOfferOffersTheSwitchAndCoversIt() throws Exception {
        DphPopupActivity first = offer(server("Bx", new JSONObject().put("cmd", "Bx")
                .put("data", listOrder("Bx_301", "[副車]{台北市松山區八德路四段1號}"))));
        dispatch.send(server("BP", new JSONObject().put("cmd", "BP").put("data", listOrder("BP_302", "[班BP]{台北市成都路81號}"))));
        AppStarter.waitFor("the switch offer", 10000,
                () -> first.findViewById(R.id.bt_notify) != null && first.findViewById(R.id.bt_notify).isShown());
        assertNull(starter.awaitOwnActivity(300));

        first.findViewById(R.id.bt_notify).performClick();
        AppStarter.idle();

        // The covered offer is reported as pushed aside ("q"); once its popup has closed the
        // shift offer shows.
        assertNotNull(awaitSent(data -> "lAt".equals(data.optString("cmd")) && "Bx_301".equals(data.optString("wid"))
                && "q".equals(data.optString("bid"))));
        assertTrue(first.isFinishing());
        close(first);
        DphPopupActivity second = awaitPopup();
        assertTrue(second.popupDelegate instanceof BidCountdownPopup);
        assertEquals("BP_302", AppState.configJson.optString("workid"));
    }

    @Test
    public void aCancelNoticeClosesThePopupOfItsJobOnly() throws Exception {
        DphPopupActivity popup = offer(server("Bx", new JSONObject().put("cmd", "Bx")
                .put("data", listOrder("Bx_401", "[正車]{台北市信義區松高路1號}"))));

        dispatch.send(server("Bd", new JSONObject().put("workid", "Bx_999").put("msg", "客戶取消，不必前往").put("msg2", "")));
        for (int i = 0; i < 5; i++) {
            AppStarter.idle();
        }
        assertFalse(popup.isFinishing());

        dispatch.send(server("Bd", new JSONObject().put("workid", "Bx_401").put("msg", "客戶取消，不必前往").put("msg2", "")));
        AppStarter.waitFor("the popup to close", 10000, popup::isFinishing);
        assertNull(AppState.configJson);
    }

    @Test
    public void theHomePanelsShowTheJobTheServerConfirms() throws Exception {
        DphHomeFragment home = (DphHomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DphHomeFragment).findFirst().orElse(null);
        assertNotNull(home);
        View bottom = home.getView().findViewById(R.id.ll_bottom_view);
        assertTrue(allText(bottom).contains("更多"));

        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "STS").put("sts_dph_state", 1).put("sts_meter_state", 0)
                        .put("bid_state", 1).put("bid_workid", "W500").put("bid_msg_B1", "[搶]台北市中正區重慶南路一段122號")
                        .put("sts_show_hurry", 0).put("sts_show_abort", 0)));
        AppStarter.waitFor("the job state", 10000, () -> AppState.driveState == 1 && AppState.workState == 1);

        String buttons = allText(bottom);
        assertTrue(buttons, buttons.contains("車抵達"));
        assertTrue(buttons, buttons.contains("乘客上車"));
        assertFalse(buttons, buttons.contains("更多"));
        assertEquals("W500", AppState.serialNo);
    }

    @Test
    public void eachPopupKindOpensFromTheCommandThatCarriesIt() throws Exception {
        String[] kinds = {"M2", "Q", "P1", "BOOK_Z_1", "B2"};
        Class<?>[] popups = {ReplyPopupB.class, ReplyPopupC.class, SilentReplyPopup.class, GiveUpPopup.class,
                SimplePopup.class};
        for (int i = 0; i < kinds.length; i++) {
            DphPopupActivity popup = offer(server(kinds[i], popupData("K" + i)));
            assertTrue(kinds[i], popups[i].isInstance(popup.popupDelegate));
            assertEquals("訊息K" + i, text(popup, R.id.messageText));
            assertFalse(kinds[i], popup.findViewById(R.id.bt_one_answer).isShown());
            press(popup, R.id.button1);
            assertTrue(kinds[i], popup.isFinishing());
            close(popup);
            // A popup shows at most every three seconds.
            Thread.sleep(3100);
        }
        // A reservation's key answers it and takes the driver to the service and group it names.
        DphPopupActivity reservation = offer(server("M1", popupData("K9").put("key1Action", new JSONObject()
                .put("action", "TAB").put("page", "book").put("para", new JSONObject().put("svcId", "bookCar").put("stGroup", "gpCfm")))));
        assertTrue(reservation.popupDelegate instanceof ReplyPopupA);
        press(reservation, R.id.button1);
        JSONObject answer = awaitSent(data -> "At".equals(data.optString("cmd")) && "K9".equals(data.optString("wid")));
        assertEquals("1", answer.getString("press_key"));
        BottomBar bar = main.findViewById(R.id.bottomBar);
        AppStarter.waitFor("the reservation tab", 10000, () -> bar.getCurrentTabId() == R.id.bb_tab_reserver);
        // The tab asks for its first group's list and the named group's at once; they may arrive in
        // either order.
        AppStarter.waitFor("the group's list", 10000, () -> backend.requests().stream().anyMatch(r -> r.path.equals("/oneBook/cgi/get.do/bookSvcAct")
                && r.body.contains("\"svcId\":\"bookCar\"") && r.body.contains("\"stGroup\":\"gpCfm\"")));
    }

    // >>> helpers

    private static JSONObject popupData(String workId) throws Exception {
        return new JSONObject().put("workid", workId).put("msg", "訊息" + workId).put("timeout", 30)
                .put("key1", "接受").put("key2", "").put("key3", "").put("key4", "");
    }

    private static JSONObject server(String cmd, JSONObject data) throws Exception {
        return new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", data.put("cmd", cmd));
    }

    private static JSONObject listOrder(String wid, String msg) throws Exception {
        return new JSONObject().put("wid", wid).put("msg", msg).put("to_msg", "測試乘客").put("mdt_msg", msg)
                .put("key1", "3").put("key1_txt", "3分鐘").put("key2", "5").put("key2_txt", "5分鐘")
                .put("key3", "7").put("key3_txt", "7分鐘").put("key4", "9").put("key4_txt", "9分鐘")
                .put("gpsx", 121.5170).put("gpsy", 25.0477).put("countdown", 30).put("class_no", 20);
    }

    /** The driver turns the offers to landscape in the settings tab, and the phone turns as they ask. */
    private void turnLandscape() {
        main.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.idle();
        main.findViewById(R.id.tv_orientate_screen).performClick();
        AppStarter.idle();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        main = AppStarter.turn("w914dp-h411dp-land-xxhdpi");
    }

    /** The dispatch server awards a job; its detail opens on the main screen. */
    private View award(String wid) throws Exception {
        dispatch.send(server("award", new JSONObject().put("data", new JSONObject().put("wid", wid)
                .put("msg", "台北市中正區重慶南路一段122號").put("to_msg", "測試乘客").put("gpsx", 121.5170).put("gpsy", 25.0477))));
        AppStarter.waitFor("the award", 10000, () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof OrderDetailFragment && f.isResumed()));
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderDetailFragment).findFirst().get().getView();
    }

    /** The dispatch socket delivers the offer; the main screen opens the popup it makes. */
    private DphPopupActivity offer(JSONObject packet) throws Exception {
        dispatch.send(packet);
        return awaitPopup();
    }

    private DphPopupActivity awaitPopup() throws Exception {
        Intent intent = null;
        long end = System.currentTimeMillis() + 20000;
        while (intent == null && System.currentTimeMillis() < end) {
            Intent next = starter.awaitOwnActivity(end - System.currentTimeMillis());
            if (next != null && next.getComponent().getClassName().equals(DphPopupActivity.class.getName())) {
                intent = next;
            }
        }
        assertNotNull("no popup was opened", intent);
        ActivityController<DphPopupActivity> controller = Robolectric.buildActivity(DphPopupActivity.class, intent).setup();
        controllers.put(controller.get(), controller);
        DphPopupActivity popup = controller.get();
        AppStarter.idle();
        // Keys are taken only a moment after the popup shows.
        Thread.sleep(400);
        AppStarter.idle();
        return popup;
    }

    /** The system destroys a finished popup; its end is reported ("PF") and the next offer may show. */
    private void close(DphPopupActivity popup) {
        controllers.get(popup).pause().stop().destroy();
        AppStarter.idle();
    }

    private static void press(DphPopupActivity popup, int buttonId) {
        View button = popup.findViewById(buttonId);
        View target = button.findViewById(R.id.ll_popup_bg);
        (target != null && target.hasOnClickListeners() ? target : button).performClick();
        AppStarter.idle();
    }

    private JSONObject awaitSent(Predicate<JSONObject> match) {
        return awaitSent(match, 10000);
    }

    /** The data of the first packet the app sent on the socket that matches, or null. */
    private JSONObject awaitSent(Predicate<JSONObject> match, long timeoutMillis) {
        JSONObject[] found = new JSONObject[1];
        try {
            AppStarter.waitFor("a packet", timeoutMillis, () -> {
                for (JSONObject packet : dispatch.received()) {
                    JSONObject data = packet.optJSONObject("data");
                    if (data != null && match.test(data)) {
                        found[0] = data;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            return null;
        }
        return found[0];
    }

    private static String text(DphPopupActivity popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static String allText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
