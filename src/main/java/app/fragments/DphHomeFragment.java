/*
 * Shows the driver's home map screen. It draws a Google map whose overlay depends on
 * AppState.badgeCount: 0 shows guarantee-zone polygons from ZoneManager, 1 shows busy-map circles
 * from GalleZaLoader plus nearby zone polygons, and 2 shows prediction circles from
 * PredictController. While a service is active it also draws trip markers and routes, and it
 * offers a toolbar of shortcuts. Callbacks from LorriLinManager, the loaders, the message log and
 * the BLE meter service are mostly forwarded through runOnUiThread and guarded by null checks on
 * mainActivity and googleMap. onAttach binds the meter service and makes the handlers,
 * onCreateView builds views and controllers, onStart requests the map, and onMapReady wires the
 * loaders, starts the refresh loop and redraws state; onStop, onDestroyView and onDetach take
 * these down again.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;
import com.zalsalix.onedrv.onedrive.chatting.utils.ChatManager;

import app.driver.callback.ReportListener;
import app.driver.ble.BleScanService;
import app.driver.meter.TaxiMeterRecord;

import dialogs.CountdownDialog;
import dialogs.TripInfoDialog;
import dialogs.UrgentMessageDialog;

import settings2.DispatchCallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import feedback.RatingFragment;

import fragment.PaymentFragment;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.binding.DphAutoBidListBinding;
import app.binding.HomeBinding;

import app.msgstore.LogEntry;
import app.msgstore.LogWriter;

import app.devtools.DevToolsFragment;

import app.drv.DistanceLimitFragment;
import app.drv.DphToolsFragment;

import app.common.ApkDownloader;
import app.common.BackgroundStyles;
import app.common.JsonMessageBuilder;
import app.common.PrefStore;
import app.common.ResourceUtils;

import app.trip.PlaceAddress;

import valnetro.ValneTroUtils;
import valnetro.ZoneInfo;
import valnetro.ZoneManager;

import galleza.GalleZaLoader;
import galleza.GalleZaResult;
import galleza.BusyPoint;
import galleza.HeatLevel;
import galleza.WeightConfig;

import events.EventMessage;

import protocol.CommandFactory;

import heatmap.HeatPoint;
import heatmap.PredictController;
import heatmap.PredictData;

import crashlog.Logger;

import app.dph.ui.DphBottomContainer;
import app.dph.ui.DphMessagePanel;
import app.dph.ui.OrderController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class DphHomeFragment extends BaseJsonFragment
        implements LorriLinManager.DispatchListener, ReportListener, OnMapReadyCallback,
        OrderController.OrderListener, ZoneManager.ZoneListener, GalleZaLoader.GalleZaListener,
        PredictController.PredictListener, LorriLinManager.MapListener {

    private final String logTag = DphHomeFragment.class.getSimpleName();

    /**
     * Guarantee area
     */

    private ArrayList guaranteeOverlays = new ArrayList<>();
    /**
     * Debug label markers drawn next to the zone polygons in onZonesLoaded; clearGuaranteeOverlays
     * removes both lists from the map and empties them.
     */
    private ArrayList guaranteeLabels = new ArrayList<>();
    /**
     * Last place name passed to onZonesLoaded, sent back to ZoneManager.loadZones on each refresh
     * so the loader knows what is already shown.
     */
    private String guaranteeZoneId = "";

    /**
     * busy map circles
     */

    private ArrayList routeOverlays = new ArrayList<>();
    /**
     * Id of the busy-map result currently drawn, handed to loadGalleZa; clearRouteOverlays resets
     * it to empty.
     */
    private String routeId = "";

    /**
     * air zone polygons
     */

    private ArrayList heatOverlays = new ArrayList<>();
    private ArrayList heatLabels = new ArrayList<>();
    /**
     * Time in ms of the last zone-polygon draw. refreshHeatRoutes skips until 60 s have passed,
     * and clearHeatOverlaysUi resets it to 0 so the next call draws at once.
     */
    private long lastRouteTime = 0;
    private boolean isResumed;

    private int screenWidth;
    private int screenHeight;

    /**
     * Static, so the trip-info dialog from onShowTripInfo can be found and dismissed from any
     * instance; onDestroy dismisses it and sets it to null.
     */
    public static Dialog infoDialog;

    /**
     * Main-looper handler used only for the chat icon blink; every chat state change cancels
     * whatever it has pending.
     */
    private Handler delayHandler;

    /**
     * Auto-answer distance popup, replaced on each open and dismissed by its own buttons or in
     * onPause.
     */
    private PopupWindow popupWindow;

    /**
     * Drives the one-second alternation of the recommend icon started in onResume; onPause empties
     * it.
     */
    private Handler refreshHandler;

    /**
     * Cycles 0, 1, 0, ... to pick between the two recommend images.
     */
    private int adIndex = 0;

    /**
     * Camera state is static so a new fragment instance restores the last view in onMapReady;
     * onCameraMoved writes it and resetCameraState zeroes it. isCameraLocked is set by a user
     * gesture and keeps moveCameraToCurrent from following GPS until onRecenterClick clears it.
     */
    private static float zoomLevel = 15.0f;
    private static double cameraLongitude = 0;
    private static double cameraLatitude = 0;
    private static boolean isCameraLocked = false;
    private static boolean isCameraMoving = false;

    /**
     * Static urgent-message dialog, created in onStart and shown or dismissed by
     * updateUrgentDialog.
     */
    private static Dialog urgentDialog;

    /**
     * Hosts the prediction legend; made visible only while badgeCount is 2.
     */
    private LinearLayout predictLayout;
    private View heatLegendView;
    private ImageView recommendIcon;
    private ImageView locationIcon;
    private ImageView autoAnswerIcon;
    private LinearLayout recommendLayout;

    private View rootView;
    private HomeBinding binding;

    /**
     * google maps
     */

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    /**
     * map markers
     */

    private final static ArrayList markerList = new ArrayList<>();
    /**
     * Prediction circles from drawHeatZones, removed by clearRouteMarkers.
     */
    private ArrayList markersList = new ArrayList<>();
    private Marker addressMarker;
    private Marker guestMarker;
    private Marker destinationMarker;

    /**
     * One polyline is shared by the go route (stages 1 to 3) and the trip route (stage 5); each
     * drawer removes the previous line first so only one is on the map.
     */
    private Polyline routePolyline;

    /**
     * activity and task manager
     */

    private MainActivity mainActivity;
    /**
     * Fetched from MainActivity in onCreateView and again in onStart; the controllers and the
     * order detail flow use it.
     */
    private LorriLinManager taskManager;

    /**
     * controllers
     */

    private OrderController orderController;
    private DphBottomContainer deliveryController;
    private DphMessagePanel overlayController;

    /**
     * Runs refreshTask; it is created in onAttach and emptied in onDetach.
     */
    private Handler mainHandler;

    /**
     * map realtime refresh
     */

    private ZoneManager guaranteeManager;
    /**
     * The three loaders are created once in onMapReady and reused. Their listeners are set again
     * on every map-ready call.
     */
    private GalleZaLoader heatZoneManager;
    private PredictController heatMapOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(logTag, "HOME FRAGMENT CREATED");

        try {
            // mainActivity is already set here because onAttach runs before onCreate. Any
            // exception in this block is logged rather than thrown, so the fields assigned after
            // the failing step stay unset.
            super.onCreate(savedInstanceState);

            // register on-bc event reciever
            LogWriter.getInstance(getContext()).addListener(this);

            //
            // initial screen size
            //

            DisplayMetrics metrics = new DisplayMetrics();
            // Full display size in pixels from the activity's default display.
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            refreshHandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public static DphHomeFragment newInstance() {
        DphHomeFragment fragment = new DphHomeFragment();
        return fragment;
    }

    /**
     * Opens DphToolsFragment through MainActivity's fragment switcher.
     */
    private void onHistoryClick(View v) {

        Fragment fragment = new DphToolsFragment();
        mainActivity.showFragment(fragment);

    }

    private void onQrCodeClick(View v) {

        QrCodeListFragment qrFragment = QrCodeListFragment.newInstance(false);
        mainActivity.showFragment(qrFragment);

    }

    /**
     * When the range button state is FUNCTION_ALERT the server-supplied alert is shown instead of
     * the distance filter; any other state opens DistanceLimitFragment.
     */
    private void onFunctionClick(DispatchCallback info, View v) {
        if (info.getRangeBtn().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
            Dialog alertDialog = DispatchCallback.createDialog(mainActivity, info.getNoFuncAlert());
            alertDialog.show();
            return;
        }

        Fragment fragment = new DistanceLimitFragment();
        mainActivity.showFragment(fragment);
    }

    private void onCloseBanner(View v) {
        binding.llUpdate.setVisibility(View.GONE);
    }

    /**
     * Starts the APK update, hides the banner and sets AppState.bidPrice to "0", the value
     * onCreateView tests before showing the banner.
     */
    private void onDismissAnnouncement(View v) {
        ApkDownloader.startUpdate(mainActivity);
        binding.llUpdate.setVisibility(View.GONE);
        AppState.bidPrice = "0";
    }

    private void onDismissDialog(View v) {
        popupWindow.dismiss();
    }

    /**
     * Turns auto-answer off in memory and in prefs, then posts an STS command on the event bus so
     * the new state is reported. The icon test reads errCount just set to 0, so it shows the off
     * image.
     */
    private void onDisableAutoAnswer(View v) {
        AppState.errCount = 0;
        PrefStore.putInt(mainActivity, PrefStore.dphPrefs, "auto_answer_bid_on", 0);
        EventBus.getDefault().post(CommandFactory.createSts());
        autoAnswerIcon.setImageResource(AppState.errCount == 1 ? R.drawable.ic_dph_auto_answer_on : R.drawable.ic_dph_auto_answer_off);
        popupWindow.dismiss();
    }

    /**
     * Stores the on flag, the chosen maximum distance and the current time under
     * bc_recv_timestamps before posting STS. For example, tapping the 3.0 button saves
     * autoMaxDistance 3.0 and switches the icon to the on image.
     */
    private void onEnableAutoAnswer(float distance, View v) {
        AppState.errCount = 1;
        PrefStore.putInt(mainActivity, PrefStore.dphPrefs, "auto_answer_bid_on", 1);
        PrefStore.putFloat(mainActivity, PrefStore.dphPrefs, "autoMaxDistance", distance);
        PrefStore.putLong(mainActivity, PrefStore.dphPrefs, "bc_recv_timestamps", System.currentTimeMillis());
        EventBus.getDefault().post(CommandFactory.createSts());
        autoAnswerIcon.setImageResource(AppState.errCount == 1 ? R.drawable.ic_dph_auto_answer_on : R.drawable.ic_dph_auto_answer_off);

        popupWindow.dismiss();
    }

    /**
     * Builds the auto-answer popup: an off button plus one radio button per distance in the stored
     * list. Each distance button calls onEnableAutoAnswer with its own value. When the server
     * marks the feature FUNCTION_ALERT, only the alert is shown.
     */
    private void onAutoAnswerClick(DispatchCallback info, View v) {

        if (info.getAutoJcase().equals(DispatchCallback.FunctionState.FUNCTION_ALERT)) {
            Dialog alertDialog = DispatchCallback.createDialog(mainActivity, info.getNoFuncAlert());
            alertDialog.show();
            return;
        }

        DphAutoBidListBinding controlBinding = DphAutoBidListBinding.inflate(LayoutInflater.from(getContext()));
        int id = 0;

        float screenDensity = getResources().getDisplayMetrics().density;

        // Reloads the flag from prefs so the popup reflects the stored state, not a stale
        // in-memory value.
        AppState.errCount = PrefStore.getInt2(mainActivity, PrefStore.dphPrefs, "auto_answer_bid_on", 0);

        if (AppState.errCount == 0) {
            id = controlBinding.autoOffRadioButton.getId();
        }

        controlBinding.closeImage.setOnClickListener(c -> {

            onDismissDialog(c);

        });

        controlBinding.autoOffRadioButton.setOnClickListener(c -> {

            onDisableAutoAnswer(c);

        });

        // Stored as a JSON array of numbers; without a stored list the five default distances are
        // used. Malformed JSON only prints the stack trace and leaves the popup with the buttons
        // added so far.
        String distanceList = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "autoMaxDistanceList", "[2,3,4,5,6]");

        try {
            JSONArray list = new JSONArray(distanceList);
            for (int i = 0; i < list.length(); i++) {
                RadioButton button = new RadioButton(getContext());
                button.setId(View.generateViewId()); // Set unique ID
                float distance = (float) list.getDouble(i);
                // A list value of 2 becomes the text "2.0" followed by the kilometre unit.
                button.setText(String.format(Locale.TRADITIONAL_CHINESE, "%.1f公里", distance));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                button.setPadding((int) (20 * screenDensity), (int) (8 * screenDensity), 0, (int) (8 * screenDensity));

                // The default passed to getFloat2 is this button's own distance, so with no stored
                // value every button matches. While auto-answer is on, the last button in the list
                // then ends up selected.
                float savedDistance = PrefStore.getFloat2(mainActivity, PrefStore.dphPrefs, "autoMaxDistance", distance);
                if (savedDistance == distance && AppState.errCount == 1) {
                    id = button.getId();
                }

                button.setOnClickListener(c -> {

                    onEnableAutoAnswer(distance, c);

                });

                controlBinding.radioGroup.addView(button);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Selects the remembered button. With auto-answer on and no matching distance, id stays 0
        // and this loop picks no button.
        controlBinding.radioGroup.check(id);
        // 240 dp converted to pixels; at density 2.75 this gives 660 px.
        int popSize = (int) (240 * screenDensity);
        popupWindow = new PopupWindow(controlBinding.getRootView(), popSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Anchored below the tapped icon, shifted 10 px left and aligned to its left edge.
        popupWindow.showAsDropDown(v, -10, 0, Gravity.LEFT);

    }

    /**
     * Zooms back to the last GPS fix at zoom 15 and unlocks the camera so moveCameraToCurrent
     * follows the vehicle again. Nothing happens before the map is ready.
     */
    private void onRecenterClick(View v) {

        if (googleMap != null) {

            // reset camera states.

            zoomLevel = 15.0f;
            // Writing the static camera fields too means a later onMapReady reopens at this spot
            // rather than at the old manual position.
            cameraLatitude = AppState.lastLatitude;
            cameraLongitude = AppState.lastLongitude;

            //
            // 取得GPS訊號後將鏡頭鎖定GPS位置
            //

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(AppState.lastLatitude, AppState.lastLongitude),
                    zoomLevel
            );
            googleMap.animateCamera(cameraUpdate);
            locationIcon.setVisibility(View.INVISIBLE);
            isCameraLocked = false; // follow GPS again
        }
    }

    /**
     * With an active vehicle it opens the chat for the current AppState.serialNo; otherwise it
     * opens the chat list.
     */
    private void onLocationToggle(View v) {
        if (AppState.isVehicleActive()) {
            mainActivity.openChatActivity(AppState.serialNo, false);
        } else {
            mainActivity.openChatList();
        }
    }

    private void onRecommendClick(View v) {
        // 建立 Bundle 物件
        Bundle bundle = new Bundle();
        // 將要傳遞的資料放入 Bundle 中
        bundle.putString("qrId", "recommend");
        // 將 Bundle 設置到 Fragment 的 Arguments 中
        Fragment qrFragment = new QrCodeFragment();
        qrFragment.setArguments(bundle);

        mainActivity.showFragment(qrFragment);
    }

    private void onMeterClick(View v) {

        BluetoothMeterFragment bleFragment = new BluetoothMeterFragment();
        mainActivity.showFragment(bleFragment);

    }

    /**
     * Called when the camera goes idle. It saves position and zoom into the statics, and when
     * driveState is 5 or workState is 0 it shows the recommend icon again if the feature is on,
     * undoing the hide in onCameraMoveStarted.
     */
    private void onCameraMoved(GoogleMap googleMap) {
        isCameraMoving = false;
        zoomLevel = googleMap.getCameraPosition().zoom;
        cameraLatitude = googleMap.getCameraPosition().target.latitude;
        cameraLongitude = googleMap.getCameraPosition().target.longitude;

        if (AppState.driveState == 5) {
            if (FeatureConfig.isEnabled(Feature.SHOW_DPH_RECOMMEND)) {
                recommendIcon.setVisibility(View.VISIBLE);
            }
        } else if (AppState.workState == 0) {
            if (FeatureConfig.isEnabled(Feature.SHOW_DPH_RECOMMEND)) {
                recommendIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isCameraMoving is set for every move, animated ones included, so moveCameraToCurrent does
     * not start a second animation meanwhile. Only gesture moves lock the camera and reveal the
     * recenter button.
     */
    private void onCameraMoveStarted(int i) {
        isCameraMoving = true;
        // 1: camera moved by a user gesture
        if (i == 1) {
            isCameraLocked = true; //user manually move camera
            locationIcon.setVisibility(View.VISIBLE);

            if (AppState.driveState == 5) {
                if (FeatureConfig.isEnabled(Feature.SHOW_DPH_RECOMMEND)) {
                    recommendIcon.setVisibility(View.GONE);
                }
            } else if (AppState.workState == 0) {
                if (FeatureConfig.isEnabled(Feature.SHOW_DPH_RECOMMEND)) {
                    recommendIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(logTag, "CREATED VIEW");

        // The inflated view and all click listeners are kept across view recreation and set up
        // only on the first call. The event-bus registration below runs on every call and is
        // undone in onDestroyView.
        if (rootView == null) {

            // The layout holds the map fragment found below by id through the child fragment
            // manager.
            rootView = inflater.inflate(R.layout.fragment_dph2, container, false);
            binding = HomeBinding.bind(rootView);

            // Fetched before the controllers because each one is built with it.
            taskManager = mainActivity.getTaskManager();

            // initial google map

            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(binding.mapView.getId());

            //
            // create event controllers
            //

            orderController = new OrderController(mainActivity, binding.llBottomView, taskManager);
            deliveryController = new DphBottomContainer(mainActivity, binding.llTopView, taskManager);
            overlayController = new DphMessagePanel(mainActivity, binding);

            // OrderController reports back to this fragment through its OrderListener.
            orderController.setListener(this);

            // initial menu

            binding.ivAddIncome.setOnClickListener(this::onHistoryClick);
            // The QR button is hidden unless SHOW_DPH_HOME_QR_CODE is enabled; its click listener
            // is attached either way.
            binding.ivAddValue.setVisibility(FeatureConfig.isEnabled(Feature.SHOW_DPH_HOME_QR_CODE) ? View.VISIBLE : View.GONE);
            binding.ivAddValue.setOnClickListener(this::onQrCodeClick);
            predictLayout = rootView.findViewById(R.id.predict_layout);

            // initial control

            recommendLayout = rootView.findViewById(R.id.ll_recommend);
            recommendIcon = rootView.findViewById(R.id.iv_recommend);
            locationIcon = rootView.findViewById(R.id.iv_location);
            autoAnswerIcon = rootView.findViewById(R.id.iv_auto_answer);

            // Read once. The click lambdas below capture this instance, so they keep using it for
            // as long as this view exists.
            DispatchCallback featureCallback = AppState.getDispatchCallback();

            // 根據 featureCallback 是否為 null 來決定是否顯示按鈕及設定 Listener
            if (featureCallback != null && !featureCallback.getAutoJcase().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
                // 如果有有效的 Callback，顯示按鈕並設定 Listener
                autoAnswerIcon.setOnClickListener(c -> onAutoAnswerClick(featureCallback, c));
            } else {
                // 如果 Callback 為 null 或 FUNCTION_GONE，隱藏按鈕，不設定 Listener
                autoAnswerIcon.setVisibility(View.GONE);
            }

            locationIcon.setOnClickListener(this::onRecenterClick);
            binding.ivChatRoomIcon.setOnClickListener(this::onLocationToggle);
            recommendIcon.setOnClickListener(this::onRecommendClick);

            binding.ivMeterIcon.setVisibility(FeatureConfig.isEnabled(Feature.ENABLE_BLE_METER) ? View.VISIBLE : View.GONE);
            binding.ivMeterIcon.setOnClickListener(this::onMeterClick);

            // The distance filter button is hidden when there is no callback or the server marks
            // the range function FUNCTION_GONE; otherwise a click goes through onFunctionClick.
            if (featureCallback == null || featureCallback.getRangeBtn().equals(DispatchCallback.FunctionState.FUNCTION_GONE)) {
                binding.ivDistanceFilter.setVisibility(View.GONE);
            } else {
                binding.ivDistanceFilter.setOnClickListener(c -> {

                    onFunctionClick(featureCallback, c);

                });
            }

            // "1" in AppState.bidPrice shows the update banner with a semi-transparent rounded
            // background and two actions: ignore, or start the update.
            if (AppState.bidPrice.equals("1")) {

                BackgroundStyles.setScaledRoundedHexBackground(binding.llUpdate, "#D0000000", 0, "#D0000000", Gravity.CENTER);

                binding.llUpdate.setVisibility(View.VISIBLE);
                binding.tvIgnore.setOnClickListener(this::onCloseBanner);
                binding.tvUpdate.setOnClickListener(this::onDismissAnnouncement);
            }
        }

        // register events

        EventBus eventBus = EventBus.getDefault();

        // Registration runs on every onCreateView and onDestroyView unregisters the same three controllers,
        // so the two calls must stay paired.
        eventBus.register(orderController);
        eventBus.register(deliveryController);
        eventBus.register(overlayController);

        Log.d("EVENT_BUS", "REGISTER_CONTROLLER");

        // The root of the binding is the same view kept in rootView, so a recreated view hands
        // back the existing hierarchy.
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Removes the LogWriter listener registered in onCreate and dismisses the static trip-info
        // dialog so it does not outlive the fragment.
        Log.d(logTag, "HOME FRAGMENT DESTROY");
        super.onDestroy();
        // unregister on-bc event reciever
        LogWriter.getInstance(getContext()).removeListener(this);
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    /**
     * Opens RatingFragment with the two strings passed as the workid and info arguments.
     */
    @Override
    public void onMessage(String name, String data) {

        Fragment fragment = new RatingFragment();

        Bundle bundle = new Bundle();
        bundle.putString("workid", name);
        bundle.putString("info", data);
        fragment.setArguments(bundle);

        mainActivity.showFragment(fragment);
    }

    /**
     * ZoneManager callback with the zones to draw for a place. Old polygons and labels are cleared
     * and each ZoneInfo becomes a filled polygon; when the event flag and the GuaranteeDebugMsg
     * pref are both on, a text label marker is added at the zone location.
     */
    @Override
    public void onZonesLoaded(ArrayList addresses, String placeName) {

        if (googleMap == null) {
            return;
        }

        // While idle, zones are drawn only when the guarantee layer (badgeCount 0) is selected;
        // when not idle the check is skipped.
        if (AppState.isVehicleIdle()) {
            if (AppState.badgeCount != 0) {
                return;
            }
        }

        // The alert shows AppState.lastPlaceName and is hidden when that name is empty.
        BackgroundStyles.styleTextButtonHex(mainActivity, binding.tvHeatAlert, "#C0FFFFFF", "#FF0000", Gravity.CENTER, 20, "");

        binding.tvHeatAlert.setText(AppState.lastPlaceName);
        binding.tvHeatAlert.setVisibility(AppState.lastPlaceName.length() == 0 ? View.GONE : View.VISIBLE);

        // remove old zones

        scheduleClearOverlays();
        // When this runs on the UI thread the clear above has already run, so the new polygons are
        // not removed by it.
        guaranteeZoneId = placeName;

        //
        // draw zones
        //

        for (int i = 0; i < addresses.size(); i++) {

            ZoneInfo zone = (ZoneInfo) addresses.get(i);

            PolygonOptions options = new PolygonOptions();
            options.addAll(zone.zone.items);
            options.strokeWidth(4.0f);
            options.strokeColor(ResourceUtils.getColor(mainActivity, R.color.FragmentDphHomeGuaranteeZoneStroke));
            // Keeps the zone's RGB and forces alpha 0x90: "#FF3366" becomes 0x90FF3366, about 56%
            // opaque.
            options.fillColor((Color.parseColor(zone.color) & 0x00FFFFFF) | 0x90000000);

            // add overlay

            Polygon polygon = googleMap.addPolygon(options);
            guaranteeOverlays.add(polygon);

            // insert label
            boolean showDebugMsg = mainActivity.getSharedPreferences("DPH_VARS", Context.MODE_PRIVATE).getBoolean("GuaranteeDebugMsg", false);

            // Debug labels need both the event flag and the GuaranteeDebugMsg pref in DPH_VARS.
            if (AppState.isEventActive() && showDebugMsg) {
                TextView label = new TextView (mainActivity);
                label.setText(zone.zoneId + ":" + zone.debugMessage);
                label.setTextColor(ResourceUtils.getColor(mainActivity, R.color.FragmentDphHomeGuaranteeZoneDebugMsg));
                // The TextView is never attached to a window, so it is measured unconstrained,
                // laid out at its own size and drawn into its drawing cache to get a bitmap for
                // the marker icon.
                label.setDrawingCacheEnabled(true);
                label.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
                label.buildDrawingCache();
                Bitmap bmp = label.getDrawingCache();

                MarkerOptions markerOpts = new MarkerOptions();
                markerOpts.position(zone.zone.location);
                markerOpts.icon(BitmapDescriptorFactory.fromBitmap(bmp));

                Marker overlay = googleMap.addMarker(markerOpts);
                guaranteeLabels.add(overlay);
            }

        }

    }

    /**
     * GalleZaLoader callback with busy-map data. Old circles are cleared, the alert and update
     * time are shown, and one circle per BusyPoint is drawn in its level's colour.
     */
    @Override
    public void onLoaded(GalleZaResult result) {

        if (googleMap == null) {
            return;
        }

        // While idle, busy-map data is drawn only when badgeCount 1 is selected.
        if (AppState.isVehicleIdle()) {
            if (AppState.badgeCount != 1) {
                return;
            }
        }

        WeightConfig weight = result.getWeight();
        ArrayList levels = result.getLevels();

        // Level colours are copied in order so a point's colour index selects its level; an index
        // of 2 uses the third level's colour.
        String[] colors = new String[weight.getLevels().size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ((HeatLevel) weight.getLevels().get(i)).getColor();
        }

        // remove overlays

        clearRouteOverlays();

        // update button

        BackgroundStyles.styleTextButtonHex(mainActivity, binding.tvHeatAlert, "#00FFFFFF", "#FF0000", Gravity.CENTER, 14,
                "越紅區顧班，小費多、長\n途多、銀牌多、客更愛叫");

        // show update time button

        binding.tvHeatAlert.setVisibility(View.VISIBLE);
        binding.tvHotspotUpdateTime.setVisibility(View.VISIBLE);

        // update update time

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The result timestamp is shown as hours and minutes, so a refresh at 14:05 shows "14:05".
        Date refreshDate = new Date(result.getTimestamp());
        String timeString = sdf.format(refreshDate);

        binding.tvHotspotUpdateTime.setText(timeString);

        //
        // draw heat-map
        //

        routeId = result.getId();

        for (int i = 0; i < levels.size(); i++) {

            BusyPoint point = (BusyPoint) levels.get(i);
            String color = colors[(int) point.getColorIndex()];

            // Points whose level colour is the literal string "00000000" are skipped and draw
            // nothing.
            if (color.equals("00000000")) {
                continue;
            }

            // Circle radius is in metres, taken directly from the point's weight.
            Circle overlay = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(point.getLatitude(), point.getLongitude()))
                    .radius(point.getWeight())
                    .strokeWidth(0.0f)
                    .fillColor(Color.parseColor(color)));

            routeOverlays.add(overlay);
        }

    }

    /**
     * Shows the arrive notice at once and hides it after 10 s. Each call makes its own handler,
     * and tapping the notice cancels that handler's pending hide.
     */
    @Override
    public void onClear() {

        Handler arriveHandler = new Handler(mainActivity.getMainLooper());

        // show arrive button

        arriveHandler.post(() -> showArriveMessage(arriveHandler));
        arriveHandler.postDelayed(() -> hideArriveMessage(), 10000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The hosted map fragment is paused along with this fragment.
        mapFragment.onPause();

        if (heatZoneManager != null) {
            // Detaches the busy-map listener so results arriving while paused are not drawn;
            // onMapReady attaches it again.
            heatZoneManager.setListener(null);
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The refresh handler is created in onCreate, so the null check covers a pause before creation
        // finished.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Clears the prediction circles on the UI thread. onPredictReady also calls it before drawing
     * new ones.
     */
    @Override
    public void onPredictRequested() {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(() -> clearRouteMarkers());

    }

    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();

        // Logs the size of the activity's fragment stack and, when it holds two fragments, the
        // second one.
        if (getActivity() != null) {
            List fragments = getActivity().getSupportFragmentManager().getFragments();
            Log.d("Fragment_Stack", "CUR: HomeF   Fragment_Stack: " + fragments.size());
            if (fragments.size() == 2) {
                Log.d("Fragment_Page", ((Fragment) fragments.get(1)).toString());
            }
        }

        // resume map view

        mapFragment.onResume();

        // Asks the task manager for a status update unless an order lock is in force.
        if (!AppState.orderLocked) {
            taskManager.sendStatusCommand("STS", "");
        }

        //
        // update recenter icon visibility
        //

        locationIcon.setVisibility(isCameraLocked ? View.VISIBLE : View.INVISIBLE);

        //
        // set update time style
        //

        binding.tvHotspotUpdateTime.setTextColor(ResourceUtils.getColor(mainActivity, R.color.FragmentDphHomeHeatZoneUpdateTime));
        // The legend exists only after onMapReady has added it, so the seek bar is set up only
        // then.
        if (heatMapOverlay != null && heatLegendView != null) {
            heatMapOverlay.setupSeekBar();
        }
        // Re-reads the auto-answer flag so a change saved elsewhere shows on the icon.
        AppState.errCount = PrefStore.getInt2(mainActivity, PrefStore.dphPrefs, "auto_answer_bid_on", 0);
        autoAnswerIcon.setImageResource(AppState.errCount == 1 ? R.drawable.ic_dph_auto_answer_on : R.drawable.ic_dph_auto_answer_off);
        // Starts the recommend icon alternation after 1 s; each run swaps the image and reposts
        // itself.
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adIndex++;
                // Keeps the index within 0 and 1: 0 becomes 1, then 1 becomes 2 and wraps back to
                // 0.
                if (adIndex > 1) adIndex = 0;
                if (adIndex == 0) {
                    recommendIcon.setImageResource(R.drawable.ic_dph_recommend_a);
                } else {
                    recommendIcon.setImageResource(R.drawable.ic_dph_recommend_b);
                }
                // Clears everything pending on refreshHandler before reposting, so repeated onResume
                // calls cannot leave several alternating chains running at once. onPause removes the
                // last pending run.
                refreshHandler.removeCallbacksAndMessages(null);
                refreshHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Status callback; refreshes the alert text, urgent dialog and recommend icon on the UI
     * thread.
     */
    @Override
    public void onCancel() {

        Log.d(logTag, "STS");

        if (mainActivity == null) return;
        mainActivity.runOnUiThread(this::updateGuaranteeMessage);

    }

    /**
     * Updates the urgent dialog and recommend icon, then the alert text. When idle in login mode 0
     * or 8 it shows the place name for the guarantee layer or the fixed hint for the busy map.
     * When active it shows the fare multiple message or hides the alert if there is none.
     */
    private void updateGuaranteeMessage() {

        updateUrgentDialog();
        updateRecommendVisibility();

        if (!AppState.isVehicleActive() && AppState.isLoginMode0Or8() && AppState.badgeCount == 0) {
            BackgroundStyles.styleTextButtonHex(mainActivity, binding.tvHeatAlert, "#C0FFFFFF", "#FF0000", Gravity.CENTER, 20, "guaranteeMsg");
            binding.tvHeatAlert.setText(AppState.lastPlaceName);
        } else if (!AppState.isVehicleActive() && AppState.isLoginMode0Or8() && AppState.badgeCount == 1) {
            BackgroundStyles.styleTextButtonHex(mainActivity, binding.tvHeatAlert, "#00FFFFFF", "#FF0000", Gravity.CENTER, 14,
                    "越紅區顧班，小費多、長\n途多、銀牌多、客更愛叫");
        } else if (AppState.isVehicleActive()) {
            // A missing fare multiple or an empty message hides the alert.
            if (AppState.tripSessionState.getFareMultiple() == null || AppState.tripSessionState.getFareMultiple().getMultipleMsg().length() == 0) {
                binding.tvHeatAlert.setVisibility(View.GONE);
            } else {
                BackgroundStyles.styleTextButtonHex(mainActivity, binding.tvHeatAlert, "#C0FFFFFF", "#FF0000", Gravity.CENTER, 20,
                        AppState.tripSessionState.getFareMultiple().getMultipleMsg()
                );
                binding.tvHeatAlert.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Passes a log entry to the message panel if the view has been built.
     */
    private void dispatchSyncEvent(LogEntry writeEntry) {
        if (overlayController != null) {
            overlayController.setMessage(writeEntry);
        }
    }

    /**
     * Report callback; the message panel is updated on the UI thread. Nothing is done after
     * detach.
     */
    @Override
    public void onReport(String type, int value) {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(() -> {

            showMessage(type, value);

        });

    }

    /**
     * LogWriter callback; the entry is shown in the message panel on the UI thread.
     */
    @Override
    public void onData(LogEntry entry) {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(() -> {

            dispatchSyncEvent(entry);

        });

    }

    /**
     * The notice text comes from the arriveMsg pref, falling back to the built-in warning text.
     */
    private void showArriveMessage(Handler arriveHandler) {

        String arriveMsg = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "arriveMsg", "小心載錯客停權\n1. 親切問是否叫車\n2. 確認乘客姓氏");

        binding.tvArriveNotify.setText(arriveMsg);
        binding.tvArriveNotify.setVisibility(View.VISIBLE);
        binding.tvArriveNotify.setOnClickListener(v -> onArriveMsgClick(arriveHandler, v));

    }

    /**
     * Cancels the pending 10 s hide on this handler and hides the notice now.
     */
    private void onArriveMsgClick(Handler arriveHandler, View vq) {

        arriveHandler.removeCallbacksAndMessages(null);
        binding.tvArriveNotify.setVisibility(View.GONE);

    }

    private void hideArriveMessage() {
        binding.tvArriveNotify.setVisibility(View.GONE);
    }

    /**
     * Shows the message panel's alert directly, without switching threads.
     */
    @Override
    public void onArrive() {
        overlayController.showAlert();
    }

    /**
     * Recentres on the current position on the UI thread unless the user has locked the camera.
     */
    @Override
    public void onDrop() {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(() -> moveCameraToCurrent());

    }

    /**
     * Redraws every trip element. Each drawer checks its own stage, so only the address marker,
     * guest marker and go route appear in stages 1 to 3, and only the destination and trip route
     * in stage 5.
     */
    @Override
    public void onArrived() {

        refreshAddressMarker();
        onFail2();
        refreshGoRoute();
        refreshDestination();
        refreshTripRoute();
    }

    /**
     * Removes the guarantee location markers added by onLocation.
     */
    @Override
    public void onDeparted() {

        mainActivity.runOnUiThread(() -> clearMarkers());

    }

    /**
     * Redraws the idle layer chosen by badgeCount on the UI thread. It needs both an activity and
     * a ready map.
     */
    @Override
    public void onEnd() {

        Log.w("MAP_LOG", "SHOW WAIT MISSION MARKER.");

        if (mainActivity == null) return;

        if (googleMap == null) return;

        mainActivity.runOnUiThread(() -> {

            drawWaitMissionMarker();

        });

    }

    /**
     * Opens the order detail for the received command on the UI thread.
     */
    @Override
    public void onCommand(JSONObject object) {

        mainActivity.runOnUiThread(() -> {

            openOrderDetail(object);

        });

    }

    /**
     * Clears the idle overlays, then draws the current layer again through onEnd.
     */
    @Override
    public void onMissionCleared() {

        clearWaitMissionMarker();
        onEnd();

    }

    /**
     * Configures the map, restores the saved camera, wires the three loaders and the camera
     * listeners, starts refreshTask after 2 s and redraws the state for the current trip stage. It
     * runs after each getMapAsync from onStart.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;

        // Needs location permission to have been granted already.
        googleMap.setMyLocationEnabled(true);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        googleMap.setMapStyle(new MapStyleOptions(ResourceUtils.getStringById(mainActivity, R.string.google_map_style)));

        isCameraMoving = false;
        // Zoom is kept between 11 and 19, so a saved zoom outside that range is clamped by the
        // map.
        googleMap.setMinZoomPreference(11.0f);
        googleMap.setMaxZoomPreference(19.0f);

        // On first use the static camera fields are 0, so the map opens at latitude 0, longitude 0
        // until a recenter or GPS follow moves it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cameraLatitude, cameraLongitude), zoomLevel));

        //
        // initial marker controller
        //

        if (guaranteeManager == null) {
            guaranteeManager = new ZoneManager();
        }
        // Listeners are reattached on every map-ready call because onPause detaches the busy-map
        // listener.
        guaranteeManager.setListener(this);

        //
        // initial realtime-info listener
        //

        if (heatZoneManager == null) {
            heatZoneManager = new GalleZaLoader();
        }
        heatZoneManager.setListener(this);

        //
        // initial heat map view
        //

        if (heatMapOverlay == null) {
            heatMapOverlay = new PredictController(mainActivity);
            //display heat map scale
            addHeatLegend();
        }
        // The legend is shown only for the prediction layer. refreshTask is then posted to start 2
        // s later.
        predictLayout.setVisibility(AppState.badgeCount == 2 ? View.VISIBLE: View.GONE);
        heatMapOverlay.setListener(this);

        //
        // initial realtime-refresher
        //

        mainHandler.postDelayed(refreshTask, 2000);

        // The idle listener reads from the map passed in, the same object stored in googleMap.
        googleMap.setOnCameraIdleListener(() -> onCameraMoved(map));
        googleMap.setOnCameraMoveStartedListener(i -> onCameraMoveStarted(i));

        // refresh screen

        refreshMapState();

        // listen location-event

        if (taskManager != null) {
            // The location listener is set only after the map exists, because the callbacks draw
            // on it. onStop removes it.
            taskManager.setLocationListener(this);
        }

    }

    /**
     * Draws the guest marker on the UI thread.
     */
    @Override
    public void onFail2() {

        if (mainActivity == null) {
            return;
        }

        mainActivity.runOnUiThread(() -> {

            drawGuestMarker();

        });

    }

    /**
     * Prediction result callback. Drawing happens only while idle with the prediction layer
     * selected; old circles are cleared first.
     */
    @Override
    public void onPredictReady(PredictData data) {

        if (mainActivity == null) return;
        if (googleMap == null) return;
        if (!AppState.isVehicleIdle()) return;
        if (AppState.badgeCount != 2) return;

        // Both steps go through runOnUiThread in the same order, so the clear always runs before
        // the draw.
        onPredictRequested();
        mainActivity.runOnUiThread(() -> drawHeatZones(data));

    }

    /**
     * Chooses what follows the rate refresh. The car alert is shown when address change is
     * disabled, when a call flag is set without meter add, when meter text exists, or when a
     * multi-point route is already set. Otherwise it opens the off-car address screen or the fare
     * estimate.
     */
    @Override
    public void onRateRefresh() {

        if (!FeatureConfig.isEnabled(Feature.ENABLE_CHANGE_OFF_CAR_ADDRESS)) {

            mainActivity.runOnUiThread(this::showCarAlert);
            return;

        }

        String needUpdate = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "fixRoute", "");
        String serverWid = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "fixRouteWid", "");

        // A route of two or more points counts as already planned; the estimate screen then gets
        // false.
        boolean isRoutePending = AppState.tripSessionState.getRoutePointList() != null && AppState.tripSessionState.getRoutePointList().size() >= 2;

        // With yesNoFlag "Y", a matching serial and a fixRoute of "Y" open the address screen, and
        // anything else opens the estimate. With any other flag a route of at most one point opens
        // the address screen.
        if (AppState.fareInfo.hasCallFlag() && !AppState.fareInfo.isMeterAdd()) {
            mainActivity.runOnUiThread(this::showCarAlert);
        } else if (AppState.yesNoFlag.equals("Y")) {
            if (AppState.driverInfo != null && AppState.driverInfo.meterText.length() != 0) {
                mainActivity.runOnUiThread(this::showCarAlert);
            } else if (AppState.serialNo.equals(serverWid) && "Y".equals(needUpdate)) {

                Fragment fragment = OffCarAddressFragment.newInstance(true);
                mainActivity.showFragment(fragment);

            } else {

                Fragment fragment = EstimateFareFragment.newInstance(!isRoutePending);
                mainActivity.showFragment(fragment);

            }
        } else {
            if (AppState.routePoints != null && AppState.routePoints.points.size() > 1) {
                mainActivity.runOnUiThread(this::showCarAlert);
            } else {

                // Marks the rate dialog as shown before loading the next off-car address.
                MainActivity.rateDialogShown = true;

                //
                // load next off-car address
                //

                Fragment fragment = OffCarAddressFragment.newInstance(true);
                mainActivity.showFragment(fragment);

            }

        }

    }

    /**
     * Adds a coloured location marker on the UI thread, with the distance passed in as its score.
     */
    @Override
    public void onLocation(LatLng location, double distance, String name) {

        mainActivity.runOnUiThread(() -> {

            addGuaranteeMarker(distance, location, name);

        });

    }

    /**
     * Clears trip markers, routes and idle overlays once an order is assigned.
     */
    @Override
    public void onAssigned() {

        if (mainActivity == null) return;
        if (googleMap == null) return;

        mainActivity.runOnUiThread(() -> clearAllOverlays());

    }

    /**
     * Any trip-info dialog still showing is dismissed first, so only one is open.
     */
    @Override
    public void onShowTripInfo() {

        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }

        infoDialog = TripInfoDialog.showTripDialog(mainActivity, AppState.tripSessionState.getRoutePoints(),
                AppState.userName, AppState.queueName);
        infoDialog.show();

    }

    /**
     * Forwards a report to the message panel if it exists.
     */
    private void showMessage(String message, int index) {
        if (overlayController != null) {
            overlayController.updateMessage(message, index);
        }
    }

    /**
     * Re-fetches the task manager and becomes its task listener unless orders are locked, builds
     * the urgent dialog and asks for the map, which leads to onMapReady.
     */
    @Override
    public void onStart() {
        super.onStart();

        taskManager = mainActivity.getTaskManager();

        if (!AppState.orderLocked) {
            taskManager.setTaskEventListener(this);
        }

        createUrgentDialog(mainActivity, taskManager);

        if (mapFragment != null) {
            // getMapAsync calls onMapReady, which needs the views made in onCreateView.
            mapFragment.getMapAsync(this);
            mapFragment.onStart();
        }

        // When the navigator is ready, a clear request built by JsonMessageBuilder is posted on
        // the event bus.
        if (((MainActivity) getActivity()).isNavigatorReady()) {
            String msg = JsonMessageBuilder.buildDphRequest("TBCLR", "2131296391");
            // send clear message command
            EventBus.getDefault().post(new EventMessage(msg));
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (taskManager != null) {
            taskManager.setLocationListener(null);
        }

        // Stops the hosted map fragment after the location listener is removed.
        mapFragment.onStop();
    }

    /**
     * Shows the current meter state and, when AppState.balanceText is "1", follows chat icon state
     * changes for this fragment's lifecycle.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerMeterListener();

        if (AppState.balanceText.equals("1")) {
            ChatManager.getInstance().addChatIconStateObserve(this, state -> updateChatIcon((Integer) state));
        }

    }

    /**
     * Marks this page as "dphMap" in the JSON arguments used by the base fragment. If the put
     * fails, the empty object is returned.
     */
    @Override
    protected JSONObject buildJsonArgs() {

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("pageId", "dphMap");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError(e.getMessage());
        }

        return jsonObject;
    }

    /**
     * State 0 hides the chat icon, 1 shows the normal icon at full opacity, and 2 shows the
     * new-message icon and starts blinking after 200 ms. Every state first cancels any running
     * blink; state 1 resets alpha because a blink may have left it at 0.
     */
    private void updateChatIcon(Integer integer) {

        if (integer == 0) {
            binding.ivChatRoomIcon.setVisibility(View.GONE);
            delayHandler.removeCallbacksAndMessages(null);
        } else if (integer == 1) {
            binding.ivChatRoomIcon.setVisibility(View.VISIBLE);
            binding.ivChatRoomIcon.setAlpha((float) 1.0);
            binding.ivChatRoomIcon.setImageResource(R.drawable.ic_dph_chat);
            delayHandler.removeCallbacksAndMessages(null);
        } else if (integer == 2) {
            binding.ivChatRoomIcon.setVisibility(View.VISIBLE);
            delayHandler.removeCallbacksAndMessages(null);
            binding.ivChatRoomIcon.setImageResource(R.drawable.ic_dph_chat_new);
            delayHandler.postDelayed(blinkTask(binding.ivChatRoomIcon, 1000), 200);
        }

    }

    /**
     * Each run flips alpha with abs(alpha - 1), so 1 becomes 0 and 0 becomes 1, then posts a new
     * task 1 s later. The icon keeps flashing until updateChatIcon empties delayHandler.
     */
    private void blinkView(View chatIcon, int duration) {
        // Toggle the alpha between 1 (visible) and 0 (invisible)
        chatIcon.setAlpha(Math.abs(chatIcon.getAlpha() - 1.0f));

        // Continue the blinking by re-posting the task with a delay
        delayHandler.postDelayed(blinkTask(chatIcon, duration), 1000);
    }

    /**
     * The context must be a MainActivity. Both handlers use its main looper, so posted work runs
     * on the UI thread.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
        mainHandler = new Handler(mainActivity.getMainLooper());
        delayHandler = new Handler(mainActivity.getMainLooper());

        // The binding made here is undone in onDetach.
        mainActivity.bindService(new Intent(requireContext(), TaxiMeterBleService.class),
                meterConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Unregisters the controllers registered in onCreateView; the views and controllers themselves
     * are kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregister events

        Log.d("EVENT_BUS", "UNREGISTER_CONTROLLER");

        EventBus eventBus = EventBus.getDefault();

        eventBus.unregister(orderController);
        eventBus.unregister(deliveryController);
        eventBus.unregister(overlayController);
    }

    /**
     * Removes the address, guest and destination markers and the route line on the UI thread, if
     * the map exists.
     */
    public void clearMapObjects() {

        if (mainActivity == null) return;
        if (googleMap == null) return;

        mainActivity.runOnUiThread(() -> clearMapObjectsNow());

    }

    private void clearMapObjectsNow() {

        if (addressMarker != null) {
            addressMarker.remove();
        }

        if (guestMarker != null) {
            guestMarker.remove();
        }

        if (destinationMarker != null) {
            destinationMarker.remove();
        }

        if (routePolyline != null) {
            routePolyline.remove();
        }

    }

    /**
     * Redraws the pickup address marker on the UI thread.
     */
    public void refreshAddressMarker() {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(this::drawAddressMarker);

    }

    /**
     * Removes every prediction circle and empties the list.
     */
    private void clearRouteMarkers() {

        for (int i = 0; i < markersList.size(); i++) {
            Circle circle = (Circle) markersList.get(i);
            circle.remove();
        }

        markersList.clear();

    }

    /**
     * Draws the pickup marker from AppState's start coordinates, only in stages 1 to 3 and only
     * once the map exists. The old marker is removed before the last checks, so it disappears even
     * when no new marker is drawn.
     */
    private void drawAddressMarker() {

        if (!AppState.isActiveInStage1To3()) {
            return;
        }

        if (!AppState.hasStartCoordinates()) {
            return;
        }

        if (googleMap == null) {
            return;
        }

        if (addressMarker != null) {
            addressMarker.remove();
        }

        if (!AppState.hasStartCoordinates()) {
            return;
        }

        if (isDetached()) {
            return;
        }

        BitmapDescriptor bitmap = bitmapDescriptorFromResource(mainActivity, R.drawable.ic_dph_map_address);
        if (bitmap == null) {
            return;
        }

        MarkerOptions options = new MarkerOptions()
                .icon(bitmap)
                .position(new LatLng(Double.parseDouble(AppState.startLatitudeText), Double.parseDouble(AppState.startLongitudeText)));

        addressMarker = googleMap.addMarker(options);

    }

    /**
     * Redraws the go route on the UI thread.
     */
    public void refreshGoRoute() {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(this::drawGoRoute);

    }

    /**
     * Redraws the drop-off marker on the UI thread.
     */
    public void refreshDestination() {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(this::drawDestinationMarker);

    }

    /**
     * Draws the route stored in DPH_VARS for stages 1 to 3. The saved route is used only when
     * go_wid matches the current serial; otherwise the new polyline has no points and draws
     * nothing.
     */
    private void drawGoRoute() {

        if (!AppState.isActiveInStage1To3()) {
            return;
        }

        if (googleMap == null) {
            return;
        }

        if (mainActivity == null) {
            return;
        }

        if (routePolyline != null) {
            routePolyline.remove();
        }

        SharedPreferences preference = mainActivity.getSharedPreferences("DPH_VARS", Context.MODE_PRIVATE);

        ArrayList routes = new ArrayList();
        String wid = preference.getString("go_wid", "");

        if (wid.equals(AppState.serialNo)) {

            String route = preference.getString("go_route", "[]");
            routes.addAll(parseRoute(route));

        }

        PolylineOptions polylineOpts = new PolylineOptions();
        polylineOpts.addAll(routes);
        polylineOpts.color(ResourceUtils.getColor(mainActivity, R.color.FragmentDphHomeRouteTripColor));

        routePolyline = googleMap.addPolyline(polylineOpts);

    }

    /**
     * Draws the drop-off marker in stage 5 from the route point at dropIndex. It needs a route
     * with status 0, at least two points, and non-empty coordinates at that index.
     */
    private void drawDestinationMarker() {

        if (googleMap == null) {
            return;
        }

        if (!AppState.isActiveInStage5()) {
            return;
        }

        if (destinationMarker != null) {
            destinationMarker.remove();
        }

        if (AppState.routePoints == null || AppState.routePoints.status != 0 || AppState.routePoints.points.size() <= 1) {
            return;
        } else {
            if ("".equals(((PlaceAddress) AppState.routePoints.points.get(AppState.routePoints.dropIndex)).gpsY) || "".equals(((PlaceAddress) AppState.routePoints.points.get(AppState.routePoints.dropIndex)).gpsX)) {
                return;
            }
        }

        PlaceAddress address = (PlaceAddress) AppState.routePoints.points.get(AppState.routePoints.dropIndex);

        // gpsY is used as latitude and gpsX as longitude.
        LatLng position = new LatLng(Double.parseDouble(address.gpsY), Double.parseDouble(address.gpsX));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_dph_map_vip2);

        MarkerOptions options = new MarkerOptions()
                .icon(bitmap)
                .position(position);

        destinationMarker = googleMap.addMarker(options);

    }

    /**
     * Redraws the zone polygons near the last GPS fix. It returns at once when there is no fix
     * (both coordinates 0) or when less than 60 s have passed since the last draw.
     */
    public void refreshHeatRoutes() {

        if (AppState.lastLongitude == 0 && AppState.lastLatitude == 0) {
            return;
        }

        // If the last draw was at 100000 ms, calls before 160000 ms return here.
        if (lastRouteTime + 60 * 1000 > System.currentTimeMillis()) {
            return;
        }

        // On the UI thread the clear runs immediately and resets lastRouteTime to 0, so the
        // timestamp must be set after the new polygons are added.
        scheduleClearHeat();
        ArrayList filterList = ValneTroUtils.filterNearbyZones(new LatLng(AppState.lastLatitude, AppState.lastLongitude));
        heatOverlays.addAll(ValneTroUtils.drawZonePolygons(mainActivity, googleMap, filterList));

        lastRouteTime = System.currentTimeMillis();

    }

    /**
     * Removes the busy-map circles and resets routeId. It returns without clearing if the fragment
     * is detached.
     */
    private void clearRouteOverlays() {

        if (mainActivity == null) {
            return;
        }

        int i = 0;
        while (i < routeOverlays.size()) {
            Circle overlay = (Circle) routeOverlays.get(i);
            overlay.remove();
            i++;
        }

        routeOverlays.clear();
        routeId = "";

    }

    /**
     * Loads the layer chosen by badgeCount: guarantee zones for 0, busy map plus zone polygons for
     * 1, predictions for 2. The legend is hidden first and shown again only for 2. Results arrive
     * through the listener callbacks.
     */
    private void drawWaitMissionMarker() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        predictLayout.setVisibility(View.GONE);

        // refresh circles

        if (AppState.badgeCount == 0) {

            guaranteeManager.loadZones(context, guaranteeZoneId); // load guarantee zones

        } else if (AppState.badgeCount == 1) {

            heatZoneManager.loadGalleZa(context, routeId); // render heat-map
            refreshHeatRoutes(); // render air zones

        } else if (AppState.badgeCount == 2) {

            predictLayout.setVisibility(View.VISIBLE);
            heatMapOverlay.requestPredict();

        }

    }

    /**
     * Polls every 2 s until a GPS fix arrives; a latitude and longitude of both 0 is treated as no
     * fix. While a service is active it only reschedules every 10 s. Otherwise it reloads the
     * layer chosen by badgeCount (0 guarantee zones, 1 busy map) and then reschedules itself every
     * 10 s. It is stopped only by mainHandler.removeCallbacksAndMessages in onDetach.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {

            // Wait for GPS data

            if (AppState.lastLatitude == 0 && AppState.lastLongitude == 0) {
                mainHandler.postDelayed(this, 2000);
                return;
            }

            if (AppState.isVehicleActive()) {
                mainHandler.postDelayed(this, 10 * 1000);
                return;
            }

            // refresh circles

            if (AppState.badgeCount == 1) {

                // refreshHeatRoutes throttles itself to once a minute, so with this 10 s loop the
                // polygons are redrawn on about every sixth pass.
                heatZoneManager.loadGalleZa(mainActivity, routeId); // render heat-map
                refreshHeatRoutes();

            } else if (AppState.badgeCount == 0) {

                guaranteeManager.loadZones(mainActivity, guaranteeZoneId); // load guarantee zones

            }

            // initiate next refresh

            mainHandler.postDelayed(this, 10 * 1000);
        }
    };

    /**
     * Draws the drawable at its intrinsic size into an ARGB bitmap so vector resources can be used
     * as marker icons. A null context gives null, which the callers treat as "don't draw".
     */
    private BitmapDescriptor bitmapDescriptorFromResource(Context context, int resourceId) {

        if (context == null) {
            return null;
        }

        // draw the drawable into a bitmap

        Drawable vectorDrawable = ContextCompat.getDrawable(context, resourceId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);

        // return bitmap

        return BitmapDescriptorFactory.fromBitmap(bitmap);

    }

    /**
     * markerList is static and locked here and in clearMarkers, so markers added by one instance
     * are removed by the static clear. The score picks a default-marker hue.
     */
    private void addGuaranteeMarker(double score, LatLng location, String name) {

        synchronized (markerList) {

            float color;

            // Higher scores give a redder hue: 350 gives 0, 150 gives 30, 75 gives 60, 30 gives
            // 100, and 20 or less gives 200.
            if (score > 300) {
                color = 0;
            } else if (score > 100) {
                color = 30;
            } else if (score > 50) {
                color = 60;
            } else if (score > 20) {
                color = 100;
            } else {
                color = 200;
            }

            MarkerOptions markerOpts = new MarkerOptions().position(location)
                    .icon(BitmapDescriptorFactory.defaultMarker(color));

            // Names that are not empty become the marker title.
            if (name.length() != 0) {
                markerOpts.title(name);
            }

            Marker marker = googleMap.addMarker(markerOpts);
            markerList.add(marker);

        }

    }

    /**
     * Removes all location markers from the map and empties the shared list under its lock.
     */
    private static void clearMarkers() {

        synchronized (markerList) {
            int i = 0;
            while (i < markerList.size()) {
                Marker overlay = (Marker) markerList.get(i);
                overlay.remove();
                ++i;
            }
            markerList.clear();
        }

    }

    /**
     * Removes the guarantee polygons and their labels and empties both lists.
     */
    private void clearGuaranteeOverlays() {

        int i = 0;
        while (i < guaranteeOverlays.size()) {
            Polygon polygon = (Polygon) guaranteeOverlays.get(i);
            polygon.remove();
            ++i;
        }
        guaranteeOverlays.clear();

        i = 0;
        while (i < guaranteeLabels.size()) {
            Marker overlay = (Marker) guaranteeLabels.get(i);
            overlay.remove();
            ++i;
        }
        guaranteeLabels.clear();
    }

    /**
     * Removes the zone polygons and labels and resets the throttle so the next refreshHeatRoutes
     * draws at once.
     */
    private void clearHeatOverlaysUi() {

        int i = 0;
        while (i < heatOverlays.size()) {
            Polygon polygon = (Polygon) heatOverlays.get(i);
            polygon.remove();
            ++i;
        }

        i = 0;
        while (i < heatLabels.size()) {
            Marker overlay = (Marker) heatLabels.get(i);
            overlay.remove();
            ++i;
        }

        heatOverlays.clear();
        heatLabels.clear();

        lastRouteTime = 0;
    }

    /**
     * Redraws the trip route on the UI thread.
     */
    public void refreshTripRoute() {

        if (mainActivity == null) return;

        mainActivity.runOnUiThread(() -> drawTripRoute());

    }

    /**
     * Builds the urgent dialog only when both the activity and task manager exist;
     * updateUrgentDialog decides when it is shown.
     */
    private void createUrgentDialog(Activity activity, LorriLinManager taskManager) {

        if (activity != null && taskManager != null) {

            urgentDialog = UrgentMessageDialog.createUrgentDialog(activity, taskManager);

        }

    }

    /**
     * Refreshes the meter icon on the UI thread, since the service callbacks may come from other
     * threads, and attaches the long-press handler once the binding exists.
     */
    private void registerMeterListener() {

        requireActivity().runOnUiThread(this::updateMeterIcon);
        // setup long press handler on meter icon
        if (binding != null) {
            binding.ivMeterIcon.setOnLongClickListener(this::onMeterLongClick);
        }
    }

    /**
     * Adds the prediction legend view to predictLayout, placed at the left between the recenter
     * icon and the bottom panel.
     */
    private void addHeatLegend() {

        heatLegendView = heatMapOverlay.getView();

        // 设置布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // 对齐左侧
        params.addRule(RelativeLayout.BELOW, R.id.iv_location);
        params.addRule(RelativeLayout.ABOVE, R.id.ll_bottom_view);

        // 设置布局
        heatLegendView.setLayoutParams(params);

        predictLayout.addView(heatLegendView);

    }

    /**
     * Shows the recommend icon when driveState is 5, or when workState is 0 in login mode 1, 9, 0
     * or 8; otherwise hides it. A disabled feature always hides it. driverInfo is read when
     * driveState is 5.
     */
    private void updateRecommendVisibility() {

        if (isDetached()) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        if (!FeatureConfig.isEnabled(Feature.SHOW_DPH_RECOMMEND)) {
            recommendIcon.setVisibility(View.GONE);
            return;
        }

        if (AppState.driveState == 5 && AppState.driverInfo.hasMeter) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else if (AppState.driveState == 5 && !AppState.driverInfo.hasMeter) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else if (AppState.workState == 0 && AppState.isLoginMode1Or9()) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else if (AppState.workState == 0 && AppState.isLoginMode0Or8()) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else {
            recommendIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the onCarAlert pref text, but falls back to the built-in hint when yesNoFlag is "Y" or
     * the pref is empty.
     */
    private void showCarAlert() {

        String message = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "onCarAlert", "");

        if ("Y".equals(AppState.yesNoFlag) || message.length() == 0) {

            message = "問客習慣走的路線，減少客訴。\n\n冷氣、音樂合適嗎?增加滿意評分。\n\n服務乘客貼心，你接派多萬金。";

        }

        // Shows the hint in a countdown dialog with a count of 10.
        CountdownDialog.createCountdownDialog(mainActivity, "提示", message, "了解", 10);

    }

    /**
     * Draws the passenger marker at the target location in stages 1 to 3. The old marker is
     * removed only after the stage, location and map checks pass.
     */
    private void drawGuestMarker() {

        if (!AppState.isActiveInStage1To3()) {

            return;

        }

        if (!AppState.hasTargetLocation()) {

            return;

        }

        LatLng position = new LatLng(AppState.targetLatitude, AppState.targetLongitude);

        if (googleMap == null) {

            return;

        }

        if (guestMarker != null) {
            guestMarker.remove();
        }

        if (isDetached()) {

            return;

        }

        BitmapDescriptor bitmap = bitmapDescriptorFromResource(mainActivity, R.drawable.ic_dph_map_guest);
        if (bitmap == null) {

            return;

        }

        MarkerOptions options = new MarkerOptions()
                .icon(bitmap)
                .position(position);

        guestMarker = googleMap.addMarker(options);

    }

    /**
     * Draws AppState.notifyList as the trip route in stage 5; an empty or missing list leaves the
     * current line in place.
     */
    private void drawTripRoute() {

        if (!AppState.isActiveInStage5()) {
            return;
        }

        if (AppState.notifyList == null || AppState.notifyList.size() == 0) {
            return;
        }

        if (googleMap == null) {
            return;
        }

        if (routePolyline != null) {
            routePolyline.remove();
        }

        PolylineOptions options = new PolylineOptions();
        options.addAll(AppState.notifyList);
        options.color(ResourceUtils.getColor(mainActivity, R.color.FragmentDphHomeRouteTripColor));

        routePolyline = googleMap.addPolyline(options);

    }

    /**
     * Parses "[[lat,lng],...]" into LatLng points, so "[[25.03,121.56],[25.04,121.57]]" gives two
     * points. On malformed JSON the points parsed before the error are returned.
     */
    private ArrayList parseRoute(String route) {

        ArrayList routeList = new ArrayList();

        try {

            JSONArray array = new JSONArray(route);

            int i = 0;
            while (i < array.length()) {

                JSONArray element = array.getJSONArray(i);

                double latitude = element.getDouble(0);
                double longitude = element.getDouble(1);

                routeList.add(new LatLng(latitude, longitude));

                i++;
            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return routeList;

    }

    /**
     * Draws one circle per prediction point in that point's colour. Every circle gets the same
     * radius.
     */
    private void drawHeatZones(PredictData data) {

        // Integer division by 4 of the summed cell sizes: deltas of 500 and 300 give a 200 m
        // radius.
        int radius = (data.getDeltaX() + data.getDeltaY()) / 4;

        for (int i = 0; i < data.getBusyPoints().size(); i++) {

            HeatPoint point = (HeatPoint) data.getBusyPoints().get(i);

            Circle overlay = googleMap.addCircle(new CircleOptions()
                    .center(point.position)
                    .radius(radius) // radius from boundary
                    .strokeWidth(0.0f)
                    .fillColor(Color.parseColor(point.color)));

            markersList.add(overlay);

        }

    }

    /**
     * Follows the vehicle only when the user has not locked the camera and no other camera move is
     * running.
     */
    private void moveCameraToCurrent() {

        if (googleMap == null) {
            return;
        }

        if (isCameraLocked || isCameraMoving) {
            return;
        }

        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(AppState.getLatitude(), AppState.getLongitude()));
        googleMap.animateCamera(update);

    }

    /**
     * Clears trip objects and idle overlays together.
     */
    private void clearAllOverlays() {

        clearMapObjects();
        clearWaitMissionMarker();

    }

    /**
     * Without a bound service, or when BLE is unsupported or off, the no-bluetooth image is shown.
     * Otherwise states 1, 10 and 11 get their own images, and -2, -1 and 0 share the off image;
     * any other state leaves the current image.
     */
    private void updateMeterIcon() {
        if (binding == null || binding.ivMeterIcon == null) return;

        if (meterService != null && meterService.isBleSupported() && meterService.isBluetoothEnabled()) {
            int iState = meterService.getState();
            switch (iState) {
                case 1:
                    binding.ivMeterIcon.setImageResource(R.drawable.ic_meter_unknown);
                    break;
                case 10:
                    binding.ivMeterIcon.setImageResource(R.drawable.ic_meter_empty);
                    break;
                case 11:
                    binding.ivMeterIcon.setImageResource(R.drawable.ic_meter_drive);
                    break;
                case -2:
                case -1:
                case 0:
                    binding.ivMeterIcon.setImageResource(R.drawable.ic_meter_off);
                    break;
            }
        } else {
            binding.ivMeterIcon.setImageResource(R.drawable.ic_no_bluetooth);
        }
    }

    /**
     * Opens DevToolsFragment on long press only while the event flag is active. It always returns
     * true, so the long press is consumed either way.
     */
    private boolean onMeterLongClick(View v) {
        // hidden dev tools accessed via long-press on meter icon when event active
        if (AppState.isEventActive()) {
            Fragment devTools = new DevToolsFragment();
            mainActivity.showFragment(devTools);
        }
        return true;
    }

    /**
     * Any meter state change refreshes the icon and reattaches the long-press handler; meter data
     * is ignored here.
     */
    private final TaxiMeterBleService.MeterListener meterListener = new TaxiMeterBleService.MeterListener() {
        @Override
        public void onStateChanged(int oldState, int newState) {
            registerMeterListener();
        }

        @Override
        public void onMeterData(TaxiMeterRecord data) {
        }
    };

    /**
     * When the service connects, the binder is unwrapped, this fragment's meter listener is added
     * and the icon is refreshed.
     */
    private final ServiceConnection meterConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            meterService = (TaxiMeterBleService) ((BleScanService.LocalBinder) service).getService();
            meterService.addListener(meterListener);
            registerMeterListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // service disconnected
        }
    };

    /**
     * Null until the service connects; updateMeterIcon treats null as no Bluetooth.
     */
    private TaxiMeterBleService meterService;

    /**
     * Drops the task manager's pending object and popup before opening PaymentFragment with the
     * order data.
     */
    private void openOrderDetail(JSONObject data) {

        //
        // clear preview tasks
        //

        taskManager.clearPendingObject();
        taskManager.dismissPopup();

        //
        // loading order
        //

        mainActivity.showFragment(PaymentFragment.newInstance(data));

    }

    /**
     * Clears all map objects and idle overlays, then redraws either the idle layer or the trip
     * elements, depending on vehicle state.
     */
    public void refreshMapState() {

        clearMapObjects();
        clearWaitMissionMarker();

        if (AppState.isVehicleIdle()) {
            onEnd();
        } else if (AppState.isVehicleActive()) {
            onArrived();
        }

    }

    /**
     * Builds an exception only to print the caller's stack trace; the UI clear runs inside the
     * catch whenever the activity and map exist.
     */
    public void clearWaitMissionMarker() {

        Log.w("MAP_LOG", "CLEAR WAIT MISSION MARKER.");

        try {
            throw new Exception();
        } catch (Exception e) {
            // print the caller's stack for tracing
            e.printStackTrace();

            if (mainActivity != null && googleMap != null) {
                mainActivity.runOnUiThread(() -> clearWaitMissionMarkerNow());
            }
        }

    }

    /**
     * Hides the legend, alert and update time, then clears busy-map circles, zone polygons,
     * guarantee overlays and prediction circles.
     */
    private void clearWaitMissionMarkerNow() {

        if (predictLayout != null) {
            predictLayout.setVisibility(View.GONE);
        }

        binding.tvHeatAlert.setVisibility(View.GONE);
        binding.tvHotspotUpdateTime.setVisibility(View.GONE);
        clearRouteOverlays();
        scheduleClearHeat();
        scheduleClearOverlays();
        onPredictRequested();

    }

    /**
     * Clears guarantee overlays on the UI thread, at once when already on it.
     */
    private void scheduleClearOverlays() {

        if (mainActivity == null) {
            return;
        }

        mainActivity.runOnUiThread(DphHomeFragment.this::clearGuaranteeOverlays);

    }

    /**
     * Clears zone polygons on the UI thread, at once when already on it.
     */
    private void scheduleClearHeat() {

        if (mainActivity == null) {
            return;
        }

        mainActivity.runOnUiThread(DphHomeFragment.this::clearHeatOverlaysUi);

    }

    /**
     * Wraps blinkView in a new Runnable on each call, so every blink step is a separate post on
     * delayHandler.
     */
    public Runnable blinkTask(View chatIcon, int duration) {
        return new Runnable() {
            @Override
            public void run() {
                blinkView(chatIcon, duration);
            }
        };
    }

    /**
     * Shows the urgent dialog only when urgentMode is 1, workState and taskState are 0, and the
     * login mode is 0 or 8. A showing dialog is left alone, a hidden one is shown again, and a
     * missing one is created if the activity exists; in every other case it is dismissed.
     */
    private void updateUrgentDialog() {
        Log.d(logTag, "URGENT FUNCTION");

        if (AppState.urgentMode == 1 && AppState.workState == 0 && AppState.taskState == 0 && AppState.isLoginMode0Or8()) {

            if (urgentDialog != null && urgentDialog.isShowing()) {
                return;
            }

            if (urgentDialog != null && !urgentDialog.isShowing()) {

                urgentDialog.show();
                Log.d(logTag, "URGENT SHOW");

            } else if (mainActivity != null) {
                urgentDialog = UrgentMessageDialog.createUrgentDialog(mainActivity, taskManager);
                urgentDialog.show();
                Log.d(logTag, "URGENT SHOW");
            }

        } else if (urgentDialog != null) {
            urgentDialog.dismiss();
        }

    }

    @Override
    public void onDetach() {

        super.onDetach();

        try {
            // Any exception here is ignored, including when the service never connected.
            meterService.removeListener(meterListener);
        } catch (Exception ignored) {
        }

        // Unbinds the service bound in onAttach, stops refreshTask by emptying mainHandler and
        // drops the activity reference, which the callbacks above check before touching the UI.
        try {
            requireContext().unbindService(meterConnection);
        } catch (Exception ignored) {
        }

        // remove callbacks

        mainHandler.removeCallbacksAndMessages(null);

        // remove refs

        mainActivity = null;

    }

    /**
     * Puts the shared camera state back to zoom 15 at latitude 0, longitude 0, unlocked and still,
     * for the next onMapReady.
     */
    public static void resetCameraState() {
        zoomLevel = 15.0f;
        cameraLatitude = 0;
        cameraLongitude = 0;
        isCameraLocked = false;
        isCameraMoving = false;
    }
}
