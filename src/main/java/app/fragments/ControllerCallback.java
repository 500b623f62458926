/*
 * A dismiss-dialog callback that, whenever its action fires, asks the held ChatListFragment to add
 * a friend, passing null as the second argument.
 */
package app.fragments;

import app.chat.BaseChatModel;

import dialogs.DialogStyles;

public final class ControllerCallback
        implements DialogStyles.DismissCallback
{
    public final ChatListFragment controller;

    @Override
    public final void onAction() {
        ChatListFragment.requestAddFriend(controller, null);
    }

    public ControllerCallback(ChatListFragment controller, BaseChatModel chatModel) {
        super();
        this.controller = controller;
    }
}
