/*
 * Shows booking orders for one chosen service and one of its groups, with a tab strip for services
 * and a row of buttons, built at run time, for the groups. Services come from
 * AppState.completedOrders, which is parsed from the stored master JSON when it is empty, and the
 * selection lives in selectedService, groups, currentGroup and selectedGroup, with string ids kept
 * for restoring it. Every load goes through requestReserve, which tags each request with a static
 * sequence number so that only the newest response is applied. applyReserveResponse then refills
 * the shared reserveList behind the adapter. For the "deliver" service, a countdown on a
 * background looper requests the list again about 30 seconds after each response. onStart must run
 * initSelection before the list, buttons and tabs are built, and onResume reapplies the saved ids
 * once the tabs are laid out.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.FragmentReserve2Binding;
import app.service.BookingOrder;
import app.callback.SeqListener;
import app.common.BookingAdapter;
import app.common.ResourceUtils;
import config.AppState;
import org.greenrobot.eventbus.EventBus;
import app.msgstore.JsonStoreWriter;
import app.msgstore.MessageListParser;
import app.pickup.ChatRoomInfo;
import app.pickup.ChatTopicTask;
import app.service.BookingCategory;
import app.service.GroupBean;
import app.service.ReserveSvcParser;
import app.quararo.ChatStore;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ReserveSvcRequest;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;

import dialogs.DialogHelper;
import dialogs.MessageDialog;

import java.util.ArrayList;

import protocol.CommandFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter and detail-screen callbacks itself (onOrderUpdated, reloadList,
 * setStGroup), so the list and the detail screen both drive loads through the same selection
 * state.
 */
public class ReserveFragment extends BaseJsonFragment implements BookingAdapter.BookingListener, ReserveDetailFragment.ReserveListener {

    private Context appContext;

    private Activity activity;

    final String tag = ReserveFragment.class.getSimpleName();

    private LorriLinManager taskManager;

    Handler mainHandler;

    /**
     * Static, so one counter is shared by every instance; each request takes the next value and
     * its response is applied only if no later request was sent. Example: requests 5 then 6 are
     * sent, and 5's reply arrives afterwards and is dropped.
     */
    static int requestSeq = 0;

    BookingAdapter reserveAdapter;

    /**
     * The same list object is handed to BookingAdapter and is only cleared and refilled in place,
     * followed by notifyDataSetChanged.
     */
    ArrayList reserveList;

    /**
     * Index i holds the button for groups.get(i); highlightGroupButton depends on the two staying
     * aligned, and createGroupButtons rebuilds both together.
     */
    Button[] groupButtons;

    /**
     * The group whose orders were last applied; it is set from a response's stGroup and compared
     * with currentGroup in onResume.
     */
    GroupBean selectedGroup;

    /**
     * The group most recently requested or chosen; loads, refreshes and order updates all use it.
     */
    GroupBean currentGroup;

    private BookingCategory selectedService;

    FragmentReserve2Binding binding;

    private ArrayList serviceTitles;

    /**
     * Set when restoreSelection runs before initSelection; initSelection then uses the two ids
     * below.
     */
    private boolean restorePending = false;

    /**
     * The service and group ids that applySelection re-applies on each resume; tab and button
     * clicks update them.
     */
    private String selectedServiceId;

    private String selectedGroupId;

    /**
     * Becomes true after the first onStart that finds at least one service, so initSelection runs
     * only once.
     */
    private boolean initialized = false;

    private boolean loaded = false;

    HandlerThread refreshThread;

    Handler refreshHandler;

    boolean resumed = false;

    /**
     * True only while the "deliver" service is shown; each response in this mode restarts the
     * 30-second countdown.
     */
    boolean deliverMode = false;

    /**
     * Wall-clock time in milliseconds at which the countdown task triggers a reload.
     */
    long refreshDeadline = 0;

    /**
     * The groups of selectedService; findGroup, hasGroup, setStGroup and highlightGroupButton all
     * search this list.
     */
    private ArrayList<GroupBean> groups;

    /**
     * Opens the booking settings screen; this requires the host activity to be a MainActivity.
     */
    private void onBookClicked(View view) {
        ((MainActivity)activity).showFragment(new ReservationSettingsFragment());
    }

    /**
     * Posted to the main handler by requestReserve; the no-data text is hidden only while AppState
     * reports a pending refresh.
     */
    private void showLoading() {
        if(binding.slRecycleList != null) {
            binding.slRecycleList.setRefreshing(true);
            if(AppState.isPendingRefresh()) {
                binding.tvNoData.setVisibility(View.GONE);
            }
        }

        if(binding.tvRefreshInfo != null) {
            binding.tvRefreshInfo.setText("更新中");
        }
    }

    /**
     * Greys every button and then highlights the tapped one. It records the ids so that the next
     * applySelection on resume restores this choice.
     */
    private void onGroupSelected(GroupBean groupBean, View view) {
        for(int i = 0; i < groupButtons.length; i++) {
            groupButtons[i].setBackgroundColor(ResourceUtils.getColor(appContext, R.color.FragmentBackgroundColor));
        }
        view.setBackgroundColor(ResourceUtils.getColor(appContext, R.color.ReserveButtonPressedBackgroundColor));

        selectGroup(groupBean);
        selectedServiceId = selectedService.getSvcId();
        selectedGroupId = groupBean.getStGroup();
    }

    /**
     * Swipe-to-refresh handler; it reloads the first page only when both a service and a group are
     * set.
     */
    private void reloadCurrentGroup() {
        if(selectedService != null) {
            GroupBean groupBean = currentGroup;
            if(groupBean != null) {
                loadGroup(selectedService, groupBean);
            }
        }
    }

    public ReserveFragment() {

    }

    public static ReserveFragment newInstance() {
        ReserveFragment fragment = new ReserveFragment();
        return fragment;
    }

    /**
     * Resetting the adapter's end flag lets paging start again for the new group; loadGroup sends
     * an empty start document, so the list is cleared too.
     */
    private void selectGroup(GroupBean groupBean) {
        highlightGroupButton(groupBean);
        currentGroup = groupBean;
        reserveAdapter.setReachedEnd(false);
        loadGroup(selectedService, currentGroup);
    }

    /**
     * Wraps {Fragment, state} in a debug command and posts it on the default EventBus; a
     * JSONException is only printed.
     */
    private void logEvent(String options) {
        JSONObject json = new JSONObject();

        try {
            json.put("Fragment", "ReserveFragment2");
            json.put("state", options);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Object error = CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "UI", json, false, false);
        EventBus.getDefault().post(error);
    }

    /**
     * The lambda captures this button's own group, so each button selects the group it was built
     * for.
     */
    private void bindGroupButton(Button button, GroupBean groupBean) {
        button.setOnClickListener(v -> onGroupSelected(groupBean, v));
    }

    /**
     * The order matters: reloadList picks the service, rebuilds the buttons and requests its first
     * group; setStGroup moves currentGroup to the saved id; then loadGroup requests the saved
     * group. Because each request bumps requestSeq, a first-group reply that arrives after the
     * second request is ignored.
     */
    private void applySelection() {
        reloadList(selectedServiceId);
        setStGroup(selectedGroupId);
        loadGroup(findService(selectedServiceId), findGroup(selectedGroupId));
    };

    /**
     * Assumes the service has at least one group, since button 0 is highlighted as the default.
     */
    private void showGroupButtons(BookingCategory reserveSvc) {
        ArrayList<GroupBean> groups = reserveSvc.getGroups();
        createGroupButtons(appContext, binding.llButton, groups);
        for(int i = 0; i < groupButtons.length; i++) {
            groupButtons[i].setBackgroundColor(getResources().getColor(R.color.FragmentBackgroundColor));
        }

        groupButtons[0].setBackgroundColor(ResourceUtils.getColor(appContext, R.color.ReserveButtonPressedBackgroundColor));
    }

    /**
     * Runs on every onStart, so each start creates a fresh empty list and adapter and attaches
     * them to the RecyclerView.
     */
    private void setupList() {
        binding.slRecycleList.setOnRefreshListener(() -> reloadCurrentGroup());

        LinearLayoutManager manager = new LinearLayoutManager(appContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        reserveList = new ArrayList();

        reserveAdapter = new BookingAdapter(reserveList);
        reserveAdapter.setCategories(AppState.completedOrders);
        reserveAdapter.setContext(appContext);
        reserveAdapter.setListener(this);

        binding.recycleList.setHasFixedSize(true);
        binding.recycleList.setLayoutManager(manager);
        binding.recycleList.setAdapter(reserveAdapter);
        binding.recycleList.setBackgroundColor(ResourceUtils.getColor(activity,R.color.FragmentBackgroundColor));
    }

    /**
     * Titles are added in completedOrders order, so a tab position is also an index into
     * completedOrders. A selected tab reloads that service and then records the resulting service
     * and group ids.
     */
    private void setupTabs() {
        ArrayList<String> tabs = new ArrayList<>();
        for (int i = 0; i < AppState.completedOrders.size(); i++) {
            tabs.add(((BookingCategory) AppState.completedOrders.get(i)).getSvcName());
        }
        binding.tlTitle2.setData(tabs);
        binding.tlTitle2.setOnTabSelectListener(new SeqListener() {
            @Override
            public void onSeqNo(int position) {
                if (AppState.completedOrders.size() == 0) return;

                reloadList(((BookingCategory) AppState.completedOrders.get(position)).getSvcId());
                selectedServiceId = selectedService.getSvcId();
                selectedGroupId = currentGroup.getStGroup();
            }

            @Override
            public void onSeqFailed(int i) {
                reloadList(((BookingCategory) AppState.completedOrders.get(i)).getSvcId());
            }
        });
    }

    /**
     * Lists serviceTitles in a dialog; because titles share the completedOrders order, the chosen
     * index is passed straight to the tab strip.
     */
    View.OnClickListener serviceChooser = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle("請選擇預約服務");
            builder.setItems((CharSequence[]) serviceTitles.toArray(new CharSequence[serviceTitles.size()]), (dialog, which) -> selectTab(dialog, which));
            builder.show();
        }

        private void selectTab(DialogInterface dlg, int which) {
            binding.tlTitle2.setCurrentTab(which);
        }
    };

    /**
     * Runs on refreshHandler every 500 ms and posts the remaining seconds to the text view's UI
     * thread. Example: 17,700 ms left becomes 17 by integer division. Once the deadline passes it
     * loads the current group, shows the updating text and stops rescheduling.
     */
    private Runnable createCountdownTask() {
        return new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long deadline = refreshDeadline;
                if (now > deadline) {
                    if (selectedService != null && currentGroup != null) {
                        // Drops any other queued tick so only one countdown chain exists; the next
                        // chain starts when the reply arrives in deliver mode.
                        refreshHandler.removeCallbacksAndMessages(null);
                        loadGroup(selectedService, currentGroup);
                        binding.tvRefreshInfo.post(() -> showUpdating());
                    }
                    return;
                }

                int remaining = (int)((deadline - System.currentTimeMillis()) / 1000);
                binding.tvRefreshInfo.post(() -> showCountdown(remaining));
                refreshHandler.postDelayed(this, 500);
            }

            private void showCountdown(int remaining) {
                binding.tvRefreshInfo.setText(String.format("%d秒後更新", remaining));
            }

            private void showUpdating() {
                binding.tvRefreshInfo.setText("更新中");
            }
        };
    }

    /**
     * Caches the context, the activity and the application's task manager for later use.
     */
    @Override
    public void onAttach(Context context) {
        Log.d(tag, "RESERVE FRAGMENT ATTACHED");
        super.onAttach(context);

        this.appContext = context;
        this.activity = getActivity();

        this.taskManager = ((MainApplication)activity.getApplication()).getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A dedicated looper thread carries the countdown so its 500 ms ticks stay off the main
        // thread; it is quit in onDestroy.
        refreshThread = new HandlerThread("reserve_refresh_thread");
        refreshThread.start();

        refreshHandler = new Handler(refreshThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Handles an envelope with view, stGroup, svcId and json keys; a missing key raises
     * JSONException, which is printed, and nothing changes. "list" selects that service and group
     * and fills the list from the embedded json. "detail" opens ReserveDetailFragment with this
     * fragment as its listener.
     */
    @Override
    public synchronized void onResultJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String view = jsonObject.getString("view");
            String stGroup = jsonObject.getString("stGroup");
            String svcId = jsonObject.getString("svcId");
            JSONObject details = jsonObject.getJSONObject("json");

            Log.d("RESERVE_CHANGE_VIEW", details.toString());
            if (view.equals("list")) {

                // findService returns null when the id is unknown, and selectedService then
                // becomes null.
                selectedService = findService(svcId);
                setStGroup(stGroup);
                // selectGroup also sends a fresh request, whose reply later goes through
                // applyReserveResponse.
                selectGroup(currentGroup);
                reserveList.clear();
                applyListResponse(details.toString());

                selectedGroup = currentGroup;
            }
            else if (view.equals("detail")) {
                JSONObject accountId = new JSONObject(getAccountId());
                // Copies the first listSvcId entry of the master JSON whose svcId matches into the
                // details as svcJson; with no match, the details are passed on unchanged.
                for (int i = 0; i < accountId.getJSONArray("listSvcId").length(); i++) {
                    if (accountId.getJSONArray("listSvcId").getJSONObject(i).getString("svcId").equals(svcId)) {
                        details.put("svcJson", accountId.getJSONArray("listSvcId").getJSONObject(i));
                        break;
                    }
                }
                ReserveDetailFragment fragment = ReserveDetailFragment.newInstance(details);
                fragment.setListener(this);

                ((MainActivity)getActivity()).showFragment(fragment);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always asks for the first page, because the start document is empty.
     */
    public void loadGroup(BookingCategory reserveSvc, GroupBean gBean) {
        requestReserve(reserveSvc, gBean, "");
    }

    /**
     * Inflates the view binding; views are wired later in onStart because they depend on the
     * loaded services.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "CREATED VIEW");
        binding = FragmentReserve2Binding.inflate(inflater, container, false);

        binding.btBookSetting.setOnClickListener(v -> onBookClicked(v));

        return binding.getRoot();
    }

    /**
     * Shows the spinner, takes a new sequence number and sends the request for the service, group
     * and paging start document. A null or empty startDoc means a first page, so the list is
     * cleared right after sending; a non-empty one loads more into the existing list.
     */
    public void requestReserve(BookingCategory serviceBean, GroupBean grpBean, String startDoc) {
        mainHandler.post(() -> showLoading());

        final int seq = ++requestSeq;
        ReserveSvcRequest request = new ReserveSvcRequest(new ValueCallback2() {

            @Override
            public void onResult(Object value) {
                String json = (String) value;
                // A reply for any request other than the latest is discarded before it touches the
                // UI.
                if (seq != requestSeq) return;

                SwipeRefreshLayout refreshLayout = binding.slRecycleList;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // Example: a reply at time T sets the deadline to T + 30,000 ms and starts a new
                // countdown chain.
                if (deliverMode) {
                    refreshDeadline = System.currentTimeMillis() + 30000;
                    refreshHandler.removeCallbacksAndMessages(null);
                    refreshHandler.post(createCountdownTask());
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");
                    // warning message
                    if ("FAIL".equals(status)) {
                        String statusMsg = jsonObject.getString("status_msg");
                        // An empty status_msg shows no dialog.
                        if (!statusMsg.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                            builder.setMessage(statusMsg);
                            builder.setPositiveButton("知道了", (dialog, which) -> dialog.dismiss());
                            DialogHelper.prepare(builder.create()).show();
                        }
                    }
                    else if ("ERR".equals(status)) {

                    }
                    else if ("OK".equals(status)) {

                        // The requested group id is written into the OK response, and
                        // applyReserveResponse below receives the updated json string.
                        jsonObject.put("stGroup", grpBean.getStGroup());
                        json = jsonObject.toString();

                        String msg = jsonObject.optString("alert_msg");
                        String svcId = jsonObject.optString("svcId");

                        // The alert needs a non-empty message and svcId, and the svcId must not
                        // yet be recorded; AppState.addKey then suppresses it for that svcId
                        // afterwards.
                        if(msg.length() != 0 && svcId.length() != 0 && !AppState.containsKey(svcId)) {
                            Dialog dlg = MessageDialog.showDone(activity, "通知", msg);
                            dlg.show();
                            AppState.addKey(svcId);
                        }

                    }
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs for every status, including FAIL and ERR, and after parse errors. json
                    // holds the rewritten string only if the OK branch got past the rewrite.
                    applyReserveResponse(json);
                    reserveAdapter.notifyDataSetChanged();
                }
            }
        });
        request.setReserveSvc(serviceBean);
        request.setGroupBean(grpBean);
        request.setLastWid(startDoc);

        request.send();

        // The clear is posted to the UI thread after send(), so it is queued ahead of the reply
        // handling.
        if (startDoc == null || startDoc.equals("")) {
            postClearList();
        }
    }



    /**
     * Detaches the adapter and task-manager listeners and quits the countdown looper; posts to
     * refreshHandler after the quit are not delivered.
     */
    @Override
    public void onDestroy() {
        if(reserveAdapter != null) {
            reserveAdapter.setListener(null);
        }

        if(taskManager != null) {
            taskManager.setViewListener(null);
        }

        refreshThread.quit();
        refreshThread.interrupt();
        Log.d(tag, "RESERVE FRAGMENT DESTROYED");

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.taskManager = null;
    }

    /**
     * Handles three cases. Before initialization it stores the ids for initSelection. When
     * initialized but without a view, it resolves the service and group objects only if they
     * exist. With a view, it applies them at once, which rebuilds the UI and sends requests.
     */
    public void restoreSelection(String serviceBefore, String gid) {
        if (!initialized) {
            restorePending = true;
            selectedServiceId = serviceBefore;
            selectedGroupId = gid;
        }
        else if (binding == null) {
            if (hasService(serviceBefore)) {
                selectedServiceId = serviceBefore;
                selectedService = findService(serviceBefore);
                groups = selectedService.getGroups();

                // hasGroup looks in the groups of the service just found.
                if(hasGroup(gid)) {
                    selectedGroupId = gid;
                    currentGroup = findGroup(gid);
                }
            }
        }
        else {
            selectedServiceId = serviceBefore;
            selectedGroupId = gid;
            applySelection();
        }
    }

    /**
     * Stops the countdown ticks and any queued main-thread posts, including a pending showLoading.
     */
    @Override
    public void onPause() {
        super.onPause();
        logEvent("onPause");
        refreshHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        resumed = false;
    }

    /**
     * Relies on initSelection having set selectedService, selectedGroup and currentGroup in
     * onStart, which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        logEvent("onResume");
        resumed = true;

        if (AppState.completedOrders.size() == 0)
            return;

        // onPause removed the old ticks, so this starts a single new 30-second countdown.
        if (selectedService.getSvcId().equals("deliver")) {
            refreshDeadline = System.currentTimeMillis() + 30000;
            refreshHandler.post(createCountdownTask());
        }
        else {
            binding.tvRefreshInfo.setVisibility(View.GONE);
        }

        // If the group requested differs by value from the group last applied, the stale rows are
        // cleared before the new ones arrive.
        if (!selectedGroup.getValue().equals(currentGroup.getValue())) {
            postClearList();
            selectedGroup = currentGroup;
        }

        // A one-shot layout listener, removed after its first call, applies the saved selection
        // once the tab strip has been laid out.
        binding.tlTitle2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                applySelection();
                binding.tlTitle2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Moves the tab strip back to the first tab before the state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(binding != null) {
            binding.tlTitle2.setCurrentTab(0);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * With no services, the no-data layout is shown and initialized stays false, so the next start
     * checks again. Otherwise the list, buttons and tabs are rebuilt on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!initialized) {
            if(AppState.completedOrders.size() == 0) {
                binding.llReserve.setVisibility(View.GONE);
                binding.llReserveNoData.setVisibility(View.VISIBLE);
                return;
            }
            else {
                binding.llReserve.setVisibility(View.VISIBLE);
                binding.llReserveNoData.setVisibility(View.GONE);
            }

            initSelection();
            initialized = true;
        }

        setupList();
        this.showGroupButtons(selectedService);
        setupTabs();

        binding.ivSvcIdMenu.setOnClickListener(serviceChooser);
        if (!selectedService.getSvcId().equals("deliver")) {
            binding.tvRefreshInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        Log.d(tag, "RESERVE FRAGMENT STOPPED");
        super.onStop();
    }

    /**
     * Uses the last service whose id matches, or null if none matches. A non-empty startDoc loads
     * the next page into the existing list instead of clearing it.
     */
    @Override
    public void onOrderUpdated(String serviceId, String startDoc) {
        BookingCategory service = null;
        for(int i = 0; i < AppState.completedOrders.size(); i++) {
            if (((BookingCategory) AppState.completedOrders.get(i)).getSvcId().equals(serviceId)) {

                service = (BookingCategory) AppState.completedOrders.get(i);
            }


        }

        requestReserve(service, currentGroup, startDoc);
    }

    /**
     * The refresh text is shown only for "deliver" and the book-setting button only for "bookCar".
     * If no service matches, selectedService keeps its previous value; the early return happens
     * only when it is still null. Otherwise the group buttons are rebuilt and the first group is
     * selected and requested.
     */
    @Override
    public void reloadList(String svcId) {
        deliverMode = svcId.equals("deliver");

        binding.tvRefreshInfo.setVisibility(deliverMode ? View.VISIBLE : View.GONE);
        binding.btBookSetting.setVisibility(svcId.equals("bookCar") ? View.VISIBLE : View.GONE);

        for(int i = 0; i < AppState.completedOrders.size(); i++) {
            if (svcId.equals(((BookingCategory) AppState.completedOrders.get(i)).getSvcId())) {
                selectedService = (BookingCategory) AppState.completedOrders.get(i);
            }
        }

        // selectedService 有可能為 null

        if (null == selectedService){
            return;
        }

        // set groups
        this.groups = selectedService.getGroups();

        // set group button list ui
        showGroupButtons(selectedService);

        // select group button default.
        selectGroup((GroupBean) selectedService.getGroups().get(0));
    }

    @Override
    public void setListData(String stGroup) {

    }



    /**
     * A linear search of completedOrders by service id.
     */
    private boolean hasService(String serviceId) {
        for (int i = 0; i < AppState.completedOrders.size(); i++) {
            if (((BookingCategory) AppState.completedOrders.get(i)).getSvcId().equals(serviceId)) return true;
        }
        return false;
    }

    /**
     * Searches the groups of the current service by group id.
     */
    private boolean hasGroup(String calcBody) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getStGroup().equals(calcBody))
                return true;
        }
        return false;
    }

    /**
     * Runs clearList on the UI thread, because request callbacks may post it from elsewhere.
     */
    private void postClearList() {
        activity.runOnUiThread(() -> clearList());
    }

    /**
     * Matches by getValue, the button text, not by stGroup; every group with the same value is
     * highlighted.
     */
    private void highlightGroupButton(GroupBean currTabName) {
        for(int i = 0; i < groups.size(); i++) {
            if(currTabName.getValue().equals(groups.get(i).getValue())) {
                groupButtons[i].
                        setBackgroundColor(ResourceUtils.getColor(appContext, R.color.ReserveButtonPressedBackgroundColor));
            }
            else {
                groupButtons[i].
                        setBackgroundColor(ResourceUtils.getColor(appContext, R.color.FragmentBackgroundColor));
            }
        }
    };

    /**
     * Replaces both the button array and the container's children, so the buttons always mirror
     * this group list. Each button shows the group's value at 24 dip and selects that group when
     * tapped.
     */
    private void createGroupButtons(Context appContext, LinearLayout container, ArrayList<GroupBean> allSelectNames) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        this.groupButtons = new Button[allSelectNames.size()];

        container.removeAllViews();
        for (int i = 0; i < allSelectNames.size(); i++) {
            groupButtons[i] = new Button(appContext);
            groupButtons[i].setPadding(5, 0, 5, 0);
            groupButtons[i].setLayoutParams(layoutParams);
            groupButtons[i].setText(allSelectNames.get(i).getValue());
            groupButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            groupButtons[i].setTextColor(ResourceUtils.getColor(appContext, R.color.NormalTextColor));
            bindGroupButton(groupButtons[i], allSelectNames.get(i));

            container.addView(groupButtons[i]);
        }
    }

    /**
     * Runs ChatTopicTask and ignores failure. On success it opens the chat for the topic,
     * subscribes MQTT to the room's sub-topic, and makes sure a local room record exists. If none
     * is stored for the sub-topic (empty file name), it saves one; if one is stored under another
     * id, it renames that id to this topic.
     */
    private void openChatRoom(final String topic, final String displayName) {
        new ChatTopicTask(appContext, topic, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleRoom((ChatRoomInfo) result);
            }

            @Override
            public void onFail(String message) {
            }

            public void handleRoom(ChatRoomInfo room) {
                // The fragment may have detached before the task finished; nothing is written
                // then.
                if (activity == null) return;

                ChatManager.getInstance().startChattingRoom(activity, topic, false);
                MqttManager.getInstance().subscribe(room.getSubTopic());

                ChatStore db = new ChatStore(activity);
                db.open();
                FileTransferInfo dummy = db.getRoomBySubTopic(room.getSubTopic());
                if (dummy.getFileName().isEmpty()) {
                    dummy = new FileTransferInfo();
                    dummy.setFileId(topic);
                    dummy.setEnabled(false);
                    dummy.setDisplayName(displayName);
                    dummy.setCreatedTime(System.currentTimeMillis());
                    dummy.setParentId(room.getPubTopic());
                    dummy.setOwnerName("2");
                    dummy.setFileName(room.getSubTopic());
                    dummy.setMimeType("2");
                    dummy.setType(4);
                    dummy.setFilePath("Book");
                    // Sets the expiry 30 days ahead: 30 * 86400 = 2,592,000, and the long 1000L
                    // makes 2,592,000,000 ms, which would overflow an int (max 2,147,483,647)
                    // without the L.
                    dummy.setModifiedTime(System.currentTimeMillis() + 30 * 86400 * 1000L);
                    db.saveRoom(dummy);
                }
                else if (!dummy.getFileId().equals(topic)) {
                    db.updateWorkId2(dummy.getFileId(), topic, dummy.isEnabled());
                }
                db.close();
            }
        }).execute();
    }

    /**
     * Synchronized like onResultJson. An empty reply clears the list. Otherwise svcId and stGroup
     * are required, and a missing one raises JSONException, which leaves the list untouched. The
     * matching group becomes selectedGroup, and the parsed orders replace the list, or are
     * appended when loading more.
     */
    private synchronized void applyReserveResponse(String json) {
        try {

            Log.d("Reserve", json);
            if (json.equals("")) {
                reserveList.clear();

                if (AppState.isPendingRefresh()) {
                    binding.tvNoData.setVisibility(reserveList.isEmpty() ? View.VISIBLE : View.GONE);
                }

                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            String svcId = jsonObject.getString("svcId");
            String grpId = jsonObject.getString("stGroup");

            // select the group of current group
            for(int i = 0; i < groups.size(); i++) {
                if(groups.get(i).getStGroup().equals(grpId)) {
                    selectedGroup = groups.get(i);
                }
            }

            ArrayList orders = MessageListParser.parseMessageList(new JSONObject(json));

            for(int i = 0; i < orders.size(); i++) {
                BookingOrder order = (BookingOrder)orders.get(i);
                if(order.getStatus().equals("accepted")) {
                    ChatStore db = new ChatStore(activity);
                    db.open();
                    FileTransferInfo dummy = db.getRoomByWorkId(order.getWid(), false);
                    // Each accepted order whose local room lacks a file name or parent id starts
                    // its own asynchronous chat-room setup.
                    if (dummy.getFileName().isEmpty() || dummy.getParentId().isEmpty()) openChatRoom(order.getWid(), order.getAddress());
                    db.close();
                }
            }

            if (!reserveAdapter.isLoadingMore()) reserveList.clear();

            reserveList.addAll(orders);

            reserveAdapter.setServiceType(svcId);
            reserveAdapter.setFilterType(grpId);
            reserveAdapter.setLoadingMore(false);

            // An empty page tells the adapter the end is reached; selectGroup resets this flag.
            if (orders.size() == 0) reserveAdapter.setReachedEnd(true);

            if (AppState.isPendingRefresh()) {
                binding.tvNoData.setVisibility(reserveList.isEmpty() ? View.VISIBLE : View.GONE);
            }

        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the "list" envelope in onResultJson. If the first incoming order is already in the
     * list and the status is FAIL or OK, the list is cut from that position. Example: [a,b,c,d]
     * with incoming c first becomes [a,b] before the new orders are appended. When not loading
     * more, the list is fully cleared anyway.
     */
    private void applyListResponse(String json) {
        try {

            Log.d("Reserve", json);
            JSONObject jsonObj = new JSONObject(json);
            String status = jsonObj.getString("status");

            ArrayList orders = MessageListParser.parseMessageList(new JSONObject(json));

            if (orders.size() != 0) {
                String wid = ((BookingOrder)orders.get(0)).getWid();
                for (int i = 0; i < reserveList.size(); ++i) {
                    if (((BookingOrder)reserveList.get(i)).getWid().equals(wid)) {
                        if (status.equals("FAIL") || status.equals("OK")) {
                            // Removing at index i repeatedly drops every entry from i to the end.
                            while (reserveList.size() > i)
                                reserveList.remove(i);
                        }
                        break;
                    }
                }
            }

            if (!reserveAdapter.isLoadingMore())
                reserveList.clear();

            reserveList.addAll(orders);

            String svcId = jsonObj.optString("svcId");
            String stGroup = jsonObj.optString("stGroup");
            reserveAdapter.setServiceType(svcId);
            reserveAdapter.setFilterType(stGroup);
            reserveAdapter.setLoadingMore(false);

            if (orders.size() == 0) reserveAdapter.setReachedEnd(true);

            if (AppState.isPendingRefresh()) {
                binding.tvNoData.setVisibility(reserveList.isEmpty() ? View.VISIBLE : View.GONE);
            }

        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty group list or an unknown id; if ids repeat, the last match wins.
     */
    private GroupBean findGroup(String gid) {
        if(groups.size() == 0) return null;
        GroupBean group = null;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getStGroup().equals(gid))
                group = groups.get(i);
        }
        return group;
    }

    /**
     * Leaves currentGroup unchanged when no group matches, and then highlights it.
     */
    @Override
    public void setStGroup (String stGroup) {
        for(int i = 0; i < groups.size(); i++) {
            if(stGroup.equals(groups.get(i).getStGroup())) {
                currentGroup = groups.get(i);
            }
        }
        // highlight group button
        highlightGroupButton(currentGroup);
    }

    /**
     * The stored master JSON string; it is parsed for the service list and for the listSvcId
     * lookup.
     */
    private String getAccountId() {
        return JsonStoreWriter.getInstance(appContext).getMasterJson();
    }

    private BookingCategory findService(String serviceId) {
        if(AppState.completedOrders.size() == 0) return null;
        BookingCategory reserveSvc = null;
        for (int i = 0; i < AppState.completedOrders.size(); i++) {
            if (((BookingCategory) AppState.completedOrders.get(i)).getSvcId().equals(serviceId))
                reserveSvc = (BookingCategory) AppState.completedOrders.get(i);
        }
        return reserveSvc;
    }

    /**
     * Parses the services from the master JSON only when the cache is empty; otherwise it reuses
     * AppState.completedOrders.
     */
    private ArrayList loadServices() {

        if(AppState.completedOrders.size() == 0) {
            //load all reserve services(groups...)
            ArrayList reserveSvcs = ReserveSvcParser.parse(getAccountId());
            return reserveSvcs;
        } else {
            return AppState.completedOrders;
        }
    }

    /**
     * Titles keep the service order, so a dialog index matches a tab position.
     */
    private ArrayList extractTitles(ArrayList reserveSvcs) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < reserveSvcs.size(); i++) {
            list.add(((BookingCategory)reserveSvcs.get(i)).getSvcName());
        }
        return list;
    }

    /**
     * Assumes at least one service with at least one group, because index 0 of each is read.
     */
    private void initSelection() {

        //load all reserve services(groups...)
        AppState.completedOrders = loadServices();

        serviceTitles = extractTitles(AppState.completedOrders);

        // Defaults to the first service and its first group; a pending restore then overrides
        // them, keeping the defaults for any id that is not found.
        selectedService = (BookingCategory) AppState.completedOrders.get(0);
        groups = selectedService.getGroups();
        currentGroup = selectedGroup = groups.get(0);

        if(restorePending) {
            BookingCategory restoredService = findService(selectedServiceId);
            if (restoredService != null) {
                selectedService = restoredService;
                groups = selectedService.getGroups();
            }
            GroupBean restoredGroup = findGroup(selectedGroupId);
            // Example: a restore of a service id that exists with a group id that does not selects
            // that service's first group.
            currentGroup = selectedGroup = restoredGroup != null ? restoredGroup : groups.get(0);
            selectedServiceId = selectedService.getSvcId();
            selectedGroupId = currentGroup.getStGroup();
        } else {
            selectedServiceId = selectedService.getSvcId();
            selectedGroupId = currentGroup.getStGroup();
        }
    }

    /**
     * Empties the list, refreshes the adapter and scrolls back to the top for a new first page.
     */
    private void clearList() {
        reserveList.clear();
        reserveAdapter.notifyDataSetChanged();
        binding.recycleList.scrollToPosition(0);
    }
}
