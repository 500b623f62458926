/*
 * Handles the result of the remove-friend request that ChatListFragment starts. A result removes
 * the friend from AppState.selectedItems by index, from the adapter by item, and dismisses the
 * loading dialog. A failure shows an error dialog and dismisses the loading dialog.
 */
package app.fragments;

import app.chat.BaseChatModel;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import dialogs.MessageDialog;

class RemoveFriendCallback implements ResultTask.ResultListener<Boolean> {

    RemoveFriendCallback(ChatListFragment fragment, int position, BaseChatModel friendItem) {
        this.fragment = fragment;
        this.position = position;
        this.friendItem = friendItem;
    }

    final ChatListFragment fragment;
    /**
     * An index into AppState.selectedItems, taken from the long-clicked row.
     */
    final int position;
    final BaseChatModel friendItem;

    @Override
    public void onResult(Boolean result) {
        onRemoved(result);
    }

    @Override
    public void onFail(String msg) {
        MessageDialog.showDone(fragment.requireContext(), "錯誤提示", "後台無法取得資料").show();
        fragment.loadingDialog.dismiss();
    }

    /**
     * Runs for any Boolean value. Removal is by index in the shared list but by item in the
     * adapter.
     */
    public void onRemoved(Boolean result) {
        AppState.selectedItems.remove(position);
        fragment.friendAdapter.removeItem(friendItem);
        fragment.loadingDialog.dismiss();
    }
}
