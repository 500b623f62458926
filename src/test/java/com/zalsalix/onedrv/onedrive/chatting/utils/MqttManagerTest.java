package com.zalsalix.onedrv.onedrive.chatting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import backend.Backend;
import backend.MqttBroker;
import backend.SftpServer;
import chat.api.LoadServiceTask;
import config.AppState;
import app.quararo.ChatStore;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import com.zalsalix.onedrv.onedrive.AppStarter;

@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {

    private Backend backend;
    private MqttBroker broker;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        broker = MqttBroker.start();
        SftpServer.start();
        AppState.ipAddress = "D0001";
        AppState.fleetCode = "Driver One";
        AppState.couponText = "0";
        AppState.setMqttInfoItem(null);
        // The start leaves its manager running (connected or not): it is dropped, and with no parameters
        // left a late result of its tasks cannot start it again; each test connects its own once the
        // broker has let the earlier one go.
        MqttManager.destroyInstance();
        waitFor(() -> !broker.connectedClients().contains("mid.D0001"));
    }

    @After
    public void tearDown() {
        AppStarter.settle();
        MqttManager.destroyInstance();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Fetches the connection parameters the way LoadServiceActivity does at the start. */
    private void loadConnParams() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        new LoadServiceTask(RuntimeEnvironment.getApplication(), () -> done.set(true))
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        waitFor(done::get);
    }

    @Test
    public void connectsOverTlsWithTheFetchedParametersAndSubscribesTheCommandTopic() throws Exception {
        loadConnParams();
        assertNotNull(backend.last("mqtt.example", "/ccMqtt/cgi.py36/get.do/midGetConnParam"));

        MqttManager.getInstance();
        waitFor(MqttManager::isConnected);

        assertTrue(broker.connectedClients().contains("mid.D0001"));
        waitFor(() -> broker.subscribed().contains("mid.D0001 cmd/mid.D0001"));
        assertEquals("cmd/mid.D0001", ChatManager.getInstance().getMqttInfoItem().getSubscribeCmdTopic());
        // The friend list fetched after connecting subscribes each friend's topic.
        waitFor(() -> broker.subscribed().contains("mid.D0001 post/F01/0900000003"));
    }

    @Test
    public void answerOnTheCommandTopicOpensTheRoomAndSubscribesIt() throws Exception {
        loadConnParams();
        MqttManager.getInstance();
        waitFor(MqttManager::isConnected);
        waitFor(() -> broker.subscribed().contains("mid.D0001 cmd/mid.D0001"));

        broker.publish("cmd/mid.D0001", "{\"work_id\":\"W200\",\"time_stamp\":\"1700000000\","
                + "\"topic\":{\"publish\":\"chat/W200/user\",\"subscribe\":\"chat/W200/mid.D0001\",\"pub_qos\":2,\"sub_qos\":2},"
                + "\"from\":{\"id\":\"U1\",\"username\":\"Passenger\",\"client_id\":\"user.77\"}}");

        waitFor(() -> broker.subscribed().contains("mid.D0001 chat/W200/mid.D0001"));
        ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());
        store.open();
        FileTransferInfo room = store.getRoom("W200", false);
        store.close();
        assertEquals("chat/W200/mid.D0001", room.getFileName());
        assertEquals("chat/W200/user", room.getParentId());
        assertEquals(4, room.getType());
    }

    @Test
    public void withoutAnOkAnswerNothingConnects() throws Exception {
        backend.answer("mqtt.example", "/ccMqtt/cgi.py36/get.do/midGetConnParam", "{\"status\":\"ERR\"}");
        loadConnParams();

        MqttManager.getInstance();
        ShadowLooper.idleMainLooper();

        assertTrue(!MqttManager.isRunning());
        assertTrue(!MqttManager.isConnected());
    }
}
