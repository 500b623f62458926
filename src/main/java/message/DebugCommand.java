package message;

/**
 * A debug upload posted on the EventBus: the send method to use, the topic and channel it goes
 * through, its payload text, and the flag the send takes.
 */
public class DebugCommand {
    public String method;
    public String topic;
    public String via;
    public String payload;
    public boolean flag;

    public DebugCommand(String method, String topic, String via, String payload, boolean flag) {
        this.method = method;
        this.topic = topic;
        this.via = via;
        this.payload = payload;
        this.flag = flag;
    }
}
