package com.zalsalix.onedrv.onedrive.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationRequest;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.roughike.bottombar.BottomBar;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.DphHomeFragment;
import app.fragments.FakeGpsFragment;
import app.fragments.OffCarAddressFragment;
import app.fragments.QrCodeListFragment;
import app.fragments.ScreenHost;
import app.fragments.SettingFragment;
import app.payment.PaymentFragment3;
import backend.Backend;
import backend.DispatchSocket;
import bulletin.BulletinFragment;
import config.AppState;
import revenue.RevenueHostFragment;

/**
 * The dispatch hub as the driver meets it from the start: the server's commands, the app's own
 * events and the pages they name reach the screens that handle them.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchHubTest {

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
    public void aPaymentBeforeBoardingIsConfirmedAndBoardingAsksForTheDropOff() throws Exception {
        dispatch.send(job("W600", 1));
        AppStarter.waitFor("the job", 10000, () -> AppState.driveState == 1);

        dispatch.send(server("PAY", new JSONObject().put("state", "1").put("msg", "支付成功")));
        AppStarter.waitFor("the question", 10000, () -> dialogWith("交易成功") != null);
        ScreenHost.clickInDialog("是");
        assertNotNull(sent(data -> data.optString("cmd").equals("PAY_YES")));

        dispatch.send(job("W600", 5));
        AppStarter.waitFor("the drop-off page", 10000, () -> ScreenHost.fragment(main, OffCarAddressFragment.class) != null);
    }

    @Test
    public void theCustomersCancelClearsTheJobFromTheHomeButtons() throws Exception {
        View bottom = home().getView().findViewById(R.id.ll_bottom_view);
        dispatch.send(job("W500", 1));
        AppStarter.waitFor("the job's buttons", 10000, () -> allText(bottom).contains("乘客上車"));

        dispatch.send(server("Bd", new JSONObject().put("workid", "W500").put("msg", "客戶取消，不必前往").put("msg2", "")));
        AppStarter.waitFor("the empty car's buttons", 10000, () -> allText(bottom).contains("更多"));
        assertFalse(allText(bottom).contains("乘客上車"));
    }

    @Test
    public void tabBadgesCountNewMessagesUntilTheTabIsOpened() throws Exception {
        BottomBar bar = main.findViewById(R.id.bottomBar);
        dispatch.send(server("MSG", new JSONObject().put("workid", "N1").put("msg", "明日起調整費率")));
        AppStarter.waitFor("the message badge", 10000, () -> badge(bar, R.id.bb_tab_message).equals("1"));
        assertEquals("", badge(bar, R.id.bb_tab_dph));

        bar.getTabWithId(R.id.bb_tab_message).performClick();
        AppStarter.waitFor("the cleared badge", 10000, () -> badge(bar, R.id.bb_tab_message).isEmpty());
        dispatch.send(server("ADD_MSG", new JSONObject().put("msg", "請至台北車站排班")));
        AppStarter.waitFor("the home badge", 10000, () -> badge(bar, R.id.bb_tab_dph).equals("1"));
    }

    @Test
    public void pagesTheAppPostsOpenTheirScreens() throws Exception {
        // 更多 → 營收 → the bank account: the settings tab opens on its 帳號 tab.
        ScreenHost.withText(home().getView(), "更多").performClick();
        AppStarter.waitFor("the functions", 10000, () -> ScreenHost.fragment(main, app.dph.home.DphFunctionsFragment.class) != null);
        ScreenHost.withText(ScreenHost.fragment(main, app.dph.home.DphFunctionsFragment.class).getView(), "營收").performClick();
        AppStarter.waitFor("the revenue", 10000, () -> ScreenHost.fragment(main, RevenueHostFragment.class) != null);
        ScreenHost.fragment(main, RevenueHostFragment.class).getView().findViewById(R.id.tv_bank_account).performClick();
        int chosen = main.getColor(R.color.NormalColorBlue);
        AppStarter.waitFor("the account tab", 10000, () -> ScreenHost.fragment(main, SettingFragment.class) != null
                && ScreenHost.withText(ScreenHost.fragment(main, SettingFragment.class).getView(), "帳號").getCurrentTextColor() == chosen);
    }

    @Test
    public void theHomeQrListsCodeTakesAnAmountUpToItsLimitAndShowsTheQr() throws Exception {
        home().getView().findViewById(R.id.iv_add_value).performClick();
        AppStarter.waitFor("the QR list", 10000, () -> ScreenHost.fragment(main, QrCodeListFragment.class) != null);
        View row = (View) ScreenHost.withText(ScreenHost.fragment(main, QrCodeListFragment.class).getView(), "通用QR碼").getParent();
        row.findViewById(R.id.ll_root).performClick();
        AppStarter.waitFor("the QR code screen", 10000, () -> ScreenHost.fragment(main, PaymentFragment3.class) != null);
        View pay = ScreenHost.fragment(main, PaymentFragment3.class).getView();
        TextView next = pay.findViewById(R.id.payment_button1);

        // Over the item's entry limit (5000) the amount is refused; over its QR limit (2000) the
        // rest is asked in cash.
        EditText amount = pay.findViewById(R.id.et_payment_input_cash);
        amount.setText("6000");
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_warning).getVisibility());
        amount.setText("2500");
        assertTrue(next.isEnabled());
        next.performClick();
        AppStarter.idle();
        assertTrue(allText(pay).contains("超過 2000 元的部分請收現金"));
        next.performClick();
        AppStarter.waitFor("the QR", 10000, () -> allText(pay).contains("請乘客掃碼支付 2500 元"));
        assertEquals("A123456789", new JSONObject(backend.last("payment.taxi-service.example", "/qr/gen").body).getString("pin10"));

        // 已收款並返回 and the notice's 知道了 tell the payment gateway and close the screen.
        assertEquals("已收款並返回", next.getText().toString());
        next.performClick();
        AppStarter.idle();
        ScreenHost.clickInDialog("知道了");
        AppStarter.waitFor("the close", 10000, () -> ScreenHost.fragment(main, PaymentFragment3.class) == null);
        assertTrue(backend.last("paygw.taxi-service.example", "/redir/get.do/tohgw").query.contains("pay_hgw"));
    }

    @Test
    public void aHomeEntryWithAPageOpensIt() throws Exception {
        openEntry("您的方案可升級", "ref_mypkg", new JSONObject());

        AppStarter.waitFor("the package", 20000, () -> dialogWith("推薦人 D0002 可使用新人方案") != null);
        JSONObject asked = new JSONObject(backend.last("wallet-trail.dispatch.example", "/api/v1/driver/join/chk-drv-pak").body);
        assertEquals("D0001", asked.getJSONObject("appInfo").getString("mid"));
        assertEquals("A123456789", asked.getString("p10"));
        ScreenHost.clickInDialog("看方案");
        Intent web = starter.awaitOwnActivity(5000);
        assertEquals("https://faq.example/package", web.getStringExtra("url"));
    }

    @Test
    public void aSurveyHomeEntryOpensTheBulletins() throws Exception {
        // The app's own jump carries the page's target only, with no id of a bulletin.
        openEntry("車隊問卷調查", "showPage", new JSONObject().put("target", "survey"));

        AppStarter.waitFor("the bulletins", 10000, () -> ScreenHost.fragment(main, BulletinFragment.class) != null
                && backend.last("drvmsgapi.fleet.example", "/GetMsgApi/GetFirstOpenMsg.ashx") != null);
    }

    @Test
    public void powerSavingClosesTheConnectionAndOnlineOpensIt() throws Exception {
        TextView state = home().getView().findViewById(R.id.tv_state_work);
        assertEquals("上線", state.getText().toString());
        state.performClick();
        AppStarter.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_offline_without_push).performClick();

        assertNotNull(sent(data -> data.optString("cmd").equals("OFF_MODE") && data.optString("argStr").equals("1")));
        AppStarter.waitFor("the off mode", 10000, () -> !dispatch.isConnected() && "關機".contentEquals(state.getText()));

        state.performClick();
        AppStarter.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_work).performClick();
        AppStarter.waitFor("the connection", 20000, () -> dispatch.isConnected() && AppState.tickCount == 1);
        dispatch.send(AppStarter.idleState());
        AppStarter.waitFor("the online switch", 10000, () -> "上線".contentEquals(state.getText()));
    }

    @Test
    public void aPushIsShownOnItsChannelAndInTheMessageTab() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("push"));

        Bundle push = new Bundle();
        push.putString("svcId", "message");
        push.putString("msg", "颱風天請注意行車安全");
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(push));
        BottomBar bar = main.findViewById(R.id.bottomBar);
        AppStarter.waitFor("the message badge", 10000, () -> badge(bar, R.id.bb_tab_message).equals("1"));
        assertNotNull(sent(data -> data.optString("cmd").equals("Y/0/NOTIFY/1")));
    }

    @Test
    public void theLayerButtonStepsThroughTheThreeMaps() throws Exception {
        TextView layer = home().getView().findViewById(R.id.image_button_1);
        assertEquals("一般地圖", layer.getText().toString());
        layer.performClick();
        assertEquals("熱區地圖", layer.getText().toString());
        layer.performClick();
        assertEquals("預測地圖", layer.getText().toString());
        assertEquals(2, AppState.badgeCount);
        layer.performClick();
        assertEquals("一般地圖", layer.getText().toString());
    }

    @Test
    public void aFakePositionAndThePingGoOutAtOnce() throws Exception {
        main.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.waitFor("the settings", 10000, () -> ScreenHost.fragment(main, SettingFragment.class) != null);
        View settings = ScreenHost.fragment(main, SettingFragment.class).getView();
        settings.findViewById(R.id.sw_ping_pong).performClick();
        assertNotNull(sent(data -> data.optString("cmd").equals("PING")));

        settings.findViewById(R.id.sw_test_gps).performClick();
        settings.findViewById(R.id.ll_gps_coordinate).performClick();
        AppStarter.waitFor("the fake position page", 10000, () -> ScreenHost.fragment(main, FakeGpsFragment.class) != null);
        View page = ScreenHost.fragment(main, FakeGpsFragment.class).getView();
        // A place of the driver's own is added below the fifteen given ones and picked.
        View add = page.findViewById(R.id.bt_add_point);
        layOut(page);
        assertTrue(add.isShown() && add.getHeight() > 0);
        add.performClick();
        AppStarter.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) hinted(dialog, "輸入地點")).setText("車隊");
        ((EditText) hinted(dialog, "輸入緯度")).setText("24.5");
        ((EditText) hinted(dialog, "輸入經度")).setText("120.75");
        ScreenHost.clickInDialog("新增");
        View place = AppStarter.findText(page, "車隊(24.5,120.75)");
        layOut(page);
        assertTrue(place.isShown() && place.getHeight() > 0);
        place.performClick();
        assertEquals("24.5,120.75", ((EditText) page.findViewById(R.id.et_gps)).getText().toString());
        page.findViewById(R.id.tv_help).performClick();
        // Sent at once, not with the next 12-second report: the looper's clock does not move.
        String position = "GPS" + AppState.buildPositionString();
        ShadowLooper.idleMainLooper();
        assertNotNull(dispatch.await(position, 5000));
    }

    @Test
    public void theDriverTurningTheLocationOnStartsThePositionUpdatesAgain() throws Exception {
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        List<LocationRequest> before = new ArrayList<>(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER));
        // The system's answer to the location-settings request (code 1): the driver agreed.
        Method result = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(main, 1, Activity.RESULT_OK, null);
        AppStarter.idle();
        List<LocationRequest> after = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(1, after.size());
        assertTrue("the updates were not asked for again", before.get(0) != after.get(0));
    }

    @Test
    public void theHomeMapFollowsTheCar() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5170);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LatLng car = new LatLng(25.0478, 121.5170);
        AppStarter.waitFor("the home map following the car", 10000, () -> car.equals(MapHostStandIn.camera));
    }

    // >>> helpers

    private static JSONObject server(String cmd, JSONObject data) throws Exception {
        return new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", data.put("cmd", cmd));
    }

    private static JSONObject job(String workId, int bidState) throws Exception {
        return server("STS", new JSONObject().put("sts_dph_state", 1).put("sts_meter_state", 0).put("bid_state", bidState)
                .put("bid_workid", workId).put("bid_msg_B1", "[搶]台北市中正區重慶南路一段122號")
                .put("sts_show_hurry", 0).put("sts_show_abort", 0));
    }

    private DphHomeFragment home() {
        return ScreenHost.fragment(main, DphHomeFragment.class);
    }

    /** The data of the first packet the app sent that matches, waiting up to ten seconds; or null. */
    private JSONObject sent(Predicate<JSONObject> match) {
        JSONObject[] found = new JSONObject[1];
        try {
            AppStarter.waitFor("a packet", 10000, () -> {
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

    /** Lays the page out on a phone-sized screen. */
    private static void layOut(View page) {
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
    }

    /** The field under the view that asks for this, or null. */
    private static TextView hinted(View view, String hint) {
        if (view instanceof TextView && hint.contentEquals(((TextView) view).getHint() == null ? "" : ((TextView) view).getHint())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = hinted(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog dialogWith(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && allText(dialog.getWindow().getDecorView()).contains(text) ? dialog : null;
    }

    /**
     * The server adds a home entry naming a page: it shows in the home page's message bar, a tap on
     * the bar shows the message list, and the entry's 開啟頁面 is tapped.
     */
    private void openEntry(String msg, String page, JSONObject param) throws Exception {
        dispatch.send(server("ADD_MSG", new JSONObject().put("msg", msg).put("page", page).put("param", param)));
        View bar = home().getView().findViewById(R.id.ll_tv_msg);
        AppStarter.waitFor("the bar", 10000, () -> bar.isShown() && AppStarter.findText(bar, msg) != null);
        bar.performClick();
        RecyclerView list = home().getView().findViewById(R.id.recycler_msg);
        AppStarter.waitFor("the entry", 10000, () -> list.isShown() && openPageButton(list, msg) != null);
        openPageButton(list, msg).performClick();
    }

    /** The 開啟頁面 of the entry with this text, or null. */
    private static View openPageButton(RecyclerView list, String entry) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = AppStarter.findText(list.getChildAt(i), entry) == null ? null
                    : list.getChildAt(i).findViewById(R.id.tv_open_page);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }

    // The count in the tab's corner, as the driver sees it: the tab's shown text less its title.
    private static String badge(BottomBar bar, int tab) {
        return allText(bar.getTabWithId(tab)).replace(bar.getTabWithId(tab).getTitle(), "").trim();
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
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
