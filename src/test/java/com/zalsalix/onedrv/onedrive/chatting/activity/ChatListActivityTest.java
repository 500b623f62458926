package com.zalsalix.onedrv.onedrive.chatting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.ScreenHost;
import app.quararo.ChatStore;
import backend.Backend;
import backend.MqttBroker;
import backend.SftpServer;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {
    private AppStarter starter;

    @After
    public void tearDown() {
        MqttManager.destroyInstance();
        starter.shutdown();
    }

    /**
     * The home page's chat icon shows once a passenger's chat room opens; it leads to the room list,
     * whose 全部已讀 marks the rooms read and whose 返回 goes back to the main screen.
     */
    @Test
    public void chatIconOpensTheRoomListWhichMarksAllReadAndGoesBack() throws Exception {
        Backend backend = Backend.start();
        MqttBroker broker = MqttBroker.start();
        SftpServer.start();
        MqttManager.destroyInstance();
        AppStarter.waitFor("the broker", 10000, () -> !broker.connectedClients().contains("mid.D0001"));
        String login = new String(Files.readAllBytes(new File(
                "stubs/backend/data/api.dispatch.example/oneWeb/cgi/get.do/oneDrvLogin").toPath()), StandardCharsets.UTF_8);
        backend.answer("api.dispatch.example", "/oneWeb/cgi/get.do/oneDrvLogin", login.replace("\"chat_fun\": \"0\"", "\"chat_fun\": \"1\""));
        AppStarter.resetProcessState();
        starter = new AppStarter();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        View icon = main.findViewById(R.id.iv_chat_room_icon);
        assertEquals(View.GONE, icon.getVisibility());

        AppStarter.waitFor("the command topic", 20000, () -> broker.subscribed().contains("mid.D0001 cmd/mid.D0001"));
        broker.publish("cmd/mid.D0001", "{\"work_id\":\"W200\",\"time_stamp\":\"1700000000\","
                + "\"topic\":{\"publish\":\"chat/W200/user\",\"subscribe\":\"chat/W200/mid.D0001\",\"pub_qos\":2,\"sub_qos\":2},"
                + "\"from\":{\"id\":\"U1\",\"username\":\"Passenger\",\"client_id\":\"user.77\"}}");
        AppStarter.waitFor("the room's topic", 20000, () -> broker.subscribed().contains("mid.D0001 chat/W200/mid.D0001"));
        broker.publish("chat/W200/mid.D0001", "{\"chat\":{\"text\":\"Coming out now\"},\"username\":\"Passenger\","
                + "\"client_id\":\"user.77\",\"msg_id\":\"1\",\"time_stamp\":\"1700000001\"}");
        AppStarter.waitFor("an unread room", 20000, () -> !room().isSynced() && icon.getVisibility() == View.VISIBLE);

        icon.performClick();
        Intent next = starter.awaitOwnActivity(5000);
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        ChatListActivity list = AppStarter.open(next);
        // The room carries the passenger's name from their answer.
        assertNotNull(ScreenHost.withText(list.getWindow().getDecorView(), "乘客：Passenger"));
        ScreenHost.withText(list.getWindow().getDecorView(), "全部已讀").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        assertTrue(room().isSynced());

        ScreenHost.withText(list.getWindow().getDecorView(), "返回").performClick();
        assertEquals(MainActivity.class.getName(), starter.awaitOwnActivity(5000).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    private static com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo room() {
        ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());
        store.open();
        com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo room = store.getRoom("W200", false);
        store.close();
        return room;
    }
}
