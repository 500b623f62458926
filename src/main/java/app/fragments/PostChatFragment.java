/*
 * Shows one chat room, passed in as a serialized argument, with a message list, a collapsible
 * header list and a filterable panel of canned messages, each backed by its own adapter built in
 * onViewCreated. The fragment joins the shared MqttManager in onStart and leaves it in onStop; on
 * the same start it loads the canned messages and asks whether the user administers the room,
 * which gates the board and function menus. Scroll helpers are attached in onResume and detached
 * in onPause, so they exist only while the fragment is in front. An image goes from the picker
 * dialog through a permission request or a camera or gallery activity into one temp file, which
 * onActivityResult uploads before handing the returned URL to sendMessage.
 */
package app.fragments;

import com.google.gson.GsonBuilder;

import app.chat.ChatUser;
import app.chat.ChatMessage;
import app.chat.BaseChatModel;
import app.tasks.StringIdTask;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ImageUploadTask;
import app.tasks.RecentListTask;
import app.tasks.UserIdTask;

import config.AppState;

import com.bumptech.glide.Glide;
import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import dialogs.DialogStyles;
import dialogs.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.common.BackgroundStyles;
import app.common.BaseListAdapter;
import app.common.FilterableListAdapter;

import app.loading.DialogFactory;

public class PostChatFragment extends Fragment {
    /**
     * Bound to messageList; its item count drives the auto-scroll observer registered in
     * setListeners.
     */
    private ChatMessageAdapter chatAdapter;
    /**
     * Bound to scrollingRecycler; tapping any row toggles its collapsed state.
     */
    private CollapsibleHeaderAdapter headerAdapter;
    /**
     * Bound to canMsgRecycler; filled by loadMessages and filtered by the tab listener.
     */
    private CannedMessageAdapter cannedAdapter;

    private TextView backButton, titleView, functionButton, boardButton, uploadImgButton, canMsgToggle, submitButton;
    private LinearLayout cannedMsgLayout;
    private TabLayout canMsgTabs;
    private ClickableRecyclerView canMsgRecycler, scrollingRecycler;
    private RecyclerView messageList;
    private EditText inputField;
    private Dialog loadingDialog;

    /**
     * Starts false, so admin entries stay hidden until checkAdminStatus reports back; a failed
     * check leaves the previous value.
     */
    private boolean isAdmin = false;

    private BaseChatModel room;

    /**
     * Both helpers are non-null only between setListeners and onPause, which unregisters them and
     * clears the fields so the next resume registers fresh ones instead of stacking a second copy.
     */
    private RecyclerView.AdapterDataObserver scrollObserver;
    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Registered with the shared MqttManager in onStart and removed in onStop, so it only hears
     * traffic while the fragment is started.
     */
    private MqttManager.MessageListener messageListener = new MqttManager.MessageListener() {

        @Override
        public void onPostMessage(String text, ChatMessage msg) {
            throw null;
        }
    };

    public PostChatFragment() {
    }

    /** Takes a member off the room's blacklist through the room's id task; the result is not shown. */
    public static void removeChatRoomMember(BaseChatModel room, Member member) {
        new StringIdTask(room, member.getImgUrl(), null).start();
    }

    /**
     * The room travels as a Serializable under the key "room", and onViewCreated fails with an
     * exception if that key is absent, so the fragment must be created through this factory rather
     * than the empty constructor.
     */
    public static PostChatFragment newInstance(BaseChatModel room) {
        PostChatFragment fragment = new PostChatFragment();
        Bundle args = new Bundle();
        args.putSerializable("room", room);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Camera capture and gallery import share this single path, tmp.jpg in the app's internal
     * files directory, so each new pick overwrites the previous image.
     */
    private static File getTempImageFile(Fragment f) {
        return new File(f.requireContext().getFilesDir().toString(), "tmp.jpg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.tv_back);
        titleView = view.findViewById(R.id.tv_title);
        functionButton = view.findViewById(R.id.tv_function);
        boardButton = view.findViewById(R.id.tv_board);
        uploadImgButton = view.findViewById(R.id.tv_upload_img);
        canMsgToggle = view.findViewById(R.id.tv_can_msg);
        inputField = view.findViewById(R.id.et_input);
        submitButton = view.findViewById(R.id.tv_submit);
        cannedMsgLayout = view.findViewById(R.id.ll_can_msg);
        canMsgTabs = view.findViewById(R.id.tl_can_msg_type);
        canMsgRecycler = view.findViewById(R.id.recycler_can_msg);
        messageList = view.findViewById(R.id.rv_msg);
        scrollingRecycler = view.findViewById(R.id.rv_scrolling);

        // requireNonNull turns a missing room argument into an immediate failure here instead of a
        // later one inside a click handler or task.
        room = (BaseChatModel) java.util.Objects.requireNonNull(getArguments().getSerializable("room"));

        loadingDialog = DialogFactory.createLoadingDialog(requireContext());

        // The adapters are built here, before onStart and onResume run loadMessages and
        // setListeners, which both rely on them being present.
        cannedAdapter = new CannedMessageAdapter(requireContext());
        canMsgRecycler.setAdapter(cannedAdapter);

        chatAdapter = new ChatMessageAdapter(requireContext());
        messageList.setAdapter(chatAdapter);

        headerAdapter = new CollapsibleHeaderAdapter(requireContext());
        scrollingRecycler.setAdapter(headerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the listeners are rebuilt each time the fragment comes back to
        // the front.
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null checks cover a pause that comes before setListeners has run, and they keep a
        // second pause from unregistering twice.
        if (scrollObserver != null) {
            chatAdapter.unregisterAdapterDataObserver(scrollObserver);
            scrollObserver = null;
        }

        if (layoutChangeListener != null) {
            messageList.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is added here and removed in onStop. Keep the two calls paired so the same
        // listener is not registered twice.
        MqttManager.getInstance().addListener(messageListener);
        // Both tasks start again on every start, so the canned messages and the admin flag are
        // refreshed each time the fragment becomes visible.
        loadMessages();
        checkAdminStatus();
    }

    @Override
    public void onStop() {
        super.onStop();

        MqttManager.getInstance().removeListener(messageListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // Only a RESULT_OK return is handled; a cancelled camera or gallery activity does
            // nothing.
            if (requestCode == ImagePickerDialog.CAMERA_RESULT) {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera was given this file as EXTRA_OUTPUT in startCamera, so the full
                    // image is read from disk rather than from the returned intent.
                    File file = getTempImageFile(this);

                    uploadImage(file);
                }
            } else if (requestCode == ImagePickerDialog.GALLERY_RESULT) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        Uri uri = intent.getData();

                        // A gallery pick arrives as a content URI; it is decoded to a Bitmap and
                        // re-encoded as JPEG at quality 100 into the shared temp file, so both
                        // sources reach uploadImage the same way.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), uri);

                        File file = getTempImageFile(this);

                        FileOutputStream outputStream = new FileOutputStream(file);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                        outputStream.close();

                        uploadImage(file);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while decoding, writing or starting the upload lands here and is shown
            // in a dialog with the exception's message.
            MessageDialog.showDone(requireContext(), "錯誤提示", e.getMessage()).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission request codes equal the matching activity request codes, so this one
        // number names both the request and the picker to launch once access is granted.
        if (requestCode == ImagePickerDialog.PERMISSIONS_FOR_CAMERA) {
            if (allGranted(grantResults)) {
                ImagePickerDialog.startCamera(this);
            }
        } else if (requestCode == ImagePickerDialog.PERMISSIONS_FOR_ALBUM) {
            if (allGranted(grantResults)) {
                ImagePickerDialog.startGalleryPick(this);
            }
        }
    }

    /**
     * An empty result array, which Android delivers when the permission request is interrupted,
     * counts as not granted. For example [GRANTED, DENIED] returns false at the second entry, and
     * [GRANTED, GRANTED] returns true.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initViews() {
        prepareUi();

        // add listeners
        setListeners();
    }

    private void prepareUi() {
        throw null;
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) requireActivity();

                activity.popFragment();
            }
        });

        boardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) requireActivity();

                // The admin flag is read at click time, so a check that finishes after the screen
                // opened still takes effect.
                if (isAdmin) {
                    activity.showFragment(ChatInfoFragment.newInstance(room, true));
                } else {
                    activity.showFragment(ChatInfoFragment.newInstance(room, false));
                }
            }
        });

        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admins get three management entries, each a label paired with a callback that
                // opens a fragment for this room; non-admins get none of them.
                ArrayList<Pair> options = new ArrayList<>(4);

                if (isAdmin) {
                    options.add(new Pair("會員管理", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            MainActivity activity = (MainActivity) requireActivity();

                            activity.showFragment(ChatRoomMembersFragment.newInstance(room));
                        }
                    }));

                    options.add(new Pair("黑名單管理", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            MainActivity activity = (MainActivity) requireActivity();

                            activity.showFragment(BlacklistFragment.newInstance(room));
                        }
                    }));

                    options.add(new Pair("編輯罐頭訊息", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            MainActivity activity = (MainActivity) requireActivity();

                            activity.showFragment(PostChatCanMsgFragment.newInstance(room));
                        }
                    }));

                }

                requireContext().getSharedPreferences("178dispatch_push", Context.MODE_PRIVATE);

                throw null;
            }
        });

        uploadImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerDialog.createPickerDialog(PostChatFragment.this).show();
            }
        });

        // Tab 0 clears the filter so every canned message shows; any other tab filters on its
        // index as a string. For example, selecting the third tab passes "2", which matches items
        // whose type equals "2".
        canMsgTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selected = tab.getPosition();

                if (selected == 0) {
                    cannedAdapter.applyFilter((String) null);
                } else {
                    cannedAdapter.applyFilter(String.valueOf(selected));
                }
            }
        });

        // Toggles the canned message panel between VISIBLE and GONE; any other starting state,
        // such as INVISIBLE, shows the panel.
        canMsgToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cannedMsgLayout.getVisibility() == View.VISIBLE) {
                    cannedMsgLayout.setVisibility(View.GONE);
                } else {
                    cannedMsgLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        canMsgRecycler.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                java.util.Objects.requireNonNull(cannedAdapter.getItem(position));

                throw null;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input is ignored; otherwise the text is wrapped as a text message, and
                // setText(null) then empties the field, since a TextView treats null as empty
                // text.
                String message = inputField.getText().toString();

                if (!message.isEmpty()) {
                    sendMessage(ChatMessage.createTextMessage(message));

                    inputField.setText((String) null);
                }
            }
        });

        messageList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int pos = messageList.getChildAdapterPosition(view);
                ChatMessage msg = (ChatMessage) chatAdapter.getItem(pos);
                requireContext().getSharedPreferences("178dispatch_last_read", Context.MODE_PRIVATE);

                throw null;
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        // follow new messages only while the list is already at its bottom
        scrollObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                if (!messageList.canScrollVertically(1)) {
                    messageList.scrollToPosition(messageList.getAdapter().getItemCount() - itemCount);
                }
            }
        };
        chatAdapter.registerAdapterDataObserver(scrollObserver);

        // keep the last messages in view when the list gets shorter
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom edge, such as when the soft keyboard opens, pushes the content
                // up by the lost height. For example, going from oldBottom 1800 to bottom 1100
                // scrolls the list by 700 px.
                if (bottom < oldBottom) {
                    messageList.scrollBy(0, oldBottom - bottom);
                }
            }
        };
        messageList.addOnLayoutChangeListener(layoutChangeListener);

        scrollingRecycler.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any row tap flips the whole list between showing one entry and showing all of
                // them.
                headerAdapter.toggleCollapsed();
            }
        });
    }

    private void loadMessages() {
        // The task's list of items replaces the canned message adapter's contents; a failure is
        // ignored and leaves the previous items in place.
        new RecentListTask(room, new ResultTask.ResultListener<ArrayList>() {
            @Override
            public void onResult(ArrayList data) {
                cannedAdapter.setItems(data);
            }

            @Override
            public void onFail(String msg) {

            }
        }).start();
    }

    /**
     * Called with a text message from the submit button and with a file message after a successful
     * image upload.
     */
    private void sendMessage(ChatMessage message) {
        new GsonBuilder()
                .registerTypeAdapter(ChatMessage.class, new ChatMessage.ChatMessageAdapter())
                .serializeNulls()
                .create();

        MqttManager.getInstance();

        throw null;
    }

    private void uploadImage(File file) {
        // The loading dialog is shown before the task starts and dismissed in both outcomes, so it
        // stays up until the upload reports back.
        loadingDialog.show();

        new ImageUploadTask(file, new ResultTask.ResultListener<String>() {
            @Override
            public void onResult(String url) {
                sendMessage(ChatMessage.createFileMessage(url));
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(String msg) {
                // The error dialog shows a fixed upload failure line followed by the task's own
                // message on the next line.
                MessageDialog.showDone(requireContext(), "錯誤提示", "上傳失敗。\n" + msg).show();
                loadingDialog.dismiss();
            }
        }).start();
    }

    private void checkAdminStatus() {
        new UserIdTask(room, new ResultTask.ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean isAdmin1) {
                // The result is only stored, not pushed to the UI; the board and function buttons
                // read it the next time they are tapped.
                isAdmin = isAdmin1;
            }

            @Override
            public void onFail(String error_message) {
            }
        }).start();
    }

    /**
     * Abstract and used only through static helpers built on DialogStyles. The dialog's three
     * buttons are created in one fixed order, so index 0 is the camera, 1 is the album and 2 is
     * cancel.
     */
    public abstract static class ImagePickerDialog extends DialogStyles {
        /**
         * Each activity request code doubles as a permission request code. The two kinds come back
         * through different callbacks, onActivityResult and onRequestPermissionsResult, so sharing
         * a number does not mix them up.
         */
        public static final int GALLERY_RESULT = 855, PERMISSIONS_FOR_ALBUM = GALLERY_RESULT;
        public static final int CAMERA_RESULT = 694, PERMISSIONS_FOR_CAMERA = CAMERA_RESULT;

        public static Dialog createPickerDialog(Fragment fragment) {
            Dialog dialog = createPlainDialog(fragment.requireContext());
            LinearLayout layout = dialog.findViewById(R.id.ll_button);
            TextView titleView = dialog.findViewById(R.id.tv_title);
            TextView contentView = dialog.findViewById(R.id.tv_content);

            setLayoutOrientation(layout, LinearLayout.VERTICAL);

            ArrayList<TextView> options = new ArrayList<>();

            // Exactly three views are created so that the options.get calls at indices 0 to 2
            // below stay in range.
            createButtonViews(fragment.requireContext(), options, 3, layout.getOrientation());
            addButtonsWithDividers(fragment.requireContext(), layout, options, layout.getOrientation());

            layout.setGravity(Gravity.CENTER);
            setTitles(titleView, "請選擇方式", contentView, "");
            bindCameraOption(dialog, fragment, options.get(0));
            bindAlbumOption(dialog, fragment, options.get(1));
            bindCancelButton(dialog, options.get(2));
            setBackKeyListener(dialog);

            return dialog;
        }

        private static boolean hasStoragePermission(Fragment fragment) {
            return ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        private static boolean hasCameraPermission(Fragment fragment) {
            return ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        private static void setTitles(TextView titleView, String title, TextView contentView, String content) {
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            titleView.setTextColor(Color.parseColor("#000000"));

            contentView.setText(content);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentView.setTextColor(Color.parseColor("#000000"));
        }

        private static void bindCameraOption(Dialog dialog, Fragment fragment, TextView option) {
            setTextWithColor(option, "拍照", blueColor);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With permission the camera opens at once; without it only the request is
                    // made, and onRequestPermissionsResult opens the camera if the user grants it.
                    // Either way the dialog closes.
                    if (hasCameraPermission(fragment)) {
                        startCamera(fragment);
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_FOR_CAMERA);
                    }

                    dialog.dismiss();
                }
            });
        }

        private static void bindAlbumOption(Dialog dialog, Fragment fragment, TextView option) {
            setTextWithColor(option, "相冊", blueColor);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Access is judged by the write permission alone, but the request asks for
                    // read and write together; allGranted then needs both before the gallery
                    // opens.
                    if (hasStoragePermission(fragment)) {
                        startGalleryPick(fragment);
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_FOR_ALBUM);
                    }

                    dialog.dismiss();
                }
            });
        }

        private static void bindCancelButton(Dialog dialog, TextView option) {
            setTextWithColor(option, "取消", redColor);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        public static void startCamera(Fragment fragment) {
            File file = getTempImageFile(fragment);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // EXTRA_OUTPUT makes the camera write to the shared temp file through a content URI.
            // FileProvider requires a provider declared with the authority packageName +
            // ".provider" whose paths cover the internal files directory.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().getPackageName() + ".provider", file));

            fragment.startActivityForResult(intent, CAMERA_RESULT);
        }

        public static void startGalleryPick(Fragment fragment) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            fragment.startActivityForResult(Intent.createChooser(intent, ""), GALLERY_RESULT);
        }
    }

    public abstract static class OptionDialog extends DialogStyles {
        /**
         * Builds options.length + 1 buttons, one per Pair plus a trailing cancel. Each Pair's
         * first must be a String label and its second a DismissCallback, or the casts fail; for
         * example, three options make four views, with indices 0 to 2 bound to the options and
         * index 3 to cancel.
         */
        public static Dialog showOptionDialog(Context context, String title, String message, Pair... options) {
            Dialog dialog = createPlainDialog(context);
            LinearLayout layout = dialog.findViewById(R.id.ll_button);
            TextView titleView = dialog.findViewById(R.id.tv_title);
            TextView contentView = dialog.findViewById(R.id.tv_content);

            setLayoutOrientation(layout, LinearLayout.VERTICAL);

            ArrayList<TextView> views = new ArrayList<>(options.length + 1);

            createButtonViews(context, views, options.length + 1, layout.getOrientation());
            addButtonsWithDividers(context, layout, views, layout.getOrientation());

            layout.setGravity(Gravity.CENTER);
            setTitles(titleView, title, contentView, message);

            Pair option;

            for (int i = 0; i < options.length; ++i) {
                TextView view = views.get(i);
                option = options[i];

                bindOption(dialog, view, (String) option.first, (DismissCallback) option.second);
            }

            bindCancelButton(dialog, views.get(options.length));
            setBackKeyListener(dialog);

            return dialog;
        }

        /**
         * The message must be non-null, since it is compared with equals; an empty message hides
         * the content view entirely instead of leaving blank space.
         */
        private static void setTitles(TextView titleView, String title, TextView contentView, String content) {
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor(blackColor));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

            if (content.equals("")) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(content);
                contentView.setTextColor(Color.parseColor(blackColor));
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        private static void bindOption(Dialog dialog, TextView view, String label, DismissCallback callback) {
            view.setText(label);
            view.setTextColor(Color.parseColor(blueColor));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // another screen does not leave this dialog behind; a null callback only
                    // dismisses it.
                    dialog.dismiss();

                    if (callback != null)
                        callback.onAction();
                }
            });
        }

        private static void bindCancelButton(Dialog dialog, TextView view) {
            setTextWithColor(view, "取消", redColor);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private static class ChatMessageAdapter extends BaseListAdapter {
        public ChatMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_chat_msg, parent, false);

            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            bindMessage((MessageViewHolder) holder, index);
        }

        /**
         * Recycled holders are reset first: both content views are hidden and any pending image
         * load is cleared, so an old image request cannot land in a row that now shows another
         * message. Type 0 shows a styled text bubble, type 1 an image loaded from the message's
         * text as a URL, and any other type shows neither.
         */
        public void bindMessage(MessageViewHolder holder, int index) {
            ChatMessage message = (ChatMessage) getItem(index);

            // own messages are laid out from the right
            holder.itemView.setLayoutDirection(message.getClientId().equals(AppState.getMqttInfoItem().get_client_id()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

            Glide.with(context)
                    .load(message.getLabel())
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_head_default)
                    .into(holder.headImage);

            holder.nameText.setText(message.getSender());
            holder.nameText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));

            holder.msgText.setVisibility(View.GONE);
            holder.msgImage.setVisibility(View.GONE);

            if (holder.imageTarget != null) {
                Glide.with(context).clear(holder.imageTarget);
                holder.imageTarget = null;
            }

            switch (message.getType()) {
                case 0: {
                    BackgroundStyles.styleTextButtonHex(context, holder.msgText, "#007AFF", "#FFFFFF", 17, 20, message.getText());
                    holder.msgText.setVisibility(View.VISIBLE);
                    break;
                }

                case 1: {
                    // The target is kept on the holder so the next bind of this holder can cancel
                    // it through Glide.clear.
                    holder.imageTarget = Glide.with(context)
                            .load(message.getText())
                            .into(new CustomTarget() {
                                @Override
                                public void onResourceReady(Object resource, Transition transition) {
                                    showImage((Drawable) resource, transition);
                                }

                                public void showImage(Drawable resource, Transition transition) {
                                    holder.msgImage.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    holder.msgImage.setImageDrawable(placeholder);
                                }
                            });

                    holder.msgImage.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // The timestamp is in seconds and is multiplied by 1000 for Date's milliseconds; for
            // example 90 becomes 90000. The time is formatted as hours and minutes in the device's
            // default time zone.
            holder.timeText.setText(new SimpleDateFormat("HH:mm").format(new Date(message.getTimestamp() * 1000L)));
            holder.timeText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        }

        /**
         * imageTarget is the only mutable field; it holds the in-flight image load for the message
         * currently bound.
         */
        private static class MessageViewHolder extends RecyclerView.ViewHolder {
            private final ImageView headImage, msgImage;
            private final TextView nameText, msgText, timeText;
            private CustomTarget imageTarget;

            public MessageViewHolder(View view) {
                super(view);

                headImage = view.findViewById(R.id.img_head);
                nameText = view.findViewById(R.id.tv_name);
                msgText = view.findViewById(R.id.tv_msg);
                msgImage = view.findViewById(R.id.img_msg);
                timeText = view.findViewById(R.id.tv_time);
            }
        }
    }

    private static class CollapsibleHeaderAdapter extends BaseListAdapter {
        private boolean collapsed = true;

        public CollapsibleHeaderAdapter(Context context) {
            super(context);
        }

        // only the first item while collapsed
        @Override
        public int getItemCount() {
            // An empty list reports 0 whether collapsed or not. For example, with 5 items the
            // count is 1 while collapsed and 5 when expanded.
            return super.getItemCount() > 0 ? (collapsed ? 1 : super.getItemCount()) : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            ChatMessage message = (ChatMessage) getItem(index);

            // While collapsed, any row other than the first is hidden as well as left out of the
            // count.
            holder.itemView.setVisibility(collapsed && index != 0 ? View.GONE : View.VISIBLE);
            ((TextView) holder.itemView).setText(message.getText());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());

            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Padding is 10 dp converted to pixels; at a density of 2.0 that is 20 px above and
            // below.
            int padding = (int) (10 * parent.getContext().getResources().getDisplayMetrics().density);

            view.setPadding(0, padding, 0, padding);
            view.setTextColor(Color.parseColor("#FFFFFF"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            return new RecyclerView.ViewHolder(view) {};
        }

        public void toggleCollapsed() {
            setCollapsed(!collapsed);
        }

        public void setCollapsed(boolean value) {
            collapsed = value;

            // A full data change is signalled because the item count itself changes with the flag.
            notifyDataSetChanged();
        }
    }

    /**
     * Items are ChatUser objects; the displayed text comes from getMsg, and filtering compares
     * getType with the selected tab's token.
     */
    private static class CannedMessageAdapter extends FilterableListAdapter {
        public CannedMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());

            BackgroundStyles.styleTextButtonHex(parent.getContext(), view, "#EDEDED", "#007AFF", 15, 20, "");

            view.setGravity(Gravity.CENTER);

            DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();

            // 10 dp of padding on every side and a 5 dp margin, both converted with the screen
            // density; at a density of 3.0 that gives 30 px and 15 px.
            int horzPadding = (int) (10 * metrics.density);

            view.setPadding(horzPadding, horzPadding, horzPadding, horzPadding);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int margin = (int) (5 * metrics.density);

            params.setMargins(margin, margin, margin, margin);

            view.setLayoutParams(params);

            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null item at this position throws here, before the cast and text lookup.
            java.util.Objects.requireNonNull(getItem(position));
            TextView text = (TextView) holder.itemView;

            text.setText(((ChatUser) getItem(position)).getMsg());
        }

        @Override
        protected boolean matches(Object item, String token) {
            // A null item throws rather than being treated as a non-match; every item must be a
            // ChatUser for the cast below.
            java.util.Objects.requireNonNull(item);
            return matchesText((ChatUser) item, token);
        }

        protected boolean matchesText(ChatUser message, String token) {
            // The token is the selected tab's index, which is the canned message's type.
            return token == null || token.equals(message.getType());
        }
    }
}
