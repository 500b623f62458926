package com.zalsalix.onedrv.onedrive.chatting.utils;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.zalsalix.onedrv.onedrive.AppStarter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.MqttBroker;
import backend.SftpServer;

/**
 * The chat from the program's start: with the stand-ins running, the driver's MQTT client connects,
 * and a passenger's ring on the driver's command topic is answered and opens the room on the
 * topics the answer names.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    private final AppStarter starter = new AppStarter();

    @After
    public void tearDown() {
        MqttManager.destroyInstance();
        starter.shutdown();
    }

    @Test
    public void aRingFromAPassengerIsAnsweredAndItsRoomSubscribed() throws Exception {
        Backend backend = Backend.start();
        MqttBroker broker = MqttBroker.start();
        SftpServer.start();
        AppStarter.resetProcessState();
        // An earlier test's client lets go of the broker first.
        MqttManager.destroyInstance();
        AppStarter.waitFor("the broker to be free", 20000, () -> !broker.connectedClients().contains("mid.D0001"));
        starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        AppStarter.waitFor("the chat connection", 20000,
                () -> broker.subscribed().contains("mid.D0001 cmd/mid.D0001"));

        broker.publish("cmd/mid.D0001", "{\"cmd\":\"ring\",\"work_id\":\"B20240501001\",\"time_stamp\":1700000000,"
                + "\"ring\":{\"client_id\":\"user.77\",\"username\":\"Passenger\"},\"from\":{\"client_id\":\"user.77\"}}");
        AppStarter.waitFor("the room", 20000, () -> broker.subscribed().contains("mid.D0001 chat/B20240501001/drv"));
        Backend.Request answer = backend.last("mqtt.example", "/ccMqtt/cgi.py36/get.do/widChatAnswer");
        JSONObject sent = new JSONObject(Uri.parse("https://mqtt.example/?" + answer.query).getQueryParameter("json"));
        assertEquals("B20240501001", sent.getString("work_id"));
        assertEquals("mid.D0001", sent.getString("client_id"));
        assertEquals("user.77", sent.getString("from_client_id"));
    }
}
