package com.zalsalix.onedrv.onedrive.chatting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat2.ChatMessageFactory;
import app.chat2.ChatMultiController;
import app.chat2.ChatSelectFragment;
import app.quararo.ChatStore;
import chat.api.ChatRingTask;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatCallbacks;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Chat room of one work ("wid", with "isAgent"), as ChatStore keeps it: shows its messages, sends
 * what the driver types or uploads to the room's publish topic, and adds what ChatManager receives
 * for it. The chat list (multi button) hands another room back with request code 1108.
 */
public class ChatActivity extends ChatBaseActivity implements ChatCallbacks,
        MessageInput.InputListener,
        MessageInput.AttachmentsListener {

    private final String logTag = "[fl][CA]";

    private String workId;
    private boolean isAgent;
    private MessagesList messagesList;
    private MessageInput messageInput;
    private ChatSelectFragment selectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        workId = extras != null ? extras.getString("wid") : null;
        isAgent = extras != null && extras.getBoolean("isAgent");
        Log.d(logTag, "onCreate, wid=" + workId + ", isAgent=" + isAgent);

        messageList = new MessagesListAdapter<>("0", imageLoader);
        messageList.setLoadMoreListener(this);
        messageList.enableSelectionMode(this);
        messagesList = (MessagesList) findViewById(R.id.messagesList);
        messagesList.setAdapter(messageList);

        messageInput = (MessageInput) findViewById(R.id.id_chat_input_bar);
        messageInput.setInputListener(this);
        messageInput.setAttachmentsListener(this);

        ChatManager.getInstance().addChatManagerCallbacks(this);
        ChatMultiController.getInstance().bind(this);
        loadRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatManager.getInstance().setChatIconNormal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatManager.getInstance().removeCallbacks(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1108 && resultCode == RESULT_OK && data != null) {
            workId = data.getStringExtra("wid");
            isAgent = data.getBooleanExtra("isAgent", false);
            loadRoom();
        }
    }

    /**
     * Shows the room's title and stored messages, oldest first, and marks the room read.
     */
    private void loadRoom() {
        messageList.clear(true);
        if (workId == null) {
            return;
        }
        ChatStore store = new ChatStore(this);
        store.open();
        FileTransferInfo room = store.getRoom(workId, isAgent);
        ArrayList messages = store.getMsgs(workId, isAgent);
        store.markMsgRead(workId, isAgent);
        store.close();

        TextView title = (TextView) findViewById(R.id.id_chat_title);
        String passenger = room.getChecksum();
        title.setText(passenger != null && !passenger.isEmpty() ? passenger : workId);
        for (Object msg : messages) {
            messageList.addToStart(ChatMessageFactory.fromItemAuto((ChatMessage) msg), false);
        }
        ChatMultiController.getInstance().refresh();
        ChatManager.getInstance().checkChatIconState();
        // A room the other side has not answered yet has no topics: it is rung, and its answer
        // opens the room (ChatManager).
        if (room.getFileName().isEmpty()) {
            try {
                new ChatRingTask(workId, isAgent, AppState.ipAddress, null).start();
            } catch (JSONException e) {
                ChatRingTask.reportJsonError(e);
            }
        }
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        String text = input.toString();
        if (text.isEmpty()) {
            return false;
        }
        hideKeyboard();
        ChatMessage chatMessage = new ChatMessage(0, text, AppState.fleetCode, clientId(), null, System.currentTimeMillis());
        chatMessage.generateMsgId();
        chatMessage.setMine(true);
        sendMessage(chatMessage);
        return true;
    }

    @Override
    public void onAddAttachments() {
        showSelectFragment();
    }

    @Override
    protected void onFileUploaded(ChatMessage chatMessage, boolean success) {
        if (success) {
            chatMessage.setClientId(clientId());
            sendMessage(chatMessage);
        }
    }

    /**
     * Stores the driver's message as sending (state 1), shows it, and publishes it on the room's
     * publish topic; a delivered message becomes sent (state 2).
     */
    private void sendMessage(final ChatMessage chatMessage) {
        if (workId == null) {
            return;
        }
        chatMessage.setSequence(1);
        ChatStore store = new ChatStore(this);
        store.open();
        FileTransferInfo room = store.getRoom(workId, isAgent);
        store.insertMsg(workId, isAgent, chatMessage);
        store.updateLastMsg(workId, isAgent, chatMessage.isText() ? chatMessage.getText() : "傳送圖片", chatMessage.getTimeStamp(), true);
        store.close();
        messageList.addToStart(ChatMessageFactory.fromItemAuto(chatMessage), true);

        final String sentWorkId = workId;
        final boolean sentIsAgent = isAgent;
        MqttManager.getInstance().publishChat(room.getParentId(), chatMessage, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                ArrayList sent = new ArrayList();
                sent.add(chatMessage);
                ChatStore store = new ChatStore(ChatActivity.this);
                store.open();
                store.updateMsgsSent(sentWorkId, sentIsAgent, sent);
                store.close();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                Log.d(logTag, "publish failed, msgId=" + chatMessage.getMsgId());
            }
        });
    }

    private String clientId() {
        String clientId = AppState.getMqttInfoItem().get_client_id();
        return clientId == null ? "mid." + AppState.ipAddress : clientId;
    }

    @Override
    public void onChatAdded(String chatId, boolean isRead, ChatMessage message) {
        showReceived(chatId, message);
    }

    @Override
    public void onChatRemoved(String chatId, boolean isRead, ChatMessage message) {
    }

    @Override
    public void onChatUpdated(String chatId, boolean isRead, ChatMessage message) {
        showReceived(chatId, message);
    }

    /**
     * A message received for this room is shown, and the room stays read while it is open.
     */
    private void showReceived(String chatId, ChatMessage message) {
        if (message == null || workId == null || !workId.equals(chatId)) {
            return;
        }
        messageList.addToStart(ChatMessageFactory.fromItemAuto(message), true);
        ChatStore store = new ChatStore(this);
        store.open();
        store.markMsgRead(workId, isAgent);
        store.close();
    }

    private void showSelectFragment() {
        LinearLayout linear = (LinearLayout) findViewById(R.id.id_select_layout);
        linear.setVisibility(View.VISIBLE);
        if (selectFragment == null) {
            selectFragment = new ChatSelectFragment();
            getFragmentManager().beginTransaction().replace(R.id.id_select_layout, selectFragment).commit();
        }
    }

    public void hideSelectFragment() {
        if (selectFragment != null) {
            LinearLayout linear = (LinearLayout) findViewById(R.id.id_select_layout);
            linear.setVisibility(View.GONE);
        }
    }
}
