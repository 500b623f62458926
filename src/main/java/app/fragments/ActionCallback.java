package app.fragments;

import app.chat.BaseChatModel;

import dialogs.BaseDialog;

// Dialog callback that forwards onAction to ChatListFragment.startRemoveFriend without a chat model
public final class ActionCallback implements BaseDialog.DismissCallback {
    /**
     * Dialog callback that always starts friend removal with a null chat model. The chatModel
     * argument is ignored.
     */
    public final ChatListFragment owner;
    public final int resultCode;

    public ActionCallback(ChatListFragment owner, BaseChatModel chatModel, int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }
    @Override
    public final void onAction() {
        ChatListFragment.requestRemoveFriend(owner, null, resultCode);
    }
}
