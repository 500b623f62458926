package app.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.PrefStore;
import app.fragments.ScreenHost;
import backend.Backend;
import backend.MqttBroker;
import backend.SftpServer;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A stop's page loads the chat room's canned messages under its chat; a tap sends one.
 */
@RunWith(RobolectricTestRunner.class)
public class StopChatCannedMessageTest {

    private static final String HOST = "driverapi.example";
    private static final String PATH = "/api/v1/driverchatroomcannedmessage";

    @After
    public void tearDown() {
        AppStarter.settle();
        MqttManager.destroyInstance();
    }

    @Test
    public void theCannedMessagesAreListedAndCachedAndATapSendsOne() throws Exception {
        Backend backend = Backend.start();
        MqttBroker broker = MqttBroker.start();
        SftpServer.start();
        ScreenHost.signIn();
        MqttManager.destroyInstance();
        ScreenHost.waitFor(() -> !broker.connectedClients().contains("mid.D0001"));
        MainActivity activity = ScreenHost.start();
        PrefStore.putString(activity, PrefStore.mqttPrefs, "mqtt_vars", new String(Files.readAllBytes(new File(
                "stubs/backend/data/mqtt.example/ccMqtt/cgi.py36/get.do/midGetConnParam").toPath()), StandardCharsets.UTF_8));
        MqttManager.getInstance();
        ScreenHost.waitFor(MqttManager::isConnected);

        // The stop list opens a stop's page so.
        ZoneInfoFragment stop = new ZoneInfoFragment();
        Bundle args = new Bundle();
        args.putString("zoneId", "S001");
        stop.setArguments(args);
        activity.showFragment(stop);
        ScreenHost.waitFor(() -> stop.getView() != null);
        // The chat tab (which the page keeps hidden) shows the chat with the list under it.
        stop.getView().findViewById(R.id.bt_chat).performClick();
        RecyclerView list = stop.getView().findViewById(R.id.recycler_can_msg);
        ScreenHost.waitFor(() -> list.getAdapter().getItemCount() == 3);

        String query = backend.last(HOST, PATH).query;
        assertTrue(query, query.contains("Mid=D0001") && query.contains("Version=&"));
        assertEquals("3", PrefStore.getString2(activity, PrefStore.mqttPrefs, "Msg_Can_Version", ""));

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("我到了", ((TextView) first.findViewById(R.id.string)).getText().toString());
        first.performClick();
        ScreenHost.waitFor(() -> broker.published().stream().anyMatch(p -> p.topic.equals("spot/S001/up") && p.payload.contains("我到了")));
    }
}
