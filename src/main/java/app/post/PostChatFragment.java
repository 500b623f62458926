/*
 * Shows the members of the currently selected service group and lets the user open a chat with a
 * member, add a member to the chat list or remove one from it. onCreateView registers this
 * fragment with the activity's task manager and with RecommendFriendManager. It then picks
 * currentGroup from AppState.pendingOrders at index AppState.retryCount, and initViews builds the
 * title, the empty view, the list and the tab buttons. When the recommendation data is not yet
 * loaded, a progress dialog covers the screen. The dialog is closed by a 5000 ms timer, by
 * onLoaded building the list, by the back key, or by pause or stop. addMode selects which members
 * PostMemberCache exposes, and it decides what a tapped row does.
 */
package app.post;

import static com.energyworldlimited.onetaxi.R.id.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ServiceInfo;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.chatpost.activity.PostChatActivity;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import app.chatpost.ChatPostStorage;
import app.chatpost.PostMemberCache;
import app.chatpost.RecommendFriendManager;

import app.postdata.Member;

import java.util.ArrayList;

public class PostChatFragment extends Fragment implements
        LorriLinManager.TaskListener,
        PostChatAdapter.ItemClickListener,
        RecommendFriendManager.OnRecommendLoadedListener {

    private final String logTag = "[PCF]";

    /**
     * Set by both onAttach overloads and nulled in onDetach, so callbacks arriving after detach
     * must check it before use.
     */
    private Activity activity;
    private View rootView;
    private RecyclerView memberList;
    private LorriLinManager taskManager;
    /**
     * Stays null until setupMemberList finds loaded, non-empty data; refreshMemberList and
     * onLoaded treat null as "build the adapter now".
     */
    private PostChatAdapter adapter = null;
    /**
     * Assigned at most once by loadCurrentGroup; if it stays null, setupTitle leaves the title
     * untouched.
     */
    private ServiceInfo currentGroup;
    private ProgressDialog progressDialog;
    private Handler progressHandler;

    /**
     * True while the yes tab is selected; it is passed to PostMemberCache.setMemberOnly and
     * decides the action in onItemAction.
     */
    public boolean addMode = true; // Add/Remove
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed = false;

    /**
     * Lists the service names in pendingOrders order, so the picked index i is also that service's
     * index in AppState.pendingOrders.
     */
    View.OnClickListener serviceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "selectSvcClickListener, onClick");
            ArrayList<String> svcNames = new ArrayList<>();
            final int serviceSize = AppState.pendingOrders.size();
            for (int i = 0; i < serviceSize; i++){
                svcNames.add(AppState.pendingOrders.get(i).getSvcName());
            }

            AlertDialog.Builder svcSel = new AlertDialog.Builder(activity);
            svcSel.setTitle("請選擇班區服務");
            svcSel.setItems(svcNames.toArray(new CharSequence[svcNames.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    Log.d(logTag, "請選擇班區服務, onClick, i="+i);
                    // loadCurrentGroup later uses this value as the pendingOrders index, so
                    // picking the second entry stores 1 and selects pendingOrders.get(1).
                    AppState.retryCount = i;
                    // The post fragment is switched in through MainActivity unless
                    // RecommendFriendManager reports that the chat fragment is active.
                    if (!RecommendFriendManager.getInstance().isChatFragment())
                        ((MainActivity)activity).switchPostFragment();
                }
            });
            svcSel.show();
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "searchClickListener, onClick");
        }
    };

    /**
     * Clearing the field makes repeated calls harmless, and removing the pending timeout stops a
     * later run from closing a dialog shown afterwards.
     */
    private void closeProgressDialog(){
        Log.d(logTag, "closeProgressDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (progressHandler != null && progressTimeoutTask != null){
            progressHandler.removeCallbacks(progressTimeoutTask);
        }
    }

    /**
     * Only the back key is handled, and it just closes any open progress dialog.
     */
    public void handleKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown, keyCode="+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeProgressDialog();
        }
    }

    /**
     * Opens a chat with the mobile number of the cached member at this position; a position with
     * no member does nothing.
     */
    private void gotoPostChatActivity(int position){
        Log.d(logTag, "gotoPostChatActivity, position="+position);
        Member member = PostMemberCache.getInstance().getItem(position);
        if (member != null) {
            final String destMobile = member.getMobile();
            PostChatActivity.start2(getContext(), destMobile, getActivity());
        }
    }

    /**
     * Exactly one of the two layouts is visible: the post layout when there are pending orders,
     * the no-data layout when the list is empty.
     */
    private void updateEmptyView(View rootView){
        LinearLayout postChat = rootView.findViewById(id_postchat_post),
        noData = rootView.findViewById(id_post_no_data);

        if (AppState.pendingOrders.size() != 0) {
            postChat.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        } else {
            postChat.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: with retryCount 2, three orders select pendingOrders.get(2), while two orders leave
     * currentGroup null.
     */
    private void loadCurrentGroup() {
        if (currentGroup == null) {
            if (AppState.pendingOrders != null) {
                if (AppState.pendingOrders.size() > AppState.retryCount)
                    currentGroup = AppState.pendingOrders.get(AppState.retryCount);
            }
        }
    }

    public static PostChatFragment newInstance() {
        return new PostChatFragment();
    }

    /**
     * The power-saving state takes priority over the connection state, so soundEnabled false shows
     * state 2 even when tickCount is nonzero.
     */
    private void updateConnectState(){
        if (!AppState.soundEnabled) { // Update service off state in UI.
            updateConnectText(2);
        } else if (AppState.tickCount == 0) { // Offline
            updateConnectText(1);
        } else { // Online
            updateConnectText(0);
        }
    }

    private void showConnectText(TextView textView, String text, String color){
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Needs memberList to be found first; when data is not loaded, the timer starts before the
     * dialog is shown, so the dialog closes within about 5000 ms even if onLoaded never fires.
     */
    private void setupMemberList() {
        if (RecommendFriendManager.getInstance().loaded) {
            closeProgressDialog();

            // The cache filter must be applied before the emptiness check, because the check
            // depends on the current mode.
            PostMemberCache.getInstance().setMemberOnly(addMode);
            if (!PostMemberCache.getInstance().isEmpty()){
                adapter = new PostChatAdapter(this, this);
                memberList.setLayoutManager(new LinearLayoutManager(activity));
                memberList.setAdapter(adapter);
                memberList.setHasFixedSize(true);
            }
        } else {
            startProgressTimer();

            // Shown until the member list is loaded or the timer closes it.
            progressDialog = ProgressDialog.show(getContext(), "", "請稍候", true, true, new DialogInterface.OnCancelListener() {
                // Cancelling by back press or by touching outside only dismisses the dialog; the
                // pending timeout still runs later through closeProgressDialog.
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Acts only when leaving add mode, so tapping the already selected no tab does nothing.
     */
    private void setupNoButton(View rootView) {
        Button noButton = rootView.findViewById(id_cp_mem_no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Log.d(logTag, "NoButton, onClick");
                if (addMode){
                    addMode = false;
                    updateYesNoButtons(rootView, false);
                    refreshMemberList();
                }
            }
        });
    }

    /**
     * Mirror of setupNoButton: acts only when switching back into add mode.
     */
    private void setupYesButton(View rootView) {
        Button yesButton = rootView.findViewById(id_cp_mem_yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Log.d(logTag, "YesButton, onClick");
                if (!addMode){
                    addMode = true;
                    updateYesNoButtons(rootView, true);
                    refreshMemberList();
                }
            }
        });
    }

    final Runnable progressTimeoutTask = new Runnable() {
        @Override
        public void run() {
            closeProgressDialog();
        }
    };

    /**
     * Creates a Handler on the calling thread and schedules the timeout 5000 ms later.
     */
    private void startProgressTimer(){
        Log.d(logTag, "setupProgTimer");
        progressHandler = new Handler();
        progressHandler.postDelayed(progressTimeoutTask, 5000);
    }

    /**
     * With debugMode on, the text is white on a black root; otherwise it is black on white. The
     * down arrow sits on the title, whose enclosing layout opens the service picker.
     */
    private void setupTitle(View rootView){
        if (currentGroup != null){
            TextView title = rootView.findViewById(id_postchat_title);
            FrameLayout chatPostRoot = rootView.findViewById(id_postchat_root);
            title.setText(currentGroup.getSvcName());
            title.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow, 0);
            title.setCompoundDrawablePadding(10);
            chatPostRoot.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#000000" : "#FFFFFF"));
        }
    }

    /**
     * The order matters: memberList must be assigned before setupMemberList, and setupTitle relies
     * on loadCurrentGroup having already run.
     */
    private void initViews(View view){
        memberList = view.findViewById(id_postchat_list);

        setupTitle(view);
        updateEmptyView(view);
        setupMemberList();
        setupYesButton(view);
        setupNoButton(view);
        setupClickListeners(view);
    }

    /**
     * Reuses the inline panel in the layout instead of a system dialog; both button listeners are
     * replaced on each call, so they always act on the latest isAdd and position.
     */
    private void showMemberDialog(final boolean isAdd, final String name, final int position){
        final LinearLayout dialog = rootView.findViewById(id_postchat_dialog);
        dialog.setVisibility(View.VISIBLE);

        TextView
        title = rootView.findViewById(id_postchat_dialog_title),
        subTitle = rootView.findViewById(id_postchat_dialog_sub),
        yesButton = rootView.findViewById(id_postchat_dialog_yes),
        noButton = rootView.findViewById(id_postchat_dialog_no);

        subTitle.setText(name);

        if (isAdd) { // Add member to chat list.
            title.setText("添加好友");
            yesButton.setText("添加");
        } else { // Remove member from chat list
            title.setText("退出群組");
            yesButton.setText("退出");
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the change before hiding the panel.
                updateMemberList(isAdd, position);
                dialog.setVisibility(View.GONE);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the member only for its display name; a position with no member shows no panel.
     */
    private void showDialogForPosition(boolean isAdd, int position){
        Member member = PostMemberCache.getInstance().getItem(position);
        if (member != null)
            showMemberDialog(isAdd, member.getName(), position);
    }

    /**
     * Reapplies the filter for the current mode, then hides the list when it is empty, builds the
     * adapter if none exists (which may show the progress dialog), or refreshes the existing one.
     */
    private void refreshMemberList() {
        PostMemberCache.getInstance().setMemberOnly(addMode);
        if (PostMemberCache.getInstance().isEmpty()){
            memberList.setVisibility(View.GONE);
        } else {
            memberList.setVisibility(View.VISIBLE);

            if (adapter == null){
                setupMemberList();
            } else {
                adapter.refresh();
            }
        }
    }

    /**
     * The selected tab gets color #007AFF and its underline line; the other tab gets #8C000000 and
     * loses its line.
     */
    private void updateYesNoButtons(View rootView, boolean isYesSelected) {
        TextView yesButton = rootView.findViewById(id_cp_mem_yes_button),
        noButton = rootView.findViewById(id_cp_mem_no_button);

        LinearLayout yesLine = rootView.findViewById(id_cp_mem_yes_line),
        noLine = rootView.findViewById(id_cp_mem_no_line);

        if (isYesSelected) {
            yesLine.setVisibility(View.VISIBLE);
            noLine.setVisibility(View.GONE);
            yesButton.setTextColor(Color.parseColor("#007AFF"));
            noButton.setTextColor(Color.parseColor("#8C000000"));
        } else{
            yesLine.setVisibility(View.GONE);
            noLine.setVisibility(View.VISIBLE);
            yesButton.setTextColor(Color.parseColor("#8C000000"));
            noButton.setTextColor(Color.parseColor("#007AFF"));
        }
    }

    /**
     * State 0 hides the banner, 1 shows the red offline text and 2 the orange power-saving text;
     * any other value leaves the banner unchanged.
     */
    private void updateConnectText(int state) {
        Log.d(logTag, "updateConnectText, status="+state);
        TextView connState = rootView.findViewById(id_chatpost_conn_state);
        if (state == 0) {
            connState.setVisibility(View.GONE);
        } else if (state == 1) {
            showConnectText(connState, "目前斷線(請檢查連線能力)。", "#FF0000"); // Red
        } else if (state == 2) {
            showConnectText(connState, "關機省電中。", "#F68A29");  // Orange
        }
    }

    /**
     * Adding stores the member in the chat list and subscribes to the member's topic through
     * MqttManager, while removing only updates storage. In both cases the member is dropped from
     * the cache so it leaves the current view, and adapter.refresh assumes the adapter has been
     * built.
     */
    private void updateMemberList(final boolean isAdd, int position){
        Log.d(logTag, "updateMemberList, isAddMem="+isAdd+", pos="+position);
        Member member = PostMemberCache.getInstance().getItem(position);
        if (member != null) {
            if (isAdd){ // Add member to chat list.
                ChatPostStorage.addToChatList(member);

                final String destMobileTopic = member.getTopic();
                MqttManager.getInstance().subscribe(destMobileTopic); // Subscribe
            } else { // Remove member from chat list
                ChatPostStorage.removeFromChatList(member);
            }

            PostMemberCache.getInstance().removeItem(member);
            adapter.refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting requires the host context to be an Activity.
        activity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_postchat_list, container, false);

        // Initialize
        taskManager = ((MainActivity)activity).getTaskManager();
        taskManager.setReadyCallback(this);
        RecommendFriendManager.getInstance().listener = this;

        // Load current group's ServiceInfo
        loadCurrentGroup();

        // Init
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Clears the task manager's listener through setTaskEventListener(null) and drops the
        // activity, which makes onActivated return early.
        super.onDetach();
        if (taskManager != null) {
            taskManager.setTaskEventListener(null);
        }
        activity = null;
    }

    @Override
    public void onPause() {
        // Closing the dialog on pause avoids leaving it attached to a window that is no longer in
        // front.
        closeProgressDialog();
        resumed = false;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        closeProgressDialog();
        super.onStop();
    }

    @Override
    public void onLoaded() { // Implement OnRecommendLoadedListener.
        Log.d(logTag, "onGetRcmdOk");
        if (adapter == null)
            setupMemberList();
    }

    @Override
    public void onActivated() { // Implement TaskListener.
        Log.d(logTag,"sPostStatusRenew");
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectState();
            }
        });
    }

    @Override
    public void onItemAction(boolean isSecond, int position){
        if (isSecond){
            if (addMode){ // remove
                showDialogForPosition(false, position);
            } else { // add
                showDialogForPosition(true, position);
            }
        } else {
            if (addMode){
                gotoPostChatActivity(position);
            } else { // add
                showDialogForPosition(true, position);
            }
        }
    }

    /**
     * Tapping anywhere on the title layout opens the service picker; the search icon's listener
     * only logs.
     */
    void setupClickListeners(View v){
        ImageView search = v.findViewById(id_postchat_search);
        LinearLayout color = v.findViewById(id_postchat_title_layout);

        color.setOnClickListener(serviceClickListener);
        search.setOnClickListener(searchClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
