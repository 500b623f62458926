package app.postdata;

import android.text.format.DateFormat;

import java.io.Serializable;

/**
 * One post chat group or member, as the recommend-friend answer lists it and ChatPostStorage keeps
 * it. The uid is the member's mobile and names its storage keys; the topic is both subscribed to
 * and published on. Last message, time and unread count are kept locally.
 */
public class Member implements Serializable {
    private String uid = null;
    private String name = null;
    private String chat_name = null;
    private String description = null;
    private String image_path = null;
    private String topic = null;
    private int status = 0;
    private String last_message = null;
    private String last_time = null;
    private int unread_count = 0;

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getChatName() {
        return chat_name;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return image_path;
    }

    public String getTopic() {
        return topic;
    }

    public String getSubscribeTopic() {
        return topic;
    }

    public int getStatus() {
        return status;
    }

    public String getSubtitle() {
        return last_message;
    }

    /**
     * The last message time, stored as epoch seconds, shown as HH:mm; null before any message.
     */
    public String getTime() {
        if (last_time == null) {
            return null;
        }
        try {
            return DateFormat.format("HH:mm", Long.parseLong(last_time) * 1000L).toString();
        } catch (NumberFormatException e) {
            return last_time;
        }
    }

    public int getUnreadCount() {
        return unread_count;
    }

    public void setLastMessage(String lastMessage) {
        this.last_message = lastMessage;
    }

    public void setLastTime(String lastTime) {
        this.last_time = lastTime;
    }

    public void setUnreadCount(int unreadCount) {
        this.unread_count = unreadCount;
    }
}
