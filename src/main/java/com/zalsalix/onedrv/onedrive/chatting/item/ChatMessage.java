package com.zalsalix.onedrv.onedrive.chatting.item;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Serializable {
    private int kind = -1;
    private String text = "";
    private String fileName = "";
    private boolean pending = true;
    private String remark = "";
    private long timeStamp = 0;
    private String msgId = "";
    private boolean mine = false;
    private String username = "";
    private String clientId = "";
    private int sequence = 0;

    public ChatMessage() {
    }

    private void parseJson(JSONObject obj, boolean is_mine) {
        JSONObject chatObj = obj.optJSONObject("chat");
        if (chatObj != null) {
            if (chatObj.has("text")) {
                kind = 0;
                text = chatObj.optString("text");
            } else if (chatObj.has("file")) {
                kind = 1;
                fileName = chatObj.optString("file");
            }
        }

        mine = obj.optBoolean("isMine", is_mine);
        username = obj.optString("username");
        clientId = obj.optString("client_id");
        msgId = obj.optString("msg_id");
        timeStamp = obj.optLong("time_stamp", System.currentTimeMillis() / 1_000) * 1_000;
    }

    public String getClientId() {
        return clientId;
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


    public int getSequence() {
        return sequence;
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

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPending(){
        return this.pending;
    }


    public boolean isFile() {
        return kind == 1;
    }

    public boolean isMine() {
        return mine;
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
        obj.put("time_stamp", String.valueOf(timeStamp / 1_000));

        return obj;
    }
    public void setPending(boolean pending){
        this.pending = pending;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setFileName(String fileName) {
        kind = 1;
        this.fileName = fileName;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void generateMsgId() {
        msgId = String.valueOf((int) (100_0000 * Math.random()) + 100_0000);
    }

    public void updateTimeStamp() {
        timeStamp = System.currentTimeMillis();
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ChatMessage(String json_str, boolean is_mine) {
        JSONObject obj;
        try {
            obj = new JSONObject(json_str);
            parseJson(obj, is_mine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ChatMessage(int kind, String content, String username, String clientId, String msgId, long timeStamp) {
        if (kind == 0) {
            this.kind = 0;
            this.text = content;
        } else if (kind == 1) {
            this.kind = 1;
            this.fileName = content;
        }

        this.username = username;
        this.clientId = clientId;
        this.msgId = msgId;
        this.timeStamp = timeStamp;
    }

    public ChatMessage(int kind, int sequence, boolean mine, String content, String username, String clientId, String msgId, long timeStamp) {
        if (kind == 0) {
            this.kind = 0;
            this.text = content;
        } else if (kind == 1) {
            this.kind = 1;
            this.fileName = content;
        }

        this.username = username;
        this.clientId = clientId;
        this.msgId = msgId;
        this.timeStamp = timeStamp;
        this.sequence = sequence;
        this.mine = mine;
    }
}
