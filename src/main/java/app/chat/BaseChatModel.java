package app.chat;

import java.io.Serializable;

/**
 * Common serializable base for chat list items.
 */
public abstract class BaseChatModel implements Serializable {
}
