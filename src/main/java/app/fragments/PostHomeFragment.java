/*
 * Shows the stored message log for one service taken from AppState.pendingOrders, and lets the
 * user enable that service, send the login-mode dependent primary action, or request a status that
 * opens PostFunctionFragment. The selected service lives in currentService, and most handlers read
 * it. The secondary button, handleResponse and the handler share the waiting flag and a 5 second
 * timeout. The view is inflated once per instance and reused. onStart registers the fragment as a
 * task listener, onResume registers it as the log and data listener and loads the list, and
 * onPause unregisters those two. Events from the task manager and the log writer are moved onto
 * the UI thread before they touch views.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppState;
import app.config.ServiceInfo;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.dialog2.BoardConfirmDialog;
import app.dialog2.RestConfirmDialog;

import java.util.ArrayList;

import app.common.BackgroundStyles;
import app.common.JsonMessageBuilder;
import app.common.LogAdapter;

import app.loading.DialogFactory;

import org.json.JSONObject;

import events.EventMessage;

import app.driver.callback.KeyedListener;

import org.greenrobot.eventbus.EventBus;

import app.msgstore.LogEntry;
import app.msgstore.PostLogSqlWriter;

public class PostHomeFragment extends Fragment implements LorriLinManager.TaskListener, KeyedListener, LorriLinManager.DataListener {
    private final String TAG = PostHomeFragment.class.getSimpleName();
    private Activity activity;

    private TextView primaryButton, secondaryButton;
    private LinearLayout titleLayout;
    private LinearLayout rootLayout;
    private LinearLayout postLayout;
    private LinearLayout emptyLayout;
    private TextView connStatusView;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView qrCodeView;
    private Switch activeSwitch;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private RecyclerView postRecyclerView;
    /**
     * Cleared and refilled in place by loadPostList, and appended to by onKeyedData, which keeps
     * it below 200 entries.
     */
    private ArrayList posts = new ArrayList<>();
    private Dialog loadingDialog;
    private View rootView;
    /**
     * True from a secondary-button click until the first matching response or the timeout;
     * handleResponse ignores everything while this is false.
     */
    private boolean waiting = false;
    /**
     * Created in onCreate on the activity's main looper, so the status timeout runs on the UI
     * thread. handleResponse clears it.
     */
    private Handler handler;
    /**
     * Chosen from AppState.pendingOrders by AppState.retryCount, by the title list, or by the
     * saved index. Many methods read it without a null check.
     */
    private ServiceInfo currentService;
    private LorriLinManager taskManager;

    /**
     * Handles only the first result per request. The real response and the timeout race, and
     * whichever arrives first with the current svcId clears waiting, closes the loading dialog and
     * removes every pending callback on the handler, including the timeout. For example, a
     * response after 2 s opens PostFunctionFragment with that JSON and cancels the timeout. With
     * no response, the timeout at 5 s opens it with an empty object instead.
     */
    public void handleResponse(String svcId, JSONObject json) {
        if (waiting && currentService.getSvcId().equals(svcId)) {
            waiting = false;
            loadingDialog.dismiss();
            handler.removeCallbacksAndMessages(null);

            PostFunctionFragment postFunctionFragment = PostFunctionFragment.newInstance(
                    currentService.getSvcName(), currentService.getSvcId(), currentService.getStatusGroups(), json);
            ((MainActivity) activity).showFragment(postFunctionFragment);
        }
    }

    /**
     * In login modes 1 or 9 this opens the board confirmation. In modes 0 or 8 it opens meter
     * payment when that is enabled; otherwise it ends the trip right away, restyles the button and
     * posts a stop_record request on the EventBus. Any other mode does nothing.
     */
    View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus bus = EventBus.getDefault();
            if (AppState.isLoginMode1Or9()) {
                Dialog startDialog = BoardConfirmDialog.createDialog(activity, taskManager, primaryButton);
                startDialog.show();
            } else if (AppState.isLoginMode0Or8()) {
                if (AppState.dataManager.isMeterPaymentEnabled()) {
                    MeterPaymentFragment fragment = new MeterPaymentFragment();
                    ((MainActivity) activity).showFragment(fragment);
                } else {
                    taskManager.sendCommand("METER", "9");
                    taskManager.stopTrip();
                    // Gives the button the same look updatePrimaryButton uses for modes 1 or 9,
                    // without waiting for the next status change.
                    BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#EDEDED", "#007AFF", 15, 24, "上車鍵");
                    bus.post(new EventMessage(JsonMessageBuilder.buildRequest("system", "stop_record", "")));
                }

            }
        }
    };

    /**
     * Switching on enables the service locally and sends its first work command, prompt and
     * activation. Switching off changes nothing here; RestConfirmDialog receives the switch, this
     * listener and the button so it can complete or revert the change. Every programmatic
     * setChecked in this class runs with the listener detached, so only user toggles reach this
     * code.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                currentService.setEnabled(isChecked);
                secondaryButton.setClickable(true);
                secondaryButton.setEnabled(true);
                secondaryButton.setAlpha(1.0f);
                taskManager.sendServiceCommand(currentService.getSvcId(), currentService.getCmdWork1(), true);
                taskManager.setServicePrompt(currentService.getSvcId(), "按『" + currentService.getNameWork1() + "』");
                taskManager.activateService(currentService.getSvcId());
            } else {
                Dialog confirmDialog = RestConfirmDialog.createDialog(activity, taskManager, activeSwitch, checkedChangeListener, secondaryButton, currentService);
                confirmDialog.show();
            }

        }
    };

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            QrCodeListFragment qrCodeListFragment = QrCodeListFragment.newInstance(false);
            ((MainActivity) activity).showFragment(qrCodeListFragment);
        }
    };

    View.OnClickListener secondaryClickListener = new View.OnClickListener() {    // waiting status!!!!!
        // The svcId is captured at click time. If the user switches services before the 5 s pass,
        // the ids no longer match and the timeout is dropped.
        private void requestTimeout(String svcId) {
            handleResponse(svcId, new JSONObject());
        }

        @Override
        public void onClick(View view) {
            final String svcId = currentService.getSvcId();
            // The timeout is posted before the request is sent, so it exists even if the response
            // arrives at once.
            handler.postDelayed(() -> requestTimeout(svcId), 5000);
            waiting = true;
            loadingDialog.show();
            taskManager.sendServiceCommand(svcId, "Astatus", false);
        }
    };

    View.OnClickListener qrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppState.dataManager.showQrCode(activity);
        }
    };

    /**
     * Lists every pending service by name. The chosen index is stored in AppState.retryCount, so
     * later calls to loadCurrentService and onViewStateRestored pick the same service again. A
     * service with a non-zero method type is shown by the parent MainContentFragment. Type 0 is
     * refreshed here with the switch listener detached.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<CharSequence> temp = new ArrayList<>();
            int serviceSize = AppState.pendingOrders.size();
            for (int i = 0; i < serviceSize; i++) {
                temp.add(((ServiceInfo) AppState.pendingOrders.get(i)).getSvcName());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("請選擇班區服務");
            builder.setItems(temp.toArray(new CharSequence[temp.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AppState.retryCount = which;
                    currentService = (ServiceInfo) AppState.pendingOrders.get(which);
                    if (currentService.getMethodType() != 0) {
                        MainContentFragment parentFragment = (MainContentFragment) getParentFragment();
                        parentFragment.showCurrentPage();
                    } else {
                        // Detached so that setChecked in updateServiceHeader and syncSwitch does
                        // not send activation commands or open the rest dialog.
                        activeSwitch.setOnCheckedChangeListener(null);
                        updateServiceHeader();
                        loadPostList();
                        syncSwitch();
                        activeSwitch.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
            });
            builder.show();
        }
    };

    /**
     * Callers detach the switch listener first; on its own, this would run checkedChangeListener.
     */
    void syncSwitch() {
        activeSwitch.setChecked(currentService.isEnabled());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Both attach overloads keep the host. The Context version casts, so the host must be an
     * Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "HOME FRAGMENT CREATED");
        super.onCreate(savedInstanceState);
        handler = new Handler(activity.getMainLooper());
        loadingDialog = DialogFactory.createLoadingDialog(activity);
    }

    /**
     * The adapter is built over the posts list, so list changes become visible through
     * refreshPosts.
     */
    private void setupRecyclerView() {
        postRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        postRecyclerView.setLayoutManager(layoutManager);
        adapter = new LogAdapter(posts);
        postRecyclerView.setAdapter(adapter);
    }

    void bindListeners() {
        primaryButton.setOnClickListener(primaryClickListener);
        secondaryButton.setOnClickListener(secondaryClickListener);
        titleLayout.setOnClickListener(titleClickListener);
        activeSwitch.setOnCheckedChangeListener(checkedChangeListener);
        qrCodeView.setOnClickListener(qrClickListener);
    }

    /**
     * Mirrors isEnabled on the switch and on the secondary button, which is dimmed to 0.35 and
     * made unclickable when disabled. The listener is detached during the change and put back
     * afterwards. Nothing happens while no service is selected.
     */
    private void updateActiveSwitch() {
        if (currentService != null) {
            activeSwitch.setOnCheckedChangeListener(null);
            if (!currentService.isEnabled()) {
                secondaryButton.setClickable(false);
                secondaryButton.setEnabled(false);
                secondaryButton.setAlpha(0.35f);
                activeSwitch.setChecked(false);
            } else {
                secondaryButton.setClickable(true);
                secondaryButton.setEnabled(true);
                secondaryButton.setAlpha(1.0f);
                activeSwitch.setChecked(true);
            }
            activeSwitch.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    private void showDisconnected() {
        showStatus(connStatusView, "目前斷線(請檢查連線能力)。", "#FF0000");
    }

    private void hideConnStatus() {
        connStatusView.setVisibility(View.GONE);
    }

    private void showPowerOff() {
        showStatus(connStatusView, "關機省電中。", "#F68A29");
    }

    /**
     * Power-off wins over connection state. When powered on, state 0 shows the red disconnected
     * banner and any other value hides the banner.
     */
    private void updateConnStatus() {
        if (!AppState.poweredOn) {
            showPowerOff();
        } else if (AppState.connectionState == 0) {
            showDisconnected();
        } else {
            hideConnStatus();
        }
    }

    /**
     * Visibility is always set on connStatusView itself; every caller passes that same view as
     * statusView.
     */
    private void showStatus(TextView statusView, String message, String color) {
        connStatusView.setVisibility(View.VISIBLE);
        statusView.setText(message);
        statusView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Requires rootView to be inflated; it runs once, from the first onCreateView.
     */
    private void findViews() {
        rootLayout = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.ll_root);
        postLayout = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.ll_post);
        emptyLayout = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.ll_post_no_data);
        primaryButton = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.button1);
        secondaryButton = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.button2);
        qrCodeView = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.tv_qrcode);
        titleView = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.tv_title);
        subTitleView = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.tv_sub_title);
        titleLayout = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.ll_title);
        connStatusView = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.tv_conn_status);
        activeSwitch = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.sw_active);
        postRecyclerView = rootView.findViewById(com.energyworldlimited.onetaxi.R.id.post_recycler_view);
    }

    /**
     * With no pending services, this leaves currentService as it was.
     */
    private void loadCurrentService() {
        if (AppState.pendingOrders != null && AppState.pendingOrders.size() > 0) {
            // Assumes retryCount is within range.
            this.currentService = (ServiceInfo) AppState.pendingOrders.get(AppState.retryCount);
        }
    }

    /**
     * Shows the post area when at least one service exists and the empty placeholder otherwise.
     */
    private void updateEmptyState() {
        if (AppState.pendingOrders.size() != 0) {
            postLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            postLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "CREATED VIEW");
        loadCurrentService();
        Log.d(TAG, "svcId = " + (currentService == null ? "null" : currentService.getSvcId()));

        if (rootView == null) {
            rootView = inflater.inflate(
                com.energyworldlimited.onetaxi.R.layout.fragment_post_home, container, false);
            taskManager = ((MainActivity) activity).getTaskManager();
            findViews();
            setupRecyclerView();
        }
        return rootView;
    }

    /**
     * Rebinds every row, then scrolls to the newest entry.
     */
    private void refreshPosts() {
        adapter.notifyDataSetChanged();
        scrollToLatest();
    }

    private void markStarted() {
        started = true;
    }

    private void refreshServiceIfSet() {
        if (currentService != null) {
            updateServiceHeader();
        }
    }

    public static PostHomeFragment newInstance() {
        return new PostHomeFragment();
    }

    /**
     * Static, so it is shared by all instances and set by the first onStart of any of them.
     */
    static boolean started;

    /**
     * Always empties posts first. When no service is selected, the list stays empty and the
     * adapter is not notified.
     */
    private synchronized void loadPostList() {
        Log.d(TAG, "QUERY LIST LOG");
        Log.d(TAG, "svcId = " + (currentService == null ? "null" : currentService.getSvcId()));
        Log.d(TAG, "activity = " + activity);
        PostLogSqlWriter writer = PostLogSqlWriter.getInstance(activity);
        posts.clear();
        // CAPTURE NULL POINTER
        if (currentService != null) {
            ArrayList<LogEntry> temp = writer.loadMessages(currentService.getSvcId());
            posts.addAll(temp);
            refreshPosts();
        }
    }

    /**
     * Requires a non-null currentService; refreshServiceIfSet checks this before calling.
     * debugMode flips to a black background with a white title.
     */
    private void updateServiceHeader() {
        titleView.setText(currentService.getSvcName());
        titleView.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            com.energyworldlimited.onetaxi.R.drawable.icon_down_arrow, 0);
        subTitleView.setText("");
        subTitleView.setTextColor(Color.parseColor(AppState.debugMode ? "#8C8C8C" : "#737373"));
        rootLayout.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#000000" : "#FFFFFF"));
        // Unlike updateActiveSwitch, this leaves the listener as it is; the title list detaches it
        // first, so changing services does not trigger the rest confirmation or activation.
        if (!currentService.isEnabled()) {
            secondaryButton.setClickable(false);
            secondaryButton.setEnabled(false);
            secondaryButton.setAlpha(0.35f);
            activeSwitch.setChecked(false);
        } else {
            secondaryButton.setClickable(true);
            secondaryButton.setEnabled(true);
            secondaryButton.setAlpha(1.0f);
            activeSwitch.setChecked(true);
        }
    }

    private void scrollToLatest() {
        // The large negative offset puts the last entry's top far above the list, so the list
        // settles at the end of its content.
        layoutManager.scrollToPositionWithOffset(posts.size() - 1, -999999);
    }

    /**
     * Styles and labels the primary button for the current login mode. In modes other than 1, 9, 0
     * and 8 the button keeps its previous look.
     */
    private void updatePrimaryButton() {
        if (AppState.isLoginMode1Or9()) {
            BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#EDEDED", "#007AFF", 15, 24, "上車鍵");
        } else if (AppState.isLoginMode0Or8()) {
            if (AppState.dataManager.isMeterPaymentEnabled()) {
                BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#007AFF", "#FFFFFF", 15, 24, "下車/收款");
            } else {
                BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#007AFF", "#FFFFFF", 15, 24, "下車");
            }
        }
    }

    /**
     * Full opacity only when the data manager is both enabled and ready. The QR click listener
     * stays bound either way.
     */
    private void updateQrAlpha() {
        if (AppState.dataManager.isEnabled() && AppState.dataManager.isReady()) {
            qrCodeView.setAlpha(1.0f);
        } else {
            qrCodeView.setAlpha(0.35f);
        }
    }

    /**
     * Does what updatePrimaryButton and updateQrAlpha do, and also restyles the secondary button.
     */
    void refreshButtons() {
        if (AppState.isLoginMode1Or9()) {
            BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#EDEDED", "#007AFF", 15, 24, "上車鍵");
        } else if (AppState.isLoginMode0Or8()) {
            if (AppState.dataManager.isMeterPaymentEnabled()) {
                BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#007AFF", "#FFFFFF", 15, 24, "下車/收款");
            } else {
                BackgroundStyles.styleTextButtonHex(activity, primaryButton, "#007AFF", "#FFFFFF", 15, 24, "下車");
            }
        }
        BackgroundStyles.styleTextButtonHex(activity, secondaryButton, "#EDEDED", "#007AFF", 15, 24, "更多");
        if (AppState.dataManager.isEnabled() && AppState.dataManager.isReady()) {
            qrCodeView.setAlpha(1.0f);
        } else {
            qrCodeView.setAlpha(0.35f);
        }
    }

    private void bindViews() {
        // bindListeners reattaches the switch listener that onPause removed.
        refreshButtons();
        bindListeners();
    }

    /**
     * Can be called off the UI thread. It returns once the fragment is detached, and otherwise
     * does all view work on the UI thread.
     */
    @Override
    public void onStatusChanged() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePrimaryButton();
                updateQrAlpha();
                updateConnStatus();
                updateActiveSwitch();
            }
        });
    }

    @Override
    public void onServiceResponse(String svcId, JSONObject resData) {
        handleResponse(svcId, resData);
    }

    /**
     * Stops log-writer and data callbacks while the fragment is not in the foreground. onResume
     * registers both again.
     */
    @Override
    public void onPause() {
        super.onPause();
        activeSwitch.setOnCheckedChangeListener(null);
        PostLogSqlWriter.getInstance(getContext()).setListener(null);
        taskManager.setDataListener(null);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ON RESUME");
        Log.d(TAG, "svcId = " + (currentService == null ? "null" : currentService.getSvcId()));
        super.onResume();
        // The list is loaded before the log listener is registered.
        loadPostList();
        PostLogSqlWriter.getInstance(getContext()).setListener(this);
        taskManager.setDataListener(this);
        bindViews();
    }

    /**
     * Saves the position of currentService in pendingOrders under "index", or -1 when it is not
     * found. Nothing is written when no service is selected.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentService == null) {
            int index = outState.getInt("index", -1);
        } else {
            int index = -1;
            // The loop does not break, so the last equal entry sets the index.
            for (int i = 0; i < AppState.pendingOrders.size(); i++) {
                if (currentService.equals(AppState.pendingOrders.get(i))) {
                    index = i;
                }
            }
            outState.putInt("index", index);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "ON START");
        Log.d(TAG, "svcId = " + (currentService == null ? "null" : currentService.getSvcId()));
        super.onStart();
        // Fetched again on every start, and the fragment registers as a task listener unless
        // AppState.taskListenerDisabled is set.
        taskManager = ((MainActivity) activity).getTaskManager();
        if (!AppState.taskListenerDisabled) {
            taskManager.addTaskListener(this);
        }
        if (!started) {
            markStarted();
        }
        updateEmptyState();

        refreshServiceIfSet();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(TAG, "ON VIEW STATE RESTORE");
        Log.d(TAG, "svcId = " + (currentService == null ? "null" : currentService.getSvcId()));
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt without a default gives 0 when the key is absent. For example, a saved index
            // of 2 with three pending services selects the third and reloads its log.
            int index = savedInstanceState.getInt("index");
            if (index != -1 && AppState.pendingOrders.size() > 0) {
                currentService = (ServiceInfo) AppState.pendingOrders.get(index);
                loadPostList();
            }
        } else {
            // Without saved state, it falls back to retryCount only when no service is selected
            // yet.
            if (currentService == null && AppState.pendingOrders.size() > 0) {
                currentService = (ServiceInfo) AppState.pendingOrders.get(AppState.retryCount);
                loadPostList();
            }
        }
        refreshServiceIfSet();
    }

    /**
     * Clearing activity makes onStatusChanged and onKeyedData skip UI work after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (taskManager != null) {
            taskManager.setStatusListener(null);
        }
        activity = null;
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPosts();
        }
    };

    /**
     * Ignores entries for other services. The append runs on the UI thread, and once the list
     * reaches 200 the oldest entry is dropped. For example, 198 entries plus one gives 199, while
     * 199 plus one gives 200 and trims back to 199.
     */
    @Override
    public void onKeyedData(String svcId, LogEntry logEntry) {
        if (svcId.equals(this.currentService.getSvcId())) {
            final Activity host = this.activity;
            if (host != null) {
                host.runOnUiThread(() -> {
                    posts.add(logEntry);
                    if (200 <= posts.size()) {
                        posts.remove(0);
                    }
                    refreshPosts();
                });
            }
        }
    }
}
