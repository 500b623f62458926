package app.chat;

import java.io.Serializable;

/**
 * Common serializable base for chat list items.
 */
public abstract class BaseChatModel implements Serializable {

    /** The name the item shows, such as a room's title. */
    public abstract String getName();
}
