/*
 * Shows the user's active chat rooms, read from ChatStore, as a one-column grid, and reloads that
 * list when ChatManager reports a chat added or updated. onCreate registers for ChatManager
 * callbacks, reads the "fromChatRoom" extra, loads the rooms, binds the adapter and colours the
 * screen; onDestroy unregisters. The "fromChatRoom" flag picks what a tap or Back does: either
 * hand a result back to the calling activity, or open ChatActivity or MainActivity itself. Every
 * reload clears and refills the one chatList instance that the adapter was built with.
 */
package com.zalsalix.onedrv.onedrive.chatting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.chat2.ChatItemAdapter;
import config.AppState;
import app.quararo.ChatStore;

import androidx.appcompat.app.AppCompatActivity;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatCallbacks;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;

import java.util.ArrayList;

public class ChatListActivity extends AppCompatActivity implements ChatCallbacks {
    private GridView gridView;
    private Context context;
    /**
     * Static, so other code can check it without holding a reference to the activity; it is true
     * from onStart or onResume until onPause.
     */
    public static boolean resumed = false;
    private ChatItemAdapter adapter;
    /**
     * Raw list whose entries the click handler casts to FileTransferInfo; the adapter is built on
     * this same instance, so reloads refill it in place rather than replacing it.
     */
    private ArrayList chatList = new ArrayList();
    private LorriLinManager taskManager;
    /**
     * Defaults to true but onCreate always overwrites it from the intent, so the default only
     * matters before onCreate.
     */
    private boolean fromChatRoom = true;

    /**
     * Returns the application-wide manager; onStart stores it in taskManager.
     */
    public LorriLinManager getTaskManager() {
        return ((MainApplication) getApplication()).getLorriLinManager();
    }

    /**
     * Reload the list content from the database
     */
    @Override
    public void onChatAdded(String chatId, boolean isRead, ChatMessage message) {
        //Clear ChatList and load entries from database
        chatList.clear();
        // A fresh store is opened and closed around each read, so no database handle outlives the
        // callback.
        ChatStore chatStore = new ChatStore(MainApplication.getAppContext());
        chatStore.open();
        chatList.addAll(chatStore.getActiveRooms());
        chatStore.close();
        adapter.updateItems(chatList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removals trigger no reload; the list keeps its rows until an add, update or mark-all-read
     * reloads it.
     */
    @Override
    public void onChatRemoved(String s, boolean b, ChatMessage chatMessage) {

    }

    @Override
    public void onChatUpdated(String chatId, boolean isRead, ChatMessage message) {
        //Clear ChatList and load entries from database
        chatList.clear();
        ChatStore chatStore = new ChatStore(MainApplication.getAppContext());
        chatStore.open();
        chatList.addAll(chatStore.getActiveRooms());
        chatStore.close();
        adapter.updateItems(chatList);
        adapter.notifyDataSetChanged();
    }

    public void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d("[fl][CLA]", "onBackPressed");
        // The view argument is unused, so null is passed; this is the same path a layout button
        // would call.
        CLABackAction(null);
    }

    /**
     * From a chat room it returns RESULT_CANCELED with an empty intent so the caller sees no
     * choice; otherwise it opens MainActivity. The screen finishes in both cases.
     */
    public void CLABackAction(View view){
        Log.d("[fl][CLA]", "CLABackAction");
        Intent returnIntent = new Intent();
        if (fromChatRoom) {
            setResult(RESULT_CANCELED, returnIntent);
        }
        else {
            navigateToMain();
        }
        finish();
    }

    public void CLAReadAction(View view) {
        Log.d("[fl][CLA]", "CLAReadAction");
        showSetReadDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;

        taskManager = getTaskManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Log.d("[fl][CLA]", "setActivity");
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, ChatManager would keep the finished activity and still call onChatAdded
        // and onChatUpdated on it.
        ChatManager.getInstance().removeCallbacks(this);
    }
    /**
     * Load saved chats from ChatStore
     */
    private void loadChatHistory() {
        Log.d("[fl][CLA]", "setupChatHistList");
        // Only refills chatList; callers must still call updateItems and notifyDataSetChanged for
        // the grid to show the change.
        ChatStore chatStore = new ChatStore(MainApplication.getAppContext());
        chatStore.open();

        //Clear ChatList and load entries from database
        chatList.clear();
        chatList.addAll(chatStore.getActiveRooms());

        chatStore.close();
    }

    /**
     * Setup list of active chats
     */
    private void setupChatList() {
        //Create the item adapter with list of chats
        adapter = new ChatItemAdapter(this, chatList);

        // With one column the grid acts as a vertical list of rooms.
        gridView = (GridView)findViewById(R.id.id_frag_chat_list);
        gridView.setNumColumns(1);
        gridView.setAdapter(adapter);
        gridView.bringToFront();

        //Listener for selected chat item
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes chatList directly, since the adapter shows that list in
                // order.
                FileTransferInfo info = (FileTransferInfo) chatList.get(position);
                if (info!=null) {
                    String wid = info.getFileId();
                    boolean isAgent = info.isEnabled();
                    if (wid != null) {
                        // Both branches pass the same "wid" and "isAgent" keys: as a RESULT_OK
                        // result for the calling room, or as extras for a new ChatActivity.
                        if (fromChatRoom) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("wid", wid);
                            returnIntent.putExtra("isAgent", isAgent);
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            //Start ChatActivity
                            Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAgent", isAgent);
                            bundle.putString("wid", wid);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                // Runs for every tap, so the screen closes even when the entry or its id is null;
                // with no setResult call the caller then gets the default canceled result.
                finish();
            }
        });

    }

    /**
     * Writes the read state for every message, then reloads the rooms and binds the adapter to the
     * grid again.
     */
    private void markAllRead() {
        //Update the database with read status of all messages
        ChatStore chatStore = new ChatStore(MainApplication.getAppContext());
        chatStore.open();
        chatStore.markAllRead();
        chatStore.close();

        //Update the Chat List from database
        loadChatHistory();
        adapter.updateItems(chatList);
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }

    private void onReadConfirmed(DialogInterface dialog, int which) {
        //User wants to mark all messages as read
        Log.d("[fl][CLA]", "showSetReadDialog, yes");
        markAllRead();
    }

    //Ask user if they want to mark all messages Read
    private void showSetReadDialog() {
        Log.d("[fl][CLA]", "showSetReadDialog");
        // Uses the context field set in onCreate, so the dialog must not be shown before onCreate.
        // Yes runs onReadConfirmed and so markAllRead; No only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage("要將所有訊息標為已讀嗎？")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onReadConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void applyTheme() {
        RelativeLayout rootView;
        rootView = findViewById(R.id.id_chatlist_layout);
        // Black when AppState.debugMode is set, white otherwise; the grid gets the same colour.
        rootView.setBackgroundColor(Color.parseColor(AppState.debugMode?"#000000":"#FFFFFF"));

        if (gridView != null) {
            gridView.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#000000" : "#FFFFFF"));
        }
    }

    /**
     * Create the Chat List screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Register for Chat Manager callbacks
        ChatManager.getInstance().addChatManagerCallbacks(this);
        //Set the content view of the activity to the chat list layout
        setContentView(R.layout.activity_chat_list);

        // Bundle.getBoolean returns false when the key is missing, so a caller that leaves it out
        // gets the ChatActivity and MainActivity behaviour.
        fromChatRoom = getIntent().getExtras().getBoolean("fromChatRoom");

        context = this;
        // The rooms load before the adapter is made so it starts with data, and the theme is
        // applied last so gridView already exists.
        loadChatHistory();
        setupChatList();
        applyTheme();
    }

}
