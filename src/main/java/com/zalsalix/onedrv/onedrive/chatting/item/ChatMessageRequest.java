package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageRequest implements Serializable {

    private String chatId;
    private String topic;
    private String clientId;
    private String username;
    private String msgId;
    private int kind;
    private long timeStamp = 0;
    private long sentTime = 0;
    private String text = "";
    private String fileName = "";

    public ChatMessageRequest(String chatId, String topic, String clientId, String username, String msgId, int kind, String content, long timeStamp, long sentTime) {
        this.chatId = chatId;
        this.topic = topic;
        this.clientId = clientId;
        this.username = username;
        this.msgId = msgId;
        this.kind = kind;
        assignContent(kind, content);
        this.timeStamp = timeStamp;
        this.sentTime = sentTime;
    }

    public static String generateMsgId() {
        return String.valueOf(100_0000 * Math.random() + 100_0000 * 2);
    }

    private void assignContent(int kind, String content) {
        if (kind == 0) {
            this.text = content;
        } else if (kind == 1) {
            this.fileName = content;
        }
    }

    public String getClientId() {
        return clientId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        if (kind == 0) {
            return getText();
        } else if (kind == 1) {
            return getFileName();
        } else {
            return "";
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public int getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getChatId() {
        return chatId;
    }

    public String getUsername() {
        return username;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isFile() {
        return kind == 1;
    }

    public boolean isText() {
        return kind == 0;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONObject chatObj = new JSONObject();
        if (isText()) {
            chatObj.put("text", text);
        } else if (isFile()) {
            chatObj.put("file", fileName);
        }

        obj.put("chat", chatObj);
        obj.put("username", username);
        obj.put("client_id", clientId);
        obj.put("msg_id", msgId);
        obj.put("time_stamp", String.valueOf(timeStamp));

        return obj;
    }
}
