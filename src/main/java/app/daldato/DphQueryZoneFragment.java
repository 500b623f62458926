/*
 * Shows a zone panel with three tabs: the current zone drawn on a map, that zone's car queue, and
 * a list of nearby and favourite zones. A background thread checks the zoneInfoTime, carQueueTime
 * and nearbyTime timestamps and their loading flags once a second. When one is stale it starts a
 * StatusCheckRequest, and the request's callbacks bind the result into the view bindings and list
 * adapters. refreshZone picks which zone to show. It uses the current service zone when dphMode is
 * 1 and AppState.deviceToken is non-empty, and otherwise the zone polygon that contains the
 * device, falling back to the nearest zone. The viewReady and started flags let callbacks skip UI
 * work when a response arrives after the view is gone or the fragment has stopped.
 */
package app.daldato;

import app.binding.QueryZoneInfoBinding;
import app.binding.ZoneInfoPanelBinding;
import app.common.ListViewHelper;
import app.common.MapPlace;
import app.common.NavigationLauncher;
import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;
import protocol.CommandHelper;
import app.fragments.BaseJsonFragment;
import app.request.StatusCheckRequest;
import android.util.Pair;
import app.zone.SortColumn;
import app.zone.ZoneInfo;
import app.zone.ZoneInfoAdapter;
import app.zone.ZoneListAdapter;
import app.zone.ZoneUrls;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import com.energyworldlimited.onetaxi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.MessageDialog;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查詢班區 Fragment - 顯示在地圖上覆蓋的資訊面板
 * 對應 fragment_dph_query_zone 版面
 * 
 * 功能：
 *   - 顯示班區統計資訊
 *   - 3個 Tab：圖示、車輛清單、附近班點
 */
public class DphQueryZoneFragment extends BaseJsonFragment implements OnMapReadyCallback, LorriLinManager.CloseListener, LorriLinManager.ErrorListener, ZoneInfoAdapter.OnZoneClickListener, ShiftDialog.RefreshListener {

    /**
     * Set from getContext() in onCreate. The cast requires the host to be MainActivity. Every
     * later UI call and request uses it as its context.
     */
    private MainActivity mainActivity;

    /**
     * Started once in onCreate and ended only by the interrupt sent in onDestroy.
     */
    private Thread refreshThread;

    // 上次刷新的時間，單位毫秒（從1970年至今的毫秒數）
    long zoneInfoTime;
    /**
     * Each of these timestamps starts at 0, so the first polling tick already sees it as stale. An
     * error callback sets it back by 50000 ms, so the 60000 ms check fires again about 10 s later.
     */
    long carQueueTime;
    long nearbyTime;

    /**
     * True from onViewCreated until onDestroyView. drawZonePolygon, onZoneMessage and
     * onZoneInfoResponse skip view work while it is false.
     */
    private boolean viewReady = false;
    /**
     * True from onStart until onStop. The response callbacks check it before touching lists or the
     * shift button.
     */
    private boolean started = false;
    /**
     * Read by the polling thread as well as the UI thread. The car queue and nearby lists are
     * polled only while their tab is selected.
     */
    private int selectedTab = 0; // 0=圖示地圖, 1=車輛列表, 2=附近班點
    /**
     * Each flag is set when its request starts and cleared by that request's success or error
     * callback. While it is set, the polling loop does not issue another request of that kind.
     */
    boolean zoneInfoLoading = false;
    boolean carQueueLoading = false;
    boolean nearbyLoading = false;

    // 目前顯示的班區代碼
    private String zoneId = AppState.deviceToken;

    // dph 狀態
    private int dphMode = AppState.onlineStatus;
    private String statusText = "";

    // 星標的 ID 列表
    ArrayList starZoneIds = new ArrayList();

    private TextView titleText;
    private TextView closeText;
    
    // tab 按鈕
    private TextView mapTabText;
    private TextView carListTabText;
    private TextView nearZoneTabText;

    // 顯示 tab 區域
    private View mapView;
    /**
     * queueView and nearbyView are the root views of the list helpers built in initLists. The tab
     * handlers swap these views and mapView in and out of contentLayout.
     */
    private View queueView;
    private View nearbyView;

    // 班區訊息
    private TextView mapMessageText;

    /**
     * Child map fragment looked up in onViewCreated. This fragment forwards its own onStart,
     * onResume, onPause and onStop calls to it.
     */
    private SupportMapFragment mapFragment;

    /**
     * Bound only to the zone_info child view. It holds the zone name, the statistics row, the
     * shift button (image) and the navigation link.
     */
    private QueryZoneInfoBinding zoneInfoBinding;

    // 載入的班區資訊
    private ZoneInfo zoneInfo;

    /**
     * Bound to the whole root view in onCreateView. Used mainly for the tab button colours.
     */
    private ZoneInfoPanelBinding tabBinding;

    private ListViewHelper nearbyListManager;

    // 載入的班區排隊資訊
    private ZoneListAdapter queueAdapter;

    // 排隊列表
    private ListViewHelper queueListManager;

    // tab 內容區
    private LinearLayout contentLayout;

    // 附近班區列表
    private ZoneInfoAdapter nearbyAdapter;

    /**
     * Main-looper handler. The response callbacks post list refreshes through it.
     */
    private Handler mainHandler;

    /**
     * Stays null until onMapReady runs. drawZonePolygon returns early while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Fetched from the application in onStart. Its callbacks are attached in onResume, the UI
     * listener is removed in onPause, and the error callback is removed in onDestroy.
     */
    private LorriLinManager lorriLinManager;

    /**
     * Makes the polling thread load nearby zones on its next tick, whatever the timestamp, tab or
     * loading flag. Either nearby callback clears it.
     */
    private boolean nearbyRefreshPending = false;
    private boolean openNearbyOnResume = false;

    // 註冊事件並啟動定時刷新執行緒
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. This way refreshUi receives CommandHelper
        // events for the fragment's whole life, not only while it is resumed.
        EventBus.getDefault().register(this);
        mainActivity = (MainActivity) getContext();
        mainHandler = new Handler(Looper.getMainLooper());

        // Polling loop, one tick per second, started once per fragment in onCreate and stopped only by
        // the interrupt in onDestroy. Each load is re-issued when its timestamp is older than 60000 ms
        // and no request of that kind is in flight. The car queue and nearby loads run only while
        // their tab is selected. nearbyRefreshPending forces a nearby load regardless of age or
        // the loading flag.
        refreshThread = new Thread(() -> {
            try {
                while (true) {
                    long now = System.currentTimeMillis();
                    // 如果超过1分钟，则重新加载数据
                    if (now > zoneInfoTime + 60000 && !zoneInfoLoading)
                        refreshZone();
                    if (now > carQueueTime + 60000 && selectedTab == 1 && !carQueueLoading)
                        loadCarQueue();
                    if ((now > nearbyTime + 60000 && selectedTab == 2 && !nearbyLoading) || nearbyRefreshPending) {
                        loadNearbyZones(zoneId);
                    }

                    // The one-second sleep is the only pacing in the loop. It is also the point
                    // where the interrupt from onDestroy usually lands.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException xxx) {
                xxx.printStackTrace();
            }
        });
        refreshThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dph_query_zone, container, false);
        // tabBinding wraps the root view itself, while zoneInfoBinding later wraps only the
        // zone_info child found in onViewCreated.
        tabBinding = ZoneInfoPanelBinding.bind(rootView);
        return rootView;
    }

    // fragment 释放
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);

        // Detaches the error callback so that manager errors raised after destruction no longer
        // reach onError2.
        if (lorriLinManager != null)
            lorriLinManager.setErrorCallback(null);

        // Without this interrupt the polling thread would keep issuing requests after the fragment
        // is destroyed.
        refreshThread.interrupt();
    }

    // 返回首页
    @Override
    public void onClose() {
        goHome();
    }

    // 移除地圖 fragment
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so that callbacks arriving from now on skip view work until onViewCreated
        // sets it again.
        viewReady = false;
        SupportMapFragment mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapView));
        if (mapFragment != null) {
            getFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
    }

    // 重新載入車輛列表
    @Override
    public void onRefresh() {
        // Invoked by ShiftDialog through ShiftDialog.RefreshListener, once registered in
        // onEnterShiftClick.
        loadCarQueue();
    }

    // 暫停地圖並取消 UI 監聽
    @Override
    public void onPause() {
        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }
        if (lorriLinManager != null) {
            lorriLinManager.setUiListener(null);
        }
    }

    // 恢復監聽與地圖
    @Override
    public void onResume() {
        super.onResume();

        if (lorriLinManager != null) {
            // Listeners are attached on every resume and the UI listener is removed again in
            // onPause. Manager callbacks therefore reach this fragment only while it is resumed.
            lorriLinManager.setErrorCallback(this);
            lorriLinManager.setUiListener(this);
        }

        if (mapFragment != null) {
            mapFragment.onResume();
        }
        // closeText is assigned in onViewCreated, which Android runs before onResume.
        closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);

        if (openNearbyOnResume) {
            // Turns the flag set in onZoneSelected into a one-off forced nearby reload on the
            // polling thread's next tick.
            nearbyRefreshPending = true;
            openNearbyOnResume = false;
        }
        // workState 為 1 時自動返回首頁
        if (AppState.workState == 1) {
            goHome();
        }
    }

    // 取得 LorriLinManager 並啟動地圖
    @Override
    public void onStart() {
        super.onStart();
        // Relies on mainActivity having been set in onCreate. The manager is fetched again on
        // every start.
        lorriLinManager = ((MainApplication) mainActivity.getApplication()).getLorriLinManager();
        if (mapFragment != null) {
            // The map is requested on every start. onMapReady then re-centres the camera and
            // redraws the current zone.
            mapFragment.getMapAsync(this);
            mapFragment.onStart();
        }
        started = true;
    }

    // 停止地圖
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (mapFragment != null) {
            mapFragment.onStop();
        }
    }

    // UI 出来
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.tv_title);
        closeText = view.findViewById(R.id.tv_close);
        // Only the zone_info subtree is bound here. Its image view acts as the shift button, wired
        // up below.
        zoneInfoBinding = QueryZoneInfoBinding.bind(view.findViewById(R.id.zone_info));
        zoneInfoBinding.zoneLayout.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.DphQueryZoneInfoBackground));
        contentLayout = view.findViewById(R.id.ll_content);
        mapTabText = view.findViewById(R.id.bt_map);
        carListTabText = view.findViewById(R.id.bt_car_list);
        nearZoneTabText = view.findViewById(R.id.bt_near_zone);
        // Set after the view lookups above, so callbacks that see it true can use those views.
        viewReady = true;

        tabBinding.tvTitle.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        resetTabColors();
        tabBinding.tvClose.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
        tabBinding.btMap.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        tabBinding.btCarList.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        tabBinding.btNearZone.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        mapTabText.setText("圖示");
        carListTabText.setText("車輛清單");
        nearZoneTabText.setText("附近班點");

        mapMessageText = view.findViewById(R.id.tv_map_msg);
        mapView = view.findViewById(R.id.ll_map_view);

        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
        // Must run before the tab block below, which uses queueView, nearbyView and the list
        // helpers.
        initLists();

        closeText.setOnClickListener(this::onCloseClick);
        mapMessageText.setOnClickListener(this::onZoneMessageClick);
        mapMessageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dph_function_notify, 0, 0, 0);
        mapTabText.setOnClickListener(this::onMapTabClick);
        carListTabText.setOnClickListener(this::onCarListTabClick);
        nearZoneTabText.setOnClickListener(this::onNearZoneTabClick);
        zoneInfoBinding.image.setOnClickListener(this::onEnterShiftClick);

        // selectedTab survives onDestroyView. This block restores the tab that was open when the
        // view was last torn down.
        contentLayout.removeAllViews();
        if (selectedTab == 0) {
            mapTabText.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            contentLayout.addView(mapView);
        } else if (selectedTab == 1) {
            carListTabText.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            contentLayout.addView(queueView);
            queueListManager.refresh();
        } else {
            nearZoneTabText.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
            contentLayout.addView(nearbyView);
            nearbyListManager.refresh();
        }
        // Re-binds zone info loaded earlier, for example one that onZoneInfoResponse stored while
        // the view was gone, so the panel does not stay blank.
        if (zoneInfo != null)
            bindZoneInfo(zoneInfo);
    }

    @Override
    public void onError2(String message) {
        // Posted through runOnUiThread, so the dialog and the button changes in showErrorDialog
        // run on the UI thread whichever thread calls onError2.
        mainActivity.runOnUiThread(() -> {
            showErrorDialog(message);
        });
    }

    @Override
    public void onZoneSelected(String zoneId) {
        // Set so that returning from the favorites screen reloads the nearby list in onResume.
        openNearbyOnResume = true;
        // Opens FavoriteZoneFragment with the clicked zone id and the favourite ids collected by
        // the last updateNearbyList.
        Fragment fragment = new FavoriteZoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("zoneId", zoneId);
        // starZoneIds holds the zoneId strings of the favourite rows and is passed as a string
        // list.
        bundle.putStringArrayList("recvStar", starZoneIds);
        fragment.setArguments(bundle);
        mainActivity.showFragment(fragment);
    }

    // google map 準備好後被調用
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMyLocationEnabled(true);
        UiSettings settings = googleMap.getUiSettings();
        settings.setTiltGesturesEnabled(false);
        settings.setScrollGesturesEnabled(true);
        settings.setCompassEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(false);
        MapStyleOptions mapStyleOptions = new MapStyleOptions(ResourceUtils.getStringById(mainActivity, R.string.google_map_style));
        googleMap.setMapStyle(mapStyleOptions);
        // Zoom is limited to 11 through 19, and the initial zoom of 13 below lies inside that
        // range.
        googleMap.setMinZoomPreference(11.0f);
        googleMap.setMaxZoomPreference(19.0f);

        // Centres the camera on AppState.lastLatitude/lastLongitude, while the marker below uses
        // AppState.getLatitude/getLongitude.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(AppState.lastLatitude, AppState.lastLongitude), 13.0f));

        // zoneId starts as AppState.deviceToken and may be empty until refreshZone has chosen a
        // zone.
        if (zoneId != null && zoneId.length() != 0) {
            showZoneOnMap(zoneId);
        }

        // onMapReady runs on the UI thread, where runOnUiThread executes at once, so the polygon
        // is drawn before this marker is added. A later drawZonePolygon calls clear() and removes
        // the marker.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(AppState.getLatitude(), AppState.getLongitude())));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUi(CommandHelper model) {
        // Only a change in AppState.onlineStatus reloads data. For example, going from 0 to 1
        // makes refreshZone switch to the deviceToken zone. The shift button is refreshed on every
        // event.
        boolean changed = dphMode != AppState.onlineStatus;
        dphMode = AppState.onlineStatus;
        if (changed)
            refreshCurrentTab();

        updateShiftButton();
    }

    // 在 GoogleMap 中更新班區多邊形
    private void showZoneOnMap(String zoneId) {
        // Called from the polling thread through refreshZone, so the drawing is moved to the UI
        // thread.
        mainActivity.runOnUiThread(() -> drawZonePolygon(zoneId));
    }

    // 載入附近班區列表
    private void loadNearbyZones(String zoneId) {
        Log.d("ZONE", "GET NEARBY ZONE");
        // Set before anything else, so that the polling loop cannot start a second request while
        // this one is being built.
        nearbyLoading = true;
        openNearbyOnResume = false;
        // Keeps up to 5 zone titles within 15000 m of the current position, nearest first. The
        // server receives them as the exclude list built below.
        ArrayList nearbySessions = filterZonesWithin(sortZonesByDistance(), 15000, 5);

        // exclude = nearby
        JSONArray excludeArray = new JSONArray();
        for (int i = 0; i < nearbySessions.size(); i++) {
            excludeArray.put(nearbySessions.get(i));
        }
        // star
        JSONArray starArray = new JSONArray();
        try {
            // Favourites are stored as a JSON array string in the preferences. The default "[]"
            // yields an empty star list.
            String favorite = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "favoriteZone", "[]");
            starArray = new JSONArray(favorite);
            // Cuts the array to AppState.retryLimit entries by repeatedly removing the element at
            // that index. For example, with 7 entries and a limit of 5, index 5 is removed twice,
            // keeping the first five.
            while (starArray.length() > AppState.retryLimit)
                starArray.remove(AppState.retryLimit);
        } catch (JSONException xxx) {
            xxx.printStackTrace();
        }

        try {
            // The result goes to onNearbyResponse or onNearbyError. Both clear nearbyLoading and
            // nearbyRefreshPending.
            new StatusCheckRequest(mainActivity, ZoneUrls.buildNearbyStatisticUrl(zoneId, excludeArray, starArray), this::onNearbyResponse, this::onNearbyError).start();
        } catch (JSONException xxx) {
            xxx.printStackTrace();
        }
    }

    private void refreshZone() {
        // 先对所有班区列表排序，取出最近的班区编号
        ArrayList sortedZoneList = sortZonesByDistance();
        String selectedZoneId;
        // 已進班時使用目前的服務班區
        if (dphMode == 1 && AppState.deviceToken.length() != 0) {
            selectedZoneId = AppState.deviceToken;
        } else {
            // 否則找到包含当前位置的班区
            selectedZoneId = findZoneContaining(sortedZoneList);
        }

        // Written on the polling thread. The tab handlers and loadCarQueue read this field
        // afterwards.
        this.zoneId = selectedZoneId;
        // Drawing, zone info and zone message are requested one after another for the newly chosen
        // zone.
        showZoneOnMap(zoneId);
        loadZoneInfo(zoneId);
        loadZoneMessage(zoneId);
    }

    // 加載班區的訊息
    private void loadZoneMessage(String zoneId) {
        try {
            // Errors are ignored here, so on failure the message view keeps whatever state it last
            // had.
            new StatusCheckRequest(mainActivity, ZoneUrls.buildZoneMsgUrl(zoneId), this::onZoneMessage, DphQueryZoneFragment::ignoreError).start();
        } catch (JSONException xxx) {
            xxx.printStackTrace();
        }
    }

    private void loadCarQueue() {
        Log.d("ZONE", "GET CAR QUEUE");
        // Uses the zoneId field rather than a parameter, so it always loads the queue of the zone
        // most recently chosen by refreshZone.
        carQueueLoading = true;

        try {
            new StatusCheckRequest(mainActivity, ZoneUrls.buildZoneQueueUrl(zoneId), this::onQueueResponse, this::onQueueError).start();
        } catch (JSONException xxx) {
            xxx.printStackTrace();
        }
    }

    // 加載班區資訊
    private void loadZoneInfo(String zoneId) {
        // Cleared again by onZoneInfoResponse or onZoneInfoError.
        zoneInfoLoading = true;
        try {
            new StatusCheckRequest(mainActivity, ZoneUrls.buildZoneStatisticUrl(zoneId), this::onZoneInfoResponse, this::onZoneInfoError).start();
        } catch (JSONException xxx) {
            xxx.printStackTrace();
        }
    }

    // 回到首頁
    private void goHome() {
        // getActivity() is null once the fragment is detached. In that case nothing happens.
        if (getActivity() != null)
            ((MainActivity) getActivity()).backToHome();
    }

    private String findZoneContaining(ArrayList zoneList) {
        // Stays "" only when the list is empty. Otherwise some zone title is always returned.
        String selectedZoneId = "";
        // 找到包含当前位置的班区multi polygon
        LatLng myLocation = new LatLng(AppState.getLatitude(), AppState.getLongitude());
        if (zoneList.size() == 0)
            return selectedZoneId;

        // Walks the zones in distance order. The first one whose polygon (its items points)
        // contains the device position wins.
        for (int i = 0; i < zoneList.size(); i++) {
            if (pointInPolygon(myLocation, ((MapPlace) ((Pair) zoneList.get(i)).first).items)) {
                selectedZoneId = ((MapPlace) ((Pair) zoneList.get(i)).first).title;
                break;
            }
        }
        // If no polygon contains the device, the first entry is used, which is the nearest when
        // the list comes from sortZonesByDistance.
        if (selectedZoneId.length() == 0)
            selectedZoneId = ((MapPlace) ((Pair) zoneList.get(0)).first).title;

        return selectedZoneId;
    }

    /**
     * meters is squared because each Pair's second holds squared metres from
     * sortZonesByDistance. Stops once maxCount titles are collected. The input must already be
     * sorted for "nearest first" to hold.
     */
    private ArrayList filterZonesWithin(ArrayList srcZoneList, double meters, int maxCount) {
        // With meters = 15000, the threshold is 225,000,000 square metres.
        double squareDiff = meters * meters;
        ArrayList nearbySessions = new ArrayList();
        int counter = 0;
        for (int i = 0; i < srcZoneList.size(); i++) {
            // Only zones strictly closer than the threshold are kept. A zone 12000 m away gives
            // 144,000,000, which is below 225,000,000, so it is kept. A zone at exactly 15000 m is
            // skipped.
            if (!(squareDiff > (Double) ((Pair) srcZoneList.get(i)).second))
                continue;
            nearbySessions.add(((MapPlace) ((Pair) srcZoneList.get(i)).first).title);
            if (++counter >= maxCount)
                break;
        }
        return nearbySessions;
    }

    // 遍历全部班区，计算到当前GPS位置的距离，并排序
    private ArrayList sortZonesByDistance() {
        ArrayList zoneList = new ArrayList();
        for (int i = 0; i < AppState.chatSessions.size(); i++) {
            // Chooses between the test GPS position and the last stored position by useAltLocation.
            // findZoneContaining uses AppState.getLatitude/getLongitude instead.
            double myLat = AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude;
            double myLng = AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude;

            // Scales each degree difference by a fixed per-axis factor and adds the squares
            // without a square root. Ordering and the squared threshold in filterZonesWithin need
            // no root. For example, a latitude gap of 0.01 degrees gives about 1107.5, which
            // squares to about 1.23 million.
            double latDist = Math.abs(((MapPlace) AppState.chatSessions.get(i)).location.latitude - myLat) * 110751.075273;
            double lngDist = Math.abs(((MapPlace) AppState.chatSessions.get(i)).location.longitude - myLng) * 101751.561277;
            Double dist = latDist * latDist + lngDist * lngDist;
            zoneList.add(new Pair((MapPlace) AppState.chatSessions.get(i), dist));
        }
        // Sorts ascending by squared distance through compareDistance, so index 0 is the nearest
        // zone.
        Collections.sort(zoneList, (o1, o2) -> compareDistance((Pair) o1, (Pair) o2));

        return zoneList;
    }

    private void refreshCurrentTab() {
        // Runs when onlineStatus changes. It always reloads the zone and the car queue when tab 1
        // is open, but reloads nearby zones only when that list is older than 60000 ms.
        refreshZone();
        if (selectedTab == 1)
            loadCarQueue();
        else if (selectedTab == 2 && System.currentTimeMillis() > nearbyTime + 60000)
            loadNearbyZones(zoneId);
    }

    // 在班区地图中显示班区polygon
    private void drawZonePolygon(String zoneId) {
        // drawZonePolygon can run before the map or the view exists. It returns early and is drawn
        // again on the next refresh or in onMapReady.
        if (googleMap == null)
            return;
        if (!viewReady)
            return;
        // Clears all overlays first, including the location marker added in onMapReady, so only the
        // current zone's shapes remain after a redraw.
        googleMap.clear();
        // Only the first zone in AppState.chatSessions whose title equals zoneId is drawn, in the
        // zone polygon colours.
        for (int i = 0; i < AppState.chatSessions.size(); i++) {
            MapPlace zone = (MapPlace) AppState.chatSessions.get(i);
            if (zone.title.equals(zoneId)) {
                // 属于当前班区，应该显示出来
                PolygonOptions options = new PolygonOptions();
                options.addAll(zone.items);
                options.strokeWidth(4.0f);
                options.fillColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroPolygonFillColor));
                options.strokeColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroPolygonStrokeColor));
                googleMap.addPolygon(options);
                break;
            }
        }

        // 繪製目前班區的服務區
        for (int i = 0; i < AppState.deletedIds.size(); i++) {
            // A matching entry in AppState.deletedIds is drawn second, in the service-zone
            // colours, above the zone polygon. Again only the first match is used.
            MapPlace zone = (MapPlace) AppState.deletedIds.get(i);
            if (zone.title.equals(zoneId)) {
                // 属于当前班区，应该显示出来
                PolygonOptions options = new PolygonOptions();
                options.addAll(zone.items);
                options.strokeWidth(4.0f);
                options.fillColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroServiceZoneFillColor));
                options.strokeColor(ResourceUtils.getColor(mainActivity, R.color.ValneTroServiceZoneStrokeColor));
                googleMap.addPolygon(options);
                break;
            }
        }
    }

    // 得到附近班区列表响应
    private void onNearbyResponse(JSONObject response) {
        // Responses arriving after onStop are dropped without clearing nearbyLoading. The polling
        // thread then skips age-based nearby loads until nearbyRefreshPending is set.
        if (!started)
            return;
        updateNearbyList(response);
        // The timestamp is updated only on success, so the next age-based nearby load comes 60000
        // ms later.
        nearbyTime = System.currentTimeMillis();
        nearbyLoading = false;
        nearbyRefreshPending = false;
    }

    // 附近班区载入失败，自动重试
    private void onNearbyError(JSONObject response) {
        // Moves the timestamp back so the list is retried in about 10 s, but only if tab 2 is
        // still selected at that point.
        nearbyTime = System.currentTimeMillis() - 50000;
        nearbyLoading = false;
        nearbyRefreshPending = false;
    }

    // 成功加载了班区通知
    private void onZoneMessage(JSONObject response) {
        if (!viewReady)
            return;
        if (!started)
            return;
        // A missing or empty zonemsg hides the message bar.
        String msg = response.optString("zonemsg", "");
        if (!msg.equals("")) {
            mapMessageText.setText(msg);
            mapMessageText.setVisibility(View.VISIBLE);
        } else {
            mapMessageText.setVisibility(View.GONE);
        }
    }

    // 忽略此错误
    private static void ignoreError(JSONObject response) {
    }

    // 车辆列表成功取得，更新列表
    private void onQueueResponse(JSONObject result) {
        if (!started)
            return;
        updateQueueList(result);
        // After a successful load, the next polled reload comes 60000 ms later, as long as tab 1
        // stays selected.
        carQueueTime = System.currentTimeMillis();
        carQueueLoading = false;
    }

    // 列队载入失败，自动重试
    private void onQueueError(JSONObject response) {
        // Retried in about 10 s, as with the other error callbacks, but only while tab 1 is
        // selected.
        carQueueTime = System.currentTimeMillis() - 50000;
        carQueueLoading = false;
    }

    // 得到班区信息响应
    private void onZoneInfoResponse(JSONObject response) {
        // A response that lands while the view is gone or stopped is kept but not bound; the
        // loading flag is still reset so polling continues.
        try {
            // Stored in the field even when it is not bound, so onViewCreated can bind it later.
            zoneInfo = new ZoneInfo(response, false);
            zoneInfoTime = System.currentTimeMillis();
            zoneInfoLoading = false;
            if (viewReady && started)
                bindZoneInfo(zoneInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 载入班区信息失败，自动重试
    private void onZoneInfoError(JSONObject response) {
        // Retry in about 10 s (60000 - 50000), also when the error lands while stopped. The shift
        // button is also re-enabled here because a failed load leaves no response to do it.
        zoneInfoTime = System.currentTimeMillis() - 50000;
        zoneInfoLoading = false;
        if (!started)
            return;
        zoneInfoBinding.image.setAlpha(1.0f);
        zoneInfoBinding.image.setEnabled(true);
    }

    // 排序两个距离远近的排序指令
    private static int compareDistance(Pair r1, Pair r2) {
        // Orders pairs ascending by their Double second value, the squared distance.
        return (int) ((Double) r1.second - (Double) r2.second);
    }

    // 显示错误信息
    private void showErrorDialog(String message) {
        // The dialog is handed to MainActivity.queueDialog, which decides when to show it.
        Dialog dialog = MessageDialog.showWithButton(mainActivity, message, "", "關閉");
        mainActivity.queueDialog(dialog);

        // Re-enables the shift button that onEnterShiftClick dims while it waits.
        zoneInfoBinding.image.setAlpha(1.0f);
        zoneInfoBinding.image.setEnabled(true);
    }

    private void onCloseClick(View view) {
        mainActivity.popFragment();
    }

    private void onZoneMessageClick(View view) {
        // Shows the full text of the message currently in the bar, which may be cut off in the bar
        // itself.
        MessageDialog.showDone(mainActivity, "班區通知", mapMessageText.getText().toString()).show();
    }

    private void onMapTabClick(View view) {
        // The map tab starts no load. The map is refreshed through the zone polling.
        selectedTab = 0;
        contentLayout.removeAllViews();
        contentLayout.addView(mapView);
        resetTabColors();
        tabBinding.btMap.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
    }

    private void onCarListTabClick(View view) {
        selectedTab = 1;
        contentLayout.removeAllViews();
        contentLayout.addView(queueView);
        queueListManager.refresh();
        resetTabColors();
        tabBinding.btCarList.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));
        // The adapter's title is the zoneid given to it in updateQueueList. It differs from zoneId
        // after refreshZone switches zones, which forces a reload.
        String queueZoneId = queueAdapter.getTitle();
        long now = System.currentTimeMillis();
        // 如果切換到車輛列表時，班區不同或是超過1分鐘，自動刷新
        if (!queueZoneId.equals(zoneId) || now > carQueueTime + 60000) {
            loadCarQueue();
        }
    }

    private void onNearZoneTabClick(View view) {
        selectedTab = 2;
        contentLayout.removeAllViews();
        contentLayout.addView(nearbyView);
        nearbyListManager.refresh();
        resetTabColors();
        tabBinding.btNearZone.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.SelectTextBackground));

        // 如果切換到附近班區列表時超過 1 分鐘，自動刷新
        long now = System.currentTimeMillis();
        // Switching to this tab reloads only when the list is older than 60000 ms. A pending
        // forced reload is still handled by the polling thread.
        if (now > nearbyTime + 60000) {
            loadNearbyZones(zoneId);
        }
    }

    // 进班按钮
    private void onEnterShiftClick(View view) {
        // Entering or leaving a shift is refused unless both workState and heartbeatInterval are
        // 0.
        if (AppState.workState != 0 || AppState.heartbeatInterval != 0) {
            MessageDialog.showWithButton(mainActivity, "進班提示", "請於首頁啟動服務，才可進退班", "了解").show();
            return;
        }

        // When dphMode is 1, ShiftDialog handles the action and calls back onRefresh. Otherwise a
        // shift start is requested, and the button stays dimmed until updateShiftButton or
        // showErrorDialog enables it again.
        if (dphMode == 1) {
            final ShiftDialog dialog = new ShiftDialog(mainActivity, false);
            dialog.setRefreshListener(this);
            dialog.getDialog().show();
        } else {
            // 正在等待進班成功訊息
            lorriLinManager.requestShiftStart();
            zoneInfoBinding.image.setAlpha(0.2f);
            zoneInfoBinding.image.setEnabled(false);
        }
    }

    private void refreshNearbyAdapter() {
        nearbyListManager.refresh();
    }

    private void refreshQueueAdapter() {
        queueListManager.refresh();
    }

    private void onZoneNavigate(MapPlace zone, View view) {
        NavigationLauncher.navigateLatLng(mainActivity, zone.location);
    }

    private void updateNearbyList(JSONObject zoneList) {
        JSONArray starArray = zoneList.optJSONArray("star");
        JSONArray nearbyArray = zoneList.optJSONArray("nearby");
        ArrayList starZones = new ArrayList();
        ArrayList filteredNearbyZones = new ArrayList();
        // The favourites header row always comes first in the star section, even when the response
        // has no star array.
        starZones.add(new ZoneInfo("最愛"));

        // Rebuilt on every response, so starZoneIds matches the favourites that are currently
        // shown.
        starZoneIds.clear();
        if (starArray != null && starArray.length() != 0) {
            for (int i = 0; i < starArray.length(); i++) {
                try {
                    JSONObject obj = starArray.getJSONObject(i);
                    ZoneInfo item = new ZoneInfo(obj, true);
                    starZones.add(item);
                    starZoneIds.add(item.zoneId);
                } catch (JSONException xxx) {
                    xxx.printStackTrace();
                }
            }
        }

        // Adds a placeholder row when there are fewer favourites than AppState.retryLimit, or when
        // star is missing. For example, a limit of 5 with 3 favourites gives header, 3 rows,
        // placeholder.
        if (starArray == null || AppState.retryLimit > starArray.length()) {
            try {
                starZones.add(new ZoneInfo(true));
            } catch (JSONException xxx) {
                xxx.printStackTrace();
            }
        }

        if (nearbyArray != null) {
            for (int i = 0; i < nearbyArray.length(); i++) {
                try {
                    JSONObject obj = nearbyArray.getJSONObject(i);
                    ZoneInfo item = new ZoneInfo(obj, false);
                    filteredNearbyZones.add(item);
                } catch (JSONException xxx) {
                    xxx.printStackTrace();
                }
            }
        }
        // 從附近列表中移除已在最愛中的班區
        for (int i = 0; i < starZones.size(); i++) {
            ZoneInfo zone = (ZoneInfo) starZones.get(i);
            for (int j = 0; j < filteredNearbyZones.size(); j++) {
                if (zone.zoneId.equals(((ZoneInfo) filteredNearbyZones.get(j)).zoneId)) {
                    filteredNearbyZones.remove(j);
                    break;
                }
            }
        }

        // Final order: nearby zones first, then the header, the favourites and any placeholder.
        filteredNearbyZones.addAll(starZones);
        nearbyAdapter.setItems(filteredNearbyZones);
        // The adapter already holds the new items. The view refresh is posted to the main handler.
        mainHandler.post(this::refreshNearbyAdapter);
    }

    private void updateQueueList(JSONObject queueList) {
        JSONArray queues = queueList.optJSONArray("qlist");
        // The zoneid is stored with the items through setItems. onCarListTabClick reads it back
        // through getTitle.
        String zoneId = queueList.optString("zoneid", "");
        ArrayList items = new ArrayList();
        // A header SortColumn always comes first, so an empty or missing qlist still shows one
        // row.
        items.add(new SortColumn());
        if (queues != null) {
            for (int i = 0; i < queues.length(); i++) {
                try {
                    JSONObject obj = queues.getJSONObject(i);
                    // If any of the four fields is missing, that entry is skipped and the rest are
                    // still added.
                    String indt = obj.getString("indt");
                    String carNo = obj.getString("carno5");
                    String card = obj.getString("card");
                    String seq = obj.getString("seq");
                    items.add(new SortColumn(indt, carNo, card, seq));
                } catch (JSONException xxx) {
                    xxx.printStackTrace();
                }
            }
        }
        queueAdapter.setItems(items, zoneId);
        mainHandler.post(this::refreshQueueAdapter);
    }

    private void updateShiftButton() {
        // The icon follows AppState.onlineStatus. Status 1 shows the leave-zone icon, any other
        // value shows the enter-zone icon.
        zoneInfoBinding.image.setImageResource(AppState.onlineStatus == 1 ? R.drawable.icon_dph_function_out_zone : R.drawable.icon_dph_function_in_zone);
        // 更新進退班按鍵狀態
        if (AppState.heartbeatInterval == 0 && AppState.workState == 0 && AppState.isLoginMode0Or8()) {
            zoneInfoBinding.image.setAlpha(1.0f);
            zoneInfoBinding.image.setEnabled(true);
        } else {
            zoneInfoBinding.image.setAlpha(0.2f);
            zoneInfoBinding.image.setEnabled(false);
        }
    }

    // 把ZoneInfo信息记入ZoneInfoPanel
    private void bindZoneInfo(ZoneInfo zoneInfo) {
        // 班區名稱
        zoneInfoBinding.tvZoneName.setText(zoneInfo.zoneName);
        zoneInfoBinding.tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        zoneInfoBinding.tvZoneName.setTypeface(null, Typeface.BOLD);

        // 班區統計資料
        zoneInfoBinding.llZoneInfo.removeAllViews();
        // Old statistic views are removed first, so re-binding does not duplicate them.
        ArrayList staticDescs = zoneInfo.staticDescs;
        for (int j = 0; j < staticDescs.size(); j++) {
            ZoneInfo.StaticDesc desc = (ZoneInfo.StaticDesc) staticDescs.get(j);
            TextView carView = createCarView(desc);
            zoneInfoBinding.llZoneInfo.addView(carView);
        }

        updateShiftButton();
        // 綁定班區的導航事件
        final MapPlace place = AppState.findPlace(zoneInfo.zoneId);
        zoneInfoBinding.tvZoneNavigation.setVisibility(place == null ? View.GONE : View.VISIBLE);
        zoneInfoBinding.tvZoneNavigation.setOnClickListener(place == null ? null : (v) -> onZoneNavigate(place, v));
    }

    private void initQueueList() {
        // The adapter is created once and survives view re-creation. The list helper and its view
        // are rebuilt on every onViewCreated.
        if (queueAdapter == null) {
            queueAdapter = new ZoneListAdapter(mainActivity);
        }
        queueListManager = new ListViewHelper(mainActivity, new LinearLayoutManager(mainActivity));
        queueListManager.setOrientation(RecyclerView.VERTICAL);
        queueListManager.setAdapter(queueAdapter);
        queueView = queueListManager.getView();
    }

    // 用指定的颜色在当前的span后追加一段文字
    private SpannableStringBuilder buildZoneSpan(SpannableStringBuilder builder, String title, String desc) {
        // Span offsets are taken relative to the builder's current length, so text can be appended
        // after existing content. For example, title "A " and desc "12" in an empty builder give
        // title spans at 0..2 and desc spans at 2..4.
        int start = builder.length();
        int titleLen = title.length();
        int descLen = desc.length();

        ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.parseColor("#000000"));
        ForegroundColorSpan descColor = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        AbsoluteSizeSpan titleSize = new AbsoluteSizeSpan(20, true);
        AbsoluteSizeSpan descSize = new AbsoluteSizeSpan(26, true);
        StyleSpan descStyle = new StyleSpan(Typeface.BOLD);

        builder.append(title);
        builder.append(desc);
        // SPAN_INCLUSIVE_INCLUSIVE lets a span extend over text inserted later at either of its
        // edges.
        builder.setSpan(titleColor, start, start + titleLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(titleSize, start, start + titleLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(descColor, start + titleLen, start + titleLen + descLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(descSize, start + titleLen, start + titleLen + descLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(descStyle, start + titleLen, start + titleLen + descLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void initNearbyList() {
        if (nearbyAdapter == null) {
            nearbyAdapter = new ZoneInfoAdapter(mainActivity);
            // The listener is set only when the adapter is first created, so zone clicks reach
            // onZoneSelected.
            nearbyAdapter.setListener(this);
        }
        nearbyListManager = new ListViewHelper(mainActivity, new LinearLayoutManager(mainActivity));
        nearbyListManager.setAdapter(nearbyAdapter);
        nearbyView = nearbyListManager.getView();
    }

    private void initLists() {
        initQueueList();
        initNearbyList();
    }

    private TextView createCarView(ZoneInfo.StaticDesc desc) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The key plus a space forms the small title part, and the value forms the large bold
        // part.
        builder = buildZoneSpan(builder, desc.key + " ", desc.value);

        TextView view = new TextView(mainActivity);
        view.setText(builder);

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(7, 0, 12, 0);
        view.setLayoutParams(params);
        // Each statistic stays on a single line inside the flex row.
        view.setLines(1);

        return view;
    }

    // 判断某个点pt是否在多边形的内部
    // param pt 检测点
    // param polygon 多边形的点集合（均为点）
    private boolean pointInPolygon(LatLng pt, ArrayList polygon) {
        // Even-odd ray casting, with longitude as x and latitude as y. A ray runs from the point
        // towards +x, and the point is inside when the ray crosses an odd number of edges.
        double x = pt.longitude;
        double y = pt.latitude;

        int i, j;
        // An empty polygon skips the loop and returns false.
        int nvert = polygon.size();
        boolean c = false;

        // j trails i, so the edges visited are (last, 0), (0, 1) and so on, which includes the
        // closing edge.
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            LatLng ptI = (LatLng) polygon.get(i);
            LatLng ptJ = (LatLng) polygon.get(j);
            double xI = ptI.longitude;
            double yI = ptI.latitude;
            double xJ = ptJ.longitude;
            double yJ = ptJ.latitude;

            // Horizontal edges are skipped, which also avoids dividing by zero. The half-open
            // range [min, max) counts a vertex shared by two edges only once. A point inside a
            // convex polygon crosses one edge and gives true; a point to the left of it crosses
            // two and gives false.
            if (((yJ != yI) && (!(y < Math.min(yI, yJ))) && (!(y >= Math.max(yI, yJ))) && (x < (y - yJ) * (xI - xJ) / (yI - yJ) + xJ))) {
                c = !c;
            }
        }
        return c;
    }

    // 重置所有Tab选中样式
    private void resetTabColors() {
        // Marks all three tabs unselected. Each caller then highlights the chosen tab.
        tabBinding.btMap.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.UnselectTextBackground));
        tabBinding.btCarList.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.UnselectTextBackground));
        tabBinding.btNearZone.setBackgroundColor(ResourceUtils.getColor(mainActivity, R.color.UnselectTextBackground));
    }
}
