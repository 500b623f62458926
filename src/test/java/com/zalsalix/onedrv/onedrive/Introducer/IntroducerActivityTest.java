package com.zalsalix.onedrv.onedrive.Introducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.common.ConfigLoader;
import app.common.PrefStore;
import app.settings.HomeFragment;
import app.settings.IntroducerFragment;
import app.settings.SettingsFragment;
import backend.Backend;
import config.AppState;

/**
 * The introducer's screen and its three tabs: the home page, the page that introduces drivers,
 * and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroducerActivityTest {

    private Backend backend;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        // The introducer has logged in with the stand-in's account.
        AppState.jsonPayload = AppStarter.DRIVER_PHONE;
        boolean[] done = new boolean[1];
        ConfigLoader.fetchLoginData(RuntimeEnvironment.getApplication(), "uuid-1", new ConfigLoader.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onNoLogin(org.json.JSONObject errorData) {
            }

            @Override
            public void onUnknownError() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onState(String state) {
            }
        });
        AppStarter.waitFor("the login", 20000, () -> done[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(IntroducerActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return (T) fragment;
            }
        }
        return null;
    }

    private static String loaded(Fragment fragment) {
        WebView web = fragment.getView().findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theIntroducerOpensItsThreeTabs() throws Exception {
        PrefStore.putString(RuntimeEnvironment.getApplication(), PrefStore.dphPrefs, "introducerWebUrl",
                "https://invite.example/drvwalletinvited/home?mid=%%mid%%&fleet=%%fleet%%");
        IntroducerActivity activity = Robolectric.buildActivity(IntroducerActivity.class).setup().get();
        AppStarter.idle();

        HomeFragment home = shown(activity, HomeFragment.class);
        assertNotNull(home);
        assertEquals("https://invite.example/drvwalletinvited/home?mid=D0001&fleet=F01", loaded(home));

        activity.findViewById(R.id.bb_tab_middleman).performClick();
        AppStarter.idle();
        IntroducerFragment introduce = shown(activity, IntroducerFragment.class);
        assertNotNull(introduce);
        Uri invite = Uri.parse(loaded(introduce));
        assertEquals("/drvwalletinvited/portal", invite.getPath());
        assertEquals("D0001", invite.getQueryParameter("mid"));

        activity.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.idle();
        SettingsFragment settings = shown(activity, SettingsFragment.class);
        assertNotNull(settings);
        assertEquals("編號: 0900000001", ((TextView) settings.getView().findViewById(R.id.tv_car_info)).getText().toString());

        // The settings' privacy entry fetches its address and opens it.
        settings.getView().findViewById(R.id.tv_privacy_policy).performClick();
        Intent page = starter.awaitOwnActivity(20000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://faq.example/terms", page.getStringExtra("url"));
    }

    @Test
    public void thePrivacyAddressComingAfterTheIntroducerClosedOpensNothing() throws Exception {
        ActivityController<IntroducerActivity> controller = Robolectric.buildActivity(IntroducerActivity.class).setup();
        IntroducerActivity activity = controller.get();
        AppStarter.idle();
        activity.findViewById(R.id.bb_tab_settings).performClick();
        AppStarter.idle();
        shown(activity, SettingsFragment.class).getView().findViewById(R.id.tv_privacy_policy).performClick();
        controller.pause().stop().destroy();

        AppStarter.waitFor("the address", 20000, () -> !RuntimeEnvironment.getApplication()
                .getSharedPreferences(PrefStore.loginHelpPrefs, 0).getString("privacyPolicyUrl", "").isEmpty());
        assertNull(starter.awaitOwnActivity(300));
    }
}
