package com.zalsalix.onedrv.onedrive.chatting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.TextView;

import app.common.PrefStore;
import app.quararo.ChatStore;
import backend.Backend;
import backend.MqttBroker;
import backend.SftpServer;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final String WID = "W100";
    private static final String SUB = "chat/W100/mid.D0001";
    private static final String PUB = "chat/W100/user";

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
        // The connection parameters as the start stores them from the MQTT info answer.
        String vars = new String(Files.readAllBytes(new File(
                "stubs/backend/data/mqtt.example/ccMqtt/cgi.py36/get.do/midGetConnParam").toPath()), StandardCharsets.UTF_8);
        PrefStore.putString(RuntimeEnvironment.getApplication(), PrefStore.mqttPrefs, "mqtt_vars", vars);

        ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveRoom(new FileTransferInfo(WID, "Dispatch", false, 4, "", "", true, "",
                SUB, "2", "Passenger", PUB, "2", "", System.currentTimeMillis(), 0, 0, true));
        store.close();
    }

    @After
    public void tearDown() {
        AppStarter.settle();
        MqttManager.destroyInstance();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private ChatActivity openRoom() throws InterruptedException {
        MqttManager.getInstance();
        waitFor(MqttManager::isConnected);
        MqttManager.getInstance().subscribe(SUB);
        waitFor(() -> broker.subscribed().contains("mid.D0001 " + SUB));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("wid", WID);
        intent.putExtra("isAgent", false);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static ArrayList storedMessages() {
        ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());
        store.open();
        ArrayList messages = store.getMsgs(WID, false);
        store.close();
        return messages;
    }

    @Test
    public void typedMessageIsPublishedAndStoredAsSent() throws Exception {
        ChatActivity activity = openRoom();
        MessageInput input = activity.findViewById(R.id.id_chat_input_bar);

        input.getInputEditText().setText("I am at the gate");
        input.getButton().performClick();

        waitFor(() -> broker.published().stream().anyMatch(p -> p.topic.equals(PUB) && p.payload.contains("I am at the gate")));
        MqttBroker.Published sent = broker.published().stream().filter(p -> p.topic.equals(PUB)).findFirst().get();
        assertEquals("mid.D0001", sent.clientId);
        assertTrue(sent.payload.contains("\"client_id\":\"mid.D0001\""));
        assertEquals("", input.getInputEditText().getText().toString());

        waitFor(() -> ((ChatMessage) storedMessages().get(0)).getSequence() == 2);
        ChatMessage stored = (ChatMessage) storedMessages().get(0);
        assertTrue(stored.isMine());
        assertEquals("I am at the gate", stored.getText());
        MessagesListAdapter adapter = (MessagesListAdapter) ((MessagesList) activity.findViewById(R.id.messagesList)).getAdapter();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void messageOnTheDriversTopicShowsInTheRoomAndStore() throws Exception {
        ChatActivity activity = openRoom();
        MessagesListAdapter adapter = (MessagesListAdapter) ((MessagesList) activity.findViewById(R.id.messagesList)).getAdapter();

        broker.publish(SUB, "{\"chat\":{\"text\":\"Coming out now\"},\"username\":\"Passenger\","
                + "\"client_id\":\"user.77\",\"msg_id\":\"5551234\",\"time_stamp\":\"1700000000\"}");

        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Coming out now", adapter.getItem(0).getText());
        ArrayList messages = storedMessages();
        assertEquals(1, messages.size());
        ChatMessage stored = (ChatMessage) messages.get(0);
        assertFalse(stored.isMine());
        assertEquals("Passenger", stored.getUsername());
        assertEquals(1700000000000L, stored.getTimeStamp());
        assertEquals("Passenger", ((TextView) activity.findViewById(R.id.id_chat_title)).getText().toString());
    }

    @Test
    public void payloadWithoutAChatIsNotShownOrStored() throws Exception {
        ChatActivity activity = openRoom();
        MessagesListAdapter adapter = (MessagesListAdapter) ((MessagesList) activity.findViewById(R.id.messagesList)).getAdapter();

        broker.publish(SUB, "{\"cmd\":\"msg_read\",\"msg_id\":\"1\"}");
        broker.publish(SUB, "{\"chat\":{\"text\":\"last one\"},\"username\":\"Passenger\",\"client_id\":\"user.77\","
                + "\"msg_id\":\"9\",\"time_stamp\":\"1700000001\"}");

        waitFor(() -> adapter.getItemCount() >= 1);
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, storedMessages().size());
    }

    @Test
    public void aRoomNobodyAnsweredIsRungAndTheAnswerOpensItWithThePickupAddress() throws Exception {
        MqttManager.getInstance();
        waitFor(MqttManager::isConnected);
        waitFor(() -> broker.subscribed().contains("mid.D0001 cmd/mid.D0001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("wid", "W200");
        intent.putExtra("isAgent", false);
        Robolectric.buildActivity(ChatActivity.class, intent).setup();

        waitFor(() -> backend.last("mqtt.example", "/ccMqtt/cgi.py36/get.do/widChatRing") != null);
        String query = URLDecoder.decode(backend.last("mqtt.example", "/ccMqtt/cgi.py36/get.do/widChatRing").query, "UTF-8");
        JSONObject ring = new JSONObject(query.substring("json=".length()));
        assertEquals("W200", ring.getString("work_id"));
        assertEquals("mid.D0001", ring.getString("client_id"));
        assertEquals("user", ring.getString("ring_id"));

        // The passenger answers on the driver's command topic with the room's topics.
        broker.publish("cmd/mid.D0001", "{\"cmd\":\"answer\",\"work_id\":\"W200\","
                + "\"topic\":{\"publish\":\"chat/W200/user\",\"subscribe\":\"chat/W200/mid.D0001\"}}");
        waitFor(() -> "臺北市松山區敦化北路340號".equals(room("W200").getDisplayName()));
        assertEquals("chat/W200/user", room("W200").getParentId());
        assertTrue(backend.last("driver.frontend.example", "/api/Driver/v1/GetPickupInfo").query.contains("workId=W200"));
    }

    private static FileTransferInfo room(String workId) {
        ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());
        store.open();
        FileTransferInfo room = store.getRoom(workId, false);
        store.close();
        return room;
    }
}
