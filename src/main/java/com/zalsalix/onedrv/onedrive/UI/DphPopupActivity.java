/*
 * Shows a full-screen popup for one incoming job. The JSON in the intent is turned into a popup
 * delegate, chosen by its "type" field, which owns the popup's views, timing and answer buttons;
 * this activity handles the map, the route, orientation, brightness and the lifecycle. The route
 * comes either from bounds and points the delegate already holds, or from an asynchronous
 * directions request whose callback passes distance and duration back to the delegate. That
 * callback may start single-answer mode, while a 1.5 second timer switches to multi-button
 * answering if no duration has arrived. The camera fit needs both the measured map size and the
 * route bounds, so whichever comes last triggers it. onCreate, onStart and onResume all return
 * early when the screen orientation differs from the stored preference.
 */
package com.zalsalix.onedrv.onedrive.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.energyworldlimited.onetaxi.R;

import config.AppState;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.fragments.SiteFragment;

import app.popup.AnswerPopup;
import app.popup.BidCountdownPopup;
import app.popup.BidPopup;
import app.popup.ChoicePopup;
import app.popup.DphPopupBase;
import app.popup.GiveUpPopup;
import app.popup.PopupListener;
import app.popup.QuietVoicePopup;
import app.popup.ReplyPopupA;
import app.popup.ReplyPopupB;
import app.popup.ReplyPopupC;
import app.popup.SilentReplyPopup;
import app.popup.SimplePopup;
import app.popup.UnknownFormatPopup;
import app.popup.VoicePopup;

import app.common.OrientationUtil;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.common.TtsHelper;

import app.directions.DirectionsRequestTask;
import app.directions.DirectionsTask;
import app.directions.OsmRouteTask;
import app.directions.Route;

import featureflag.Feature;
import featureflag.FeatureConfig;

import notice.NotificationBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import events.EventMessage;
import crashlog.Logger;

public class DphPopupActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        LorriLinManager.TaskListener
{
    private static final String TAG = DphPopupActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity. It is set in onMapReady and
     * stays null until then, which is why drawRoute checks it.
     */
    static GoogleMap googleMap;
    public static String errorCode = "error";
    /**
     * Set to true in onCreate before the orientation check, so it is true even for an instance
     * that returns early; onDestroy sets it back to false.
     */
    public static boolean isActive = false;
    /**
     * Set in onCreate when the current orientation differs from the stored "orientateScreen"
     * preference. While it is true, this instance only requests the stored orientation: onCreate,
     * onStart, onResume and loadRoute all return without building the popup.
     */
    public static boolean orientationChanged = false;

    /**
     * Built in onMapReady at the delegate's GPS point.
     */
    MarkerOptions marker;
    String markerTitle;

    Context appContext;
    /**
     * Parsed in onCreate from the first element of the intent's "data" string array.
     */
    JSONObject popupData;
    /**
     * Created by createPopup in onCreate. Most methods use it without a null check; onCommand is
     * the one that guards against null.
     */
    DphPopupBase popupDelegate;
    LorriLinManager taskManager;

    /**
     * Filled either by buildBounds, from the delegate's corners, or by the route result.
     * moveCameraToBounds reads it only when hasRouteBounds is set.
     */
    LatLngBounds routeBounds;
    DirectionsTask routeRequest;
    /**
     * A raw List of LatLng. routeToJson casts each element, and drawRoute passes the whole list to
     * the polyline.
     */
    List routePoints;

    /**
     * These three are stored by onPopupAccept. dismissPopup calls equals on popupType, so it
     * relies on onPopupAccept having run first; the notification button that leads there is only
     * created by that call.
     */
    private String requestId;
    private String notifyText;
    private String popupType;

    private EventBus eventBus;

    TextToSpeech tts;
    /**
     * Filled by loadUserLocation before loadRoute uses these as the route origin.
     */
    double userLat;
    double userLng;

    View rootView;
    SupportMapFragment mapFragment;
    /**
     * Read once by the global layout listener in initMap; mapMeasured stops any later re-reads.
     */
    int mapWidth = 0;
    int mapHeight = 0;
    boolean mapMeasured = false;
    /**
     * Set by buildBounds or by the route callback when its bounds are non-null; camera moves are
     * skipped until it is true.
     */
    boolean hasRouteBounds = false;
    boolean answerSent = false;
    /**
     * Set by timeoutTask when no route duration has arrived. It forces answerPopup into the
     * multi-button branch even if a duration turns up later.
     */
    boolean timedOut = false;

    /**
     * The builder makes the smallest box that contains both points, so the order of the arguments
     * does not matter. It also sets hasRouteBounds as a side effect, so moveCameraToBounds can
     * act.
     */
    private LatLngBounds buildBounds(LatLng sw, LatLng ne) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(sw);
        builder.include(ne);
        LatLngBounds bounds = builder.build();
        hasRouteBounds = true;
        return bounds;
    }
    /**
     * Each LatLng becomes a [latitude, longitude] pair. For example, points (25.03, 121.56) and
     * (25.04, 121.57) give "[[25.03,121.56],[25.04,121.57]]". A JSONException ends the loop early;
     * the trace is printed and the pairs built so far are returned.
     */
    private String routeToJson(List routePts) {
        JSONArray routeJson = new JSONArray();
        try     {
            for (int i = 0; i < routePts.size(); i++) {
                JSONArray pt = new JSONArray();
                pt.put(((LatLng)routePts.get(i)).latitude).put(((LatLng)routePts.get(i)).longitude);
                routeJson.put(pt);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return routeJson.toString();
    }
    /**
     * Compares the stored accepted type with the argument. It returns true when nothing has been
     * stored (null or empty), or when the stored type is "Bx" and the argument is "BP". Every
     * other pair returns false, even two equal types such as "Bx" and "Bx".
     */
    private boolean matchesPopupType(String popupType) {
        if(this.popupType == null || this.popupType.isEmpty()) {
            return true;
        }
        if(this.popupType.equals("Bx") && popupType.equals("BP")) {
            return true;
        }
        return false;
    }
    /**
     * The route comes from one of two sources: the delegate's own direction data, or a new
     * directions request. Nothing is loaded on an instance that is only changing orientation.
     */
    private void loadRoute() {
        if (orientationChanged) {
            return;
        }
        // The delegate already has the route, so its corners and points are used directly. The
        // work is posted to the main looper, so it runs after onCreate returns, on the UI thread.
        if (popupDelegate.hasDirectionApi()) {
            final LatLng from = new LatLng(popupDelegate.getBoundNeLat(), popupDelegate.getBoundNeLng());
            final LatLng to = new LatLng(popupDelegate.getBoundSwLat(), popupDelegate.getBoundSwLng());
            new Handler(getMainLooper()).post(() -> showRouteBounds(from, to));
        }
        else {
            // The timer only runs for popups that accept answers. After 1500 ms it checks whether
            // the request has reported a duration.
            if (isAnswerEnabled()) {
                new Handler(getMainLooper()).postDelayed(timeoutTask, 1500);
            }
            // The origin is the user's position. For the destination, getGpsY is passed as
            // latitude and getGpsX as longitude, the same pairing onMapReady uses for the marker.
            routeRequest = DirectionsTask.create(this, routeCallback);
            routeRequest.setOriginRaw(String.valueOf(userLat), String.valueOf(userLng));
            routeRequest.setDestinationRaw(String.valueOf(popupDelegate.getGpsY()), String.valueOf(popupDelegate.getGpsX()));
            // The OpenStreetMap route task also needs the job's work id.
            if (routeRequest instanceof OsmRouteTask) {
                ((OsmRouteTask) routeRequest).setWorkId(popupDelegate.getWorkId());
            }
            routeRequest.start();
        }
    }
    /**
     * Picks the delegate class from the "type" field. A missing field reads as "default", which
     * like any unlisted type falls through to UnknownFormatPopup. Each delegate receives this
     * activity, the shared task manager and the same config JSON.
     */
    private DphPopupBase createPopup(JSONObject configJson) {
        String type = configJson.optString("type", "default");

        switch (type) {
            case "B1":
                return new AnswerPopup(this, taskManager, configJson);

            case "B2":
                return new SimplePopup(this, taskManager, configJson);

            case "Bx":
                return new BidPopup(this, taskManager, configJson);

            case "Bx2":
                return new ChoicePopup(this, taskManager, configJson);

            case "BP":
                return new BidCountdownPopup(this, taskManager, configJson);

            case "P1":
                return new SilentReplyPopup(this, taskManager, configJson);

            case "M1":
                return new ReplyPopupA(this, taskManager, configJson);

            case "M2":
                return new ReplyPopupB(this, taskManager, configJson);

            case "Q":
                return new ReplyPopupC(this, taskManager, configJson);

            case "Z":
                return new QuietVoicePopup(this, taskManager, configJson);

            case "POST_Z":
                return new VoicePopup(this, taskManager, configJson);

            case "BOOK_Z_1":
                return new GiveUpPopup(this, taskManager, configJson);

            default:
                return new UnknownFormatPopup(this, taskManager, configJson);
        }
    }
    /**
     * Runs from the notification bar's button. Delegates that are PopupListener are dismissed, and
     * the shared AppState.configJson is cleared. Then the delegate is reset, the activity exits,
     * and the notification bar is removed.
     */
    private void dismissPopup(final View widget) {
        if(popupDelegate instanceof PopupListener) {
            ((PopupListener)popupDelegate).dismiss();
            AppState.configJson = null;
            Log.d("POPUP_INFO", "popupinfo = null, kill pop");
        }
        // Only accepted types "BP", "Bx" and "M1" get a hint, each with its own fixed text; other
        // types show none.
        if (popupType.equals("BP")) {
            taskManager.showHint("班出手動蓋單，首頁增收內可改自動");
        }
        else if (popupType.equals("Bx")) {
            taskManager.showHint("首輪手動蓋單，首頁增收內可改自動");
        }
        else if (popupType.equals("M1")) {
            taskManager.showHint("預約手動蓋單，首頁增收內可改自動");
        }
        popupDelegate.reset();
        exitPopup();
        NotificationBar.dismiss(this);
    }
    /**
     * Sets the button text to the accepted notify text and routes its clicks to dismissPopup.
     */
    private void bindNotifyButton(final String text, final View popupView) {
        CornerButton okBtn = popupView.findViewById(R.id.bt_notify);
        okBtn.setText(text);
        okBtn.setOnClickListener(v -> {
            dismissPopup(v);
        });
    }
    /**
     * A top-anchored bar that is neither cancelable nor auto-hiding. It stays until its button is
     * pressed or onCommand dismisses it for the matching request id.
     */
    private void showNotifyPopup(final String notifyText) {
        NotificationBar.with(this).layout(R.layout.utils_dph_popup_notification)
                .onBind(view -> bindNotifyButton(notifyText, view))
                .gravity(Gravity.TOP)
                .cancelable(false)
                .autoHide(false)
                .show();
    }
    /**
     * Used when the delegate supplies the route. AppState.notifyList is cleared before the copy,
     * so it holds only this route's points. Because nothing is pending, an answer-enabled popup is
     * answered at once with the delegate's duration and the global coefficient.
     */
    private void showRouteBounds(final LatLng from, final LatLng to) {
        setTitleText(popupDelegate.getTripInfo());
        routeBounds = buildBounds(from, to);
        this.routePoints = new ArrayList<>();
        this.routePoints.addAll(popupDelegate.getRoutePoints());
        AppState.notifyList.clear();
        AppState.notifyList.addAll(popupDelegate.getRoutePoints());
        moveCameraToBounds();
        drawRoute();
        if (isAnswerEnabled()) {
            answerPopup(popupDelegate.getDuration(), AppState.coefficient);
        }
    }
    private void dismissNotification() {
        NotificationBar.dismiss(this);
    }
    /**
     * Posted from onStart on the root view, so the delegate's timing starts after the first layout
     * pass.
     */
    private void refreshPopup() {
        popupDelegate.startTiming();
    }
    /**
     * onCleared resets the delegate a second time and then exits the activity.
     */
    private void onNoButtonClicked(final DphPopupBase popup, final View v) {
        popup.onShown();
        popup.reset();
        onCleared();
    }
    /**
     * Only four delegate kinds can take answers. AnswerPopup is also enabled by the one-button
     * feature flag; the other three depend only on AppState.dispatchEnabled, and every other kind
     * returns false. The result decides whether the timeout timer is posted, whether a known route
     * answers at once, and which button setup bindPopup uses.
     */
    private boolean isAnswerEnabled() {
        if (popupDelegate instanceof AnswerPopup) {
            return AppState.dispatchEnabled || FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP);
        }
        else if (popupDelegate instanceof BidCountdownPopup) {
            return AppState.dispatchEnabled;
        }
        else if (popupDelegate instanceof BidPopup) {
            return AppState.dispatchEnabled;
        }
        else if (popupDelegate instanceof ChoicePopup) {
            return AppState.dispatchEnabled;
        }
        return false;
    }
    /**
     * Converts dp to pixels with the screen density; for example, 70 dp at density 2.0 gives 140
     * px. The spacer is made invisible, so it takes up height without being drawn.
     */
    private void setBottomSpace(int heightDp) {
        float scale = getResources().getDisplayMetrics().density;
        View bottomSpace = findViewById(R.id.bottom_bar_space);
        bottomSpace.getLayoutParams().height = (int) (heightDp * scale);
        bottomSpace.setBackgroundColor(ResourceUtils.getColor(this, R.color.PopupBottomSpaceColor));
        bottomSpace.setVisibility(View.INVISIBLE);

        // With the one-button flag on, the spacer turns black and the timeout text turns white.
        if (FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            bottomSpace.setBackgroundColor(Color.parseColor("#000000"));
            TextView txtTimeOut = findViewById(R.id.tv_time_out);
            txtTimeOut.setTextColor(
                    ResourceUtils.getColor(this, R.color.NormalColorWhite));
        }
    }
    private void loadUserLocation() {
        // The alternate location is used for both coordinates when AppState.useAltLocation is set;
        // otherwise the last known position is used.
        userLat = AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude;
        userLng = AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude;
    }
    /**
     * Requests the map asynchronously, with onMapReady as the callback. The layout listener is
     * never removed, but mapMeasured limits it to one measurement. If moveCameraToBounds finds a
     * zero size, it clears mapMeasured so the next layout pass measures again.
     */
    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
        mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!mapMeasured) {
                            mapMeasured = true;
                            View mContentView = mapFragment.getView();
                            mapWidth = mContentView.getWidth();
                            mapHeight = mContentView.getHeight();
                            Log.d(TAG, "MapView Size:(" + mapWidth + "," + mapHeight + ")");
                            moveCameraToBounds();
                        }
                    }
                }
        );
    }
    /**
     * A stored 2 gives reverse landscape and 1 gives landscape; any other value, including the
     * default 0, gives portrait. onCreate compares the same preference with the current
     * orientation.
     */
    private void applyOrientation() {
        if (PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0) == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        else if (PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * The one-button flag forces the portrait layout whatever the orientation setting is. Values 1
     * and 2 share the landscape layout. All paths finish with a 70 dp bottom space.
     */
    private void setPopupLayout() {
        if (FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            setContentView(R.layout.fragment_dph_popup);
        }
        else if (PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0) == 2) {
            setContentView(R.layout.fragment_dph_popup_landspace);
        }
        else if (PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0) == 1) {
            setContentView(R.layout.fragment_dph_popup_landspace);
        }
        else {
            setContentView(R.layout.fragment_dph_popup);
        }
        setBottomSpace(70);
    }
    /**
     * Wires the delegate to the root view, the task manager and this activity before bindViews.
     * The "no" button is shown only for auto-dismiss popups.
     */
    private void bindPopup(final DphPopupBase popup) {
        popup.setRootView(rootView);
        popup.setTaskManager(taskManager);
        popup.attachActivity(this);
        popup.bindViews();

        CornerButton btnNo = rootView.findViewById(R.id.bt_no_button);
        btnNo.setVisibility(popup.isAutoDismiss() ? View.VISIBLE : View.GONE);
        btnNo.setOnClickListener(v -> onNoButtonClicked(popup, v));
        // Answer-enabled kinds get their own answer-mode setup instead of show(); answerPopup or
        // the timeout then chooses the final buttons.
        if (this.isAnswerEnabled()) {
            if (popup instanceof AnswerPopup) {
                ((AnswerPopup) popup).setupViews();
            }
            else if (popup instanceof BidCountdownPopup) {
                ((BidCountdownPopup) popup).bindPopupViews();
            }
            else if (popup instanceof BidPopup) {
                ((BidPopup) popup).bindViews2();
            }
            else if (popup instanceof ChoicePopup) {
                ((ChoicePopup) popup).showReadyState();
            }
        }
        else {
           popup.show();
        }
    }
    /**
     * Speaks only when AppState.cancelCount is exactly 1 and the delegate says it should show. If
     * the message has both braces, only the text between the first "{" and the first "}" is
     * spoken; for example, "Pickup {Main St} now" speaks "Main St".
     */
    private void speakAnnouncement() {
        if (AppState.cancelCount != 1)
        {
            return;
        }
        if(popupDelegate.shouldShow() == false)
        {
            return;
        }

        String message = popupDelegate.getMessage();
        int shkTxtStart = message.indexOf("{");
        int shkTxtEnd = message.indexOf("}");
        if (shkTxtStart != -1 && shkTxtEnd != -1) {
            String speakMsg = message.substring(shkTxtStart + 1, shkTxtEnd);
            TtsHelper.speak(getBaseContext(), speakMsg);
        }
        else {
            TtsHelper.speak(getBaseContext(), message);
        }
    }
    /**
     * A stored brightness is scaled into the window's 0 to 1 range; for example, the default 100
     * gives 100 / 255 ≈ 0.39. When "brightnessWithSystem" is true, BRIGHTNESS_OVERRIDE_NONE lets
     * the system setting apply.
     */
    private void applyBrightness() {
        boolean isReferToSystem = PrefStore.getBoolean2(this, PrefStore.dphPrefs,
                "brightnessWithSystem", false);
        int brightness = PrefStore.getInt2(this, PrefStore.dphPrefs, "brightness", 100);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = isReferToSystem ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : brightness / 255f;
        window.setAttributes(params);
    }

    /**
     * The try block logs whether the activity is destroyed and looks up the one-answer button. If
     * that view is missing, toString throws; the exception is logged and the method returns
     * without touching any buttons.
     */
    private void answerPopup(int durationInSeconds, double delta) {
        answerSent = true;
        try {
            Logger.log("IsPopupDestroy: " + this.isDestroyed());
            Logger.log("findViewById: " + findViewById(R.id.bt_one_answer).toString());
        }
        catch (Exception ex) {
            Logger.logException(ex);
            return;
        }
        // For each answer-capable kind: if the timer has not fired and the duration is within that
        // delegate's limit, a single-answer button is shown using the duration and the
        // coefficient. Otherwise the multi-button layout is shown, the warning is spoken only
        // while the delegate's mode flag is still unset, and the flag is then set so later calls
        // stay silent.
        if (popupDelegate instanceof AnswerPopup) {
            AnswerPopup popup = (AnswerPopup) popupDelegate;
            boolean timeout = popup.exceedsTimeLimit(durationInSeconds);

            // With the one-button flag on, AnswerPopup always refreshes its single button, even
            // when timeoutTask calls this method with a duration of -1.
            if (FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
                popup.refreshAnswerButton(durationInSeconds, delta);
            }
            else if (!timedOut && !timeout) {
                popup.refreshAnswerButton(durationInSeconds, delta);
            }
            else {
                popup.setupOptionButtons();
                if (!((AnswerPopup) popupDelegate).isSingleMode()) {
                    taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                }
                popup.setSingleMode(true);
            }
        }
        else if (popupDelegate instanceof BidCountdownPopup) {
            BidCountdownPopup popup = (BidCountdownPopup) popupDelegate;
            boolean overTime = popup.isOverTimeLimit(durationInSeconds);

            if (!timedOut && !overTime) {
                popup.showOneAnswer(durationInSeconds, delta);
            }
            else {
                popup.showTwoRowButtons();
                if (!((BidCountdownPopup) popupDelegate).isOneBidMode()) {
                    taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                }
                popup.setOneBidMode(true);
            }
        }
        else if (popupDelegate instanceof BidPopup) {
            BidPopup popup = (BidPopup) popupDelegate;
            boolean overLimit = popup.isOverLimit(durationInSeconds);

            if (!timedOut && !overLimit) {
                popup.showBidOption(durationInSeconds, delta);
            }
            else {
                popup.showOptionButtons();
                if (!((BidPopup) popupDelegate).isOneBidMode()) {
                    taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                }
                popup.setOneBidMode(true);
            }
        }
        else if (popupDelegate instanceof ChoicePopup) {
            ChoicePopup popup = (ChoicePopup) popupDelegate;
            boolean overLimit = popup.isOverLimit(durationInSeconds);

            if (!timedOut && !overLimit) {
                popup.showAnswerChoice(durationInSeconds, delta);
            }
            else {
                popup.bindButtons();
                if (!((ChoicePopup) popupDelegate).isAnswered()) {
                    taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                }
                popup.setAnswered(true);
            }
        }
    }
    /**
     * Needs both the map and the points. It is called from onMapReady and from both route paths,
     * so whichever of them finishes second draws the route.
     */
    private void drawRoute() {
        if (this.googleMap == null) {
            return;
        }
        if (this.routePoints == null) {
            return;
        }
        PolylineOptions route = new PolylineOptions();
        route.addAll(this.routePoints);
        // Blue for DirectionsRequestTask results. Red for any other task, and also when
        // routeRequest is null, as it is for routes supplied by the delegate.
        if (this.routeRequest instanceof DirectionsRequestTask) {
            route.color(Color.parseColor("#00B3FD"));
        }
        else {
            route.color(Color.parseColor("#FF0000"));
        }
        this.googleMap.addPolyline(route);
        String routeJson = routeToJson(this.routePoints);

        // Stores the route JSON as "go_route" and the work id alias as "go_wid" in the "DPH_VARS"
        // preferences. apply() writes them asynchronously.
        SharedPreferences.Editor dphVarsEdit =
                getSharedPreferences("DPH_VARS", MODE_PRIVATE).edit();
        dphVarsEdit.putString("go_route", routeJson);
        dphVarsEdit.putString("go_wid", popupDelegate.getWorkIdAlias());
        dphVarsEdit.apply();
    }
    // Switches to multi-button answering when no route duration is known yet.
    private Runnable timeoutTask = new Runnable() {
        // Runs 1500 ms after the directions request starts. A duration of -1 means none has
        // arrived, so the popup falls back to multi-button mode. Unlike answerPopup, it does not
        // check any per-kind limit; if a duration is already known, it does nothing.
        @Override
        public void run() {
            if (routeRequest.getDuration() == -1) {
                timedOut = true;

                // With the one-button flag on, the decision is handed to answerPopup with duration
                // -1 and coefficient 0.0.
                if (FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
                    answerPopup(-1, 0.0);
                }
                else {
                    if (popupDelegate instanceof AnswerPopup) {
                        ((AnswerPopup) popupDelegate).setupOptionButtons();
                        if (!((AnswerPopup) popupDelegate).isSingleMode()) {
                            taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                        }
                        ((AnswerPopup) popupDelegate).setSingleMode(true);
                    }
                    else if (popupDelegate instanceof BidCountdownPopup) {
                        ((BidCountdownPopup) popupDelegate).showTwoRowButtons();
                        if (!((BidCountdownPopup) popupDelegate).isOneBidMode()) {
                            taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                        }
                        ((BidCountdownPopup) popupDelegate).setOneBidMode(true);
                    }
                    else if (popupDelegate instanceof BidPopup) {
                        ((BidPopup) popupDelegate).showOptionButtons();
                        if (!((BidPopup) popupDelegate).isOneBidMode()) {
                            taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                        }
                        ((BidPopup) popupDelegate).setOneBidMode(true);
                    }
                    else if (popupDelegate instanceof ChoicePopup) {
                        ((ChoicePopup) popupDelegate).bindButtons();
                        if (!((ChoicePopup) popupDelegate).isAnswered()) {
                            taskManager.speakWarning("預估不準，改用多鍵搶答，請評估搶答。");
                        }

                        ((ChoicePopup) popupDelegate).setAnswered(true);
                    }
                }
            }
        }
    };
    /**
     * Ignored once the activity is finishing. hasRouteBounds follows whether the result carries
     * bounds, so a null box blocks the camera move while the polyline is still drawn.
     */
    private ResultCallback<Route> routeCallback = new ResultCallback<Route>() {
        @Override
        public void onSuccess(Route result) {
            if (isFinishing()) {
                return;
            }
            setTitleText(result.getText());
            routePoints = result.getPoints();
            routeBounds = result.getBounds();
            hasRouteBounds = routeBounds != null;
            moveCameraToBounds();
            drawRoute();

            // Gives each answer-capable delegate the distance and duration; BidCountdownPopup uses
            // its own setter names.
            if (popupDelegate instanceof AnswerPopup) {
                ((AnswerPopup) popupDelegate).setDistance(result.getDistance());
                ((AnswerPopup) popupDelegate).setDuration(result.getDuration());
            }
            else if (popupDelegate instanceof BidCountdownPopup) {
                ((BidCountdownPopup) popupDelegate).setAppDistance(result.getDistance());
                ((BidCountdownPopup) popupDelegate).setAppDuration(result.getDuration());
            }
            else if (popupDelegate instanceof BidPopup) {
                ((BidPopup) popupDelegate).setDistance(result.getDistance());
                ((BidPopup) popupDelegate).setDuration(result.getDuration());
            }
            else if (popupDelegate instanceof ChoicePopup) {
                ((ChoicePopup) popupDelegate).setDistance(result.getDistance());
                ((ChoicePopup) popupDelegate).setDuration(result.getDuration());
            }

            // A duration of -1 is never answered here; for answer-enabled popups, the 1500 ms
            // timer decides instead.
            if (result.getDuration() != -1 && isAnswerEnabled()) {
                answerPopup(result.getDuration(), AppState.coefficient);
            }
        }

        // A failed request changes nothing in this activity.
        @Override
        public void onFail(String reason) {

        }
    };
    /**
     * Delegates without a trip info view leave the title unset.
     */
    private void setTitleText(String titleText) {
        TextView tripInfo = popupDelegate.getTripInfoView();
        if (tripInfo != null) {
            tripInfo.setText(titleText);
        }
    }
    /**
     * Stops and shuts down text-to-speech if it exists, logging any error. When MainActivity is
     * awaiting a result, it is brought to the front with REORDER_TO_FRONT before this activity
     * finishes without a transition animation; otherwise the activity just finishes.
     */
    public void exitPopup() {
        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (MainActivity.activityResultPending) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            finish();
        }
    }

    /**
     * Ignored when there is no delegate or the shared config has already been cleared. A command
     * for this popup's work id closes it, notifies the task manager only while the app is in the
     * foreground, plays a beep and clears the config. A separate check dismisses the notification
     * bar on the UI thread when the id matches the accepted request.
     */
    @Override
    public void onCommand(String workId, String argStr) {
        if(popupDelegate == null) {
            return;
        }
        if(AppState.configJson == null)
        {
            return;
        }
        String wid = popupDelegate.getWorkId();
        if (wid.equals(workId)) {
            popupDelegate.reset();
            exitPopup();
            if (!MainApplication.isInBackground()) {
                taskManager.notifyTaskClosed(workId);
            }
            taskManager.playSound("beep_5_20", 1);
            AppState.configJson = null;
            Log.d("POPUP_INFO", "popupinfo = null, kill pop");
        }
        if (requestId != null && requestId.equals(workId)) {
            rootView.post(() -> {
                dismissNotification();
            });
        }
    }
    /**
     * The delegate must recognise the id as its special key. When AppState.isDisplayEnabled() is
     * true, that alone decides; otherwise matchesPopupType must also pass.
     */
    @Override
    public boolean isPending(String workId) {
        boolean keySame = popupDelegate.isSpecialKey(workId);
        boolean popupSame = matchesPopupType(workId);
        boolean gpsLocked = AppState.isDisplayEnabled();
        if (gpsLocked) {
            return keySame;
        }
        return keySame && popupSame;
    }
    /**
     * The expiration is in seconds and the clock is in milliseconds, so the expiration is
     * multiplied by 1000; for example, an expiration of 1000 s is compared as 1,000,000 ms. If
     * there is no config, there is no task.
     */
    @Override
    public boolean hasActiveTask() {
        if (AppState.configJson == null) {
            return false;
        }
        long expiredSecs = popupDelegate.getExpirationTime().longValue();
        long curSecs = System.currentTimeMillis();
        return curSecs < expiredSecs * 1000;
    }
    /**
     * Does nothing until the map is measured and the bounds exist. A zero size resets mapMeasured,
     * so the layout listener measures again. The padding is 8% of the larger side: 1080 × 720
     * gives 86 px. Any exception, including one from a map still null before onMapReady, is
     * logged.
     */
    void moveCameraToBounds() {
        if (!mapMeasured || !hasRouteBounds) {
            return;
        }
        if (mapHeight == 0 || mapWidth == 0) {
            mapMeasured = false;
            return;
        }
        int maxSize = mapWidth > mapHeight ? mapWidth : mapHeight;
        int padding = (int) (maxSize * 0.08);
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(routeBounds,
                    mapWidth, mapHeight, padding);
            googleMap.animateCamera(cu);
        }
        catch (Exception ex) {
            Logger.logException(ex);
        }
    }
    @Override
    public void onCleared() {
        popupDelegate.reset();
        exitPopup();
    }
    /**
     * Centres the map at zoom 17 on the delegate's point, with getGpsY as latitude and getGpsX as
     * longitude. It then applies the style from a string resource, adds the marker, and draws the
     * route if the points have already arrived.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        googleMap = map;
        MapsInitializer.initialize(this);
        double poiLng = popupDelegate.getGpsX();
        double poiLat = popupDelegate.getGpsY();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiLat, poiLng), 17));
        googleMap.setMyLocationEnabled(false);
        googleMap.setMapStyle(new MapStyleOptions(ResourceUtils.getStringById(this, R.string.google_map_style)));
        marker = new MarkerOptions().position(new LatLng(poiLat, poiLng));
        if (markerTitle != null) {
            marker.title(markerTitle);
            googleMap.clear();
            googleMap.addMarker(marker).showInfoWindow();
        }
        googleMap.addMarker(marker);
        drawRoute();
    }
    /**
     * Closes the popup in the same way as dismissPopup, but without clearing the config or showing
     * a hint.
     */
    @Override
    public void onDisconnect() {
        if(popupDelegate instanceof PopupListener) {
            ((PopupListener)popupDelegate).dismiss();
        }
        popupDelegate.reset();
        exitPopup();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so it is reset before each check; otherwise a value left by an
        // earlier instance would carry over.
        orientationChanged = false;
        // Check if orientation is changed
        if (OrientationUtil.getScreenOrientation(this)
                != PrefStore.getInt2(this, PrefStore.dphPrefs, "orientateScreen", 0))
        {
            orientationChanged = true;
        }
        applyOrientation();
        isActive = true;

        if (orientationChanged) {
            return;
        }
        setPopupLayout();
        // The first element of the array holds the popup's JSON. If parsing fails, the exception
        // is printed and the delegate stays null.
        String[] data = getIntent().getStringArrayExtra("data");
        try {
            popupData = new JSONObject(data[0]);
            appContext = getApplicationContext();
            taskManager = ((MainApplication) getApplication()).getTaskManager();
            ViewGroup contentLayout = getWindow()
                    .getDecorView().findViewById(android.R.id.content);
            rootView = contentLayout.getChildAt(0);
            popupDelegate = createPopup(popupData);
            popupDelegate.setRootView(rootView);
            // When answering is not allowed, the answer-capable delegates are reset as soon as
            // they are created.
            if ( (!AppState.canAnswer())
                    && ((popupDelegate instanceof AnswerPopup)
                        || (popupDelegate instanceof BidCountdownPopup)
                        || (popupDelegate instanceof BidPopup)
                        || (popupDelegate instanceof ChoicePopup))) {
                popupDelegate.reset();
            }
            // Only QuietVoicePopup gets the taller 160 dp bottom space, and only when AppState
            // asks for it.
            if (AppState.useTallBottomSpace()
                    && (popupDelegate instanceof QuietVoicePopup)) {
                setBottomSpace(160);
            }
            loadUserLocation();
            loadRoute();
            String workId = popupDelegate.getWorkIdAlias();
            if (taskManager != null) {
                taskManager.setCurrentWorkId(workId);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Records the last action time as three seconds before now.
        AppState.setLastActionTime(System.currentTimeMillis() - 3000);
    }
    /**
     * This also runs for instances that returned early on an orientation change. It posts an event
     * shaped as {"info":{"svcid":"dph"},"data":{"cmd":"PF","argStr":""}} on the default EventBus,
     * then unregisters this activity as the popup listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleMap != null) {
            googleMap.clear();
        }
        isActive = false;

        JSONObject info = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject out = new JSONObject();
        try {
            info.put("svcid", "dph");
            data.put("cmd", "PF");
            data.put("argStr", "");
            out.put("info", info);
            out.put("data", data);
            eventBus = EventBus.getDefault();
            eventBus.post(new EventMessage(out));
        }
        catch (JSONException ex) {
            Logger.logException(ex);
        }
        if (taskManager != null) {
            taskManager.setPopupListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState,
                                       final PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }
    /**
     * Shows a SiteFragment dialog when AppState.dispatchModel is set, registers this activity as
     * the popup listener, and cancels the manager's notification. If the config was cleared while
     * the popup was in the background, the popup closes at once. Brightness is applied on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (orientationChanged) {
            return;
        }
        if (AppState.dispatchModel != null) {
            SiteFragment f = new SiteFragment();
            f.show(getSupportFragmentManager(), "dialog");
        }
        if (taskManager != null) {
            taskManager.setPopupListener(this);
            taskManager.cancelNotification(LorriLinManager.notificationId);
        }
        if(AppState.configJson == null) {
            onCleared();
        }
        applyBrightness();
    }
    /**
     * Relies on the delegate built in onCreate. Binding comes before initMap, and refreshPopup is
     * posted so that timing starts after layout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (orientationChanged) {
            return;
        }
        bindPopup(this.popupDelegate);
        initMap();
        if (rootView != null) {
            rootView.post(() -> refreshPopup());
        }
        speakAnnouncement();
        popupDelegate.createView(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Left empty so the back button does nothing; the popup closes only through its buttons,
     * commands or a disconnect.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Saves the ids for onCommand and dismissPopup, then shows the notification bar on the root
     * view's message queue.
     */
    @Override
    public void onPopupAccept(String requestId, String notifyText, String popupType) {
        this.requestId = requestId;
        this.notifyText = notifyText;
        this.popupType = popupType;
        rootView.post(() -> showNotifyPopup(notifyText));
    }
}
