package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.RecommendActivity;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.drv.DistanceLimitFragment;
import app.common.PrefStore;
import backend.Backend;
import backend.DispatchSocket;
import elbero.LicenseInfoFragment;
import elbero.SkillFragment;
import elbero.ValueEditFragment;
import settings.SkillSettingsFragment;

/**
 * The settings tab of the main screen and the pages its entries open, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private static final String LOGIN_HOST = "api.dispatch.example";
    private static final String LOGIN_PATH = "/oneWeb/cgi/get.do/oneDrvLogin";
    private static final String GATEWAY = "/oneApi/cgi/get.do/redirdbgw";

    private Backend backend;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        // FileProvider keeps the files folder it resolved first for the process; each test here
        // has a folder of its own.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private MainActivity openSettingsTab() throws Exception {
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        main.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.waitFor("the settings tab", 5000, () -> shown(main, SettingFragment.class) != null);
        return main;
    }

    /** The account tab's skill row, shown for the driver's 173 skill functions, opens the skill list. */
    private MainActivity openSkillList(String waitText) throws Exception {
        MainActivity main = openSettingsTab();
        View tab = shown(main, SettingFragment.class).getView();
        tab.findViewById(R.id.tv_nav_account).performClick();
        AppStarter.idle();
        View row = tab.findViewById(R.id.ll_change_license);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AppStarter.waitFor("the contract list", 20000, () -> shown(main, SkillFragment.class) != null
                && text(shown(main, SkillFragment.class).getView(), waitText) != null);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return (T) fragment;
            }
        }
        return null;
    }

    private static View text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row a title sits in: the nearest view with a click listener. */
    private static View row(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        starter.shutdown();
    }

    @Test
    public void theSettingsTabShowsItsPanelAndThePrivacyPageFromTheStandIn() throws Exception {
        MainActivity main = openSettingsTab();
        View tab = shown(main, SettingFragment.class).getView();
        assertEquals("編號: 0900000001", ((TextView) tab.findViewById(R.id.tv_car_info)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_privacy_policy).getVisibility());

        tab.findViewById(R.id.tv_privacy_policy).performClick();
        Intent page = starter.awaitOwnActivity(20000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://faq.example/terms", page.getStringExtra("url"));
        JSONObject asked = new JSONObject(backend.last("oneapi.dispatch-svc.example", "/oneWeb/cgi/get.do/oneDrvJsonGet").body);
        assertEquals("login_json", asked.getString("name"));
        assertEquals("https://faq.example/help", PrefStore.getString2(main, PrefStore.loginHelpPrefs, "helpUrl", ""));
    }

    /** A title the user can read: shown, with its label, and with a size. */
    private static void assertLabelled(View root, int id, String label) {
        TextView view = root.findViewById(id);
        assertTrue(label, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertEquals(label, view.getText().toString());
    }

    @Test
    public void theSettingsEntriesShowTheirLabelsAndOpenTheirChoices() throws Exception {
        MainActivity main = openSettingsTab();
        View tab = shown(main, SettingFragment.class).getView();
        assertLabelled(tab, R.id.sw_night_mode, "夜間模式");
        assertLabelled(tab, R.id.sw_brightness, "亮度跟隨系統");
        assertLabelled(tab, R.id.sw_text_speaker, "語音播報");
        assertLabelled(tab, R.id.tv_volume, "音量");
        assertLabelled(tab, R.id.tv_register, "註冊");
        assertEquals(tab.findViewById(R.id.ll_register), row(tab.findViewById(R.id.tv_register)));
        int[] entries = {R.id.tv_brightness, R.id.tv_dph_times, R.id.tv_orientate_screen, R.id.tv_font_size};
        String[] titles = {"亮度", "派遣響次", "螢幕方向", "文字大小"};
        for (int i = 0; i < entries.length; i++) {
            assertLabelled(tab, entries[i], titles[i]);
            tab.findViewById(entries[i]).performClick();
            AppStarter.idle();
            Dialog choice = ShadowDialog.getLatestDialog();
            assertNotNull(titles[i], text(choice.getWindow().getDecorView(), titles[i]));
            choice.dismiss();
        }
        // The stand-in's driver is a test account: the test rows show, the fake GPS switch among them.
        assertTrue(tab.findViewById(R.id.sw_test_gps).isShown());

        assertLabelled(tab, R.id.tv_second_phone, "更換電話");
        tab.findViewById(R.id.tv_second_phone).performClick();
        AppStarter.waitFor("the phone change", 20000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tel) != null);
        ShadowDialog.getLatestDialog().dismiss();
        assertLabelled(tab, R.id.tv_ble_meter, "藍芽車錶");
        tab.findViewById(R.id.tv_ble_meter).performClick();
        AppStarter.waitFor("the meter page", 5000, () -> shown(main, app.fragments.BluetoothMeterFragment.class) != null);
    }

    @Test
    public void aSettingTheDriverChoseIsKeptAtTheNextStart() throws Exception {
        MainActivity main = openSettingsTab();
        shown(main, SettingFragment.class).getView().findViewById(R.id.tv_dph_times).performClick();
        AppStarter.idle();
        androidx.appcompat.app.AlertDialog times = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) times.findViewById(R.id.slider)).setProgress(6);
        times.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.settle();

        AppStarter.resetProcessState();
        new AppStarter().startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        assertEquals(7, PrefStore.getInt2(main, PrefStore.dphPrefs, "dphTimes", 1));
        assertEquals(7, config.AppState.extraFlags);
    }

    @Test
    public void theAccountTabRowsShowTheirTitlesAndOpenTheirPages() throws Exception {
        MainActivity main = openSettingsTab();
        View tab = shown(main, SettingFragment.class).getView();
        tab.findViewById(R.id.tv_nav_account).performClick();
        AppStarter.waitFor("the account state", 20000, () -> ((TextView) tab.findViewById(R.id.tv_account_state)).length() > 0);
        assertLabelled(tab, R.id.tv_account, "收款帳號");
        int[] rows = {R.id.ll_bank_account, R.id.ll_change_license, R.id.ll_revenue_record, R.id.ll_invoice};
        int[] titles = {R.id.tv_account, R.id.tv_change_license, R.id.tv_revenue, R.id.tv_invoice};
        String[] labels = {"收款帳號", "接派專長", "營收", "發票紀錄"};
        Class<?>[] pages = {app.fragments.SetAccountFragment.class, SkillFragment.class, revenue.RevenueHostFragment.class,
                app.fragments.WebViewFragment.class};
        for (int i = 0; i < rows.length; i++) {
            assertLabelled(tab, titles[i], labels[i]);
            assertEquals(tab.findViewById(rows[i]), row(tab.findViewById(titles[i])));
            row(tab.findViewById(titles[i])).performClick();
            Class<? extends Fragment> page = pages[i].asSubclass(Fragment.class);
            AppStarter.waitFor(labels[i], 5000, () -> shown(main, page) != null);
            if (i == rows.length - 1) {
                assertEquals("https://billing.example/InvoiceRecord", shown(main, page).getArguments().getString("url"));
                // The invoice page is asked for with the driver's pins from the login.
                android.webkit.WebView web = shown(main, page).getView().findViewById(R.id.qrcode_web_view);
                String loaded = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
                assertTrue(loaded, loaded.endsWith("&pin10=A123456789&pin12=P00000000001"));
            }
            main.popFragment();
            AppStarter.idle();
        }
    }

    /** The page the web page shown on top holds, once it has come. */
    private static WebEngineStandIn webPage(MainActivity main, Class<? extends Fragment> type) {
        AppStarter.waitFor(type.getSimpleName(), 10000, () -> shown(main, type) != null);
        WebEngineStandIn engine = org.robolectric.shadow.api.Shadow.extract(shown(main, type).getView().findViewById(R.id.qrcode_web_view));
        AppStarter.waitFor("the page", 10000, () -> engine.getPage() != null || engine.getLastLoadDataWithBaseURL() != null);
        return engine;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WebEngineStandIn.class)
    public void theStandInsTestAccountOpensTheDevToolsAndChoosesTheSpeaker() throws Exception {
        MainActivity main = openSettingsTab();
        View tab = shown(main, SettingFragment.class).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_test_gps).getVisibility());
        // The device's speech engine reported ready at the start, so the speaker can be chosen.
        android.widget.CompoundButton speaker = tab.findViewById(R.id.sw_text_speaker);
        assertTrue(speaker.isEnabled());
        assertFalse(speaker.isChecked());
        speaker.performClick();
        assertEquals(1, PrefStore.getInt2(main, PrefStore.dphPrefs, "ttsSpeaker", -1));

        tab.findViewById(R.id.ll_driver).performClick();
        AppStarter.waitFor("the dev tools", 5000, () -> shown(main, app.devtools.DevToolsFragment.class) != null);
        // The stand-in's driver has the calculator on ("10"); the switch asks the server to turn it off.
        row(text(shown(main, app.devtools.DevToolsFragment.class).getView(), "計算器開關")).performClick();
        AppStarter.waitFor("the switch", 20000, () -> backend.last(LOGIN_HOST, "/oneWeb/cgi/get.do/midFunctionSet") != null);
        JSONObject set = new JSONObject(backend.last(LOGIN_HOST, "/oneWeb/cgi/get.do/midFunctionSet").body);
        assertEquals("calculator", set.getString("function"));
        assertEquals("01", set.getString("val"));

        // 切換測試帳號: the page the server answers to the driver's details
        main.popFragment();
        AppStarter.waitFor("the settings tab", 5000, () -> shown(main, SettingFragment.class) != null);
        row(text(tab, "切換測試帳號")).performClick();
        assertEquals("<html><body><h1>切換測試帳號</h1></body></html>\n",
                webPage(main, WebViewFragment3.class).getLastLoadDataWithBaseURL().data);
        assertEquals("D0001", new JSONObject(backend.last("wallet-trail.fleet.example", "/driver/switchtestacc").body)
                .getJSONObject("info").getString("mid"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WebEngineStandIn.class)
    public void aCarTheDispatchServerListsForVipOpensTheVipPage() throws Exception {
        DispatchSocket dispatch = DispatchSocket.start();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);
        JSONObject state = AppStarter.idleState();
        state.getJSONObject("data").put("vipCallCarList", "[\"0900000001\"]");
        dispatch.send(state);
        AppStarter.waitFor("the state", 10000, () -> !PrefStore.getString2(main, PrefStore.dphPrefs, "vipCallCarList", "").isEmpty());

        main.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.waitFor("the settings tab", 5000, () -> shown(main, SettingFragment.class) != null);
        View tab = shown(main, SettingFragment.class).getView();
        assertLabelled(tab, R.id.tv_vip, "VIP");
        tab.findViewById(R.id.tv_vip).performClick();
        WebEngineStandIn vip = webPage(main, WebViewFragment2.class);
        assertEquals("<html><body><h1>VIP</h1></body></html>\n", vip.getPage());
        assertEquals("https://up.fleet.example/o/sQFey9mM/D0001", vip.getLastLoadedUrl());

        // A link of the page to an app that is not installed shows the link's fallback page there.
        android.webkit.WebView web = shown(main, WebViewFragment2.class).getView().findViewById(R.id.qrcode_web_view);
        assertTrue(vip.getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://vip#Intent;scheme=vipapp;S.browser_fallback_url=https%3A%2F%2Ffaq.example%2Fterms;end"));
        AppStarter.idle();
        assertEquals("<html><body><h1>Terms</h1></body></html>\n", vip.getPage());
        assertNotNull(shown(main, WebViewFragment2.class));
    }

    @Test
    public void aDriverWhoIsNoTestAccountHasNoTestRows() throws Exception {
        JSONObject login = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/backend/data/" + LOGIN_HOST + LOGIN_PATH)), "UTF-8"));
        backend.answer(LOGIN_HOST, LOGIN_PATH, login.put("IsTestAccount", false).toString());
        View tab = shown(openSettingsTab(), SettingFragment.class).getView();
        assertEquals(View.GONE, tab.findViewById(R.id.ll_test_gps).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_driver).getVisibility());
    }

    @Test
    public void theAccountTabOpensTheLicenceInfoAndItsChange() throws Exception {
        MainActivity main = openSkillList("證照資料修改");
        row(text(shown(main, SkillFragment.class).getView(), "證照資料修改")).performClick();
        AppStarter.waitFor("the licence info", 20000, () -> shown(main, LicenseInfoFragment.class) != null
                && text(shown(main, LicenseInfoFragment.class).getView(), "已上傳") != null);
        assertEquals("sp_redir_team_get_license", new JSONObject(backend.last(LOGIN_HOST, GATEWAY).body).getString("sqlid"));
        assertEquals("D0001", new JSONObject(backend.last(LOGIN_HOST, GATEWAY).body).getJSONObject("data").getString("mid"));

        // The change goes back through the registration, asked to confirm the memo first.
        text(shown(main, LicenseInfoFragment.class).getView(), "修改").performClick();
        AppStarter.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        text(confirm.getWindow().getDecorView(), "確認修改").performClick();
        Intent change = starter.awaitOwnActivity(5000);
        assertEquals(RecommendActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("UPLOAD_IS_CHANGE_LICENSE", false));
    }

    @Test
    public void theSkillPagesLoadAndSaveAgainstTheStandIn() throws Exception {
        View skills = openSkills().getView();
        assertTrue(((SwitchCompat) text(skills, "可載寵物")).isChecked());
        assertFalse(text(skills, "英語服務").isEnabled());
        ((SwitchCompat) text(skills, "可載輪椅")).setChecked(true);
        skills.findViewById(R.id.tv_help).performClick();
        AppStarter.waitFor("the save", 20000, () -> backend.last("api.example", "/api/v1.2/drvskill/upddrvskill") != null
                && ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "儲存成功") != null);
        JSONObject saved = new JSONObject(backend.last("api.example", "/api/v1.2/drvskill/upddrvskill").body);
        assertEquals("D0001", saved.getString("mid"));
        JSONObject group = saved.getJSONObject("skill").getJSONObject("svc");
        assertEquals("[\"pet\",\"wheelchair\"]", group.getJSONArray("on").toString());
        assertEquals("[\"english\"]", group.getJSONArray("off").toString());
    }

    @Test
    public void aContractValueIsChosenAndSent() throws Exception {
        MainActivity main = openSkillList("夜間接單");
        row(text(shown(main, SkillFragment.class).getView(), "夜間接單")).performClick();
        AppStarter.waitFor("the choices", 20000, () -> shown(main, ValueEditFragment.class) != null
                && text(shown(main, ValueEditFragment.class).getView(), "接") != null);
        View page = shown(main, ValueEditFragment.class).getView();
        // The current value is checked from the list.
        assertTrue(((RadioButton) text(page, "不接")).isChecked());
        text(page, "接").performClick();
        page.findViewById(R.id.tv_help).performClick();
        AppStarter.waitFor("the update", 20000, () -> {
            Backend.Request last = backend.last(LOGIN_HOST, GATEWAY);
            return last != null && last.body.contains("sp_redir_team_set_contract");
        });
        JSONObject sent = new JSONObject(backend.last(LOGIN_HOST, GATEWAY).body).getJSONObject("data");
        assertEquals("Y", sent.getString("val"));
    }

    @Test
    public void aDispatchRangeChoiceIsSentToTheStandIn() throws Exception {
        // The range page opens from the dispatch tab's filter button.
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        AppStarter.waitFor("the dispatch tab", 5000, () -> shown(main, DphHomeFragment.class) != null);
        shown(main, DphHomeFragment.class).getView().findViewById(R.id.iv_distance_filter).performClick();
        AppStarter.waitFor("the range page", 5000, () -> shown(main, DistanceLimitFragment.class) != null);
        ViewGroup city = shown(main, DistanceLimitFragment.class).getView().findViewById(R.id.ll_city_filter);
        city.getChildAt(2).performClick();
        AppStarter.waitFor("the range", 20000, () -> backend.last("dphapi.fleetservice.example", "/dphApi/cgi/get.do/midWidRangeSet") != null);
        JSONObject sent = new JSONObject(backend.last("dphapi.fleetservice.example", "/dphApi/cgi/get.do/midWidRangeSet").body);
        assertEquals("3000.0", sent.getString("urban_radius"));
        assertEquals("6000.0", sent.getString("rural_radius"));
        assertEquals("D0001", sent.getString("mid"));
        assertNotNull(sent.optString("appVer"));
    }

    /** The dialog showing this title. */
    private static Dialog shownDialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && text(dialog.getWindow().getDecorView(), title) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The next page opened for viewing (a download's installer, the store), skipping others. */
    private Intent awaitViewIntent() {
        Intent next;
        while ((next = starter.awaitStartedActivity(20000)) != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
        }
        assertNotNull("nothing was opened for viewing", next);
        return next;
    }

    /** The download ends by handing the file to the device's installer. */
    private void assertDownloaded(MainActivity main) throws Exception {
        assertEquals("application/vnd.android.package-archive", awaitViewIntent().getType());
        byte[] got = Files.readAllBytes(new java.io.File(main.getFilesDir(), "onetaxi-1.10.57.apk").toPath());
        byte[] served = Files.readAllBytes(Paths.get("stubs/backend/data/appimage.backend.example/driver/onetaxi-1.10.57.apk"));
        assertTrue(java.util.Arrays.equals(served, got));
        new java.io.File(main.getFilesDir(), "onetaxi-1.10.57.apk").delete();
    }

    @Test
    public void theNewVersionTheLoginAnnouncesIsOfferedAndDownloadedFromTheStandIn() throws Exception {
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        org.robolectric.Shadows.shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog update = shownDialog("建議更新");
        assertEquals("1.10.57 版已推出，建議更新。", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        text(update.getWindow().getDecorView(), "點擊下載").performClick();
        assertDownloaded(main);
        text(update.getWindow().getDecorView(), "取消").performClick();

        main.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.waitFor("the settings tab", 5000, () -> shown(main, SettingFragment.class) != null);
        assertEquals("有新版本", ((TextView) shown(main, SettingFragment.class).getView().findViewById(R.id.bt_update)).getText().toString());

        main.findViewById(R.id.bb_tab_dph).performClick();
        AppStarter.waitFor("the dispatch tab", 5000, () -> shown(main, DphHomeFragment.class) != null);
        View home = shown(main, DphHomeFragment.class).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_update).getVisibility());
        home.findViewById(R.id.tv_update).performClick();
        assertDownloaded(main);
        assertEquals(View.GONE, home.findViewById(R.id.ll_update).getVisibility());
    }

    @Test
    public void aForcedUpdateFromTheStoreOffersOnlyTheStore() throws Exception {
        JSONObject login = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/backend/data/" + LOGIN_HOST + LOGIN_PATH)), "UTF-8"));
        backend.answer(LOGIN_HOST, LOGIN_PATH, login.put("updateRequired", "2").put("downloadChannel", "[market]").toString());
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        View dialog = shownDialog("強制更新").getWindow().getDecorView();
        assertEquals(null, text(dialog, "取消"));
        // Only a suggested update has the home banner.
        AppStarter.waitFor("the dispatch tab", 5000, () -> shown(main, DphHomeFragment.class) != null);
        assertEquals(View.GONE, shown(main, DphHomeFragment.class).getView().findViewById(R.id.ll_update).getVisibility());

        text(dialog, "前往商店").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), awaitViewIntent().getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WebEngineStandIn.class)
    public void theLoginsWebTabShowsItsPageFromTheStandIn() throws Exception {
        MainActivity main = openSettingsTab();
        View tab = shown(main, SettingFragment.class).getView();
        text(tab, "最新消息").performClick();
        AppStarter.idle();
        android.webkit.WebView page = tab.findViewById(R.id.web_view);
        assertTrue(page.isShown());
        WebEngineStandIn engine = org.robolectric.shadow.api.Shadow.extract(page);
        assertEquals("https://faq.example/news", engine.getLastLoadedUrl());
        assertEquals("<html><body><h1>News</h1></body></html>\n", engine.getPage());
        assertEquals("mid=D0001&mvpn=0900000001&appVer=1.10.56", backend.last("faq.example", "/news").body);
    }

    private SkillSettingsFragment openSkills() throws Exception {
        MainActivity main = openSkillList("專長設定");
        row(text(shown(main, SkillFragment.class).getView(), "專長設定")).performClick();
        AppStarter.waitFor("the skills", 20000, () -> shown(main, SkillSettingsFragment.class) != null
                && text(shown(main, SkillSettingsFragment.class).getView(), "可載輪椅") != null);
        return shown(main, SkillSettingsFragment.class);
    }

    @Test
    public void leavingChangedSkillsAsksAndLeavingSendsNothing() throws Exception {
        SkillSettingsFragment skills = openSkills();
        ((SwitchCompat) text(skills.getView(), "可載輪椅")).setChecked(true);
        skills.getView().findViewById(R.id.tv_back).performClick();
        AppStarter.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(text(ask.getWindow().getDecorView(), "是否放棄不儲存"));
        text(ask.getWindow().getDecorView(), "離開").performClick();
        AppStarter.idle();
        assertFalse(skills.isResumed());
        assertEquals(null, backend.last("api.example", "/api/v1.2/drvskill/upddrvskill"));
    }

    @Test
    public void theDriverFeaturesPageLoadsFromTheStandIn() throws Exception {
        SkillSettingsFragment skills = openSkills();
        MainActivity main = (MainActivity) skills.getActivity();
        skills.getView().findViewById(R.id.tv_driver_attribute).performClick();
        AppStarter.waitFor("the driver features", 20000, () -> shown(main, app.lorrano.LorraNoFragment.class) != null
                && text(shown(main, app.lorrano.LorraNoFragment.class).getView(), "車型：小車") != null);
        View page = shown(main, app.lorrano.LorraNoFragment.class).getView();
        assertNotNull(texts(page), text(page, "車型：小車"));
        JSONObject asked = new JSONObject(backend.last("skills.dispatch.example", "/api/v1.1/drvskill/getdrvskilloptionsfromdphfixed").body);
        assertEquals("D0001", asked.getString("mid"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
