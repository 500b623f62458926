/*
 * Runs the app's main screen and turns task-manager callbacks, which may come from any thread,
 * into tab switches, pushed pages and dialogs on the main thread. While isActive is false, three
 * FIFO lists hold back navigation steps, dialog fragments and plain dialogs, and onResume drains
 * them in that order. The bottom bar and FragmentNavigator are built only once, by initBottomBar,
 * after onCreate has set isCreated and while the screen is active; most navigation methods expect
 * the navigator to exist by then. Static flags stop one-time popups from repeating across
 * instances. The BLE meter binding, the EventBus subscription and the UI callback are set up in
 * onCreate and onStart and released in onDestroy.
 */
package com.zalsalix.onedrv.onedrive;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import config.AppState;
import app.config.DphRequests;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Services.SocketService;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatActivity;
import com.zalsalix.onedrv.onedrive.chatting.activity.ChatListActivity;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;
import com.zalsalix.onedrv.onedrive.chatting.utils.MqttManager;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;

import app.driver.ble.BleScanService;
import app.driver.meter.TaxiMeterRecord;
import app.prinezo.PakCheckTask.PakButton;
import app.prinezo.PakCheckTask.PakResult;
import app.binding.MainActivityBinding;
import app.floating.FloatingView;
import app.taskitem.BaseTask;
import app.pelvovex.ZoneItem;
import ui.bigdata.BigDataFragment;
import app.chatpost.RecommendFriendManager;
import app.post.PostChatFragment;
import app.common.JsonMessageBuilder;
import app.common.NavigationLauncher;
import app.common.OrientationUtil;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.common.TtsHelper;
import app.common.WebViewConfig;
import fragments.BackHandler;
import app.fragments.Closable;
import app.fragments.DphHomeFragment;
import app.fragments.JsonPostTask;
import app.fragments.MainContentFragment;
import app.fragments.MessageListFragment;
import app.fragments.QrCodeListFragment;
import app.fragments.ReserveFragment;
import app.fragments.SettingFragment;
import app.drv.AdVideoFragment;
import app.wallet.WalletFragment;
import fragment.PaymentFragment;
import app.payment.PaymentFragment2;
import app.payment.PaymentFragment3;
import app.fragments.EstimateFareFragment;

import ride.offer.OrderDetailFragment;

import dialogs.ActionDialog;
import dialogs.CountdownDialog;
import dialogs.CustomDialog;
import dialogs.ForceCloseDialog;
import dialogs.FrameDialogBuilder;
import dialogs.JsonDialog;
import dialogs.LoginAdDialog2;
import dialogs.MessageDialog;
import dialogs.NotFoundSmsDialog;
import dialogs.RouteChangeDialog;
import dialogs.TransactionDialogs;
import dialogs.TtsPromptDialog;
import dialogs.UpdateDialog;

import feedback.RatingFragment;

import bulletin.BulletinFragment;

import settings2.DispatchCallback;
import navigation.FragmentNavigator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.BusEvent;
import events.EventMessage;
import protocol.CommandFactory;
import crashlog.Logger;
import app.loading.DialogFactory;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;
import java.util.Stack;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen of the app. It hosts the bottom-bar tabs through a FragmentNavigator and acts as the
 * LorriLinManager UI callback. Navigation, dialogs and tab switches that arrive while the activity
 * is not active are queued and replayed in onResume.
 */
public class MainActivity extends AppCompatActivity implements LorriLinManager.DphUiCallback,
        NotFoundSmsDialog.Callback {

    /**
     * Cleared by the startActivityForResult override and set again at the start of
     * onActivityResult, so it is false only while a launched activity's result is still due.
     */
    public static boolean activityResultPending = true;
    /**
     * Process-wide once-only flags, set when the startup popup list, the daily message and the
     * rating check have been handled; resetPopupFlags clears all three together.
     */
    public static boolean popupShown, dailyMessageShown, rateDialogShown;
    /**
     * True from onStart/onResume until onPause, and also cleared when a location resolution dialog
     * is launched; while false, navigation and dialogs are queued instead of shown.
     */
    public static boolean isActive;
    /**
     * Set in onCreate when the current orientation code differs from the stored orientateScreen
     * preference; onCreate then skips the night-mode change and onResume skips all startup popups
     * and checks.
     */
    public static boolean orientationMismatch;
    /**
     * Unread counts for the home and message tabs, kept static so they outlive the activity;
     * onResume writes them back onto a rebuilt bottom bar.
     */
    private static int messageBadgeCount, dphBadgeCount;
    /**
     * Filled by checkPermissions and updated in onRequestPermissionsResult; volatile so that
     * hasPermission callers on other threads see the latest value.
     */
    public static volatile boolean hasLocationPermission;
    public static volatile boolean hasPhoneStatePermission;
    public static volatile boolean hasSmsPermission;
    /**
     * Cleared in onRequestPermissionsResult for request codes that are not forwarded to a
     * fragment; while set, SHOW_TOAST events are dropped.
     */
    private static volatile boolean permissionRequestPending;
    private final String logTag = MainActivity.class.getSimpleName();
    private EventBus eventBus;
    private LorriLinManager taskManager;
    private BottomBar bottomBar;
    private Handler uiHandler;
    /**
     * The tab fragments are created with the activity; initBottomBar hands them to the navigator
     * in a fixed order, and onTabSelected's indices rely on that order.
     */
    private final DphHomeFragment mainTab = DphHomeFragment.newInstance();
    private boolean bottomBarVisible = true;
    private FragmentNavigator navigator;
    private final ReserveFragment reservationTab = ReserveFragment.newInstance();
    private final SettingFragment settingsTab = SettingFragment.newInstance();
    private final MainContentFragment messageTab = new MainContentFragment();
    private final PostChatFragment chatTab = PostChatFragment.newInstance();
    private final MessageListFragment orderTab = MessageListFragment.newInstance();
    /**
     * Untyped list of PendingAction entries queued while inactive; guarded by synchronizing on the
     * list itself and drained front to back in onResume.
     */
    private final ArrayList pendingActions = new ArrayList();
    /**
     * DialogFragments held back by showDialogFragment while inactive; onResume shows them after
     * the pending navigation has been replayed.
     */
    private final ArrayList pendingFragmentDialogs = new ArrayList();
    /**
     * Bound in onCreate; on connect it registers bleCallback with the meter service, and onDestroy
     * removes that listener before unbinding.
     */
    private final ServiceConnection bleConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder must be a BleScanService.LocalBinder whose service is a
            // TaxiMeterBleService; any other binder type throws ClassCastException here.
            bleService = (TaxiMeterBleService) ((BleScanService.LocalBinder) iBinder).getService();
            bleService.addListener(bleCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

    };
    /**
     * Set through setVoiceListener; onActivityResult hands it the first speech result of request
     * 10020, so it must be set before that request is launched.
     */
    VoiceResultListener voiceListener;
    /**
     * Receives meter state changes and data; only the state pair checked in onStateChanged leads
     * to a visible error.
     */
    TaxiMeterBleService.MeterListener bleCallback = new TaxiMeterBleService.MeterListener() {

        @Override
        public void onStateChanged(int i, int i2) {
            if (i > 0 && i2 == -2) {
                // The dialog is built and shown on the main thread through runOnUiThread, as
                // Android views require.
                runOnUiThread(() -> showConnectError());
            }
        }

        @Override
        public void onMeterData(TaxiMeterRecord taxiMeterRecord) {
        }

        private void showConnectError() {
            // The device name is read from the service when the dialog is built, so a connected
            // device must still be reported at that moment.
            MessageDialog.showDone(MainActivity.this, "連線失敗",
                    "確定「" + bleService.getConnectedDevice().getName() + "」已開啟且位於通訊範圍內").show();
        }

    };
    /**
     * Set at the end of a successful onCreate and cleared in onDestroy; initBottomBar refuses to
     * run until it is true.
     */
    boolean isCreated = false;
    /**
     * helpInfo is the request payload for the current help page and is rebuilt on every
     * updateHelpButton call; lastHelpData is the payload whose page is loaded. Equal references
     * mean the loaded page can be reshown without a request.
     */
    JSONObject helpInfo = null, lastHelpData = null;
    /**
     * The onCreate bundle, kept so initBottomBar can let the navigator restore its tabs and stack
     * after a recreation.
     */
    Bundle savedState;
    private TaxiMeterBleService bleService;
    /**
     * Extras of the launching or newest intent; set to null once they have been turned into a
     * jump-tab command.
     */
    private Bundle pendingIntentExtras = null;
    /**
     * At most one progress dialog is open at a time: showProgress dismisses the previous one
     * before creating the next.
     */
    Dialog progressDialog;
    MainActivityBinding binding;
    FloatingView helpButton;
    /**
     * The last toast shown, kept so that showToast and clearView2 can cancel it early.
     */
    Toast toast;
    /**
     * Each field holds the last dialog of its kind, so a new one replaces the previous one instead
     * of stacking on it.
     */
    Dialog sessionDialog, messageDialog, noticeDialog, alertPopupDialog;
    /**
     * Reused while its task id equals AppState.serialNo; toggleAutoAnswerDialog rebuilds it for
     * any other task.
     */
    TtsPromptDialog autoAnswerDialog;
    /**
     * Plain Dialogs passed to queueDialog while inactive; onResume shows them last, in the order
     * they were queued.
     */
    final ArrayList pendingDialogs = new ArrayList();

    /**
     * Switches to the home tab first and then pushes the page that param.target names. An unknown
     * target only switches the tab; a missing param or target is logged and nothing is pushed.
     */
    private void showPageFromParams(JSONObject jSONObject) {
        selectTab(R.id.bb_tab_dph);
        try {
            JSONObject jSONObject2 = jSONObject.getJSONObject("param");
            String string = jSONObject2.getString("target");
            Fragment fragment = null;
            if (string.equals("survey")) {
                Bundle bundle = new Bundle();
                // For survey, the id is read from the outer object; the app's own jumps carry
                // none, which shows the list. For tutorialVideo it is read from param.
                bundle.putString("id", jSONObject.optString("id"));
                fragment = new BulletinFragment();
                fragment.setArguments(bundle);
            } else if (string.equals("tutorialVideo")) {
                Bundle bundle2 = new Bundle();
                // getString throws when param has no id, and the catch then skips the page; the
                // survey branch uses optString and never throws on a missing id.
                bundle2.putString("id", jSONObject2.getString("id"));
                fragment = new AdVideoFragment();
                fragment.setArguments(bundle2);
            }
            if (fragment != null) {
                showFragment(fragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread through showFragment. While inactive, at most one payment page (the
     * newest) and at most one OrderDetailFragment (the oldest) are kept queued. While active, a
     * second OrderDetailFragment is never pushed onto a stack that already holds one.
     */
    private void pushFragment(Fragment fragment) {
        // While inactive, navigation is queued and replayed in onResume.
        if (!isActive || navigator == null) {
            PendingAction pendingAction = new PendingAction("PUSH", fragment);
            if (!(fragment instanceof PaymentFragment2) &&
                    !(fragment instanceof PaymentFragment3) &&
                    !(fragment instanceof PaymentFragment)) {
                // A new order detail page is dropped when one is already queued, so the first
                // queued order wins.
                if (fragment instanceof OrderDetailFragment) {
                    synchronized (pendingActions) {
                        for (int i = pendingActions.size(); i > 0; i--) {
                            PendingAction pendingAction2 = (PendingAction) pendingActions.get(i - 1);
                            if (pendingAction2.fragment instanceof OrderDetailFragment) {
                                return;
                            }
                        }
                    }
                }
            } else {
                // Example: with [Order A, Pay1] queued, pushing Pay2 removes Pay1 and leaves
                // [Order A, Pay2]. The loop runs from the end, so a removal does not shift entries
                // that are still unchecked.
                synchronized (pendingActions) {
                    for (int i2 = pendingActions.size(); i2 > 0; i2--) {
                        PendingAction pendingAction3 = (PendingAction) pendingActions.get(i2 - 1);
                        Fragment fragment2 = pendingAction3.fragment;
                        if (fragment2 instanceof PaymentFragment2 || fragment2 instanceof PaymentFragment3 || fragment2 instanceof PaymentFragment) {
                            pendingActions.remove(pendingAction3);
                        }
                    }
                }
            }
            pendingActions.add(pendingAction);
            return;
        }
        // The instanceof test on the new fragment is inside the loop, so any fragment that is not
        // an order page is pushed no matter what the stack holds.
        Stack stack = navigator.getStack();
        for (int i3 = 0; i3 < stack.size(); i3++) {
            if (fragment instanceof OrderDetailFragment) {
                if (stack.get(i3) instanceof OrderDetailFragment) {
                    return;
                }
            }
        }
        navigator.push(fragment);
    }

    /**
     * A saved selection is restored only when both strings are non-empty; with either one empty,
     * the tab is only selected.
     */
    private void openReservation(String str, String str2) {
        selectTab(R.id.bb_tab_reserver);
        if (!(str.length() == 0 || str2.length() == 0)) {
            reservationTab.restoreSelection(str, str2);
        }
    }

    /**
     * Selects the settings tab and then its sub-tab whose title matches str.
     */
    private void openSettings(String str) {
        selectTab(R.id.bb_tab_settings);
        settingsTab.selectTabByTitle(str);
    }

    /**
     * Counts an unread item only when its tab is not the one on screen; for example, a message
     * event while the message tab is showing changes nothing.
     */
    private void updateTabBadge(int i) {
        if (i == R.id.bb_tab_dph && bottomBar.getCurrentTabId() != R.id.bb_tab_dph) {
            dphBadgeCount++;
            setBadgeCount(bottomBar.getTabWithId(R.id.bb_tab_dph), dphBadgeCount);
        } else if (i == R.id.bb_tab_message && bottomBar.getCurrentTabId() != R.id.bb_tab_message) {
            messageBadgeCount++;
            setBadgeCount(bottomBar.getTabWithId(R.id.bb_tab_message), messageBadgeCount);
        }
    }

    /**
     * Sends the help request when no page has loaded yet or the loaded page belongs to an older
     * payload; otherwise it only reopens the panel. HelpWebCallback records the loaded payload in
     * lastHelpData.
     */
    private void onHelpClicked(View view) {
        JSONObject jSONObject = this.lastHelpData;
        if (jSONObject == null || jSONObject != this.helpInfo) {
            new JsonPostTask(this, this.helpInfo, new HelpWebCallback(this)).execute();
        } else {
            this.binding.llHelp.setVisibility(View.VISIBLE);
            this.helpButton.setVisibility(View.GONE);
        }
    }

    /**
     * z true shows the dialog for the current task, building a new one when none exists or when
     * the existing one has another serial number; it is not shown again while already showing or
     * while finishing. z false dismisses it.
     */
    private void toggleAutoAnswerDialog(boolean z, String str) {
        if (z) {
            TtsPromptDialog ttsPromptDialog = this.autoAnswerDialog;
            if (ttsPromptDialog == null || !ttsPromptDialog.getTaskId().equals(AppState.serialNo)) {
                Log.d("AutoAnswerDialog", "build");
                this.autoAnswerDialog = new TtsPromptDialog(this, this.taskManager, AppState.serialNo, AppState.userName, AppState.queueName, str);
            }
            if (!this.autoAnswerDialog.isDialogShowing() && !isFinishing()) {
                Log.d("AutoAnswerDialog", "show");
                this.autoAnswerDialog.show2();
            }
        } else {
            TtsPromptDialog ttsPromptDialog2 = this.autoAnswerDialog;
            if (ttsPromptDialog2 != null) {
                ttsPromptDialog2.dismissAll();
            }
        }
    }

    /**
     * Action of the confirming button in confirmPayment: it clears the bid-paid state, answers the
     * payment request and posts a status command on the bus.
     */
    private void resetDispatchState() {
        this.taskManager.clearBidPaidState();
        this.taskManager.requestPaymentYes();
        EventBus.getDefault().post(CommandFactory.createSts());
    }

    /**
     * Empty action for the second button of confirmPayment.
     */
    private static void ignoreClick() {
    }

    /**
     * Dismisses the dialog first and then runs the button's own action with this activity as its
     * context.
     */
    private void onOptionSelected(PakButton pakButton, Dialog dialog, View view) {
        dialog.dismiss();
        pakButton.perform(this);
    }

    /**
     * Builds a dialog that cannot be cancelled, with one blue text button per PakButton in list
     * order; a button is the only way to close it.
     */
    private void showOptionsDialog(PakResult pakResult) {
        ActionDialog actionDialog = new ActionDialog(this);
        actionDialog.setTitle(pakResult.getTitle());
        actionDialog.setCancelable(false);
        actionDialog.setContent(pakResult.getMessage());
        ArrayList buttons = pakResult.getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            PakButton pakButton = (PakButton) buttons.get(i);
            actionDialog.addButton(ActionDialog.createTextView(this, pakButton.getLabel(), ResourceUtils.getColor(this, R.color.NormalColorBlue)), (dialog, view) -> onOptionSelected(pakButton, dialog, view));
        }
        actionDialog.getDialog().show();
    }

    /**
     * Every dialog fragment uses the fixed tag "dialog", as the queued ones do in onResume.
     */
    private void showDialogFragment2(DialogFragment mVar) {
        mVar.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Both helpers go through queueDialog, so while the activity is inactive their dialogs wait
     * for onResume.
     */
    private void showAlertDialog(String str, String str2) {
        queueDialog(MessageDialog.showDone(this, str, str2));
    }

    private void showThreeFieldDialog(String str, String str2, String str3) {
        queueDialog(MessageDialog.showWithButton(this, str, str2, str3));
    }

    /**
     * Static helper for showPopupQueue's runnable; the activity is passed in because the dialog
     * needs a context.
     */
    private static void showPopupList(Activity activity, ArrayList arrayList) {
        LoginAdDialog2.createLoginAdDialog(activity, arrayList).show();
    }

    /**
     * Logs command timing only when an event is active and the lwidTest preference is on. Example:
     * execSec 1.5 and cost 2.25 give "LWID: 1.500s" and " ETA: 2.250s"; without a bid result the
     * ETA line shows question marks.
     */
    private void logCommandTiming(BaseTask baseTask) {
        boolean z = PrefStore.getBoolean2(this, PrefStore.dphPrefs, "lwidTest", false);
        if (!AppState.isEventActive() || !z) {
            return;
        }
        StringBuilder sb = new StringBuilder().
                append(" CMD: ").
                append(baseTask.getCmd()).
                append(String.format("\r\nLWID: %.3fs", baseTask.getExecSec()));
        if (baseTask.getBidResult() != null) {
            sb.append(String.format("\r\n ETA: %.3fs", baseTask.getBidResult().getCost()));
        }
        else sb.append("\r\n ETA: ???");
        sb.append(String.format("\r\nADDR: %s", baseTask.getMdtMsg()));
        taskManager.logTiming(sb.toString());
    }

    private void registerEventBus(Activity activity) {
        eventBus = EventBus.getDefault();
        eventBus.register(activity);
    }

    public static boolean isPermissionRequestPending() {
        return permissionRequestPending;
    }

    /**
     * Static, so the next instance or another screen can let the once-only popups show again.
     */
    public static void resetPopupFlags() {
        popupShown = false;
        dailyMessageShown = false;
        rateDialogShown = false;
    }

    /**
     * Posts a debug command with the lifecycle state on the EventBus; after a JSON error the
     * object may be only partly filled, but it is still posted.
     */
    private void logLifecycle(String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("activity", "MainActivity");
            jSONObject.put("state", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "UI", jSONObject, false, false));
    }

    /**
     * Caps the displayed count: 5 shows 5, while 150 shows 99.
     */
    private void setBadgeCount(BottomBarTab eVar, int i) {
        if (i >= 99) {
            eVar.setBadgeCount(99);
        } else {
            eVar.setBadgeCount(i);
        }
    }

    /**
     * A screenBrightness of -1 leaves the window at the system brightness. Otherwise the 0–255
     * preference is scaled to a fraction, so the default of 100 becomes about 0.39.
     */
    private void applyScreenBrightness() {
        boolean booleanPref = PrefStore.getBoolean2(this, PrefStore.dphPrefs, "brightnessWithSystem", false);
        int intPref = PrefStore.getInt2(this, PrefStore.dphPrefs, "brightness", 100);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = booleanPref ? -1.0f : ((float) intPref) / 255.0f;
        window.setAttributes(attributes);
    }

    /**
     * Wraps the caller's data as {info, state, data}. info describes the app build and the device
     * and vehicle values in AppState, state copies the current work states, and data is the given
     * object as passed. A JSONException is logged and whatever was filled so far is returned.
     */
    private JSONObject buildRequestPayload(JSONObject jSONObject) {
        JSONObject jSONObject2 = new JSONObject();
        JSONObject jSONObject3 = new JSONObject();
        JSONObject jSONObject4 = new JSONObject();
        try {
            jSONObject3.put("os", ResourceUtils.getStringById(this, R.string.phone_os));
            jSONObject3.put("appCode", String.valueOf(1105606));
            jSONObject3.put("appVer", "1.10.56");
            jSONObject3.put("openTarget", "1");
            jSONObject3.put("appId", "173driver");
            jSONObject3.put("vOpenTarget", AppState.trackingMode);
            jSONObject3.put("vAppId", AppState.uniqueKey);
            jSONObject3.put("mid", AppState.ipAddress);
            jSONObject3.put("carNo", AppState.origin);
            jSONObject3.put("noMeter", AppState.yesNoFlag);
            jSONObject3.put("gprsno", AppState.jsonPayload);
            jSONObject3.put("applicant", AppState.fleetCode);
            jSONObject3.put("mvpn", AppState.queryText);
            jSONObject3.put("drvRole", AppState.gatewayAddress);
            jSONObject3.put("pin12", AppState.sourceName);
            jSONObject3.put("drvSet", AppState.weatherInfo);
            jSONObject3.put("pin10", AppState.region);
            jSONObject3.put("teamRole", AppState.vehicleNo);
            jSONObject3.put("fleet", AppState.extraInfo);
            // Coordinates are sent as strings, with latitude under gpsy and longitude under gpsx.
            jSONObject3.put("gpsy", String.valueOf(AppState.getLatitude()));
            jSONObject3.put("gpsx", String.valueOf(AppState.getLongitude()));
            jSONObject4.put("bid_workId", AppState.serialNo);
            jSONObject4.put("dph_state", AppState.workState);
            jSONObject4.put("bid_state", AppState.driveState);
            jSONObject4.put("key_state", AppState.heartbeatInterval);
            jSONObject4.put("meter_state", AppState.loginMode);
            jSONObject4.put("setzone_on", AppState.onlineStatus);
            jSONObject4.put("show_pay", AppState.meterState);
            jSONObject2.put("info", jSONObject3);
            jSONObject2.put("state", jSONObject4);
            jSONObject2.put("data", jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return jSONObject2;
    }

    /**
     * ContextCompat returns 0 (PERMISSION_GRANTED) for a held permission; the results fill the
     * static flags that hasPermission reads.
     */
    private void checkPermissions() {
        hasLocationPermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0;
        hasPhoneStatePermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0;
        hasSmsPermission = ContextCompat.checkSelfPermission(this, "android.permission.SEND_SMS") == 0;
    }

    /**
     * Replays one queued entry. POP and POP_ROOT call the same methods that queued them, PUSH goes
     * back through showFragment and so through pushFragment's rules, and PUSH_TAB selects the tab
     * directly. Unknown action strings are ignored.
     */
    private void handlePendingAction(PendingAction pendingAction) {
        if (pendingAction.action.equals("POP")) {
            popFragment();
        } else if (pendingAction.action.equals("POP_ROOT")) {
            hideDialog();
        } else if (pendingAction.action.equals("PUSH")) {
            showFragment(pendingAction.fragment);
        } else if (pendingAction.action.equals("PUSH_TAB")) {
            bottomBar.selectTabWithId(pendingAction.tabId);
        }
    }

    /**
     * Stores the task under "data"; removePendingTask reads the same key to find queued pages by
     * task id.
     */
    private void showCommandFragment(BaseTask baseTask) {
        Fragment orderDetailFragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", baseTask);
        orderDetailFragment.setArguments(bundle);
        showFragment(orderDetailFragment);
    }

    private void unregisterEventBus(Activity activity) {
        if (eventBus != null) {
            eventBus.unregister(activity);
        }
    }

    /**
     * Maps request codes 34, 35 and 36, the codes onRequestPermissionsResult uses, to the
     * location, phone-state and SMS flags; any other code returns false.
     */
    public static boolean hasPermission(int i) {
        boolean z;
        if (i == 34) {
            z = hasLocationPermission;
        } else if (i == 35) {
            z = hasPhoneStatePermission;
        } else if (i != 36) {
            return false;
        } else {
            z = hasSmsPermission;
        }
        return z;
    }

    /**
     * Status 6 is LocationSettingsStatusCodes.RESOLUTION_REQUIRED: while active, the system dialog
     * is started with request code 1, which onActivityResult handles. 8502 is
     * SETTINGS_CHANGE_UNAVAILABLE and only gets a message. Any other code is ignored.
     */
    private void handleLocationResolution(Object obj, int i) {
        if (i != 6) {
            if (i == 8502) {
                Log.e(logTag, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                Toast.makeText(this, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
            }
        } else if (isActive) {
            try {
                ((ResolvableApiException) obj).startResolutionForResult(this, 1);
                // Marks the screen inactive at once because the resolution dialog takes the
                // foreground; onResume sets the flag again.
                isActive = false;
            } catch (IntentSender.SendIntentException unused) {
                Log.i(logTag, "PendingIntent unable to execute request.");
            }
        }
    }

    /**
     * Runs only once: it returns if the navigator or bar already exists, before onCreate has
     * finished, or while inactive. The list order gives navigator indices 0 home, 1 order list, 2
     * reservation, 3 main content and 4 settings, plus 5 for chat only when couponText is "1".
     */
    private void initBottomBar() {
        if (this.navigator != null || this.bottomBar != null || !this.isCreated || !isActive) {
            return;
        }
        Log.d(this.logTag, "INIT BOTTOM BAR");
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.mainTab);
        arrayList.add(this.orderTab);
        arrayList.add(this.reservationTab);
        arrayList.add(this.messageTab);
        arrayList.add(this.settingsTab);
        if (AppState.couponText.equals("1")) {
            arrayList.add(this.chatTab);
        }
        // Passing savedState lets the navigator rebuild its tabs and stack after a recreation.
        FragmentNavigator.Builder builder = FragmentNavigator.builder(this.savedState, getSupportFragmentManager(), R.id.fragment_container);
        builder.setTabs(arrayList);
        this.navigator = builder.build();
        this.bottomBar = this.binding.bottomBar;
        DispatchCallback dispatchCallback = AppState.getDispatchCallback();
        // FUNCTION_GONE hides the reservation tab; FUNCTION_ALERT is handled on each tap in
        // onTabSelected.
        if (dispatchCallback.getBook().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
            this.bottomBar.findViewById(R.id.bb_tab_reserver).setVisibility(View.GONE);
        }
        // Applies any showBottomBar or hideBottomBar call made before the bar existed.
        this.bottomBar.setVisibility(this.bottomBarVisible ? View.VISIBLE : View.GONE);
        this.bottomBar.setOnTabSelectListener((i) -> onTabSelected(dispatchCallback, i));
        this.bottomBar.setOnTabReselectListener((i) -> onTabReselected(i));
    }

    /**
     * Clears the badge of the given tab; it is reached through showBadge, for example from
     * onResume for the tab on screen.
     */
    private void resetTabBadge(int i) {
        if (i == R.id.bb_tab_dph) {
            dphBadgeCount = 0;
            setBadgeCount(this.bottomBar.getTabWithId(R.id.bb_tab_dph), dphBadgeCount);
        } else if (i == R.id.bb_tab_message) {
            messageBadgeCount = 0;
            setBadgeCount(this.bottomBar.getTabWithId(R.id.bb_tab_message), messageBadgeCount);
        }
    }

    /**
     * Maps bottom-bar ids to the navigator indices set in initBottomBar: the message tab shows
     * index 1 and the post tab index 3. When reservations are set to FUNCTION_ALERT, the tap only
     * shows the notice and the navigator stays where it is.
     */
    private void onTabSelected(DispatchCallback dispatchCallback, int i) {
        if (i == R.id.bb_tab_dph) {
            this.navigator.switchTo(0);
        } else if (i == R.id.bb_tab_reserver) {
            if (dispatchCallback.getBook().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
                DispatchCallback.createDialog(this, dispatchCallback.getNoFuncAlert()).show();
            } else {
                this.navigator.switchTo(2);
            }
        } else if (i == R.id.bb_tab_message) {
            this.navigator.switchTo(1);
        } else if (i == R.id.bb_tab_post) {
            this.navigator.switchTo(3);
        } else if (i == R.id.bb_tab_settings) {
            this.navigator.switchTo(4);
        }
    }

    /**
     * Tapping the current tab again closes its top page: a Closable fragment closes itself and any
     * other fragment is popped. An empty stack does nothing.
     */
    private void onTabReselected(int i) {
        if (!this.navigator.isEmpty()) {
            Fragment fragment = this.navigator.getCurrentFragment();
            if (fragment instanceof Closable) {
                ((Closable) fragment).close();
            } else {
                this.navigator.pop();
            }
        }
    }

    /**
     * Runs 2 seconds after onCreate and turns the page and param extras into a jump-tab command on
     * the bus; a missing param gives an empty object. If anything throws, for example on malformed
     * param JSON, the extras stay set.
     */
    private void handlePendingIntentPage() {
        try {
            String string = pendingIntentExtras.getString("page" );
            JSONObject jSONObject = pendingIntentExtras.getString("param") != null ? new JSONObject(pendingIntentExtras.getString("param")) : new JSONObject();
            eventBus = EventBus.getDefault();
            eventBus.post(CommandFactory.createJumpTab(string, jSONObject));
            pendingIntentExtras = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the popup list from AppState.cacheList; showPopupQueue makes sure this happens only
     * once per process.
     */
    private void showStartupPopup() {
        showPopupQueue(AppState.cacheList);
    }

    private void showAutoAnswer(String str) {
        setAutoAnswerDialog(true, str);
    }

    private void openWalletFragment() {
        showFragment(new WalletFragment());
    }

    /**
     * Shown at most once per process, with a wallet button and a dismiss button; the flag is set
     * as soon as the dialog is shown.
     */
    private void showDailyMessageDialog(Activity activity) {
        if (!activity.isFinishing() && !dailyMessageShown) {
            MessageDialog.buildDialog(activity, "每日訊息", AppState.lastAddress, "前往錢包",
                    () -> openWalletFragment(),
                    "了解", null).show();
            dailyMessageShown = true;
        }
    }

    /**
     * Starts navigation to the zone's location; the dialog itself stays open.
     */
    private void onServiceClicked(ZoneItem zoneItem, Dialog dialog, View view) {
        NavigationLauncher.navigateLatLng(this, zoneItem.getLocation());
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Adds one button per ZoneItem in AppState.pendingTasks, each starting navigation to that
     * zone, plus a cancel button that dismisses. It goes through queueDialog, so an inactive
     * screen shows it on resume.
     */
    private void showServicesDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        for (int i = 0; i < AppState.pendingTasks.size(); i++) {
            ZoneItem zoneItem = (ZoneItem) AppState.pendingTasks.get(i);
            customDialog.addButton(CustomDialog.createColoredTextView(this, zoneItem.getZoneName(), "#007AFF"), (dialog, view) -> onServiceClicked(zoneItem, dialog, view));
        }
        customDialog.setTitle("大數據服務");
        customDialog.setContent("建議您去的班點");
        customDialog.addButton(CustomDialog.createColoredTextView(this, "取消", "#007AFF"), (dialog, view) -> dismissDialog(dialog, view));
        customDialog.setCancelable(false);
        queueDialog(customDialog.getDialog());
    }

    @Override
    public void showBadge(int i) {
        // Does nothing until initBottomBar has built the bar; the reset itself runs on the main
        // thread.
        if (this.bottomBar != null) {
            runOnUiThread(() -> resetTabBadge(i));
        }
    }

    @Override
    public void showPakResult(PakResult pakResult) {
        // The dialog is built on the main thread.
        runOnUiThread(() -> showOptionsDialog(pakResult));
    }

    @Override
    public void showRouteChangeDialog() {
        // The dialog is kept in noticeDialog even when the activity is finishing and it is not
        // shown.
        this.noticeDialog = RouteChangeDialog.create(this);
        if (!isFinishing()) {
            this.noticeDialog.show();
        }
    }

    /**
     * Decides how a new task appears. Nothing shows while idle in login mode 8 or while
     * DphPopupActivity is up. An order page on top is replaced only if it reports itself
     * replaceable; otherwise, as when a fare estimate is on top, the task is answered "q" at once,
     * flagged for reread and sent. Otherwise it shows when the vehicle is idle, or in login mode 1
     * or 9 with rent on for the "baby" command; in any other case nothing is shown.
     */
    @Override
    public void onNewTask(BaseTask baseTask) {
        String cmd = baseTask.getCmd();
        // Timing is logged for every task, including those that are never shown.
        logCommandTiming(baseTask);
        if (AppState.isIdleInLoginMode8() || DphPopupActivity.isActive) {
            AppState.setAppForeground(true);
            return;
        }
        if (navigator.getCurrentFragment() instanceof OrderDetailFragment) {
            if (((OrderDetailFragment) navigator.getCurrentFragment()).isReplaceable()) {
                showCommandFragment(baseTask);
            } else {
                taskManager.showNotice("前景占用，無法顯示");
                baseTask.setAnswered(true);
                baseTask.setAnswer("q");
                baseTask.setReread(true);
                DphRequests.sendLatIfReady(taskManager, baseTask);
                AppState.setAppForeground(true);
            }
        } else if (navigator.getCurrentFragment() instanceof EstimateFareFragment) {
            baseTask.setAnswered(true);
            baseTask.setAnswer("q");
            baseTask.setReread(true);
            DphRequests.sendLatIfReady(taskManager, baseTask);
            AppState.setAppForeground(true);
        } else if (AppState.isVehicleIdle()) {
            showCommandFragment(baseTask);
        } else if (AppState.isLoginMode1Or9() && AppState.isRentStatusOn() && cmd.equals("baby")) {
            showCommandFragment(baseTask);
        }
    }

    @Override
    public void openSettingsTab(String str) {
        runOnUiThread(() -> openSettings(str));
    }

    /**
     * NEW_TASK is set so the viewer starts in its own task; any failure, such as no app able to
     * open the URL, is only logged.
     */
    @Override
    public void openUrl(String str) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(str));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Callers may be on any thread; pushFragment always runs on the main thread, where it
        // decides whether to push or to queue.
        runOnUiThread(() -> pushFragment(fragment));
    }

    @Override
    public void removePendingTask(String str) {
        // Removes every queued order page whose task wid equals str and sets the foreground flag
        // for each one removed.
        synchronized (this.pendingActions) {
            for (int i = 0; i < this.pendingActions.size(); i++) {
                PendingAction pendingAction = (PendingAction) this.pendingActions.get(i);
                Fragment fragment = pendingAction.fragment;
                if (fragment instanceof OrderDetailFragment) {
                    Bundle bundle = fragment.getArguments();
                    if (bundle != null && str.equals(((BaseTask) bundle.getSerializable("data")).getWid())) {
                        this.pendingActions.remove(pendingAction);
                        AppState.setAppForeground(true);
                    }
                }
            }
        }
    }

    @Override
    public void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActive) {
                    // While inactive, the whole-stack pop is queued; onResume replays it through
                    // handlePendingAction.
                    PendingAction pendingAction = new PendingAction("POP_ROOT", (Fragment) null);
                    pendingActions.add(pendingAction);
                    return;
                }
                // This loop pops until the stack is empty, at most once per entry. While the
                // fragment manager reports saved state, the whole-stack pop is queued as POP_ROOT.
                int remaining = navigator.getStack().size();
                while (!navigator.isEmpty() && remaining-- > 0) {
                    if (MainActivity.this.getSupportFragmentManager().isStateSaved()) {
                        pendingActions.add(new PendingAction("POP_ROOT", (Fragment) null));
                        break;
                    }
                    navigator.pop();
                }
            }
        });
    }

    public void popFragment() {
        // Pops one page when active, or queues a POP for onResume; on an empty stack the call does
        // nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActive) {
                    PendingAction pendingAction = new PendingAction("POP", (Fragment)null);
                    pendingActions.add(pendingAction);
                } else if (!navigator.isEmpty() && isActive) {
                    navigator.pop();
                }
            }
        });
    }

    /**
     * goBack and popToRoot are aliases of popFragment and hideDialog.
     */
    public void goBack() {
        popFragment();
    }

    public void popToRoot() {
        hideDialog();
    }

    /**
     * Closes the pages of the current tab and shows the home tab.
     */
    public void backToHome() {
        popToRoot();
        selectTab(R.id.bb_tab_dph);
    }

    public void showMainPage() {
        backToHome();
    }

    /**
     * Closes the pages and shows the zones the last big-data advice suggested.
     */
    public void hideAll() {
        popToRoot();
        showZoneSuggestions();
    }

    /**
     * The driver leaves the payment pages: the passenger pays through the redirect link.
     */
    public void beginPayRedirect() {
        popToRoot();
    }

    public void showQrPayment() {
        showFragment(QrCodeListFragment.newInstance(true));
    }

    /**
     * Alias of updateHelpButton.
     */
    public void showHelpInfo(JSONObject jSONObject) {
        updateHelpButton(jSONObject);
    }

    /**
     * A long toast that clearView2 takes down early, for example when an upload has finished.
     */
    public void showToast(String str) {
        clearView2();
        this.toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        this.toast.show();
    }

    /**
     * Cancels the last toast from showToast or onStatusUpdate, if there is one.
     */
    public void clearView2() {
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    /**
     * Nothing follows the copied SMS on this screen.
     */
    @Override
    public void onConfirm() {
    }

    /**
     * Shows the dialog at once when active and otherwise holds it for onResume; the lock keeps
     * this check-and-add from interleaving with onResume's draining of the same list.
     */
    public void queueDialog(Dialog dialog) {
        synchronized (this.pendingDialogs) {
            if (isActive) {
                dialog.show();
            } else {
                this.pendingDialogs.add(dialog);
            }
        }
    }

    /**
     * Acts only while active and replaces any earlier session dialog; nothing is queued, but
     * onResume calls it again while callNumber is non-empty.
     */
    public void showLoginDialog() {
        if (isActive) {
            Dialog dialog = this.sessionDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            this.sessionDialog = new FrameDialogBuilder().createFrameDialog(this, AppState.callNumber);
            this.sessionDialog.show();
        }
    }

    /**
     * Opens the QR list page and then asks the task manager to send a task update.
     */
    public void resumeDispatch() {
        showFragment(QrCodeListFragment.newInstance(true));
        this.taskManager.notifyTaskUpdate();
    }

    @Override
    public void showCompletionDialog() {
        TransactionDialogs.createCompletionDialog(this, AppState.getTripState()).show();
    }

    /**
     * While active, the bottom bar must already exist; while inactive, the tab id is queued as
     * PUSH_TAB.
     */
    public void selectTab(int i) {
        if (isActive) {
            this.bottomBar.selectTabWithId(i);
        } else {
            synchronized (this.pendingActions) {
                this.pendingActions.add(new PendingAction("PUSH_TAB", i));
            }
        }
    }

    @Override
    public void showAlert(String str) {
        // The MQTT connection is dropped before the finishing check, so it is dropped even when no
        // dialog can be shown.
        MqttManager.getInstance().disconnect();
        if (isFinishing()) {
            return;
        }
        new ForceCloseDialog().createForceCloseDialog(this, str).show();
    }

    /**
     * Has no effect when AppState has no current label. Non-null data enables the help icon and
     * builds a fresh payload, which makes the next click reload the page; null shows the no-help
     * icon and removes the click listener.
     */
    public void updateHelpButton(JSONObject jSONObject) {
        if (!AppState.hasCurrentLabel()) {
            return;
        }
        if (jSONObject != null) {
            this.helpButton.setBackground(R.drawable.ic_main_activity_help);
            this.helpInfo = buildRequestPayload(jSONObject);
            // Web view settings are applied here, before HelpWebCallback can load the first page
            // into the view.
            WebViewConfig.applyWebSettings(this, this.binding.webViewHelp);
            this.helpButton.setOnClickListener(view -> onHelpClicked(view));
            return;
        }
        this.helpButton.setBackground(R.drawable.ic_main_activity_no_help);
        this.helpInfo = null;
        this.helpButton.setOnClickListener(null);
    }

    public void setVoiceListener(VoiceResultListener voiceResultListener) {
        this.voiceListener = voiceResultListener;
    }

    /**
     * The flag is kept even when the bar does not exist yet, so initBottomBar applies it later;
     * hideBottomBar mirrors this.
     */
    public void showBottomBar() {
        this.bottomBarVisible = true;
        View view = this.bottomBar;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            Log.d("BOTTOM_STATE", "show bottom bar");
        }
    }

    @Override
    public void showButtonDialog(String str, String str2, String str3) {
        runOnUiThread(() -> showThreeFieldDialog(str, str2, str3));
    }

    @Override
    public void setAutoAnswerDialog(boolean z, String str) {
        runOnUiThread(() -> toggleAutoAnswerDialog(z, str));
    }

    /**
     * Shows the list once per process. An empty list leaves popupShown false, so a later call with
     * items can still show; the flag is set as soon as the show is posted, before it runs.
     */
    public void showPopupQueue(ArrayList arrayList) {
        if (popupShown) {
            return;
        }
        if (arrayList.size() == 0) {
            return;
        }
        if (!isFinishing()) {
            runOnUiThread((Runnable) () -> showPopupList(MainActivity.this, arrayList));
            popupShown = true;
        }
    }

    @Override
    public void showInfo(String str, String str2) {
        // Replaces any earlier message dialog and shows the new one without a finishing check.
        Dialog dialog = this.messageDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.messageDialog = UpdateDialog.createUpdateDialog(this, str, str2);
        this.messageDialog.show();
    }

    /**
     * Index 5 exists only when couponText was "1" when initBottomBar ran, so this expects the chat
     * tab to be present whenever isChatFragment is true.
     */
    public void switchPostFragment() {
        boolean isChat = RecommendFriendManager.getInstance().isChatFragment();
        Log.d(this.logTag, "switchPostFragment, isChat=" + isChat);
        if (isChat) {
            navigator.switchTo(5);
        } else {
            navigator.switchTo(3);
        }
    }

    @Override
    public void showMessage(String str, String str2) {
        runOnUiThread(() -> showAlertDialog(str, str2));
    }

    @Override
    public void showDialogFragment(DialogFragment mVar) {
        // While inactive the fragment is held for onResume, because a DialogFragment shown after
        // the state is saved makes the FragmentManager throw IllegalStateException; the list lock
        // orders this against onResume's draining.
        synchronized (this.pendingFragmentDialogs) {
            if (isActive) {
                runOnUiThread(() -> showDialogFragment2(mVar));
            } else {
                this.pendingFragmentDialogs.add(mVar);
            }
        }
    }

    /**
     * Reads the manager from the application; it is null when the application has none, and
     * onCreate handles that by returning to StartPage.
     */
    public LorriLinManager getTaskManager() {
        return ((MainApplication) getApplication()).getTaskManager();
    }

    /**
     * Snapshots AppState.configJson as a string on the calling thread, then parses and acts on it
     * by mode on the main thread. A missing config at either point does nothing, and a JSON error
     * that leaves no parsed object ends the run.
     */
    @Override
    public void showConfigPopup() {
        final String[] strArr = new String[1];
        if (AppState.configJson == null) {
            return;
        }
        strArr[0] = AppState.configJson.toString();
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppState.configJson == null) {
                    return;
                }
                synchronized (AppState.configJson) {
                    String str = "";
                    JSONObject jSONObject = null;
                    try {
                        jSONObject = new JSONObject(strArr[0]);
                        str = jSONObject.getString("showMode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jSONObject == null) {
                        return;
                    }
                    // Alert mode replaces any earlier alert dialog with one built from the same
                    // JSON; onPause dismisses it.
                    if ("alert".equals(str)) {
                        try {
                            if (alertPopupDialog != null) {
                                alertPopupDialog.dismiss();
                            }
                            alertPopupDialog = JsonDialog.buildDialog(activity, strArr[0]);
                            if (!activity.isFinishing()) {
                                alertPopupDialog.show();
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    } else if (jSONObject.optBoolean("isPress")) {
                        // Press mode: once expiration_time, in seconds, has passed, the timer for
                        // workid is cancelled and a PP request reports it. Example: expiration
                        // 1000 with the clock at 1000.5 s gives 1000 > 1000, not expired; at
                        // 1001.2 s it gives 1001 > 1000, expired.
                        long optLong = jSONObject.optLong("expiration_time");
                        if (System.currentTimeMillis() / 1000 > optLong) {
                            String optString = jSONObject.optString("type");
                            String optString2 = jSONObject.optString("workid", "");
                            taskManager.cancelTimer(optString2);
                            eventBus.post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "7", optString)));
                            return;
                        }
                        // When active, a ping request is posted; otherwise this same runnable is
                        // posted again every 300 ms, re-parsing the snapshot, until the screen is
                        // active or the time has expired.
                        Handler handler = new Handler(getMainLooper());
                        if (isActive) {
                            String optString3 = jSONObject.optString("type");
                            String optString4 = jSONObject.optString("pressKey");
                            Log.d("AUTO_POPUP", "Cmd:PP");
                            eventBus.post(new EventMessage(JsonMessageBuilder.buildPingRequest()));
                        } else {
                            // Retry until the activity is in the foreground.
                            handler.postDelayed(this, 300);
                        }
                    } else if (AppState.isActionIntervalElapsed(System.currentTimeMillis())) {
                        // Default mode opens DphPopupActivity only when the action interval has
                        // passed, this screen is active and no popup is up; the start time is
                        // recorded first, so a second call inside the interval does nothing.
                        Log.d("POPUP_INFO", "isActive :" + isActive);
                        Log.d("POPUP_INFO", "isActive :" + DphPopupActivity.isActive);
                        Log.d("POPUP_INFO", new StringBuilder().append("can pop :").append(isActive && !DphPopupActivity.isActive).toString());
                        if (isActive && !DphPopupActivity.isActive) {
                            AppState.setLastActionTime(System.currentTimeMillis());
                            Intent intent = new Intent(activity, DphPopupActivity.class);
                            intent.putExtra("data", strArr);
                            // 65536 is FLAG_ACTIVITY_NO_ANIMATION; together with
                            // overridePendingTransition(0, 0), the popup appears without a
                            // transition.
                            intent.addFlags(65536);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // An order page beneath the popup is told it is hidden, and a toast
                            // explains why it was covered.
                            if (navigator.getCurrentFragment() instanceof OrderDetailFragment) {
                                taskManager.showToastMessage("預約、班出、首輪優先單蓋過他單");
                                ((OrderDetailFragment) navigator.getCurrentFragment()).onHidden();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The chat is skipped only when workState is 1 and driveState is 0; otherwise, given a wid,
     * ChatActivity opens for that dispatch with the agent flag. The chat icon is reset in every
     * case.
     */
    public void openChatActivity(String str, boolean z) {
        Log.d(this.logTag, "gotoChatActivity, wid=" + str + ", sts_dph_state=" + AppState.workState + ", bid_state=" + AppState.driveState);
        ChatManager.getInstance().setChatIconNormal();
        if (AppState.workState != 1 || AppState.driveState != 0) {
            if (str != null) {
                Intent intent = new Intent(this, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("svcType", "Dispatch");
                bundle.putBoolean("isAgent", z);
                bundle.putString("wid", str);
                intent.putExtras(bundle);
                Log.d(this.logTag, "gotoChatActivity, startActivity");
                startActivity(intent);
            }
        }
    }

    @Override
    public void showCountdownNotice(String str, String str2, int i) {
        CountdownDialog.createCountdownDialog(this, "提示", str2, "了解", 4);
    }

    /**
     * Finishes this activity after starting the chat list, so coming back needs a new
     * MainActivity.
     */
    public void openChatList() {
        ChatManager.getInstance().setChatIconNormal();
        Intent intent = new Intent(this, ChatListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromChatRoom", false);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Like showBadge, this is ignored until the bar exists, and the count changes on the main
     * thread.
     */
    @Override
    public void increaseTabBadge(int i) {
        if (this.bottomBar == null) {
            return;
        }
        runOnUiThread(() -> updateTabBadge(i));
    }

    public void hideBottomBar() {
        this.bottomBarVisible = false;
        View view = this.bottomBar;
        if (view != null) {
            view.setVisibility(View.GONE);
            Log.d("BOTTOM_STATE@@", "hide bottom bar");
        }
    }

    /**
     * Replaces any open progress dialog; nothing happens while finishing.
     */
    @Override
    public void showProgress(String str) {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.progressDialog = DialogFactory.createProgressDialog(this, str);
        this.progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Checks whether the location settings satisfy a priority-100 (high accuracy) request. Only a
     * failure is handled: GPS_SETTINGS_ERROR is posted with the status code and the exception, and
     * onStatusUpdate passes it on to handleLocationResolution.
     */
    @Override
    public void closeDialog() {
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(100);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsClient.checkLocationSettings(builder.build()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // The cast expects the Settings API to report the failure as an ApiException.
                int statusCode = ((ApiException) exception).getStatusCode();
                BusEvent busEvent = new BusEvent("GPS_SETTINGS_ERROR", statusCode).withCause(exception);
                eventBus.post(busEvent);
            }
        });
    }

    /**
     * Lets callers check that initBottomBar has run before they use navigation.
     */
    public boolean isNavigatorReady() {
        return this.navigator != null;
    }

    /**
     * Receives the first speech recognition result delivered for request 10020.
     */
    public interface VoiceResultListener {
        void onVoiceResult(String str);
    }

    /**
     * Routes results by request code: 1005 sets up text-to-speech, 5000 goes to the settings tab,
     * 6000, 3001 and 3002 go to the current fragment, and 10020 delivers speech text. Code 1
     * handles the location resolution and then also reaches the current fragment. Any other code
     * is ignored.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Pairs with the startActivityForResult override, which clears the flag.
        activityResultPending = true;
        super.onActivityResult(i, i2, intent);
        if (i == 1005) {
            TtsHelper.initTts(this, i2);
        } else if (i == 5000) {
            this.settingsTab.onActivityResult(i, i2, intent);
        } else if (i == 6000) {
            this.navigator.getCurrentFragment().onActivityResult(i, i2, intent);
        } else if (i != 10020) {
            if (i == 1) {
                // -1 is RESULT_OK and 0 is RESULT_CANCELED. Declining clears the location flag;
                // accepting posts GPS_ENABLED so that onStatusUpdate restarts the services.
                if (i2 != -1) {
                    if (i2 == 0) {
                        Log.i(this.logTag, "User chose not to make required location settings changes.");
                        hasLocationPermission = false;
                    }
                } else {
                    Log.i(this.logTag, "User agreed to make required location settings changes.");
                    this.eventBus.post(new BusEvent("GPS_ENABLED", 1));
                }
            } else if (i != 3001 && i != 3002) {
                return;
            }
            this.navigator.getCurrentFragment().onActivityResult(i, i2, intent);
        } else if (i2 == -1) {
            // Only a RESULT_OK result with at least one entry reaches the listener, and the
            // listener gets the first entry.
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
            if (stringArrayListExtra.size() > 0) {
                this.voiceListener.onVoiceResult(stringArrayListExtra.get(0));
            }
        }
    }

    /**
     * Without a navigator, or with an empty stack, the app moves to the background instead of
     * finishing. A BackHandler fragment handles back itself; any other fragment is popped.
     */
    @Override
    public void onBackPressed() {
        if (this.navigator == null) {
            moveTaskToBack(true);
        } else if (!this.navigator.isEmpty()) {
            if (this.navigator.getCurrentFragment() instanceof BackHandler) {
                ((BackHandler) this.navigator.getCurrentFragment()).handleBack();
            } else {
                this.navigator.pop();
            }
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Order matters here: the extras are saved first, the BLE bind and EventBus registration
     * happen before the task-manager check, and the layout is inflated only when a manager exists.
     * With no manager, the extras go to StartPage and this activity finishes; onDestroy still
     * unbinds and unregisters.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logLifecycle("onCreate");
        this.pendingIntentExtras = getIntent().getExtras();
        this.uiHandler = new Handler(getMainLooper());
        if (AppState.ipAddress != null) {
            Logger.setIdentity(AppState.ipAddress, AppState.origin);
        }
        this.savedState = bundle;
        // Reset on every creation, because the static flag may still hold a value from an earlier
        // instance.
        orientationMismatch = false;
        if (OrientationUtil.getOrientationCode(this) != PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0)) {
            orientationMismatch = true;
        }
        // Preference 2 requests reverse landscape (8), 1 requests landscape (0), and any other
        // value portrait (1).
        if (PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0) == 2) {
            setRequestedOrientation(8);
        } else if (PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0) == 1) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        bindService(new Intent(this, TaxiMeterBleService.class), this.bleConnection, BIND_AUTO_CREATE);
        this.taskManager = getTaskManager();
        registerEventBus(this);
        Log.d(this.logTag, "REG_SUCC = " + AppState.forceLogout);
        if (this.taskManager == null) {
            Log.d(this.logTag, "lorriLinManagerService = null");
            Intent intent = new Intent(this, StartPage.class);
            Bundle bundle2 = this.pendingIntentExtras;
            if (bundle2 != null) {
                intent.putExtras(bundle2);
            }
            startActivity(intent);
            finish();
            return;
        }
        Log.d(this.logTag, "CREATED");
        if (!orientationMismatch) {
            boolean booleanPref = PrefStore.getBoolean2(this, PrefStore.dphPrefs, "nightMode", false);
            int o = AppCompatDelegate.getDefaultNightMode();
            // Mode 2 is MODE_NIGHT_YES and 1 is MODE_NIGHT_NO; the mode is set only when it
            // differs, because changing it recreates started activities.
            if (booleanPref && o != 2) {
                AppCompatDelegate.setDefaultNightMode(2);
            } else if (!booleanPref && o != 1) {
                AppCompatDelegate.setDefaultNightMode(1);
            }
        }
        this.binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.isCreated = true;
        // Starts the application's services, socket service and task manager when they are not yet
        // running; the last two cases are also logged.
        if (MainApplication.servicesHandle == null) {
            ((MainApplication) getApplication()).initServices();
        }
        if (!SocketService.isRunning) {
            ((MainApplication) getApplication()).startSocketService();
            Logger.log("socketservice was not running on activity start. WEIRD");
        }
        if (!LorriLinManager.active) {
            ((MainApplication) getApplication()).startTaskManager();
            Logger.log("taskmanager was not running on start. WEIRD");
        }
        checkPermissions();
        Intent intent2 = new Intent();
        String packageName = getPackageName();
        // Asks the user to exempt the app from battery optimisation on each creation while it is
        // not exempt; a device without that settings screen only logs the exception.
        if (!((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(packageName)) {
            try {
                intent2.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                intent2.setData(Uri.parse("package:" + packageName));
                startActivity(intent2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AppState.couponText.equals("1")) {
            RecommendFriendManager.getInstance().setActivity(this);
        }
        // Handled 2 seconds later by handlePendingIntentPage; the intent is replaced by an empty
        // one, so later getIntent calls return no extras.
        if (this.pendingIntentExtras != null) {
            new Handler(getMainLooper()).postDelayed((Runnable) () -> handlePendingIntentPage(), 2000);
            setIntent(new Intent());
        }
        // The floating help button starts with the no-help icon; updateHelpButton changes it when
        // help data arrives, and it stays hidden while there is no current label.
        this.helpButton = new FloatingView(this);
        this.helpButton.setBackground(R.drawable.ic_main_activity_no_help);
        this.helpButton.show();
        if (!AppState.hasCurrentLabel()) {
            this.helpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses this screen's dialogs and detaches from the bus, the BLE service and the task
     * manager's UI callback. When AppState.paused is set, it also stops the socket, task and
     * location services, clears the app state and destroys the MQTT instance.
     */
    @Override
    protected void onDestroy() {
        logLifecycle("onDestroy");
        unregisterEventBus(this);
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        TtsPromptDialog ttsPromptDialog = this.autoAnswerDialog;
        if (ttsPromptDialog != null) {
            ttsPromptDialog.dismissAll();
        }
        super.onDestroy();
        Log.d(this.logTag, "DESTROYED");
        if (AppState.paused) {
            AppState.forceLogout = false;
            Logger.log("MainActivity OnDestroy and force Pwrcut");
            ((MainApplication) getApplication()).stopSocketService();
            ((MainApplication) getApplication()).stopTaskManager();
            ((MainApplication) getApplication()).stopLocationService();
            ((MainApplication) getApplication()).clearAppState();
            MqttManager.destroyInstance();
        }
        this.isCreated = false;
        // Both calls are wrapped because the service may never have connected, leaving bleService
        // null, or the binding may already be gone; either error is ignored.
        try {
            this.bleService.removeListener(this.bleCallback);
        } catch (Exception unused) {
        }
        try {
            unbindService(this.bleConnection);
        } catch (Exception unused2) {
        }
        if (this.taskManager != null) {
            this.taskManager.setUiCallback(null);
        }
    }

    /**
     * With couponText "1", key code 4 (KEYCODE_BACK) is also passed to the chat tab while it is
     * resumed; the event still goes on to the default handling afterwards.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (AppState.couponText.equals("1")) {
            Log.d(this.logTag, "onKeyDown, keyCode=" + i);
            if (i == 4) {
                PostChatFragment postChatFragment = this.chatTab;
                if (postChatFragment.resumed) {
                    postChatFragment.handleKeyDown(i, keyEvent);
                }
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Unlike in onCreate, a new intent is handled at once, but only when a task manager exists;
     * otherwise the extras stay in pendingIntentExtras. A missing param gives "", which fails to
     * parse and becomes an empty JSON object.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        this.pendingIntentExtras = extras;
        if (extras != null && this.taskManager != null) {
            try {
                String string = this.pendingIntentExtras.getString("page");
                String string2 = this.pendingIntentExtras.getString("param", "");
                JSONObject jSONObject = null;
                try {
                    jSONObject = new JSONObject(string2);
                } catch (JSONException unused) {
                    jSONObject = new JSONObject();
                }
                this.eventBus = EventBus.getDefault();
                this.eventBus.post(CommandFactory.createJumpTab(string, jSONObject));
                this.pendingIntentExtras = null;
                setIntent(new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the screen inactive so that later navigation and dialogs are queued, cancels the
     * delayed startup posts on uiHandler (popup, auto-answer, daily message) and closes the alert
     * popup.
     */
    @Override
    protected void onPause() {
        super.onPause();
        logLifecycle("onPause");
        isActive = false;
        Log.d(this.logTag, "onPause isActive: " + isActive);
        this.uiHandler.removeCallbacksAndMessages(null);
        Dialog dialog = this.alertPopupDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Codes 892, 3000, 5001, 6001 and 7001 belong to fragments and go to the current one. For
     * other codes only the first result counts: 0 (PERMISSION_GRANTED) sets the matching flag and
     * posts PERMISSION_GRANT. initBottomBar is tried whether or not the permission was granted,
     * but not when there are no results.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 892 || i == 3000 || i == 5001 || i == 6001 || i == 7001) {
            this.navigator.getCurrentFragment().onRequestPermissionsResult(i, strArr, iArr);
            return;
        }
        permissionRequestPending = false;
        Log.i(this.logTag, "onRequestPermissionResult");
        if (iArr.length <= 0) {
            Log.i(this.logTag, "User interaction was cancelled.");
        } else if (iArr[0] == 0) {
            if (i == 34) {
                hasLocationPermission = true;
            } else if (i == 35) {
                hasPhoneStatePermission = true;
            } else if (i == 36) {
                hasSmsPermission = true;
            }
            this.eventBus.post(new BusEvent("PERMISSION_GRANT", i));
            initBottomBar();
        } else {
            initBottomBar();
        }
    }

    /**
     * The task manager is fetched again after a restore, because the field is not part of the
     * saved state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.taskManager = ((MainApplication) getApplication()).getTaskManager();
    }

    /**
     * When the orientation matches, only one session-level dialog is chosen, in this order:
     * order-lock alert, mock-GPS info, login dialog, then the startup popup 100 ms later. The
     * auto-answer dialog follows after 1 s when the stored wid is the current task and driveState
     * is 1, and the daily message after 500 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logLifecycle("onResume");
        isActive = true;
        Log.d(this.logTag, "onResume isActive: " + isActive);
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildDphRequest("POP", "")));
        applyScreenBrightness();
        if (!orientationMismatch) {
            if (AppState.orderLocked) {
                showAlert(AppState.sessionLabel);
            } else if (AppState.mockGps) {
                showInfo(AppState.bidPrice, AppState.routeCode);
            } else if (!AppState.callNumber.equals("")) {
                showLoginDialog();
            } else if (!popupShown) {
                this.uiHandler.postDelayed((Runnable) () -> showStartupPopup(), 100);
            }
            String string2 = PrefStore.getString2(this, PrefStore.dphPrefs, "auto_answer_wid", "");
            String string3 = PrefStore.getString2(this, PrefStore.dphPrefs, "lockMsg", "");
            if (!string2.equals("") && string2.equals(AppState.serialNo) && AppState.driveState == 1) {
                Log.d("AutoAnswerDialog", "onResume activity : " + this);
                uiHandler.postDelayed((Runnable) () -> showAutoAnswer(string3), 1000);
            }
            if (!dailyMessageShown && AppState.lastAddress.length() != 0) {
                uiHandler.postDelayed((Runnable) () -> showDailyMessageDialog(MainActivity.this), 500);
            }
            String string4 = PrefStore.getString2(this, PrefStore.dphPrefs, "rateWorkid", null);
            String string5 = PrefStore.getString2(this, PrefStore.dphPrefs, "rateInfo", null);
            boolean boolPref = PrefStore.getBoolean2(this, PrefStore.dphPrefs, "rateCorrectAddressSent", false);
            // The rating page needs a stored rateWorkid; rateDialogShown is set afterwards even
            // when there was none, so only the first matching resume checks.
            if (!(string4 == null || string4.length() <= 0 || rateDialogShown)) {
                RatingFragment ratingFragment = new RatingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("workid", string4);
                bundle.putString("info", string5);
                bundle.putBoolean("isCorrectSent", boolPref);
                ratingFragment.setArguments(bundle);
                showFragment(ratingFragment);
            }
            rateDialogShown = true;
            // The location settings are checked on every matching resume; a failure leads to the
            // resolution dialog through handleLocationResolution.
            closeDialog();
        }
        // Writes the stored badge counts back onto the bar and then clears the badge of the tab on
        // screen.
        BottomBar bottomBar2 = this.bottomBar;
        if (bottomBar2 != null) {
            setBadgeCount(bottomBar2.getTabWithId(R.id.bb_tab_dph), dphBadgeCount);
            setBadgeCount(bottomBar2.getTabWithId(R.id.bb_tab_message), messageBadgeCount);
            showBadge(bottomBar2.getCurrentTabId());
        }
        // Replay navigation and dialogs queued while the activity was inactive.
        synchronized (this.navigator) {
            synchronized (this.pendingActions) {
                // Entries are taken from the front, so they replay in the order in which they were
                // queued.
                while (!this.pendingActions.isEmpty()) {
                    PendingAction pendingAction = (PendingAction) this.pendingActions.get(0);
                    this.pendingActions.remove(0);
                    handlePendingAction(pendingAction);
                }
            }
            synchronized (this.pendingFragmentDialogs) {
                while (!this.pendingFragmentDialogs.isEmpty()) {
                    DialogFragment mVar = (DialogFragment) this.pendingFragmentDialogs.get(0);
                    this.pendingFragmentDialogs.remove(0);
                    mVar.show(getSupportFragmentManager(), "dialog");
                }
            }
        }
        // Plain dialogs come last, after the navigation steps and dialog fragments have been
        // replayed.
        synchronized (this.pendingDialogs) {
            while (!this.pendingDialogs.isEmpty()) {
                Dialog dialog = (Dialog) this.pendingDialogs.get(0);
                this.pendingDialogs.remove(0);
                dialog.show();
            }
        }
    }

    /**
     * The navigator's stack is written into the bundle before the superclass saves, so
     * initBottomBar can restore it from savedState.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        FragmentNavigator navigator2 = this.navigator;
        if (navigator2 != null) {
            navigator2.saveState(bundle);
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * isActive is set before initBottomBar because that method refuses to run while inactive. The
     * UI callback is registered only when no order lock is set. Flag 128 (FLAG_KEEP_SCREEN_ON)
     * keeps the screen on while started, and onStop clears it.
     */
    @Override
    protected void onStart() {
        Log.d(this.logTag, "STARTED");
        super.onStart();
        isActive = true;
        Log.d(this.logTag, "onStart isActive: " + isActive);
        this.taskManager = getTaskManager();
        if (!AppState.orderLocked) {
            this.taskManager.setUiCallback(this);
        }
        if (this.navigator == null && this.bottomBar == null && isActive) {
            Log.d(this.logTag, "Bottom Bar init at resume");
            initBottomBar();
        }
        getWindow().addFlags(128);
    }

    /**
     * Delivered on the main thread. GPS_SETTINGS_ERROR goes to handleLocationResolution with its
     * status code; SHOW_TOAST shows its text unless a permission request is pending. GPS_ENABLED,
     * or a location-permission grant with code 34, restarts the application's services.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusUpdate(BusEvent busEvent) {
        String str = busEvent.type;
        if (!str.equals("GPS_SETTINGS_ERROR")) {
            if (str.equals("SHOW_TOAST")) {
                Log.d(this.logTag, "wants to show toast" + busEvent.payload);
                if (!permissionRequestPending) {
                    this.toast = Toast.makeText(this, (String) busEvent.payload, Toast.LENGTH_LONG);
                    this.toast.show();
                }
            } else if (str.equals("GPS_ENABLED") || (str.equals("PERMISSION_GRANT") && busEvent.code == 34)) {
                // The location is on, or may now be read: the position updates start again.
                ((MainApplication) getApplication()).initServices();
            }
        } else {
            handleLocationResolution(busEvent.payload, busEvent.code);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(this.logTag, "onStop isActive: " + isActive);
        getWindow().clearFlags(128);
    }

    /**
     * Shows the text between the first "{" and the next "}" of AppState.userName; for example,
     * "x{Main St}y" gives "Main St". When no "}" is found, substring gets -1 and throws, and the
     * whole userName is used. The confirming button runs resetDispatchState and the other button
     * does nothing.
     */
    @Override
    public void confirmPayment() {
        String str;
        try {
            int indexOf = AppState.userName.indexOf("{");
            str = AppState.userName.substring(indexOf + 1, AppState.userName.indexOf("}", indexOf));
        } catch (Exception unused) {
            str = AppState.userName;
        }
        MessageDialog.buildDialog(this, "交易成功", "您的乘客尚未上車，請問該筆支付是否為當前工單之費用？\n\n當前工單上車地:\n" + (str), "是",
                () -> resetDispatchState(), "否", () -> ignoreClick()).show();
    }

    @Override
    public void openPage(JSONObject jSONObject) {
        runOnUiThread(() -> showPageFromParams(jSONObject));
    }

    /**
     * Clears activityResultPending for every launch that expects a result; onActivityResult sets
     * it back.
     */
    @Override
    public void startActivityForResult(Intent intent, int i) {
        activityResultPending = false;
        super.startActivityForResult(intent, i);
    }

    @Override
    public void requestRegOpenApi() {
        this.eventBus.post(new BusEvent("REQUEST_REG_OPEN_API", 1));
    }

    @Override
    public void openReservationTab(String str, String str2) {
        runOnUiThread(() -> openReservation(str, str2));
    }

    /**
     * Shows the zone dialog only when there are suggestions, the big-data service is on and the
     * login mode is neither 1 nor 9.
     */
    @Override
    public void showZoneSuggestions() {
        if (AppState.pendingTasks.isEmpty()) {
            return;
        }
        if (!BigDataFragment.isServiceActive(this)) {
            return;
        }
        if (AppState.isLoginMode1Or9()) {
            return;
        }
        runOnUiThread((Runnable) () -> showServicesDialog());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        super.onRestoreInstanceState(bundle, persistableBundle);
        this.taskManager = ((MainApplication) getApplication()).getTaskManager();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        super.onSaveInstanceState(bundle, persistableBundle);
        FragmentNavigator navigator2 = this.navigator;
        if (navigator2 != null) {
            navigator2.saveState(bundle);
        }
    }

    /**
     * A queued navigation step: PUSH carries a fragment, PUSH_TAB carries a tab id, and POP and
     * POP_ROOT carry neither.
     */
    class PendingAction {
        String action;
        Fragment fragment;
        int tabId;

        PendingAction(String str, Fragment fragment2) {
            this.action = str;
            this.fragment = fragment2;
        }

        PendingAction(String str, int i) {
            this.action = str;
            this.tabId = i;
        }

    }

}
