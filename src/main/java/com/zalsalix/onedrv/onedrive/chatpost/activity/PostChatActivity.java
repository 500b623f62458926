/*
 * Runs the chat screen for one post, whose uid and calling activity are stored statically by
 * start2 before the screen opens. onCreate replays stored messages into the list, then sets up the
 * title, input bar and marquee. A text the user sends, or a picture once its upload returns a url,
 * is shown in the list, published with a per-screen sequence number, stored, and marks the post
 * unread. Pictures come from the album (code 2106) or the camera (code 2107) after a permission
 * check. The selectShown and postCanShown flags track two overlay panels, which block photo
 * viewing and change what Back does.
 */
package com.zalsalix.onedrv.onedrive.chatpost.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.chat2.ChatMessage;
import app.chat2.ChatUser;
import app.chat2.ChatSelectFragment;
import app.chatpost.ChatPostStorage;
import app.chatpost.MarqueeManager;
import app.chatpost.PostCanItemManager;
import app.chatpost.RecommendFriendManager;
import config.AppState;
import dialogs.CallOutDialog;
import model.PostChatItem;
import app.post.PostCanFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatBaseActivity;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatPhotoActivity;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatUtils;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.commons.models.IMessage;

import upload.FileUtils;
import app.tasks.ImageUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PostChatActivity extends ChatBaseActivity implements
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener,
        MessageInput.PostCanMsgListener {

    private final String logTag = "[fl][PCA]";

    /**
     * Both flags are refreshed on every checkPermissions call and are public static, so other
     * classes can read the latest result.
     */
    public static volatile boolean storagePermitted;
    public static volatile boolean cameraPermitted;

    private TextView marqText1 = null;
    private TextView marqText2 = null;

    private MessageInput messageInput;

    private CallOutDialog phoneDialog;

    private ChatSelectFragment selectFragment;
    private PostCanFragment postCanFragment;

    /**
     * This whole array is requested whenever either checked permission is missing, including
     * location, which checkPermissions itself never tests.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Static, so every instance shares them; a later start2 call overwrites the values any open
     * instance reads.
     */
    private static String postUid;
    private static Activity roomActivity;

    private final int permissionRequestCode = 2105;

    /**
     * Starts at 0 for each new instance and goes up by one per published message, so it restarts
     * whenever the activity is recreated.
     */
    private int msgSequence = 0;
    private boolean selectShown = false;
    private boolean postCanShown = false;
    private boolean marqExpanded = false;
    /**
     * True from onStart/onResume until onPause/onStop, and static, so other classes can tell
     * whether a post chat screen is in front.
     */
    public static boolean isResumed = false;

    private MessagesList messagesList;

    /**
     * Written by the touch listener on marqText2 so a short tap can be told apart from a scroll.
     */
    private float touchDownY;
    private float touchUpY;

    // *--------------------------------------*
    // |   _override_                         |
    // *--------------------------------------*

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Cancelled or failed picks are ignored; the codes match those passed by takePhoto (2107)
        // and pickImage (2106).
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2107) {
            uploadFromCamera(data);
        } else if (requestCode == 2106) {
            uploadFromAlbum(data);
        }
    }

    @Override
    public void onAddAttachments() {
        Log.d(logTag, "onAddAttachments");
        // Does not open the picker directly: the select panel appears only if storage and camera
        // permissions are already granted.
        checkPermissions();
    }

    @Override
    public void onStartTyping() {
    }

    @Override
    public void onBackPressed() {
        // The first Back closes the post-can panel; Back with no panel open leaves the room
        // through exitRoom.
        if (postCanShown) {
            togglePostCan(false);
        } else {
            exitRoom();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupMessagesList must run before loadStoredMessages, because replaying stored messages
        // adds them to the adapter it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatpostroom);
        resetState();
        setupMessagesList();
        loadStoredMessages();
        setupTitle();
        setupInputBar();
        clearUnread();
        setupMarquee();
    }

    @Override
    public void onPostCanClick() {
        Log.d(logTag, "onPostCanClick");
        togglePostCan(true);
    }

    @Override
    protected void onFileUploaded(com.zalsalix.onedrv.onedrive.chatting.item.ChatMessage msg, boolean upSuc) {
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // While this screen is resumed, RecommendFriendManager targets it; exitRoom hands it back
        // to roomActivity.
        RecommendFriendManager.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        String text = input.toString();
        Log.d(logTag, "onSubmit, input=" + text);
        hideKeyboard();
        // Own and saved, so the text is published and stored as well as shown. Returning true
        // tells MessageInput the input was accepted, and it clears the field.
        showTextMessage(text, new Date(), true, true, "", "");
        return true;
    }

    @Override
    public void onStopTyping() {
    }

    @Override
    public void pickImage() {
        Log.d(logTag, "openAlbum");
        hideSelectFragment();
        ChatUtils.dismissInput(this);
        Intent intent = new Intent();
        // ACTION_GET_CONTENT with any image type, wrapped in a chooser; the picked item comes back
        // in onActivityResult under 2106.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2106);
    }

    @Override
    public void takePhoto() {
        Log.d(logTag, "openCamera");
        hideSelectFragment();
        ChatUtils.dismissInput(this);
        // The camera writes the full image to temp.jpg in app-private storage, shared through the
        // package's ".provider" FileProvider authority. Each photo overwrites the same file, which
        // uploadFromCamera later reads through FileUtils.getCameraFile. The grant flags let the
        // camera app write there.
        String path = this.getFilesDir().toString();
        File file = new File(path, "temp.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 2107);
    }

    //// *--------------------------------------*
    //// |   _uploadFile_                        |
    //// *--------------------------------------*

    private void uploadFile(File file) {
        Log.d(logTag, "startUploadFile");
        // A null file is skipped. On success the returned url is shown as the user's own picture
        // and published; a failure is only logged, so nothing appears in the list.
        if (file != null) {
            ImageUploadTask task = new ImageUploadTask(file, new ResultTask.ResultListener<String>() {
                @Override
                public void onResult(String url) {
                    Log.d(logTag, url);
                    showFileMessage(url, new Date(), true, true, "", "");
                }

                @Override
                public void onFail(String error) {
                    Log.d(logTag, error);
                }
            });
            task.start();
        }
    }

    /**
     * These methods show the message in the list. They also publish, and mark the post unread,
     * when the message is the user's own and is meant to be saved.
     */
    private void showFileMessage(String sContent, Date dwSendTime, boolean bIsOrigin, boolean bSave,
                                 String sSenderName, String sSenderImageUrl) {
        // A picture has no text; its url travels as the sender name, which the click handler
        // opens in the photo viewer.
        ChatMessage message = new ChatMessage(String.valueOf(messageList.getItemCount()), 1,
                new ChatUser(bIsOrigin ? "0" : "1", sSenderName, sSenderImageUrl, true),
                null, dwSendTime, bIsOrigin, sContent);
        message.setSender(new ChatMessage.Sender(sContent));
        messageList.addToStart(message, true);
        // Replayed history passes bSave false, so loading stored messages never republishes them
        // or touches the unread flag.
        if (bSave && bIsOrigin) {
            publishMessage("file", sContent);
            ChatPostStorage.updateUnread(postUid, true);
        }
    }

    private void showTextMessage(String sContent, Date dwSendTime, boolean bIsOrigin, boolean bSave,
                                 String sSenderName, String sSenderImageUrl) {
        Log.d(logTag, "displayText, name=" + sSenderName);
        ChatMessage message = new ChatMessage(String.valueOf(messageList.getItemCount()), 0,
                new ChatUser(bIsOrigin ? "0" : "1", sSenderName, sSenderImageUrl, true),
                sContent, dwSendTime, bIsOrigin, "");
        messageList.addToStart(message, true);
        if (bSave && bIsOrigin) {
            publishMessage("text", sContent);
            ChatPostStorage.updateUnread(postUid, true);
        }
    }

    private void setupMessagesList() {
        // "0" is the adapter's own sender id, which is why showTextMessage and showFileMessage
        // give the user's own messages the user id "0".
        messageList = new MessagesListAdapter<ChatMessage>("0", imageLoader);
        messageList.setLoadMoreListener(this);
        messageList.enableSelectionMode(this);
        messageList.setOnMessageViewClickListener(R.id.messageUserAvatar, new MessagesListAdapter.OnMessageViewClickListener() {
            @Override
            public void onMessageViewClick(View view, IMessage chatViewable) {
                onAvatarClick(view, (ChatMessage) chatViewable);
            }

            // Avatar taps are routed here and have no effect.
            public void onAvatarClick(View view, ChatMessage msg) {}
        });
        messageList.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(IMessage model) {
                onMessageClick((ChatMessage) model);
            }

            public void onMessageClick(ChatMessage msg) {
                String text = msg.getContent();
                String imageUrl = msg.getSenderName();
                Log.d(logTag, "onMessageClick, text=" + text + ", imageUrl=" + imageUrl);
                // Only text-less messages, which are pictures, open the viewer, with the url read
                // from the sender name. Nothing opens while either overlay panel is shown.
                if (text == null) {
                    if (imageUrl != null) {
                        if (!selectShown && !postCanShown) {
                            Intent intent = new Intent(PostChatActivity.this, ChatPhotoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("imageUrl", imageUrl);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        messagesList = (MessagesList) findViewById(R.id.messagesList);
        messagesList.setAdapter(messageList);
    }

    private void resetState() {
        ChatPostStorage.updateUnread(postUid, true);
        selectShown = false;
        postCanShown = false;
        marqExpanded = false;
    }

    private void loadStoredMessages() {
        Log.d(logTag, "loadStoredMessages");
        ArrayList<PostChatItem> itemList = null;
        // A null list shows nothing and null items are skipped. An item with no text is replayed
        // as a picture from its file url. Items are added in stored order, each through
        // addToStart, so the last stored item ends up as the newest.
        itemList = ChatPostStorage.loadPostChatList(postUid);
        if (itemList != null) {
            Log.d(logTag, "loadStoredMessages, itemList.size()=" + itemList.size());
            for (int i = 0; i < itemList.size(); i++) {
                PostChatItem item = itemList.get(i);
                if (item != null) {
                    boolean isMine = item.isMine();
                    String msg = item.getText();
                    if (msg != null) {
                        showTextMessage(msg, ChatUtils.toDate(item.getTime()), isMine, false, item.getSenderName(), "");
                    } else {
                        showFileMessage(item.getFileUrl(), ChatUtils.toDate(item.getTime()), isMine, false, item.getSenderName(), "");
                    }
                }
            }
        }
    }

    public static void start2(Context context, String _postUid, Activity _roomActivity) {
        // The statics must be set before startActivity, since onCreate reads postUid right away
        // and exitRoom later reads roomActivity.
        postUid = _postUid;
        roomActivity = _roomActivity;
        Intent intent = new Intent(context, PostChatActivity.class);
        context.startActivity(intent);
    }

    private void publishMessage(String type, String str) {
        String topic = ChatPostStorage.getPublishTopic(postUid);
        Log.d(logTag, "publishMsg, topic=" + topic);
        PostChatItem m = new PostChatItem();
        // For pictures the url goes into the item, and str is replaced by a fixed caption, so the
        // saved summary shows that caption instead of the url.
        if (type.equals("text")) {
            m.setText(str);
        } else if (type.equals("file")) {
            m.setFileUrl(str);
            str = "傳送圖片";
        }
        // The time is stored as whole Unix seconds in a string, so 1700000000123 ms becomes
        // "1700000000".
        m.setTime(Long.valueOf(System.currentTimeMillis() / 1000L).toString());
        m.setSequence(String.valueOf(msgSequence));
        String name = AppState.fleetCode;
        Log.d(logTag, "publishMsg, name=" + name);
        // With no fleet code, the item is sent without a sender name.
        if (name != null) {
            m.setSenderName(name);
        }
        msgSequence++;
        int postStatus = ChatPostStorage.getPostStatus(postUid);
        // setMine(true) is applied after publishing and before the item is added to local storage,
        // so only the stored copy is flagged as the user's own.
        MqttManager.getInstance().publishPost(topic, m, postStatus);
        m.setMine(true);
        ChatPostStorage.addPostChat(postUid, m);
        ChatPostStorage.savePostChat(postUid, str);
    }

    private void clearUnread() {
        // Asks PostCanItemManager to fetch the post-can items for this post.
        PostCanItemManager.getInstance().fetchPostCanItems(postUid);
    }

    public void clickBackButton(View v) {
        exitRoom();
    }

    public void clickPhoneButton(View v) {
        // A new dialog is built on each click.
        phoneDialog = new CallOutDialog(this);
        phoneDialog.show();
    }

    public void exitRoom() {
        RecommendFriendManager.getInstance().setActivity(roomActivity);
        finish();
    }

    // *----------------------------------*
    // |   _setupFragmentChatSelect_      |
    // *----------------------------------*

    private void showSelectFragment() {
        Log.d(logTag, "setupFragmentChatSelect");
        // The fragment is created only once and then kept; later calls just make its container
        // visible again.
        LinearLayout linear = (LinearLayout) findViewById(R.id.id_select_layout);
        linear.setVisibility(View.VISIBLE);
        selectShown = true;
        if (selectFragment == null) {
            selectFragment = new ChatSelectFragment();
            getFragmentManager().beginTransaction().replace(R.id.id_select_layout, selectFragment).commit();
        }
    }

    public void hideSelectFragment() {
        // Does nothing until the fragment has been created, so selectShown stays as it was.
        if (selectFragment != null) {
            LinearLayout linear = (LinearLayout) findViewById(R.id.id_select_layout);
            linear.setVisibility(View.GONE);
            selectShown = false;
        }
    }

    // *---------------------------------------*
    // |   _setupFragmentPostCanMsg_           |
    // *---------------------------------------*

    public void FPCTabOnClick(View v) {
        // Tab clicks are forwarded only while the post-can fragment exists.
        if (postCanFragment != null) {
            postCanFragment.FPCTabOnClick(v);
        }
    }

    private void showPostCanFragment() {
        Log.d(logTag, "setupFragmentPostCanMsg");
        LinearLayout linear = (LinearLayout) findViewById(R.id.id_postchat_can_layout);
        linear.setVisibility(View.VISIBLE);
        postCanShown = true;
        if (postCanFragment == null) {
            // The fragment gets the post uid through the "mPostUid" argument, so it must be
            // rebuilt to follow a different post.
            postCanFragment = new PostCanFragment();
            // add argument
            Bundle mBundle = new Bundle();
            mBundle.putString("mPostUid", postUid);
            postCanFragment.setArguments(mBundle);
            getFragmentManager().beginTransaction().replace(R.id.id_postchat_can_layout, postCanFragment).commit();
        }
    }

    public void backFromCanMsg(View v) {
        togglePostCan(false);
    }

    private void togglePostCan(boolean show) {
        LinearLayout linear = (LinearLayout) findViewById(R.id.id_postchat_can_layout);
        if (show) {
            linear.setVisibility(View.VISIBLE);
            showPostCanFragment();
        } else {
            // Hiding removes and drops the fragment, so the next show builds a fresh one, unlike
            // the select fragment, which is kept. If no fragment exists, nothing changes.
            if (postCanFragment != null) {
                getFragmentManager().beginTransaction().remove(postCanFragment).commit();
                postCanFragment = null;
                linear.setVisibility(View.GONE);
                postCanShown = false;
            }
        }
    }

    // *---------------------------------------*
    // |   _setupMarquee_                      |
    // *---------------------------------------*

    private void setupMarquee() {
        // The collapsed view, marqText1 with the latest string, starts visible; the expanded view,
        // marqText2 with the whole history, starts hidden.
        marqExpanded = false;
        setupMarqText1();
        setupMarqText2();
    }

    private void setupMarqText1() {
        marqText1 = (TextView) findViewById(R.id.id_post_marq_text1);
        marqText1.setVisibility(View.VISIBLE);
        marqText1.setTag(1);
        String marqString = MarqueeManager.getInstance().getLatestMarqString(postUid);
        Log.d(logTag, "setupMarqText1, marqString=" + marqString);
        if (marqString != null) {
            marqText1.setText(marqString);
        }
        // Lets a long marquee text scroll inside its fixed-size TextView.
        marqText1.setMovementMethod(new ScrollingMovementMethod());
        marqText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PCAMarqOnClick(marqText1);
            }
        });
    }

    private void setupMarqText2() {
        marqText2 = (TextView) findViewById(R.id.id_post_marq_text2);
        marqText2.setVisibility(View.GONE);
        marqText2.setTag(2);
        String marqString = MarqueeManager.getInstance().getLatestMarqString(postUid);
        Log.d(logTag, "setupMarqText2, marqString=" + marqString);
        if (marqString != null) {
            marqText2.setText(marqString);
        }
        marqText2.setMovementMethod(new ScrollingMovementMethod());
        // a touch that barely moves counts as a click; larger moves are scrolls
        marqText2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        float diffY = Math.abs(touchUpY - touchDownY);
                        // A vertical move of up to 20 pixels counts as a tap: down at 100 and up
                        // at 115 gives 15, so the marquee toggles, while up at 130 gives 30 and
                        // counts as a scroll. Returning false leaves the event to the scrolling
                        // movement method.
                        if (diffY <= 20) {
                            PCAMarqOnClick(marqText2);
                        }
                        break;
                }
                return false;
            }
        });
    }

    public void PCAMarqOnClick(View view) {
        SpannableStringBuilder s;
        String marqString;
        // The flag flips first. Collapsing shows the latest string in marqText1; expanding shows
        // the whole spannable history in marqText2, scrolled back to the top. The views change
        // only when the string and both TextViews are non-null.
        if (marqExpanded) {
            marqExpanded = false;
            marqString = MarqueeManager.getInstance().getLatestMarqString(postUid);
            if (marqString != null && marqText1 != null && marqText2 != null) {
                marqText1.setVisibility(View.VISIBLE);
                marqText2.setVisibility(View.GONE);
                marqText1.setText(marqString);
            }
        } else {
            marqExpanded = true;
            s = MarqueeManager.getInstance().getWholeMarqString(this, postUid);
            if (s != null && marqText1 != null && marqText2 != null) {
                marqText1.setVisibility(View.GONE);
                marqText2.setVisibility(View.VISIBLE);
                marqText2.setText(s, TextView.BufferType.SPANNABLE);
                int offset = 0;
                marqText2.scrollTo(0, offset);
            }
        }
    }

    // *--------------------------------------*
    // |   _setupChatInputBar_                |
    // *--------------------------------------*

    private void setupInputBar() {
        messageInput = (MessageInput) findViewById(R.id.id_chat_input_bar);
        // This screen handles text submit, typing, attachments and the post-can button itself.
        messageInput.enablePostCanMsg(this, true);
        messageInput.setInputListener(this);
        messageInput.setTypingListener(this);
        messageInput.setAttachmentsListener(this);
        messageInput.setPostCanMsgListener(this);
    }

    public void setupTitle() {
        Log.d(logTag, "setupTitle");
        String title = ChatPostStorage.getPostName(postUid);
        Log.d(logTag, "setupTitle, title=" + title);
        // With no stored post name, the title keeps whatever the layout shows.
        if (title != null) {
            TextView titleView = (TextView) findViewById(R.id.id_post_title);
            titleView.setText(title);
        }
    }

    // *--------------------------------------*
    // |   _checkPermissions_                 |
    // *--------------------------------------*

    public void checkPermissions() {
        // Only write-storage and camera are checked. If either is missing, the full array is
        // requested and the select panel is not shown on this call.
        storagePermitted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        cameraPermitted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (storagePermitted && cameraPermitted) {
            showSelectFragment();
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    private void uploadFromAlbum(Intent data) {
        Log.d(logTag, "uploadFromAlbum");
        // Without read permission the picked image is dropped silently; the camera path below
        // checks the camera permission instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File file = FileUtils.getAlbumFile(this, data);
        if (file != null) {
            uploadFile(file);
        }
    }

    private void uploadFromCamera(Intent data) {
        Log.d(logTag, "uploadFromCamera");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File file = FileUtils.getCameraFile(this);
        if (file != null) {
            uploadFile(file);
        }
    }
}
