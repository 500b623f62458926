/*
 * Shows one dispatch zone for a driver: a map of the zone's polygons, a car list, an eTag change
 * request and a station web page, above a summary of zone name, tag counts and next action. A
 * thread started in onCreate calls startFetch whenever no fetch is running and nextFetchAt has
 * passed. Each SiteMvpnTask result goes through applyFetchResult into the summary, polygons and
 * car list, and sets the next deadlines. Pickup data pushed by the task manager updates the same
 * summary and deadlines, ride data feeds the marquee, and log-writer callbacks feed the message
 * view.
 */
package hsr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import app.driver.callback.ReportListener;

import com.energyworldlimited.onetaxi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import app.common.BackgroundStyles;
import app.common.ListViewHelper;
import app.common.PrefStore;
import app.common.ResourceUtils;

import config.AppState;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;

import app.dispatch.DispatchResponse;
import app.dispatch.EtagChangeTask;
import app.dispatch.HomeMessageView;
import app.dispatch.PressEtagTask;
import app.dispatch.SiteListAdapter;
import app.dispatch.SiteMvpnTask;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import app.fragments.BaseJsonFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import crashlog.Logger;

import app.msgstore.LogEntry;
import app.msgstore.LogWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.loading.DialogFactory;

/**
 * Zone screen with four tabs (map, car list, eTag, station web page) above a zone summary. A
 * background thread re-polls the zone data while it is alive, and the task-manager listeners are
 * attached only between onResume and onPause.
 */
public class HsrZoneFragment extends BaseJsonFragment implements OnMapReadyCallback, LorriLinManager.CloseListener,
        LorriLinManager.JsonListener, LorriLinManager.ActionListener, ReportListener {
    /**
     * Cast from getContext in onCreate, so the fragment must be attached to a MainActivity.
     * Several callbacks check it for null before posting work to the UI thread.
     */
    private MainActivity activity;
    /**
     * Set in onMapReady; until then drawZonePolygons returns without drawing.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Fetched from the application in each onStart, so it is null before the first start; onResume
     * and onPause skip the listener changes while it is null.
     */
    private LorriLinManager taskManager;

    private TextView titleText;
    private TextView closeButton;
    private TextView helpButton;
    private TextView mapMessageText;
    private TextView mapButton;
    private TextView carListButton;
    private TextView etagButton;
    private TextView stationButton;
    private LinearLayout contentLayout;
    private LinearLayout zoneInfoLayout;
    private TextView zoneNameText;
    private FlexboxLayout zoneTagsLayout;
    private TextView actionText;

    private View mapContainer;
    private View carListContainer;
    private View etagContainer;
    private View stationContainer;
    private ListViewHelper carListHelper;
    /**
     * Created only when missing, so it outlives the view and keeps car data from earlier fetches.
     * carListHelper and its view are rebuilt on every view creation.
     */
    private SiteListAdapter zoneAdapter;

    private TextView etagChangeText;
    private WebView webView;
    private ImageView homeButton;
    private ImageView backButton;

    private TextView marqueeText;
    private LinearLayout messageContainer;
    private HomeMessageView messagePresenter;

    /**
     * Started in onCreate and interrupted in onDestroy, so it lives across view recreation and keeps polling
     * while the view is absent.
     */
    private Thread refreshThread;

    // Set while a fetch is running; the refresh loop only starts a new one once it is cleared.
    private boolean fetchFinished = true;

    private String siteName = "";
    /**
     * Read from the svcId argument and passed as the service id of every request
     * onEtagActionClicked sends for commands other than oncar and offcar.
     */
    private String serviceId = "";
    /**
     * Poll period in seconds, from the fetchPeriod argument with a default of 10. Only
     * startFetch's callbacks use it; pushed pickup data brings its own fetch_seconds.
     */
    private int fetchPeriod = 10;

    /**
     * Empty string means no zone is chosen yet. onResume resets it to empty so each resume asks for the
     * default zone, and each success overwrites it with the zone the server returned.
     */
    private String currentZoneId = "";

    /**
     * Wall-clock deadlines in milliseconds. nextFetchAt gates the background loop; quickRefreshAt,
     * half a period after the last result, gates the extra fetch when the car list tab opens. Both
     * start at 0, so the first checks always pass.
     */
    private long nextFetchAt = 0;
    private long quickRefreshAt = 0;
    /**
     * 0 = map, 1 = car list, 2 = eTag, 3 = station web page. This field outlives the view, which
     * is why onViewCreated reads it to restore the tab.
     */
    private int selectedTab = 0;

    /**
     * Reads svcId and fetchPeriod from the arguments, keeping the defaults when there are none.
     * The polling thread starts here rather than in onStart, so polling begins before any view
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (MainActivity) getContext();
        LogWriter.getInstance(getContext()).addListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.serviceId = bundle.getString("svcId", "");
            this.fetchPeriod = bundle.getInt("fetchPeriod", 10);
        }

        this.refreshThread = new Thread(this::runRefreshLoop);
        Log.d("HSR_DATA_REFRESH_THREAD", "Thread Start.");
        this.refreshThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dph_hsr_query_zone, container, false);
    }

    /**
     * Runs on every view creation: binds the header and tab views, rebuilds all tab containers
     * through initViews, then puts back the container for selectedTab. The views must be bound
     * before initViews, since inflateZoneInfo adds into zoneInfoLayout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.tv_title);
        closeButton = view.findViewById(R.id.tv_close);
        helpButton = view.findViewById(R.id.tv_help);
        zoneInfoLayout = view.findViewById(R.id.zone_info);
        contentLayout = view.findViewById(R.id.ll_content);
        mapButton = view.findViewById(R.id.bt_map);
        carListButton = view.findViewById(R.id.bt_car_list);
        etagButton = view.findViewById(R.id.bt_change_etag);
        stationButton = view.findViewById(R.id.bt_station_business);

        messageContainer = view.findViewById(R.id.ll_message_view);
        messagePresenter = new HomeMessageView(activity, messageContainer);
        marqueeText = view.findViewById(R.id.tv_marquee);

        titleText.setTextColor(ResourceUtils.getColor(activity, R.color.NormalTextColor));
        resetTabColors();
        closeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
        mapButton.setText("地圖");
        carListButton.setText("車輛列表");
        etagButton.setText("eTag");
        stationButton.setText("站務");

        mapMessageText = view.findViewById(R.id.tv_map_msg);
        mapContainer = view.findViewById(R.id.ll_map_view);
        // Looked up in the child fragment manager under R.id.mapView; if the layout holds no such
        // fragment, every map call below is skipped.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

        initViews();

        closeButton.setOnClickListener(this::onCloseClicked);
        mapMessageText.setOnClickListener(this::onHelpMessageClicked);
        mapMessageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dph_function_notify, 0, 0, 0);
        mapButton.setOnClickListener(this::onMapTabClicked);
        carListButton.setOnClickListener(this::onCarListTabClicked);
        etagButton.setOnClickListener(this::onEtagTabClicked);
        stationButton.setOnClickListener(this::onStationTabClicked);
        helpButton.setOnClickListener(this::onHelpClicked);

        // Restore the tab that was selected before the view was recreated.
        contentLayout.removeAllViews();
        if (selectedTab == 0) {
            mapButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
            contentLayout.addView(mapContainer);
            return;
        }

        if (selectedTab == 1) {
            carListButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
            contentLayout.addView(carListContainer);
            // The car list container is new after recreation, so it is refreshed to show the data
            // the kept adapter already holds.
            carListHelper.refresh();
            return;
        }

        if (selectedTab == 2) {
            etagButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
            contentLayout.addView(etagContainer);
            return;
        }

        if (selectedTab == 3) {
            stationButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
            contentLayout.addView(stationContainer);
        }
    }

    /**
     * Builds the zone summary and the three tab containers that are not the map, which comes from
     * the layout itself. Each call replaces the earlier views, so the fields and click listeners
     * afterwards point at the newest ones.
     */
    private void initViews() {
        inflateZoneInfo();
        initCarList();
        initEtagView();
        initWebTab();
    }

    /**
     * Inflates with a null parent and then adds the result to zoneInfoLayout, so layout_
     * attributes on the XML root are not applied. The name, tag and action views stored here are
     * the ones updateActionButton and updateZoneInfo write to.
     */
    private void inflateZoneInfo() {
        View view = activity.getLayoutInflater().inflate(R.layout.utils_hsr_query_zone_info, null);
        LinearLayout zoneInfoRoot = view.findViewById(R.id.ll_root);
        zoneNameText = view.findViewById(R.id.tv_zone_name);
        zoneTagsLayout = view.findViewById(R.id.ll_zone_info);
        actionText = view.findViewById(R.id.tv_action);

        BackgroundStyles.setOvalBackground(actionText, "#FFFFFF", "#FFFFFF");
        zoneInfoLayout.addView(view);
    }

    private void initCarList() {
        if (zoneAdapter == null) {
            zoneAdapter = new SiteListAdapter(activity);
        }

        carListHelper = new ListViewHelper(activity, new LinearLayoutManager(activity));
        carListHelper.setMode(1);
        carListHelper.setAdapter(zoneAdapter);
        carListContainer = carListHelper.getView();
    }

    /**
     * Inflated detached and given match-parent params so it fills contentLayout when the eTag tab
     * adds it. Tapping its text only opens the confirmation dialog; the request waits for
     * confirmation.
     */
    private void initEtagView() {
        etagContainer = activity.getLayoutInflater().inflate(R.layout.utils_dph_hsr_etag_change, null, false);
        etagContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        etagChangeText = etagContainer.findViewById(R.id.tv_change_etag);
        etagChangeText.setOnClickListener(this::showEtagConfirm);
        BackgroundStyles.setScaledRoundedHexBackground(etagChangeText, "#00000000", 4, "#007AFF", 15);
    }

    /**
     * setupWebView both configures the WebView and posts the station page, so the page starts
     * loading here before the tab is ever shown.
     */
    private void initWebTab() {
        stationContainer = activity.getLayoutInflater().inflate(R.layout.utils_web_view, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);
        stationContainer.setLayoutParams(params);

        homeButton = stationContainer.findViewById(R.id.bt_home);
        backButton = stationContainer.findViewById(R.id.bt_back);
        webView = stationContainer.findViewById(R.id.web_view);

        homeButton.setImageResource(R.drawable.ic_web_home);
        backButton.setImageResource(R.drawable.ic_web_back);
        homeButton.setOnClickListener(this::onHomeClicked);
        backButton.setOnClickListener(this::onBackClicked);
        setupWebView(webView);
    }

    /**
     * Asks for the map on each start, so onMapReady runs after every start and re-applies settings
     * and the camera. The map fragment's lifecycle calls are forwarded by hand here and in
     * onResume, onPause and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        taskManager = ((MainApplication) activity.getApplication()).getLorriLinManager();

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
            mapFragment.onStart();
        }
    }

    /**
     * Refreshes the message view, attaches the three task-manager listeners and starts a fresh
     * fetch. When AppState.workState is 1 it also asks the activity for the main page, yet the
     * fetch below still runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        messagePresenter.refresh(false);

        // This is the only place listeners are attached. onPause removes them, so callbacks arrive only
        // while the fragment is in this state.
        if (taskManager != null) {
            taskManager.setStatusListener(this);
            taskManager.setServiceListener(this);
            taskManager.setNoticeListener(this);
        }

        if (mapFragment != null) {
            mapFragment.onResume();
        }

        closeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);

        if (AppState.workState == 1) {
            openMain();
        }

        currentZoneId = "";
        startFetch();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapFragment != null) {
            mapFragment.onStop();
        }
    }

    /**
     * Pauses the map, clears the same three listeners onResume set, and calls clearCallback on the
     * task most recently started.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }

        if (taskManager != null) {
            taskManager.setStatusListener(null);
            taskManager.setServiceListener(null);
            taskManager.setNoticeListener(null);
        }

        if (fetchTask != null) {
            fetchTask.clearCallback();
        }
        // Marks no fetch as running, so the background loop may start one as soon as nextFetchAt
        // has passed, even while the fragment stays paused.
        fetchFinished = false;
    }

    /**
     * Only the service listener is cleared here; status and notice listeners were already cleared
     * in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate. Without it, the log writer would keep calling a dead
        // fragment.
        LogWriter.getInstance(getContext()).removeListener(this);

        if (taskManager != null) {
            taskManager.setServiceListener(null);
        }

        if (refreshThread != null) {
            Log.d("HSR_DATA_REFRESH_THREAD", "Thread Interrupt.");
            // The loop only sees the interrupt through Thread.sleep, so it ends within about one
            // second, after any startFetch call already under way.
            refreshThread.interrupt();
        }
    }

    /**
     * Removes the fragment registered under R.id.mapView in this fragment's manager, if that
     * manager holds one; the commit runs asynchronously.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapView);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Close callback from the task manager; openMain does nothing when the fragment has no
     * activity any more.
     */
    @Override
    public void onClose() {
        openMain();
    }

    /**
     * Posted to the UI thread because it touches the message view.
     */
    @Override
    public void onAbort() {
        activity.runOnUiThread(this::hideMessage);
    }

    /**
     * Can be called off the UI thread, so work is posted. The null check covers callbacks that
     * arrive before onCreate sets the activity.
     */
    @Override
    public void onReport(String message, int type) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showMessageText(message, type));
    }

    /**
     * Log-writer callback registered in onCreate, so it can arrive before a view exists;
     * showMessage then skips the update.
     */
    @Override
    public void onData(LogEntry logEntry) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showMessage(logEntry));
    }

    /**
     * Sends the data object's msg text to the marquee; a missing msg becomes an empty string,
     * which hides it. A payload without data is ignored.
     */
    @Override
    public void onRideData(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            showServerMessage(data.optString("msg"));
        }
    }

    /**
     * Pushed zone status. Missing fields fall back to empty strings and a 10-second period. The
     * summary update is posted to the UI thread, while the deadlines change at once: with
     * fetch_seconds 20, the loop waits 20000 ms and a car-list tap fetches after 10000 ms.
     */
    @Override
    public void onPickupData(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }

        int refreshPeriod = data.optInt("fetch_seconds", 10);
        String name = data.optString("site_name", "");
        String nextCmd = data.optString("next_cmd", "");
        String nextCmdName = data.optString("next_cmd_name", "");
        String state = data.optString("state");

        activity.runOnUiThread(() -> updateStatus(name, nextCmdName, nextCmd, state));
        nextFetchAt = System.currentTimeMillis() + (refreshPeriod * 1000);
        quickRefreshAt = System.currentTimeMillis() + ((refreshPeriod * 1000) / 2);
    }

    /**
     * Turning on the my-location layer needs location permission already granted, or the Maps SDK
     * throws a SecurityException. The camera starts on AppState's last position at zoom 13, inside
     * the 11 to 19 limits set just before. Polygons appear only with the next fetch result.
     */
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

        googleMap.setMapStyle(new MapStyleOptions(ResourceUtils.getStringById(activity, R.string.google_map_style)));
        googleMap.setMinZoomPreference(11.0f);
        googleMap.setMaxZoomPreference(19.0f);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(AppState.lastLatitude, AppState.lastLongitude),
                13.0f));
    }

    /**
     * Called from onResume, the car list tab and the background thread. Marks a fetch as running
     * and stores the new task in fetchTask; each call builds a new task.
     */
    private void startFetch() {
        fetchFinished = true;
        fetchTask = new SiteMvpnTask(currentZoneId, new ActionCallback<DispatchResponse>() {
            @Override
            public void onSuccess(DispatchResponse response) {
                // With fetchPeriod 10, the next automatic fetch is due 10000 ms later and a
                // car-list tap refetches after 5000 ms. The deadlines are set before the result is
                // applied.
                fetchFinished = false;
                nextFetchAt = System.currentTimeMillis() + (fetchPeriod * 1000);
                quickRefreshAt = System.currentTimeMillis() + ((fetchPeriod * 1000) / 2);
                applyFetchResult(response);
            }

            @Override
            public void onError(DispatchResponse response, String source, String code, Exception e) {
                fetchFinished = false;
                // Setting nextFetchAt to now makes the loop retry on its next one-second tick; the
                // quick-refresh deadline still moves half a period ahead.
                nextFetchAt = System.currentTimeMillis();
                quickRefreshAt = System.currentTimeMillis() + ((fetchPeriod * 1000) / 2);
            }
        });
        fetchTask.execute();
    }

    /**
     * Checks getActivity rather than the activity field, since a callback can arrive after the
     * fragment is detached.
     */
    private void openMain() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showMainPage();
        }
    }

    /**
     * Runs the whole setup again, which installs new clients and re-posts the station page.
     */
    private void onHomeClicked(View view) {
        setupWebView(webView);
    }

    private void onBackClicked(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Configures the WebView, installs the link handling below and posts the station page. The
     * user agent gets app name, app id and version appended after a space, as base-agent
     * name/id/version. JavaScript and DOM storage are on; file access, saved passwords and form
     * data are off; nothing is served from cache.
     */
    private void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(String.format("%s %s/%s/%s",
                userAgent,
                getString(R.string.app_simple_name),
                getString(R.string.app_id),
                "1.10.56"));
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https stay in the WebView: super returns false for them, so the WebView
                // loads the page itself.
                if (!url.startsWith("intent://")) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    // Other schemes are handed to whichever app handles them.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // When no app takes the link or starting it fails, the error is logged and
                        // the URL falls through to the WebView.
                        Logger.logException(e);
                    }
                } else {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent == null) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        // Web pages may only open activities that accept links from a browser.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With component and selector cleared and URI grant flags stripped, the
                        // page can reach activities only through the intent's action, data and
                        // categories, and grants no URI access.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                        // MATCH_DEFAULT_ONLY limits the lookup to activities that take implicit
                        // intents; when none matches, the browser_fallback_url extra loads in this
                        // WebView instead.
                        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);
                            return true;
                        }

                        // The fragment is popped after launching the intent; it stays to show the
                        // fallback.
                        activity.popFragment();
                        return true;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // The body is built from the template by replaceUrlParams and sent as a POST body rather
        // than a query string.
        postWebPage(this.webView, "https://faq.example/station",
                "virtualAppId=%%vAppId%%&mid=%%mid%%&virtualOpenTarget=%%vOpenTarget%%&app_id=%%appId%%&Name=%%applicant%%&Version=%%appVer%%&Phone=%%gprsno%%&DrvRole=%%drvRole%%&Os=%%os%%&Mvpn=%%mvpn%%&Carno=%%carNo%%&open_target=%%openTarget%%&Fleet=%%fleet%%");
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch below is not reached in
     * practice.
     */
    private void postWebPage(WebView webView, String url, String params) {
        String body = replaceUrlParams(params);
        try {
            webView.postUrl(url, body.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps each %%name%% token for a fixed value or an AppState field; a token absent from the
     * template, such as %%appCode%%, leaves it unchanged. For example, Os=%%os%% becomes
     * Os=android.
     */
    private String replaceUrlParams(String params) {
        return params
                .replaceAll("%%openTarget%%", "1")
                .replaceAll("%%appId%%", "YOUR_APP_ID")
                .replaceAll("%%vOpenTarget%%", AppState.trackingMode)
                .replaceAll("%%vAppId%%", AppState.uniqueKey)
                .replaceAll("%%drvRole%%", AppState.gatewayAddress)
                .replaceAll("%%mid%%", AppState.ipAddress)
                .replaceAll("%%gprsno%%", AppState.jsonPayload)
                .replaceAll("%%mvpn%%", AppState.queryText)
                .replaceAll("%%carNo%%", AppState.origin)
                .replaceAll("%%fleet%%", AppState.extraInfo)
                .replaceAll("%%os%%", "android")
                .replaceAll("%%applicant%%", AppState.fleetCode)
                .replaceAll("%%appVer%%", "1.10.56")
                .replaceAll("%%appCode%%", String.valueOf(1105606));
    }

    /**
     * Each tab handler records selectedTab for onViewCreated, swaps the single child of
     * contentLayout and recolors the buttons. The map tab keeps the zone summary visible.
     */
    private void onMapTabClicked(View view) {
        selectedTab = 0;
        contentLayout.removeAllViews();
        contentLayout.addView(mapContainer);

        resetTabColors();
        mapButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
        zoneInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also fetches, but only once quickRefreshAt has passed: with fetchPeriod 10, a tap 3 seconds
     * after a success does not fetch, a tap 6 seconds after does.
     */
    private void onCarListTabClicked(View view) {
        selectedTab = 1;
        contentLayout.removeAllViews();
        contentLayout.addView(carListContainer);
        carListHelper.refresh();

        resetTabColors();
        carListButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
        if (System.currentTimeMillis() > quickRefreshAt) {
            startFetch();
        }
        zoneInfoLayout.setVisibility(View.VISIBLE);
    }

    private void onEtagTabClicked(View view) {
        selectedTab = 2;
        contentLayout.removeAllViews();
        contentLayout.addView(etagContainer);

        resetTabColors();
        etagButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
        zoneInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the zone summary with GONE so the web page gets its height; every other tab makes it
     * visible again.
     */
    private void onStationTabClicked(View view) {
        selectedTab = 3;
        contentLayout.removeAllViews();
        contentLayout.addView(stationContainer);

        resetTabColors();
        stationButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.SelectTextBackground));
        zoneInfoLayout.setVisibility(View.GONE);
    }

    private void onHelpClicked(View view) {
        hideHelpButton();
    }

    /**
     * The help button is hidden only when the task reports true; on false or on error it stays as
     * it was.
     */
    private void hideHelpButton() {
        new PressEtagTask(new ActionCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    helpButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Boolean response, String source, String code, Exception e) {
            }
        }).execute();
    }

    /**
     * Shows the map message view's current text in a notice dialog.
     */
    private void onHelpMessageClicked(View view) {
        MessageDialog.buildNotice(activity, "班區通知", mapMessageText.getText().toString()).show();
    }

    /**
     * Sets all four tab buttons to the unselected color; each caller then marks the chosen one.
     */
    private void resetTabColors() {
        mapButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.UnselectTextBackground));
        carListButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.UnselectTextBackground));
        etagButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.UnselectTextBackground));
        stationButton.setBackgroundColor(ResourceUtils.getColor(activity, R.color.UnselectTextBackground));
    }

    /**
     * The change request is sent only after confirming; the back button gets no action and only
     * closes the dialog.
     */
    private void showEtagConfirm(View view) {
        ConfirmDialog.createConfirmDialog(
                activity,
                "確認",
                "按下確認更換後，會進不了車場，影響您進場載客。",
                "確定更換",
                this::confirmEtagChange,
                "返回",
                null).show();
    }

    private void confirmEtagChange() {
        requestEtagChange();
    }

    /**
     * Shows a progress dialog for the length of the request and dismisses it in both outcomes
     * before the result alert. Success explains how to switch to the new eTag; failure asks to try
     * again later.
     */
    private void requestEtagChange() {
        Dialog progressDialog = DialogFactory.createProgressDialog(activity);
        progressDialog.show();

        EtagChangeTask task = new EtagChangeTask(new ActionCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                MessageDialog.buildAlert(activity,
                        "申請成功",
                        "已申請更換eTag，下次被通知「進第一車場」，要按右上角「用新eTag」，啟用新eTag。",
                        "知道了")
                        .show();
            }

            @Override
            public void onError(Boolean success, String source, String code, Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                MessageDialog.buildAlert(activity, "申請失敗", "請稍後再試", "知道了").show();
            }
        });

        task.execute();
    }

    /**
     * Pushed pickup data goes through the same summary update that fetch results use.
     */
    private void updateStatus(String name, String actionText, String actionCode, String state) {
        updateActionButton(name, actionText, actionCode, state);
    }

    /**
     * Stores the response version in currentZoneId, so the next SiteMvpnTask is built with it.
     * Summary and polygons are redrawn on every result, but the adapter and list change only when
     * the response reports a new version.
     */
    private void applyFetchResult(DispatchResponse dispatchResponse) {
        currentZoneId = dispatchResponse.getVersion();

        updateZoneInfo(dispatchResponse);
        drawZonePolygons(dispatchResponse.getZoneFleetIds());

        if (dispatchResponse.isNewVersion()) {
            zoneAdapter.setData(dispatchResponse);
            carListHelper.refresh();
        }
    }

    private void updateZoneInfo(DispatchResponse dispatchResponse) {
        updateActionButton(
                dispatchResponse.getSiteName(),
                dispatchResponse.getNextCmdName(),
                dispatchResponse.getNextCmd(),
                dispatchResponse.getState());

        // The help button appears only in state to_wait1 with changeEtag equal to 1; every other
        // result hides it again.
        if (dispatchResponse.getState().equals("to_wait1") && dispatchResponse.getChangeEtag().equals("1")) {
            helpButton.setVisibility(View.VISIBLE);
        } else {
            helpButton.setVisibility(View.INVISIBLE);
        }

        // Tags are rebuilt only for a new version; otherwise the existing tag views stay as they
        // are.
        if (dispatchResponse.isNewVersion()) {
            zoneTagsLayout.removeAllViews();
            ArrayList<DispatchResponse.SummaryItem> tags = dispatchResponse.getSummaries();

            for (int i = 0; i < tags.size(); i++) {
                zoneTagsLayout.addView(createTagView(tags.get(i)));
            }
        }
    }

    /**
     * One tag reads name, space, count on a single line, with the count styled by buildColoredText
     * and margins of 10, 5, 10 and 0 pixels.
     */
    private TextView createTagView(DispatchResponse.SummaryItem item) {
        SpannableStringBuilder builder = buildColoredText(
                new SpannableStringBuilder(),
                item.getName() + " ",
                String.valueOf(item.getCount()));

        TextView textView = new TextView(activity);
        textView.setText(builder);

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 0);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        textView.setLines(1);

        return textView;
    }

    /**
     * Appends label then value and spans each range from the builder's old length, so it also
     * works on a non-empty builder. For label A區 plus a space (3 chars) and value 12 on an empty
     * builder, black covers 0 to 3, and white plus 26 dp cover 3 to 5.
     */
    private SpannableStringBuilder buildColoredText(SpannableStringBuilder builder,
                                                    String label,
                                                    String value) {
        int start = builder.length();
        int labelLength = label.length();
        int valueLength = value.length();

        ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        ForegroundColorSpan valueSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        AbsoluteSizeSpan valueSizeSpan = new AbsoluteSizeSpan(26, true);

        builder.append(label);
        builder.append(value);

        builder.setSpan(labelSpan, start, start + labelLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(valueSpan, start + labelLength, start + labelLength + valueLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(valueSizeSpan, start + labelLength, start + labelLength + valueLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Writes the zone name and action label and sets what a tap on the action does. The listener
     * captures the values of this call, so a tap acts on the latest update.
     */
    private void updateActionButton(String name, String actionText, String actionCode, String state) {
        zoneNameText.setText(name);
        zoneNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        this.actionText.setText(actionText);

        // The action is only usable while both states are idle; otherwise it is shown dimmed.
        if (AppState.workState == 0 && AppState.heartbeatInterval == 0) {
            this.actionText.setAlpha(1.0f);
        } else {
            this.actionText.setAlpha(0.2f);
        }

        // An empty code shows the label as plain black text on a transparent oval with no tap
        // action; any other code gets a white oval, blue text and a click handler.
        if (actionCode.equals("")) {
            BackgroundStyles.setOvalBackground(this.actionText, "#00FFFFFF", "#00FFFFFF");
            this.actionText.setTextColor(Color.parseColor("#000000"));
            this.actionText.setOnClickListener(null);
            return;
        }

        BackgroundStyles.setOvalBackground(this.actionText, "#FFFFFF", "#FFFFFF");
        this.actionText.setTextColor(Color.parseColor("#007AFF"));
        this.actionText.setOnClickListener(view -> onEtagActionClicked(actionText, actionCode, state, view));
    }

    /**
     * Rechecks the idle condition at tap time, since the dimming reflects only the state at the
     * last update. oncar and offcar go to the task manager after METER is set to 8 or 9; other
     * codes are sent as a JSON request with state, coordinates, command and site.
     */
    private void onEtagActionClicked(String actionText, String actionCode, String state, View view) {
        if (AppState.workState != 0 ||
                AppState.heartbeatInterval != 0) {
            MessageDialog
                    .buildAlert(activity, "進班提示", "請於首頁啟動服務，才可進退班", "了解")
                    .show();
            return;
        }

        taskManager.addActionLog("按『" + actionText + "』");

        if (actionCode.equals("oncar")) {
            taskManager.updateState("METER", "8");
            taskManager.setLeaveReason("載客除班");
            taskManager.handleOnCar();
            return;
        }

        if (actionCode.equals("offcar")) {
            taskManager.updateState("METER", "9");
            taskManager.handleOffCar();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mvpn", AppState.queryText);
            jsonObject.put("state", state);
            // Coordinates come from the alternative location when AppState.useAltLocation is set
            // and are formatted with six decimals in the default locale, so 121.5 becomes
            // 121.500000 in an English locale.
            jsonObject.put("longit", String.format(Locale.getDefault(), "%.6f",
                    AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude));
            jsonObject.put("lati", String.format(Locale.getDefault(), "%.6f",
                    AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude));
            jsonObject.put("cmd", actionCode);
            jsonObject.put("site", siteName);
            jsonObject.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");

            taskManager.sendServiceRequest(serviceId, jsonObject.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every shape on the map, then draws each listed zone from the stored hsr_zone JSON,
     * which maps a zone id to polygons with a colorCode and a points array of lat/lon objects. A
     * missing zone id or bad entry throws; the catch is per zone, so later zones still draw. With
     * nothing stored, the default {} skips every zone.
     */
    private void drawZonePolygons(ArrayList<String> zoneIds) {
        if (googleMap == null) {
            return;
        }

        googleMap.clear();
        String content = PrefStore.getString2(activity, PrefStore.hsrPrefs, "hsr_zone", "{}");

        for (int i = 0; i < zoneIds.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray polygonArray = jsonObject.getJSONArray(zoneIds.get(i));

                for (int j = 0; j < polygonArray.length(); j++) {
                    JSONObject polygonJson = polygonArray.getJSONObject(j);
                    ArrayList<LatLng> points = parseLatLngs(polygonJson.getJSONArray("points"));

                    // Translucent fill and opaque outline in the same zone color.
                    PolygonOptions options = new PolygonOptions();
                    options.addAll(points);
                    options.strokeWidth(4.0f);
                    // Keeps the color's RGB and replaces its alpha, 0x30 (48 of 255) for the fill
                    // and 0xFF for the outline: a color 0xFF2080C0 gives fill 0x302080C0 and
                    // stroke 0xFF2080C0.
                    options.fillColor(getPolygonColor(polygonJson.getInt("colorCode")) & 0xFFFFFF | 0x30000000);
                    options.strokeColor(getPolygonColor(polygonJson.getInt("colorCode")) & 0xFFFFFF | 0xFF000000);
                    googleMap.addPolygon(options);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes 1, 2, 4 and 5 have their own colors; any other code, including 0 and 3, uses the
     * default color.
     */
    private int getPolygonColor(int colorCode) {
        if (colorCode == 1) {
            return ResourceUtils.getColor(activity, R.color.PostMapPolygonColor_1);
        }
        if (colorCode == 2) {
            return ResourceUtils.getColor(activity, R.color.PostMapPolygonColor_2);
        }
        if (colorCode == 4) {
            return ResourceUtils.getColor(activity, R.color.PostMapPolygonColor_4);
        }
        if (colorCode == 5) {
            return ResourceUtils.getColor(activity, R.color.PostMapPolygonColor_5);
        }
        return ResourceUtils.getColor(activity, R.color.PostMapPolygonColor_default);
    }

    /**
     * Reads points in order; an item without numeric lat or lon throws JSONException, and an empty
     * array gives an empty list.
     */
    private ArrayList<LatLng> parseLatLngs(JSONArray array) throws JSONException {
        ArrayList<LatLng> latLngs = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            latLngs.add(new LatLng(
                    jsonObject.getDouble("lat"),
                    jsonObject.getDouble("lon")));
        }

        return latLngs;
    }

    /**
     * The close button removes this fragment through the activity.
     */
    private void onCloseClicked(View view) {
        activity.popFragment();
    }

    // Polls once a second and starts a new fetch when the previous one is done and its period has passed.
    private void runRefreshLoop() {
        while (true) {
            try {
                if (!fetchFinished && System.currentTimeMillis() > nextFetchAt) {
                    startFetch();
                }

                // An interrupt during the sleep ends the loop; one that arrives while startFetch
                // runs leaves the flag set, so the next sleep throws at once.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Package-private and written by startFetch. onPause stops whichever task was started last.
     */
    SiteMvpnTask fetchTask;

    /**
     * Ride data may arrive on another thread, so the marquee change is posted to the UI thread.
     */
    private void showServerMessage(String message) {
        activity.runOnUiThread(() -> showMarquee(message));
    }

    /**
     * setSelected(true) is what lets a marquee TextView scroll; an empty message hides the view
     * instead.
     */
    private void showMarquee(String message) {
        if (message.equals("")) {
            marqueeText.setVisibility(View.GONE);
            return;
        }

        marqueeText.setVisibility(View.VISIBLE);
        marqueeText.setText(message);
        marqueeText.setSelected(true);
    }

    /**
     * The null check covers reports that arrive before onViewCreated has made the presenter.
     */
    private void showMessageText(String message, int type) {
        if (messagePresenter != null) {
            messagePresenter.updateEntryCount(message, type);
        }
    }

    /**
     * Refreshes the message view with the same false flag that onResume uses.
     */
    private void hideMessage() {
        messagePresenter.refresh(false);
    }

    private void showMessage(LogEntry logEntry) {
        if (messagePresenter != null) {
            messagePresenter.setCurrentEntry(logEntry);
        }
    }
}
