package posts;

import model.PostChatItem;

/**
 * What a post chat message is published as: the sender, the sending client, the room's sequence
 * number as id, the time in epoch seconds, and a "chat" object holding either "text" or "file",
 * the layout app.chat.ChatMessage reads from post topics.
 */
public class PostMessage {
    private String clientId;
    private String sender;
    private String id;
    private long timestamp;
    private Chat chat;

    public PostMessage(PostChatItem item) {
        sender = item.getSenderName();
        id = item.getSequence();
        try {
            timestamp = Long.parseLong(item.getTime());
        } catch (NumberFormatException e) {
            timestamp = System.currentTimeMillis() / 1000L;
        }
        chat = new Chat();
        chat.text = item.getText();
        chat.file = item.getFileUrl();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private static class Chat {
        private String text;
        private String file;
    }
}
