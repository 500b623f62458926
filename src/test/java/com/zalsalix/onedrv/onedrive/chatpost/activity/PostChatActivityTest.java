package com.zalsalix.onedrv.onedrive.chatpost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chatpost.ChatPostStorage;
import app.chatpost.PostMemberCache;
import app.chatpost.RecommendFriendManager;
import app.common.PrefStore;
import app.config.ServiceInfo;
import app.fragments.ScreenHost;
import app.post.PostChatFragment;
import app.postdata.Member;
import backend.Backend;
import backend.MqttBroker;
import backend.SftpServer;
import config.AppState;
import model.PostChatItem;

import com.energyworldlimited.onetaxi.R;
import com.google.gson.Gson;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PostChatActivityTest {

    private static final String UID = "0900000002";
    private static final String TOPIC = "post/F01/0900000002";

    private Backend backend;
    private MqttBroker broker;
    private ServiceInfo chatService;
    private int chosenService;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        broker = MqttBroker.start();
        SftpServer.start();
        AppState.setMqttInfoItem(null);
        // The start leaves its manager running (connected or not): it is dropped, and with no parameters
        // left a late result of its tasks cannot start it again; each test connects its own once the
        // broker has let the earlier one go.
        MqttManager.destroyInstance();
        waitFor(() -> !broker.connectedClients().contains("mid.D0001"));
        String vars = new String(Files.readAllBytes(new File(
                "stubs/backend/data/mqtt.example/ccMqtt/cgi.py36/get.do/midGetConnParam").toPath()), StandardCharsets.UTF_8);
        PrefStore.putString(RuntimeEnvironment.getApplication(), PrefStore.mqttPrefs, "mqtt_vars", vars);

        // A group the driver joined, and two posts of its room kept from before.
        Member member = new Gson().fromJson("{\"uid\":\"" + UID + "\",\"name\":\"Airport Queue\",\"topic\":\"" + TOPIC + "\",\"status\":1}", Member.class);
        ChatPostStorage.addToChatList(member);
        ChatPostStorage.addPostChat(UID, post("Queue is short now", "Driver Two", false));
        ChatPostStorage.addPostChat(UID, post("Thanks", "Driver One", true));
        // A fresh process has no recommendations loaded yet.
        for (Class<?> type : new Class<?>[] {RecommendFriendManager.class, PostMemberCache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        AppStarter.settle();
        MqttManager.destroyInstance();
        if (chatService != null) {
            AppState.pendingOrders.remove(chatService);
            AppState.retryCount = chosenService;
        }
    }

    private static PostChatItem post(String text, String sender, boolean mine) {
        PostChatItem item = new PostChatItem();
        item.setText(text);
        item.setSenderName(sender);
        item.setTime("1700000000");
        item.setMine(mine);
        return item;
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

    /**
     * Opens the room from MainActivity: with the chat function on and the driver chat service chosen, the
     * main screen's chat tab lists the groups joined once MQTT has connected, and a row is tapped.
     */
    private PostChatActivity openRoom() throws Exception {
        ScreenHost.signIn();
        chosenService = AppState.retryCount;
        chatService = new ServiceInfo(new JSONObject("{\"svcId\":\"POST\",\"svcName\":\"Driver chat\",\"workrest\":[],\"listKey\":[]}"));
        AppState.retryCount = AppState.pendingOrders.size();
        AppState.pendingOrders.add(chatService);
        MqttManager.getInstance();
        MainActivity main = ScreenHost.start();
        waitFor(() -> RecommendFriendManager.getInstance().loaded);

        main.switchPostFragment();
        ShadowLooper.idleMainLooper();
        RecyclerView members = ScreenHost.fragment(main, PostChatFragment.class).getView().findViewById(R.id.id_postchat_list);
        members.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 480, 2000);
        assertEquals(1, members.getAdapter().getItemCount());
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PostChatActivity.class, started).setup().get();
    }

    @Test
    public void aJoinedGroupTheServerRecommendsOnALaterConnectionIsSubscribed() throws Exception {
        String recommend = "/ccMqtt/cgi.py36/get.do/midGetRecommendFriend";
        backend.answer("mqtt.backend.example", recommend, "{\"status\":\"OK\",\"userList\":[]}");
        ScreenHost.signIn();
        MqttManager.getInstance();
        waitFor(() -> RecommendFriendManager.getInstance().loaded);
        assertFalse(broker.subscribed().contains("mid.D0001 " + TOPIC));

        // The app's next connection fetches the recommendations again; the group is among them now.
        backend.answer("mqtt.backend.example", recommend, new String(Files.readAllBytes(new File(
                "stubs/backend/data/mqtt.backend.example" + recommend).toPath()), StandardCharsets.UTF_8));
        MqttManager.destroyInstance();
        waitFor(() -> !broker.connectedClients().contains("mid.D0001"));
        MqttManager.getInstance();
        waitFor(() -> broker.subscribed().contains("mid.D0001 " + TOPIC));
    }

    @Test
    public void roomOpensFromTheMainScreenAndShowsTheGroupAndItsStoredPosts() throws Exception {
        PostChatActivity activity = openRoom();

        assertEquals("Airport Queue", ((TextView) activity.findViewById(R.id.id_post_title)).getText().toString());
        MessagesListAdapter adapter = (MessagesListAdapter) ((MessagesList) activity.findViewById(R.id.messagesList)).getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Newest first: the driver's own reply, then the other driver's post.
        assertEquals("Thanks", adapter.getItem(0).getText());
        assertEquals("0", adapter.getItem(0).getUser().getId());
        assertEquals("Queue is short now", adapter.getItem(1).getText());
        assertEquals("Driver Two", adapter.getItem(1).getUser().getName());
    }

    @Test
    public void submittedPostIsPublishedOnTheGroupTopicAndKept() throws Exception {
        PostChatActivity activity = openRoom();
        MessageInput input = activity.findViewById(R.id.id_chat_input_bar);

        input.getInputEditText().setText("Two cars waiting");
        input.getButton().performClick();

        waitFor(() -> broker.published().stream().anyMatch(p -> p.topic.equals(TOPIC)));
        String payload = broker.published().stream().filter(p -> p.topic.equals(TOPIC)).findFirst().get().payload;
        assertTrue(payload, payload.contains("\"text\":\"Two cars waiting\""));
        assertTrue(payload, payload.contains("\"clientId\":\"mid.D0001\""));
        assertTrue(payload, payload.contains("\"sender\":\"Driver One\""));
        assertEquals(3, ChatPostStorage.loadPostChatList(UID).size());
        assertEquals("Two cars waiting", ((PostChatItem) ChatPostStorage.loadPostChatList(UID).get(2)).getText());
        MessagesListAdapter adapter = (MessagesListAdapter) ((MessagesList) activity.findViewById(R.id.messagesList)).getAdapter();
        assertEquals(3, adapter.getItemCount());
    }
}
