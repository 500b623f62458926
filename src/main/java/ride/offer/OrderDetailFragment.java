/*
 * Shows one incoming dispatch order as a popup screen with a map, a route, a countdown and answer
 * buttons, and records the driver's answer on the order before closing. The order arrives as a
 * serialized BaseTask in the fragment arguments. onCreateView stamps its first display time, makes
 * it the manager's active task, and starts route loading and the countdown. onViewCreated picks
 * the button panel from the task subtype and the dispatch setting. Each answer path (taps,
 * timeout, cancellation by work id, dismissal) sets an answer code and calls advanceOrderState,
 * which reports, plays a sound and pops the screen. From onCreate to onDestroy the fragment is
 * also the manager's work handler, receiving enqueue, add and clear.
 */
package ride.offer;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import config.AppState;
import app.config.DphRequests;

import notice.NotificationBar;

import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.taskitem.BaseTask;
import app.taskitem.BidTask;
import app.taskitem.KeyedTask;
import app.taskitem.MessageTask;
import app.taskitem.TaskItem;

import java.io.Serializable;
import java.util.List;

import app.fragments.MainActivityFragment;
import fragments.OrderCallback;

import app.binding.DphPopupListBinding;
import app.binding.SubTitleBinding;

import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.common.TtsHelper;

import app.directions.OsmRouteTask;
import app.directions.Route;

import settings2.DispatchCallback;

import protocol.CommandFactory;

import events.EventMessage;
import org.greenrobot.eventbus.EventBus;

public class OrderDetailFragment extends MainActivityFragment implements OrderCallback, LorriLinManager.PlanListener, OnMapReadyCallback {

    /**
     * The task being answered, read from the "data" argument; answer setters mutate it and
     * advanceOrderState writes it back into the arguments.
     */
    private BaseTask order;
    /**
     * Tag of the last notification passed to add; an enqueue with the same id closes that
     * notification bar.
     */
    private String pendingTag;
    private String popupText;
    /**
     * Type code from the last add call; canHandle and onNotifyButtonClicked branch on it, and it
     * stays null until add runs.
     */
    private String orderType;
    private DphPopupListBinding binding;
    private CountDownTimer countDownTimer;
    private GoogleMap googleMap;
    private MainActivity mainActivity;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler countdownHandler;
    private LorriLinManager taskManager;
    /**
     * Time before which give-up and reject taps are ignored; compared with
     * System.currentTimeMillis().
     */
    private long guardUntilSlow;
    /**
     * Time before which accept and number taps are ignored; resetTapGuards sets it 300 ms ahead,
     * shorter than the 1000 ms slow guard.
     */
    private long guardUntilFast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to MainActivity, so attaching to any other activity throws
        // ClassCastException.
        mainActivity = (MainActivity) context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raises the shared popup flag; onDestroy and onNotifyButtonClicked lower it again.
        AppState.setListDispatchPopupShowing(true);
        LorriLinManager mgr = mainActivity.getTaskManager();
        if (mgr != null) {
            // Registers this fragment to receive enqueue, add and clear calls. taskManager is
            // assigned only when a manager exists, but later calls such as setActiveTask use it
            // without a null check.
            mgr.setWorkHandler(this);
            taskManager = mgr;
        }
        // Stores a last-request time 3000 ms in the past.
        AppState.setLastRequestTime(System.currentTimeMillis() - 3000);
        // Blocks both kinds of answer tap for 3 s until the view's posted resetTapGuards replaces
        // these times with shorter ones.
        guardUntilSlow = System.currentTimeMillis() + 3000;
        guardUntilFast = System.currentTimeMillis() + 3000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DphPopupListBinding.inflate(inflater, container, false);
        binding.titleText.setVisibility(View.GONE);

        Bundle arg = getArguments();
        if (arg != null) {
            Serializable s = arg.getSerializable("data");
            if (s instanceof BaseTask) order = (BaseTask) s;
            // The first display time is stamped only once and written back into the arguments, so
            // a recreated fragment keeps the same deadline. For example, with shownAt 100000 and
            // countdown 15, the deadline stays at 115000 after a rotation.
            if (order.getShownAt() == 0) {
                order.markShown();
                arg.putSerializable("data", order);
                setArguments(arg);
            }
        }

        // Route loading and the countdown both read order and binding, so they must start after
        // inflation and after the order is read.
        taskManager.setActiveTask(order);
        loadRouteAsync();
        startCountdown();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that late posted callbacks, which check binding for null, do nothing.
        binding = null;
        // The waits for the map end with the screen.
        mainHandler.removeCallbacksAndMessages(null);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Unregisters from the manager so later work events no longer reach a destroyed fragment.
        taskManager.setWorkHandler(null);
        AppState.setListDispatchPopupShowing(false);
        // Posts a "POP" dispatch request with an empty payload on the event bus each time the
        // screen is destroyed.
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildDphRequest("POP", "")));
        NotificationBar.dismiss(mainActivity);
    }

    public void bindBasicOrder(MessageTask o) {
        // Panel for a MessageTask: a single answer row with the grab button and the underlined
        // give-up label.
        binding.messageText.setText(o.buildMessage(mainActivity));
        binding.btOneAnswer.setText("搶單");
        binding.btOneGiveUp.setText(makeDeclineLabel());
        binding.llButton.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.PopupBackground));
        binding.llOneAnswer.setVisibility(View.VISIBLE);
        binding.bottomBarSpace.setVisibility(View.VISIBLE);
        binding.llButtonFirstRow.setVisibility(View.GONE);
        binding.llButtonTwoRow.setVisibility(View.GONE);

        binding.btOneAnswer.setOnClickListener(v -> onBasicConfirm(o, v));
        // The give-up button answers "b" through onBasicAccept, behind the 1000 ms slow guard.
        binding.btOneGiveUp.setOnClickListener(v -> onBasicAccept(o, v));

        DispatchCallback cb = AppState.getDispatchCallback();
        // With the award-card feature enabled, the stored cheer text is shown. An empty text
        // leaves the view INVISIBLE so it keeps its space; with the feature off it is GONE.
        if (cb != null && cb.getAwardCard().equals(DispatchCallback.FunctionState.FUNCTION_ENABLED)) {
            String cheerStr = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "awardCheer", "");
            binding.tvBonusExplain.setVisibility(cheerStr.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            binding.tvBonusExplain.setText(cheerStr);
        } else {
            binding.tvBonusExplain.setVisibility(View.GONE);
        }
        binding.tvCheer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            List<Fragment> fList = getActivity().getSupportFragmentManager().getFragments();
            Log.d("Fragment_Stack", "CUR: DLDF_RES   Fragment_Stack: " + fList.size());
            if (fList.size() == 2) {
                Log.d("Fragment_Page", fList.get(1).toString());
            }
        }
        // Deadline in milliseconds: shownAt plus countdown seconds times 1000. Returning to a
        // screen whose time has run out advances the order at once instead of resending.
        long deadline = order.getShownAt() + order.getCountdown() * 1000L;
        if (System.currentTimeMillis() > deadline) {
            advanceOrderState();
        } else {
            // While time remains, the order is sent through the manager on every resume; whether
            // repeats are suppressed is decided by sendOnce.
            order.sendOnce(taskManager);
        }
    }

    @Override
    public boolean canHandle(String type) {
        // No type is known before add has run, so every type is accepted.
        if (orderType == null || orderType.isEmpty()) return true;
        // Only a stored type of "BP" makes this return false; every other combination reaches a
        // true return.
        if (orderType.equals("BP")) return false;
        if (orderType.equals("Bx") && type.equals("BP")) return true;
        if (orderType.equals("Bx2") && !type.equals("BP")) return true;
        if (orderType.equals("Bx2") && type.equals("Bx")) return true;
        return true;
    }

    @Override
    public boolean isReplaceable() {
        // With no order, or once its order is answered, the screen gives way to a new task.
        if (order == null) {
            return true;
        }
        // Gives way once the order is answered; before that getWorkId also exposes its wid.
        return order.isExecuted();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map arrives asynchronously in onMapReady; until then drawMapRoute returns early and
        // drawRouteWhenReady polls.
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFrag.getMapAsync(this);

        binding.messageText.setLines(5);
        binding.messageText.setText(order.getMessageText());
        // Five fixed lines with a scrolling movement method, so long order text scrolls inside the
        // box.
        binding.messageText.setMovementMethod(new ScrollingMovementMethod());
        // The "no" button answers "d" with no tap guard.
        binding.btNoButton.setOnClickListener(v -> onDeclineClick(v));

        // Fare text is shown only when present; otherwise the view keeps its layout visibility.
        if (!order.getTipStr().isEmpty()) {
            binding.tvTripFare.setVisibility(View.VISIBLE);
            binding.tvTripFare.setText(order.getTipStr());
        }

        // The first matching branch picks the panel. A TaskItem gets the buttonless panel only
        // while dispatch is enabled, and a KeyedTask not on the "baby" command gets the key panel
        // only while it is disabled. Other cases bind no panel and play no sound.
        if (order instanceof MessageTask) {
            bindBasicOrder((MessageTask) order);
            playOrderEvent(order.getBuzzerParam());
        } else if (order instanceof KeyedTask && order.getCmd().equals("baby")) {
            bindInterestPanel((KeyedTask) order);
            playOrderEvent(order.getBuzzerParam());
        } else if (order instanceof TaskItem && AppState.isDispatchEnabled()) {
            bindSimpleOrder(order);
            playOrderEvent(order.getBuzzerParam());
        } else if (order instanceof KeyedTask && !AppState.isDispatchEnabled()) {
            bindInterestPanel((KeyedTask) order);
            playOrderEvent(order.getBuzzerParam());
        }

        ViewGroup.LayoutParams lp = binding.bottomBarSpace.getLayoutParams();
        // Bar height scales with the screen factor; for example, a scaleFactor of 2.0 gives 140
        // pixels.
        lp.height = (int) (AppState.scaleFactor * 70);
        binding.bottomBarSpace.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.PopupBackground));

        // Posted so the shorter tap guards start counting only after the first layout pass.
        binding.getRoot().post(() -> resetTapGuards());
    }

    @Override
    public void enqueue(String workId, String result) {
        // Work events can arrive after onDestroy nulls the binding; they are dropped then.
        if (binding == null) {
            return;
        }

        if (order == null) {
            return;
        }

        // A matching work id means this order ended elsewhere. It is handled on the UI thread
        // through the root view, and both checks can match the same id.
        if (order.getWid().equals(workId)) {
            binding.getRoot().post(() -> onOrderCancelled(result));
        }

        if (pendingTag != null && pendingTag.equals(workId)) {
            binding.getRoot().post(() -> dismissDialog());
        }
    }

    @Override
    public void clear() {
        // Marks the app as foreground before dismissing, so advanceOrderState also posts the wake
        // command.
        AppState.setAppForeground(true);
        if (mainActivity != null) {
            mainActivity.runOnUiThread(() -> onDismissRequested());
        }
    }

    @Override
    public void add(String tag, String message, String type) {
        // Stored before the binding check so that canHandle and the notify button see the type
        // even when no view exists to show the popup.
        pendingTag = tag;
        popupText = message;
        orderType = type;
        if (binding == null) {
            return;
        }

        binding.getRoot().post(() -> showNotifyPopup(message));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Turns on the blue location dot; this requires location permission to have been granted
        // beforehand.
        googleMap.setMyLocationEnabled(true);
        UiSettings s = googleMap.getUiSettings();
        s.setTiltGesturesEnabled(false);
        s.setScrollGesturesEnabled(true);
        s.setCompassEnabled(false);
        s.setIndoorLevelPickerEnabled(false);
        s.setMapToolbarEnabled(false);
        s.setZoomControlsEnabled(false);
        s.setZoomGesturesEnabled(true);
        s.setMyLocationButtonEnabled(false);
        googleMap.setMapStyle(new MapStyleOptions(ResourceUtils.getStringById(mainActivity, R.string.google_map_style)));
        // Centres on the order location at zoom 17 before the route exists; drawMapRoute then
        // animates to the route's own camera if it has one.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(order.getLatLng(), 17.0f);
        googleMap.moveCamera(cu);
        drawMapRoute();
    }

    @Override
    public String getWorkId() {
        // Returns the wid only while the order is unanswered, so a finished screen no longer
        // claims its work.
        if (order != null && !order.isExecuted()) {
            return order.getWid();
        } else {
            return null;
        }
    }

    @Override
    public void onHidden() {
    }

    private void bindSimpleOrder(BaseTask o) {
        binding.messageText.setText(o.getMessageText());
        binding.llButton.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.PopupBackground));
        binding.llOneAnswer.setVisibility(View.VISIBLE);
        binding.llOneAnswer.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.PopupBackground));
        binding.bottomBarSpace.setVisibility(View.VISIBLE);
        binding.llButtonFirstRow.setVisibility(View.GONE);
        binding.llButtonTwoRow.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the answer row's layout while giving no way to answer
        // from it.
        binding.btOneAnswer.setVisibility(View.INVISIBLE);
        binding.btOneGiveUp.setVisibility(View.INVISIBLE);
        binding.tvCheer.setVisibility(View.VISIBLE);
        binding.tvCheer.setText(AppState.localeTag);
        binding.tvBonusExplain.setVisibility(View.GONE);
    }

    private void bindAcceptButtons(KeyedTask o) {
        if (binding == null) {
            return;
        }

        binding.messageText.setText(o.buildMessage(mainActivity));
        binding.llButton.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.PopupBackground));

        // The route duration is turned into a key, and that key's text becomes the accept label.
        // This needs the route already attached, which bindRouteAccept ensures by being called
        // only after attachResult or hasResultSet.
        String key = ((KeyedTask) order).classifyKey(o.getBidResult().getDuration());
        String label = ((KeyedTask) order).getKeyText(String.valueOf(key));
        binding.btOneAnswer.setText("接單 (" + label + ")");
        // Accept answers "1" behind the 300 ms fast guard; give-up answers "b" behind the 1000 ms
        // slow guard.
        binding.btOneAnswer.setOnClickListener(v -> onAcceptOrder(v));
        binding.btOneGiveUp.setText(makeDeclineLabel());
        binding.btOneGiveUp.setOnClickListener(v -> onRejectOrder(o, v));
        binding.btOneAnswer.setVisibility(View.VISIBLE);
        binding.btOneGiveUp.setVisibility(View.VISIBLE);
    }

    private void bindInterestPanel(KeyedTask o) {
        // With no view left, the order is closed out at once, because no buttons could be bound to
        // answer it.
        if (binding == null) {
            advanceOrderState();
            return;
        }

        binding.messageText.setText(o.buildMessage(mainActivity));
        binding.llButton.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.PopupBackground));
        binding.llOneAnswer.setVisibility(View.GONE);
        binding.bottomBarSpace.setVisibility(View.VISIBLE);
        binding.llButtonFirstRow.setVisibility(View.VISIBLE);
        binding.llButtonTwoRow.setVisibility(View.VISIBLE);
        binding.tvTimeOut.setVisibility(View.GONE);
        binding.tvCheer.setVisibility(View.VISIBLE);
        binding.tvCheer.setText(AppState.localeTag);
        binding.tvBonusExplain.setVisibility(View.GONE);

        // Four number keys answer with their index 1 to 4; a key whose text is empty is hidden but
        // keeps its space.
        stopButton(1, o.getKey1Text(), o, binding.button1);
        stopButton(2, o.getKey2Text(), o, binding.button2);
        stopButton(3, o.getKey3Text(), o, binding.button3);
        stopButton(4, o.getKey4Text(), o, binding.button4);

        binding.button6.tvMain.setText(makeDeclineLabel());
        binding.button6.tvMain.setGravity(Gravity.CENTER);
        binding.button6.tvSub.setVisibility(View.GONE);
        binding.button6.container.setBackgroundResource(R.drawable.success_coner_back);
        // The sixth button carries the give-up label and answers "b" through onEmergencyAccept.
        binding.button6.container.setOnClickListener(v -> onEmergencyAccept(o, v));
    }

    private void bindRouteAccept() {
        // The accept-with-label panel replaces the key panel only for a KeyedTask while dispatch
        // is enabled.
        boolean flag = order instanceof KeyedTask && AppState.isDispatchEnabled();
        if (flag && binding != null) {
            bindAcceptButtons((KeyedTask) order);
        }
    }

    private void drawMapRoute() {
        if (googleMap == null) {
            return;
        }
        if (binding == null) {
            return;
        }

        String dst;
        if (order != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(order.getLatLng(), 17.0f);
            googleMap.moveCamera(cu);
            // Places a marker at the order location. The route text, polyline and camera animation
            // follow only once a route is attached to the order.
            MarkerOptions mo = new MarkerOptions().position(order.getLatLng());
            googleMap.addMarker(mo);

            Route rt = order.getBidResult();
            if (rt != null) {
                if (rt.getCameraUpdate() != null) {
                    googleMap.animateCamera(rt.getCameraUpdate());
                }
                dst = rt.getText();
                binding.tvTripInfo.setText(dst);

                PolylineOptions p = new PolylineOptions();
                // The polyline takes the route's points in order, drawn in the popup route colour.
                p.addAll(rt.getPoints());
                p.color(ResourceUtils.getColor(mainActivity, R.color.PopupMapRoute));
                googleMap.addPolyline(p);
            }
        }
    }

    private void drawRouteWhenReady() {
        if (googleMap != null) {
            drawMapRoute();
            // Clears every pending callback on mainHandler, not only this poll, including any
            // queued loadRouteAsync retry or refreshPopupDetails.
            mainHandler.removeCallbacksAndMessages(null);
        } else {
            // Polls every 200 ms until onMapReady has stored the map.
            mainHandler.postDelayed(() -> drawRouteWhenReady(), 200);
        }
    }

    private void loadRouteAsync() {
        // A route already attached, for example from an earlier display, is reused. Binding waits
        // in 1000 ms steps until both the view and the map exist.
        if (order.hasResultSet()) {
            if (binding == null || googleMap == null) {
                mainHandler.postDelayed(() -> loadRouteAsync(), 1000);
            } else {
                bindRouteAccept();
                drawRouteWhenReady();
            }
        } else {
            String work_id = order.getWid();
            // Requests a route from the "osm" provider, starting at the last stored coordinates
            // and ending at the order location, tagged with the order's work id.
            OsmRouteTask t = new OsmRouteTask(mainActivity, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onRouteLoaded((Route) result);
                }

                @Override
                public void onFail(String message) {
                    // With no route, a keyed order still gets its number panel, so it can be
                    // answered without a duration label.
                    if (order instanceof KeyedTask) {
                        bindInterestPanel((KeyedTask) order);
                    }
                }

                public void onRouteLoaded(Route rt) {
                    // The route is attached to the order before drawing and binding, because both
                    // read it through getBidResult.
                    order.attachResult(rt);
                    drawRouteWhenReady();
                    bindRouteAccept();
                }
            }, "osm");

            t.setOriginRaw(String.valueOf(AppState.getLatitude()), String.valueOf(AppState.getLongitude()));
            t.setDestination(order.getLatLng());
            t.setWorkId(work_id);
            t.start();
            if (order instanceof BidTask) {
                // A BidTask gets the key panel again after 2000 ms if the view is still there.
                mainHandler.postDelayed(() -> refreshPopupDetails(), 2000);
            }
        }
    }

    private void refreshPopupDetails() {
        if (binding != null && order instanceof KeyedTask) {
            bindInterestPanel((KeyedTask) order);
        }
    }

    private SpannableString makeDeclineLabel() {
        String str = "放棄";
        SpannableString spannable = new SpannableString(str);
        // The underline spans characters 0 to 2, which is the whole two-character label.
        spannable.setSpan(new UnderlineSpan(), 0, 2, 0);
        return spannable;
    }

    private void startCountdown() {
        countdownHandler = new Handler(Looper.getMainLooper());
        // Same deadline as in onResume. If it has already passed, remainTime is negative.
        final long deadline = order.getShownAt() + order.getCountdown() * 1000L;
        long remainTime = deadline - System.currentTimeMillis();

        binding.button5.tvMain.setGravity(Gravity.CENTER);
        binding.button5.tvMain.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalColorBlack));
        binding.button5.tvSub.setText("搶答倒數");
        binding.button5.tvSub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        binding.button5.tvSub.setGravity(Gravity.CENTER);
        binding.button5.tvSub.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalColorBlack));
        binding.button5.container.setBackgroundResource(2131231209);

        // Ticks every 200 ms, but each displayed count is taken from the wall clock against the
        // deadline; for example, 4700 ms left shows 4 because the integer division truncates.
        countDownTimer = new CountDownTimer(remainTime, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                int count = (int) ((deadline - System.currentTimeMillis()) / 1000);
                countdownHandler.post(() -> updateCountdownText(count));
            }

            @Override
            public void onFinish() {
                // Timeout answer "0", which makes advanceOrderState show one of the timeout
                // notices.
                order.setAnswer("0");
                order.setAnswered(true);
                advanceOrderState();
            }

            private void updateCountdownText(int count) {
                if (binding != null) {
                    binding.tvTimeOut.setText(String.valueOf(count));
                    binding.button5.tvMain.setText(String.valueOf(count));
                }
            }
        }.start();
    }

    private void onOrderCancelled(String msg) {
        // "END" marks a cancellation, so advanceOrderState skips sendLatIfReady for it.
        order.setAnswer("END");
        order.setAnswered(true);
        advanceOrderState();
        // The toast and beep happen only when the cancellation carries a message.
        if (taskManager != null && !msg.isEmpty()) {
            taskManager.showToastMessage(msg);
            taskManager.playSound("beep_5_20", 1);
        }
    }

    private void advanceOrderState() {
        // An already answered order or a missing one only pops the screen, and only when this
        // fragment is the top entry. Any exception, such as get(-1) on an empty list, is caught
        // and printed.
        if (order == null || order.isExecuted()) {
            try {
                if (getActivity() != null) {
                    List<Fragment> fList = getActivity().getSupportFragmentManager().getFragments();
                    Fragment top = fList.get(fList.size() - 1);
                    if (top == this) {
                        mainActivity.popFragment();
                    }
                    Log.d("Fragment_Stack", "CUR: DLDF_POP   Fragment_Stack: " + fList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (mainActivity != null && order != null) {
            // Every answer except a cancellation is passed to DphRequests, which decides when to
            // send it.
            if (!order.getAnswer().equals("END")) {
                DphRequests.sendLatIfReady(taskManager, order);
            }
            if (order.getAnswer().equals("0")) {
                // The two-kilometre hint is shown only for distances strictly between 0 and 2000.
                // A zero distance, or no route at all, falls through to the other notice.
                if (order.getBidResult() != null && order.getBidResult().getDistance() < 2000 && order.getBidResult().getDistance() > 0) {
                    taskManager.showNotice("逾時未答。首頁設兩公里自動派，好單不漏接");
                } else {
                    taskManager.showNotice("逾時未答。畫面按放棄，可先看下一單");
                }
            }
        }

        // The wake command is posted only while the app is marked foreground.
        if (AppState.isAppForeground()) {
            EventBus.getDefault().post(CommandFactory.createLwidWake());
        }
        if (taskManager != null) {
            taskManager.playSound("beep_5_20", 1);
        }

        Bundle data = getArguments();
        // Writes the answered order back into the arguments so the recorded answer stays with the
        // fragment.
        if (data != null) {
            data.putSerializable("data", order);
        }

        // Stops any spoken order text before leaving the screen.
        TtsHelper.stop();
        if (mainActivity != null) {
            mainActivity.popFragment();
        }
    }

    private void showNotifyPopup(String popupText) {
        // The notification bar is pinned to the top and neither cancelable nor auto-hiding; only
        // its button, enqueue with the pending tag, or onDestroy removes it.
        NotificationBar.with(mainActivity)
                .layout(R.layout.utils_dph_popup_notification)
                .onBind(view -> showNotifyButton(popupText, view))
                .gravity(Gravity.TOP)
                .cancelable(false)
                .autoHide(false)
                .show();
    }

    private void showNotifyButton(final String messageText, View view) {
        CornerButton btn = view.findViewById(R.id.bt_notify);
        btn.setText(messageText);
        btn.setOnClickListener(this::onNotifyButtonClicked);
    }

    private void onDeclineClick(View view) {
        // Answer "d" with no tap guard, unlike the other answer buttons.
        order.setAnswer("d");
        order.setAnswered(true);
        advanceOrderState();
    }

    private void onRejectOrder(KeyedTask o, View view) {
        // Reject taps within the slow guard window are dropped with no feedback.
        if (System.currentTimeMillis() < guardUntilSlow) {
            return;
        }

        o.setAnswer("b");
        o.setAnswered(true);
        advanceOrderState();
    }

    private void onAcceptOrder(View view) {
        if (System.currentTimeMillis() < guardUntilFast) {
            return;
        }

        order.setAnswer("1");
        order.setAnswered(true);
        advanceOrderState();
    }

    /**
     * A number key answer: the key index becomes the answer, and useKeyMins is set before
     * advancing.
     */
    private void onNumberPicked(KeyedTask o, int num, View view) {
        if (System.currentTimeMillis() < guardUntilFast) {
            return;
        }

        o.setAnswered(true);
        o.setUseKeyMins(true);
        o.setAnswer(String.valueOf(num));
        advanceOrderState();
    }

    /**
     * Uses the same "b" answer as reject, but also sets useKeyMins.
     */
    private void onEmergencyAccept(KeyedTask o, View view) {
        if (System.currentTimeMillis() < guardUntilSlow) {
            return;
        }

        o.setAnswered(true);
        o.setUseKeyMins(true);
        o.setAnswer("b");
        advanceOrderState();
    }

    private void playOrderEvent(String buzzerCode) {
        if (taskManager != null) {
            // With a cancelCount of exactly 1 the buzzer plays once and the order text is spoken;
            // otherwise the buzzer plays with extraFlags as its second argument and nothing is
            // spoken.
            if (AppState.cancelCount == 1) {
                taskManager.playSound(buzzerCode, 1);
                TtsHelper.speak(mainActivity, order.getMessageText());
            } else {
                taskManager.playSound(buzzerCode, AppState.extraFlags);
            }
        }
    }

    // Taps on the answer buttons are ignored until these times pass
    private void resetTapGuards() {
        // Both guards count from the moment of the call; the 1000 ms slow window covers give-up
        // actions and the 300 ms fast window covers accept actions.
        guardUntilSlow = System.currentTimeMillis() + 1000;
        guardUntilFast = System.currentTimeMillis() + 300;
    }

    private void onBasicAccept(MessageTask o, View view) {
        if (System.currentTimeMillis() < guardUntilSlow) {
            return;
        }

        o.setAnswer("b");
        o.setAnswered(true);
        advanceOrderState();
    }

    private void onBasicConfirm(MessageTask o, View view) {
        if (System.currentTimeMillis() < guardUntilFast) {
            return;
        }

        o.setAnswer("1");
        o.setAnswered(true);
        advanceOrderState();
    }

    private void stopButton(int num, String capStr, KeyedTask o, SubTitleBinding g) {
        // Visibility depends only on whether the caption is empty; the click listener is attached
        // either way.
        g.container.setVisibility(capStr.length() != 0 ? View.VISIBLE : View.INVISIBLE);
        g.container.setBackgroundResource(2131231211);
        g.tvMain.setText(capStr);
        g.tvMain.setGravity(Gravity.CENTER);
        g.tvMain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        g.tvSub.setVisibility(View.GONE);
        g.container.setOnClickListener(v -> onNumberPicked(o, num, v));
    }

    private void dismissDialog() {
        NotificationBar.dismiss(mainActivity);
    }

    private void onDismissRequested() {
        // The order may be null here; advanceOrderState then takes its pop-only path.
        if (order != null) {
            order.setReread(true);
            // Answer "q" with reread set, the same answer the notify button records.
            order.setAnswer("q");
            order.setAnswered(true);
        }
        advanceOrderState();
    }

    private void onNotifyButtonClicked(View view) {
        order.setAnswer("q");
        order.setReread(true);
        order.setAnswered(true);
        // Only the types "BP", "Bx" and "M1" show a toast. orderType comes from add, the only path
        // that shows this button.
        if (orderType.equals("BP")) {
            taskManager.showToastMessage("班出手動蓋單，首頁增收內可改自動");
        } else if (orderType.equals("Bx")) {
            taskManager.showToastMessage("首輪手動蓋單，首頁增收內可改自動");
        } else if (orderType.equals("M1")) {
            taskManager.showToastMessage("預約手動蓋單，首頁增收內可改自動");
        }
        advanceOrderState();
        // Repeats the popup-flag reset, the "POP" post and the bar dismissal that onDestroy also
        // performs.
        AppState.setListDispatchPopupShowing(false);
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildDphRequest("POP", "")));
        NotificationBar.dismiss(mainActivity);
    }

}
