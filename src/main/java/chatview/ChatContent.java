package chatview;

/**
 * The kind of content a chat message carries; a message with a picture also names where it is.
 */
public interface ChatContent {
    int getType();

    interface ChatContentListener {
        /** The picture's url, or null for a message without one. */
        String getSenderName();
    }
}
