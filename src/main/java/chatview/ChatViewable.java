package chatview;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A message as the chat screens hand it to the messages list: its id, content, time and author
 * under the app's names, which stand for the list's own.
 */
public interface ChatViewable extends IMessage {
    String getMessageId();

    String getContent();

    Date getTime();

    String getUserName();

    boolean isSelfSent();

    @Override
    default String getId() {
        return getMessageId();
    }

    @Override
    default String getText() {
        return getContent();
    }

    @Override
    default Date getCreatedAt() {
        return getTime();
    }
}
