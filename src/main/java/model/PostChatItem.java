package model;

import java.io.Serializable;

/**
 * One message of a post chat room: a text or a file url, the sender's name, the send time in epoch
 * seconds and the room's sequence number, both as strings. mine marks the driver's own messages;
 * it is kept locally and not published.
 */
public class PostChatItem implements Serializable {
    private String text = null;
    private String fileUrl = null;
    private String time = null;
    private String sequence = null;
    private String senderName = null;
    private boolean mine = false;

    public String getText() {
        return text;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getTime() {
        return time;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isMine() {
        return mine;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
