package app.pickup;

/**
 * The subscribe and publish topics of one work's chat room, as the chat backend names them.
 */
public class ChatRoomInfo {

    private String subTopic;
    private String pubTopic;

    public ChatRoomInfo(String subTopic, String pubTopic) {
        this.subTopic = subTopic;
        this.pubTopic = pubTopic;
    }

    public String getPubTopic() {
        return pubTopic;
    }

    public String getSubTopic() {
        return subTopic;
    }
}
