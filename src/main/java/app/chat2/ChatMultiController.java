/*
 * Shows, hides and updates a button that opens the chat list, based on the active chat rooms in
 * ChatStore. One shared instance holds the button of the activity most recently passed to bind;
 * bind looks the button up, calls refresh, then installs the click handler. refresh reads the
 * rooms through computeMode and either hides the button or shows it with one of two icons.
 */
package app.chat2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatActivity;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatListActivity;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;

import app.quararo.ChatStore;

import java.util.ArrayList;

/**
 * Controls the multi-chat button that opens the chat list
 */
public class ChatMultiController {

    private static ChatMultiController instance;
    private ImageButton button;
    private final String TAG = ChatMultiController.class.getSimpleName();

    public static ChatMultiController getInstance() {
        if (instance == null) {
            instance = new ChatMultiController();
        }
        return instance;
    }

    public void bind(Activity activity) {
        button = (ImageButton) activity.findViewById(R.id.id_chat_multi_button);
        refresh();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.clearAnimation();
                // Only a ChatActivity host opens the list, with the fromChatRoom flag set; from
                // any other activity the click just stops the button's animation. The result
                // returns to that activity under request code 1108.
                if (activity != null) {
                    if (activity instanceof ChatActivity) {
                        Intent intent = new Intent(activity, ChatListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromChatRoom",true);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 1108);
                    }
                }
            }
        });
    }


    private void setMultiButtonVisible(boolean visible) {

        Log.d(TAG,"setMultiBtnVisible, visible="+visible);

        if (button != null) {
            if (visible) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.clearAnimation();
                button.setVisibility(View.GONE);
            }
        }
    }

    private void setMultiButtonIcon(boolean hasUnsynced) {
        if (button != null) {
            button.setImageResource( (hasUnsynced ? 2131230912 : 2131230911));
        }
    }

    /**
     * Returns 0 with no active rooms, 2 as soon as any room is unsynced, and 1 when every room is
     * synced; e.g. rooms [synced, unsynced] return 2 at the second entry.
     */
    private int computeMode() {
        ChatStore ds = new ChatStore(MainApplication.getAppContext());
        ds.open();
        ArrayList<FileTransferInfo> list = ds.getActiveRooms();
        int size = list.size();
        if (size == 0)			// no chat
            return 0;
        for (int i=0;i<list.size();i++) {
            FileTransferInfo info = list.get(i);
            if (!info.isSynced())
                return 2;
        }
        return 1;
    }

    public void refresh() {
        int mode = computeMode();
        if (mode == 0) {
            setMultiButtonVisible(false);
            return;
        }
        setMultiButtonVisible(true);
        // Mode 2 selects the unsynced icon.
        setMultiButtonIcon(mode==1?false:true);
    }
}
