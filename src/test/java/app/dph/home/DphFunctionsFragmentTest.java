package app.dph.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import app.fragments.DphHomeFragment;
import app.fragments.ScreenHost;
import app.fragments.WebEngineStandIn;
import app.fragments.WebViewFragment3;
import backend.Backend;
import backend.DispatchSocket;
import config.AppState;
import policy.PolicyFragment;
import ui.bigdata.BigDataFragment;

/**
 * The functions page that the home page's 更多 opens, with the functions of the stand-in's driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DphFunctionsFragmentTest {

    private final AppStarter starter = new AppStarter();

    @After
    public void tearDown() {
        starter.shutdown();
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

    /** From the start to the functions page, whose button with this label is then tapped. */
    private MainActivity openFunction(String label) throws Exception {
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        // The home page offers 更多 in the driver's idle state, which the dispatch server sends.
        starter.connectSocket(dispatch);
        AppStarter.waitFor("the idle state", 10000, () -> AppState.loginMode == 0);
        ScreenHost.withText(shown(main, DphHomeFragment.class).getView(), "更多").performClick();
        AppStarter.waitFor("the functions", 5000, () -> shown(main, DphFunctionsFragment.class) != null);
        ScreenHost.withText(shown(main, DphFunctionsFragment.class).getView(), label).performClick();
        return main;
    }

    /** The page a web page of the functions shows, once it has come. */
    private static WebEngineStandIn web(MainActivity main, Class<? extends Fragment> page, int id) {
        AppStarter.waitFor(page.getSimpleName(), 10000, () -> shown(main, page) != null);
        WebEngineStandIn engine = Shadow.extract(shown(main, page).getView().findViewById(id));
        AppStarter.waitFor("the page", 10000, () -> engine.getPage() != null || engine.getLastLoadDataWithBaseURL() != null);
        return engine;
    }

    @Test
    @Config(shadows = WebEngineStandIn.class)
    public void theDriversFunctionsShowAndBigDataKeepsItsGateForTheUnpaidDriver() throws Exception {
        Backend.start();
        MainActivity main = openFunction("介紹獎金");
        // 介紹獎金: the driver's referral bonus page
        WebEngineStandIn referral = web(main, WebViewFragment3.class, R.id.qrcode_web_view);
        assertEquals("<html><body><h1>介紹獎金</h1></body></html>\n", referral.getPage());
        assertTrue(referral.getLastLoadedUrl().endsWith("?mid=D0001&pin12=P00000000001&drvSet="));
        main.popFragment();
        AppStarter.waitFor("the functions", 5000, () -> shown(main, DphFunctionsFragment.class) != null);
        View functions = shown(main, DphFunctionsFragment.class).getView();
        assertNotNull(ScreenHost.withText(functions, "驗車"));
        assertNotNull(ScreenHost.withText(functions, "收款帳號"));

        ScreenHost.withText(functions, "大數據").performClick();
        AppStarter.waitFor("the big data page", 5000, () -> shown(main, BigDataFragment.class) != null);
        View bigData = shown(main, BigDataFragment.class).getView();
        assertTrue(((TextView) bigData.findViewById(R.id.tv_content)).getText().toString().startsWith("您大數據服務截止日:"));
        assertEquals(View.GONE, bigData.findViewById(R.id.tv_button1).getVisibility());
    }

    @Test
    @Config(shadows = WebEngineStandIn.class)
    public void theSimulatorAndTheInsuranceTheLoginSwitchesOnShowTheirPages() throws Exception {
        Backend backend = Backend.start();
        String login = "/oneWeb/cgi/get.do/oneDrvLogin";
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/api.dispatch.example" + login)), "UTF-8"));
        answer.getJSONObject("function").put("simubtn", "yes").put("insurebtn", "yes");
        backend.answer("api.dispatch.example", login, answer.toString());

        MainActivity main = openFunction("模擬器");
        // 模擬器: the page the portal answers to the driver's details
        WebEngineStandIn simulator = web(main, WebViewFragment3.class, R.id.qrcode_web_view);
        assertEquals("<html><body><h1>模擬器</h1></body></html>\n", simulator.getLastLoadDataWithBaseURL().data);
        assertEquals("D0001", new JSONObject(backend.last("portal.example", "/driver/emulator").body).getJSONObject("info").getString("mid"));
        main.popFragment();
        AppStarter.waitFor("the functions", 5000, () -> shown(main, DphFunctionsFragment.class) != null);

        // 保險單: the policy, and the update in its second tab
        ScreenHost.withText(shown(main, DphFunctionsFragment.class).getView(), "保險單").performClick();
        WebEngineStandIn policy = web(main, PolicyFragment.class, R.id.web_view);
        assertEquals("<html><body><h1>保險單</h1></body></html>\n", policy.getPage());
        TabLayout tabs = shown(main, PolicyFragment.class).getView().findViewById(R.id.tab_layout);
        assertEquals("保險單更新", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).view.performClick();
        assertEquals("<html><body><h1>保險單更新</h1></body></html>\n", policy.getPage());
        assertEquals("Pin12=P00000000001", backend.last("faq.company.example", "/policy/update").query);
    }
}
