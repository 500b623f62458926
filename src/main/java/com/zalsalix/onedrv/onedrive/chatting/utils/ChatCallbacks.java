package com.zalsalix.onedrv.onedrive.chatting.utils;

import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;

/**
 * Told by ChatManager when a chat room gets its first message, another message, or is closed.
 */
public interface ChatCallbacks {
    void onChatAdded(String chatId, boolean isRead, ChatMessage message);

    void onChatRemoved(String chatId, boolean isRead, ChatMessage message);

    void onChatUpdated(String chatId, boolean isRead, ChatMessage message);
}
