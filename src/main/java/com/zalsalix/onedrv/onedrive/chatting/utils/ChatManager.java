package com.zalsalix.onedrv.onedrive.chatting.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.common.PrefStore;
import app.pickup.PickupInfoTask;
import app.quararo.ChatStore;
import app.quararo.QuaraRoStore;
import chat.api.ChatAnswerTask;
import config.AppState;

import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatActivity;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessageRequest;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatRxAnsItem;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatRxRingItem;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatTxAnsItem;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;
import com.zalsalix.onedrv.onedrive.chatting.item.MqttInfoItem;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Keeps the driver's chat rooms: reads what MqttManager receives on the command, spot and chat
 * topics into ChatStore and QuaraRoStore, tells the registered screens, and holds the state of the
 * chat icon (0 hidden, 1 steady, 2 new messages). Runs on the main thread, where the MQTT client
 * delivers.
 */
public class ChatManager {
    private static final String TAG = "[CM]";
    private static ChatManager instance;

    private final ArrayList<ChatCallbacks> callbacks = new ArrayList<>();
    private final MutableLiveData<Integer> chatIconState = new MutableLiveData<>(0);

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    private Context context() {
        return MainApplication.getAppContext();
    }

    /**
     * The connection parameters last stored by the MQTT info request ("mqtt_vars"), which also
     * become AppState's; the item AppState holds when none are stored or they can't be read.
     */
    public MqttInfoItem getMqttInfoItem() {
        String vars = PrefStore.getString2(context(), PrefStore.mqttPrefs, "mqtt_vars", "");
        try {
            MqttInfoItem item = new Gson().fromJson(vars, MqttInfoItem.class);
            if (item != null) {
                AppState.setMqttInfoItem(item);
            }
        } catch (JsonSyntaxException e) {
            Log.d(TAG, "mqtt_vars: " + e.getMessage());
        }
        return AppState.getMqttInfoItem();
    }

    public void addChatManagerCallbacks(ChatCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallbacks(ChatCallbacks callback) {
        callbacks.remove(callback);
    }

    public void addChatIconStateObserve(LifecycleOwner owner, Observer observer) {
        chatIconState.observe(owner, observer);
    }

    /**
     * The chat screens are being opened: a "new messages" icon goes back to steady.
     */
    public void setChatIconNormal() {
        Integer state = chatIconState.getValue();
        if (state != null && state == 2) {
            chatIconState.setValue(1);
        }
    }

    /**
     * Hidden without active rooms, "new" when any of them is unread, steady otherwise.
     */
    public void checkChatIconState() {
        ChatStore store = new ChatStore(context());
        store.open();
        ArrayList rooms = store.getActiveRooms();
        store.close();
        int state = rooms.isEmpty() ? 0 : 1;
        for (Object room : rooms) {
            if (!((FileTransferInfo) room).isSynced()) {
                state = 2;
            }
        }
        chatIconState.setValue(state);
    }

    public void clearExpireChatMsg() {
        ChatStore store = new ChatStore(context());
        store.open();
        store.deleteExpiredRooms();
        store.close();
    }

    public void startChattingRoom(Activity activity, String workId, boolean isAgent) {
        setChatIconNormal();
        Intent intent = new Intent(activity, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAgent", isAgent);
        bundle.putString("wid", workId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * A message on a chat room's subscribe topic: stored in the room, which becomes unread, and
     * reported to the screens. Topics of no known room and payloads without a chat are dropped.
     */
    public void parseChatMessage(String topic, MqttMessage message) {
        ChatMessage msg = new ChatMessage(new String(message.getPayload(), StandardCharsets.UTF_8), false);
        if (!msg.isText() && !msg.isFile()) {
            return;
        }
        ChatStore store = new ChatStore(context());
        store.open();
        FileTransferInfo room = store.getRoomBySubTopic(topic);
        String workId = room.getFileId();
        if (workId.isEmpty()) {
            store.close();
            Log.d(TAG, "no room for " + topic);
            return;
        }
        boolean isAgent = room.isEnabled();
        boolean firstMessage = store.getMsgs(workId, isAgent).isEmpty();
        store.insertMsg(workId, isAgent, msg);
        store.updateLastMsg(workId, isAgent, msg.isText() ? msg.getText() : "傳送圖片", msg.getTimeStamp(), false);
        store.close();

        for (ChatCallbacks callback : new ArrayList<>(callbacks)) {
            if (firstMessage) {
                callback.onChatAdded(workId, false, msg);
            } else {
                callback.onChatUpdated(workId, false, msg);
            }
        }
        checkChatIconState();
    }

    /**
     * A station chat message on spot/&lt;id&gt;/up or /down: kept for the station's chat screen,
     * which gets it on the event bus.
     */
    public void parseSpotMessage(String topic, MqttMessage message) {
        try {
            JSONObject obj = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            String[] parts = topic.split("/");
            String spotId = parts.length > 1 ? parts[1] : "";
            JSONObject chat = obj.optJSONObject("chat");
            int kind = -1;
            String content = "";
            if (chat != null && chat.has("text")) {
                kind = 0;
                content = chat.optString("text");
            } else if (chat != null && chat.has("file")) {
                kind = 1;
                content = chat.optString("file");
            }
            long timeStamp = obj.optLong("time_stamp", System.currentTimeMillis());
            // Kept as long as the station chat keeps the driver's own messages.
            ChatMessageRequest msg = new ChatMessageRequest(topic, spotId, obj.optString("client_id"),
                    obj.optString("username"), obj.optString("msg_id"), kind, content,
                    timeStamp, timeStamp + (19 * 60 * 60 * 1000));
            QuaraRoStore.getInstance(context()).saveMsg(msg);
            EventBus.getDefault().post(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A command on the driver's cmd topic: a ring (someone asks to chat about a work, carrying
     * "ring") is answered; an answer (carrying the room's "topic") opens the room; "msg_read"
     * marks the driver's messages up to msg_id as read.
     */
    public void parseCmdMessage(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        JSONObject obj;
        try {
            obj = new JSONObject(payload);
        } catch (JSONException e) {
            Log.d(TAG, "cmd: " + e.getMessage());
            return;
        }
        Gson codec = new Gson();
        if ("msg_read".equals(obj.optString("cmd"))) {
            markRead(obj.optString("topic"), obj.optString("msg_id"));
        } else if (obj.has("ring")) {
            answerRing(codec.fromJson(payload, ChatRxRingItem.class));
        } else if (obj.has("topic")) {
            ChatRxAnsItem answer = codec.fromJson(payload, ChatRxAnsItem.class);
            JSONObject from = obj.optJSONObject("from");
            openRoom(answer.get_work_id(), false, answer.getSubscribeTopic(), answer.getPublishTopic(),
                    from != null ? from.optString("username", null) : null);
        }
    }

    private void answerRing(ChatRxRingItem ring) {
        final String workId = ring.get_work_id();
        final boolean isAgent = false;
        final String userName = ring.getUserName();
        try {
            new ChatAnswerTask(workId, ring.getFromClientId(), AppState.ipAddress, null) {
                @Override
                protected void deliver(ChatTxAnsItem answer) {
                    super.deliver(answer);
                    if (answer != null && "OK".equals(answer.get_status())) {
                        openRoom(workId, isAgent, answer.getSubscribeTopic(), answer.getPublishTopic(), userName);
                    }
                }
            }.start();
        } catch (JSONException e) {
            ChatAnswerTask.reportJsonError(e);
        }
    }

    /**
     * Saves the room with its topics, talking, and subscribes to what the other side publishes.
     */
    private void openRoom(String workId, boolean isAgent, String subTopic, String pubTopic, String userName) {
        if (workId == null || subTopic == null) {
            return;
        }
        ChatStore store = new ChatStore(context());
        store.open();
        FileTransferInfo old = store.getRoom(workId, isAgent);
        FileTransferInfo room = new FileTransferInfo(workId, old.getFilePath().isEmpty() ? "Dispatch" : old.getFilePath(),
                isAgent, 4, old.getRemotePath(), old.getLocalPath(), old.isSynced(), old.getDisplayName(),
                subTopic, old.getMimeType(), userName != null ? userName : old.getChecksum(),
                pubTopic, old.getOwnerName(), old.getRemoteUrl(),
                System.currentTimeMillis(), 0, 0, true);
        store.saveRoom(room);
        store.close();
        MqttManager.getInstance().subscribe(subTopic);
        checkChatIconState();
        // The chat list shows the room with the work's pickup address.
        new PickupInfoTask(context(), workId, new ResultCallback() {
            @Override
            public void onSuccess(Object address) {
                ChatStore store = new ChatStore(context());
                store.open();
                store.updateOnCarAddr(workId, isAgent, (String) address);
                store.close();
            }

            @Override
            public void onFail(String errorMessage) {
                Log.d(TAG, "pickup address: " + errorMessage);
            }
        }).execute();
    }

    private void markRead(String pubTopic, String msgId) {
        ChatStore store = new ChatStore(context());
        store.open();
        for (Object o : store.getActiveRooms()) {
            FileTransferInfo room = (FileTransferInfo) o;
            if (pubTopic.equals(room.getParentId())) {
                store.updateMsgsSent(room.getFileId(), room.isEnabled(),
                        store.getMsgsSince(room.getFileId(), room.isEnabled(), msgId));
                for (ChatCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onChatUpdated(room.getFileId(), room.isSynced(), null);
                }
            }
        }
        store.close();
    }
}
