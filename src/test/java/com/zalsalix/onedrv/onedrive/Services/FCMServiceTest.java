package com.zalsalix.onedrv.onedrive.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.StartPage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.PrefStore;
import app.drv.AdVideoFragment;
import backend.Backend;
import config.AppState;
import events.EventMessage;

/**
 * A push message: a bus event for the running app and a notification whose tap opens StartPage
 * on the page the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private Backend backend;
    private AppStarter starter;
    private final List<EventMessage> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    private static RemoteMessage push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void aPushOpensStartPageOnThePageItNames() throws Exception {
        EventBus.getDefault().register(this);
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(push("svcId", "message", "title", "教學影片", "msg", "新的教學影片已上架",
                "page", "showPage", "para", "{\"target\":\"tutorialVideo\",\"id\":\"V01\"}"));

        // The running app hears of it on the bus as a dph notice.
        assertEquals(1, events.size());
        JSONObject notice = events.get(0).data;
        assertEquals("dph", notice.getJSONObject("info").getString("svcid"));
        assertEquals("新的教學影片已上架", notice.getJSONObject("data").getString("msg"));
        EventBus.getDefault().unregister(this);

        Notification notification = lastNotification();
        assertNotNull(notification);
        assertEquals("教學影片", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartPage.class.getName(), tap.getComponent().getClassName());
        assertEquals("showPage", tap.getStringExtra("page"));

        // The tap: the saved number logs in at once and the page goes along to the main screen,
        // which opens it.
        PrefStore.putString(RuntimeEnvironment.getApplication(), PrefStore.dphPrefs, "gprsno", AppStarter.DRIVER_PHONE);
        Activity screen = AppStarter.open(tap);
        starter.grantPermissions();
        starter.prepareServices();
        while (!(screen instanceof MainActivity)) {
            Intent next = starter.awaitOwnActivity(30000);
            assertNotNull(screen.getClass().getSimpleName() + " did not go on", next);
            assertEquals("showPage", next.getStringExtra("page"));
            screen = AppStarter.open(next);
        }
        MainActivity main = (MainActivity) screen;
        AppStarter.waitFor("the named page", 20000, () -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AdVideoFragment && fragment.isResumed()) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aPushWithoutTitleOnlyReachesTheBus() throws Exception {
        EventBus.getDefault().register(this);
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(push("svcId", "dph", "msg", "派遣單已取消"));
        EventBus.getDefault().unregister(this);

        assertEquals(1, events.size());
        assertEquals("dph", events.get(0).data.getJSONObject("data").getString("type"));
        assertEquals(null, lastNotification());
    }

    @Test
    public void aNewTokenIsSentWithTheConnectionParameters() throws Exception {
        AppState.ipAddress = "D0001";
        AppState.fleetCode = "Driver One";
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onNewToken("token-2");
        AppStarter.waitFor("the token", 20000, () -> backend.last("mqtt.example", "/ccMqtt/cgi.py36/get.do/midGetConnParam") != null);
        JSONObject sent = new JSONObject(backend.last("mqtt.example", "/ccMqtt/cgi.py36/get.do/midGetConnParam").body);
        assertEquals("token-2", sent.getString("tokenFcm"));
        assertEquals("D0001", sent.getString("mid"));
        assertTrue(AppState.wifiName.equals("token-2"));
    }
}
