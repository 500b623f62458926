/*
 * Turns a server JSON message into a timed popup with up to six circle buttons, a message, an
 * optional title, map and route, and a countdown. The constructor parses every field at once. The
 * caller then supplies the root view, binds views, attaches the activity (which creates the
 * Handler), and calls show, which starts the countdown. Button taps and expiry go through
 * handleAction: a time lock is checked first, then the subclass's performAction runs, then a
 * generic action configured in the JSON under "keyNAction" runs. Subclasses supply the view layout
 * and the specific behaviour for each button.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.common.JsonMessageBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import protocol.CommandFactory;

import events.EventMessage;

import crashlog.Logger;

public abstract class DphPopupBase {

    DphPopupActivity activity;
    LorriLinManager taskManager;

    protected final JSONObject data; // popup json message

    boolean hasTitle = false;
    boolean hasLocation = false;
    String giveUpLabel; // 放棄 (give up)

    Handler handler;
    int timeout;
    /**
     * Epoch seconds: every comparison divides System.currentTimeMillis() by 1000 or multiplies
     * this value by 1000.
     */
    Long expirationTime;

    String workId;
    String type;
    String baby;
    String title;
    double gpsX;
    double gpsY;
    String message;
    String buttonLabel1;
    String buttonLabel2;
    String buttonLabel3;
    String buttonLabel4;
    String serviceId;
    /**
     * Filled from "pointList" during parse; it stays empty when that key is missing or malformed.
     */
    ArrayList<LatLng> routePoints = new ArrayList<>();
    boolean hasDirectionApi = false;
    double boundNeLat = 0;
    double boundNeLng = 0;
    double boundSwLat = 0;
    double boundSwLng = 0;
    String tripInfo = "";
    int duration = 0;

    // UI refs
    View rootView;
    TextView titleView;
    TextView messageView;
    TextView tripInfoView;
    View mapView;
    RelativeLayout mapLayout;
    LinearLayout buttonLayout;
    CircleButtonView button1;
    CircleButtonView button2;
    CircleButtonView button3;
    CircleButtonView button4;
    CircleButtonView button5;
    CircleButtonView button6;
    TextView timeOutView;

    boolean countdownActive = false;
    protected boolean timingStarted = false;
    protected boolean expiresSoon = true;
    /**
     * Both locks start 12 seconds after construction so taps are ignored until startTiming
     * shortens them. Action 5 (expiry) is never locked.
     */
    protected long dismissLockUntil = System.currentTimeMillis() + 12_000;
    protected long actionLockUntil = System.currentTimeMillis() + 12_000;

    /**
     * Re-posts itself every 500 ms while countdownActive is set; stopCountdown only clears the
     * flag, so the next pending run returns without re-posting.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            if (!countdownActive) {
                return;
            }

            // Remaining whole seconds. For example, with expiration at now+3 s the button shows 3,
            // 2, 1, 0, and action 5 fires only once t reaches -1.
            int t = (int) (expirationTime - (System.currentTimeMillis() / 1000));
            if (t >= 0) {
                button5.setCount(t);

                if (timeOutView != null)
                    timeOutView.setText(String.valueOf((int) (expirationTime - (System.currentTimeMillis() / 1000))));

                handler.postDelayed(countdownTask, 500);

            } else {
                // Expiry does not re-post, so the loop ends here; closing the popup is left to the
                // action handling.
                handleAction(5);
            }

        }
    };

    /**
     * Parsing runs before any view or Handler exists, so getters are usable right after
     * construction.
     */
    public DphPopupBase(DphPopupActivity activity, LorriLinManager taskManager, JSONObject data) {

        this.activity = activity;
        this.taskManager = taskManager;
        this.data = data;

        parse(data);
    }

    /**
     * Turns a button label into a presence flag: an empty label, which optString returns for a
     * missing key, gives "F"; any other text gives "T".
     */
    protected String toFlag(String s) {
        return (("").equals(s)) ? "F" : "T";
    }

    /**
     * Every read uses opt* with a default, so missing keys never throw. For example, "svcid" falls
     * back to "dph" and "baby" to "0".
     */
    private void parse(JSONObject data) {
        title = data.optString("title");
        gpsX = data.optDouble("gpsx", 0);
        gpsY = data.optDouble("gpsy", 0);
        message = data.optString("msg");

        buttonLabel1 = data.optString("key1");
        buttonLabel2 = data.optString("key2");
        buttonLabel3 = data.optString("key3");
        buttonLabel4 = data.optString("key4");

        type = data.optString("type");
        workId = data.optString("workid");
        timeout = data.optInt("timeout", -1);
        baby = data.optString("baby", "0");
        // A missing expiration_time gives 0. That counts as already expired, so startCountdown
        // fires action 5 and closes the popup at once.
        expirationTime = data.optLong("expiration_time");

        serviceId = data.optString("svcid", "dph");
        hasDirectionApi = data.optBoolean("hasDirectionApi", false);
        boundNeLat = data.optDouble("boundNELat", 0);
        boundNeLng = data.optDouble("boundNELng", 0);
        boundSwLat = data.optDouble("boundSWLat", 0);
        boundSwLng = data.optDouble("boundSWLng", 0);
        tripInfo = data.optString("tripInfo");
        duration = data.optInt("duration");

        hasTitle = !title.isEmpty();
        // A location counts only when both coordinates are non-zero, so a point lying on the
        // equator or prime meridian is treated as absent.
        hasLocation = hasCoordinates(gpsX, gpsY);

        giveUpLabel = data.optString("giveUpKey", "放棄"); // give up
        routePoints = parsePointList(data);
    }

    /**
     * Expects an array of [lat, lng] pairs. Any failure stops the loop, but points added before
     * the bad entry are kept.
     */
    private ArrayList<LatLng> parsePointList(JSONObject data) {

        ArrayList<LatLng> points = new ArrayList<>();

        try {
            JSONArray pointList = data.getJSONArray("pointList");
            for (int i = 0; i < pointList.length(); i++) {
                JSONArray point = pointList.getJSONArray(i);
                double lat = point.getDouble(0);
                double lng = point.getDouble(1);
                points.add(new LatLng(lat, lng));
            }
        } catch (Exception ignored) {
        }

        return points;
    }

    public String getWorkId() {
        return workId;
    }

    public String getWorkIdAlias() {
        return workId;
    }

    /**
     * Default hooks below; subclasses override them to change key handling, visibility or
     * dismissal.
     */
    public boolean isSpecialKey(String s) {
        return false;
    }

    public boolean hasDirectionApi() {
        return hasDirectionApi;
    }

    /**
     * Stops the countdown before closing so a pending tick cannot fire expiry on a closed popup.
     */
    public void reset() {
        stopCountdown();
        closePopup();
    }

    public boolean shouldShow() {
        return true;
    }

    public boolean isAutoDismiss() {
        return false;
    }

    public void onShown() {
    }

    protected void onDismissed() {
    }

    public abstract void createView(Context context);

    public abstract void performAction(int action);

    /**
     * Action numbers map to buttons 1–4, 5 for countdown expiry and 6 for the give-up button.
     * While a lock is active, the tap is dropped, not queued.
     */
    public void handleAction(int action) {

        if (action == 6 && System.currentTimeMillis() < dismissLockUntil) {
            // block an early 'dismiss' until the lock time has passed
            return;
        }

        if ((1 <= action && action <= 4) && System.currentTimeMillis() < actionLockUntil) {
            // block an early 'action' until the lock time has passed
            return;
        }

        // Subclass-specific handling runs before the generic JSON-configured key action.
        performAction(action);
        runKeyAction(action);
    }

    /**
     * Requires attachActivity to have created the handler. An already expired message fires action
     * 5 and closes immediately. The countdownActive guard keeps repeated calls from starting a
     * second ticking loop.
     */
    protected void startCountdown() {

        if ((expirationTime - (System.currentTimeMillis() / 1000)) < 0) {
            handleAction(5);
            closePopup();
        } else if (!countdownActive) {
            countdownActive = true;
            handler.post(countdownTask);
        }

    }

    /**
     * Must run before show or startCountdown, since the Handler is built from this activity's main
     * looper.
     */
    public void attachActivity(DphPopupActivity activity) {
        this.activity = activity;
        handler = new Handler(this.activity.getMainLooper());
    }

    public void setTaskManager(LorriLinManager dph) {
        this.taskManager = dph;
    }

    /**
     * Runs once per popup. It replaces the 12-second startup locks with 1 s for give-up and 300 ms
     * for buttons 1–4. For example, a tap 200 ms after this call is dropped, but one at 400 ms
     * goes through.
     */
    public void startTiming() {
        if (timingStarted) {
            return;
        }

        dismissLockUntil = System.currentTimeMillis() + 1_000;
        actionLockUntil = System.currentTimeMillis() + 300;

        Log.d("LorriLinManager", "CUR_TIME " + new Date(System.currentTimeMillis()));
        Log.d("LorriLinManager", "EXP_TIME " + new Date(expirationTime * 1000));
        // True when fewer than 10 seconds remain. For example, an expiration 8 s ahead gives
        // now+10 s > expiration, so the flag is true.
        expiresSoon = System.currentTimeMillis() + 10_000 > expirationTime * 1000;
        timingStarted = true;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Needs setRootView, bindViews and attachActivity first; otherwise the view fields or the
     * handler are still null.
     */
    public void show() {
        buttonLayout.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#232323" : "#F4F4F4"));

        button1 = new CircleButtonView(activity, rootView.findViewById(R.id.button1), buttonLabel1, 0);
        button2 = new CircleButtonView(activity, rootView.findViewById(R.id.button2), buttonLabel2, 0);
        button3 = new CircleButtonView(activity, rootView.findViewById(R.id.button3), buttonLabel3, 0);
        button4 = new CircleButtonView(activity, rootView.findViewById(R.id.button4), buttonLabel4, 0);
        // This button only displays the countdown and gets no click handler. The last constructor
        // argument differs from the action buttons and from button 6.
        button5 = new CircleButtonView(activity, rootView.findViewById(R.id.button5), "搶答倒數", 2);
        button6 = new CircleButtonView(activity, rootView.findViewById(R.id.button6), giveUpLabel, 1);

        button1.setOnClick(this::onButton1Click);
        button2.setOnClick(this::onButton2Click);
        button3.setOnClick(this::onButton3Click);
        button4.setOnClick(this::onButton4Click);
        button6.setOnClick(this::onButton6Click);
        button5.setTextColorHex("#000000");

        messageView.setText(message);

        // With coordinates, the message is given five lines. Without them, the trip-info row is
        // hidden.
        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            tripInfoView.setVisibility(View.GONE);
        }

        messageView.setMovementMethod(new ScrollingMovementMethod());

        // The map container shows only when the layout has a map view and the message carries a
        // location.
        if (mapView != null) {
            mapLayout.setVisibility(View.VISIBLE);
            if (!hasLocation) {
                mapLayout.setVisibility(View.GONE);
            }
        }

        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

        if (hasTitle) {
            titleView.setText(title);
            titleView.setTextSize(16 + AppState.zoneLevel);
        }

        // The countdown starts before the debug report is sent, so an expired message may already
        // be closing when it is sent.
        startCountdown();

        if (taskManager != null) {
            // Reports which of the four buttons have labels. For example, labels "Accept", "", "",
            // "" send "POP/<workid>/T/F/F/F".
            taskManager.sendBaseStrCmd("dbg", "ggs", false, "POP/" + workId + "/" + toFlag(buttonLabel1) + "/" + toFlag(buttonLabel2) + "/" + toFlag(buttonLabel3) + "/" + toFlag(buttonLabel4));
        } else {
            Logger.log("Someone popup when LorriLinManager is null.");
            Logger.logException(new Exception("Dph is null when Popup"));
        }

        rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setText("");
        ((TextView) rootView.findViewById(R.id.tv_time_out)).setVisibility(View.INVISIBLE);
    }

    protected boolean hasCoordinates(double x, double y) {
        return x != 0 && y != 0;
    }

    /**
     * Takes effect at the next countdown tick, up to 500 ms later.
     */
    void stopCountdown() {
        countdownActive = false;
    }

    protected void closePopup() {
        if (activity != null) activity.exitPopup();
    }

    /**
     * Looks up "key<N>Action", so key 6 reads "key6Action". A missing object, or an action other
     * than TAB or FRAGMENT, posts nothing. A missing "action", "page" or "para" throws
     * JSONException, which is printed, and nothing is posted.
     */
    public void runKeyAction(int key) {

        String keyName = "key" + key + "Action";
        JSONObject keyAction = data.optJSONObject(keyName);
        if (keyAction == null) {
            return;
        }

        try {

            String action = keyAction.getString("action");
            HashMap map = new HashMap<>();
            EventBus eventBus = EventBus.getDefault();

            if (action.equals("CLOSE")) {
                // nothing to do
                return;
            }

            if (action.equals("TAB")) {
                eventBus.post(CommandFactory.createJumpTab(keyAction.getString("page"), keyAction.getJSONObject("para")));
                return;
            }

            if (action.equals("FRAGMENT")) {
                // Posts a system PUSH_FRAGMENT request built from the map, which holds no entries
                // here.
                eventBus.post(new EventMessage(JsonMessageBuilder.buildRequestWithMap("system", "PUSH_FRAGMENT", map)));
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setRootView first. Button views are created later in show, not here.
     */
    public void bindViews() {
        titleView = rootView.findViewById(R.id.titleText);
        messageView = rootView.findViewById(R.id.messageText);
        tripInfoView = rootView.findViewById(R.id.tv_trip_info);
        mapView = rootView.findViewById(R.id.mapView);
        mapLayout = rootView.findViewById(R.id.mapRL);
        buttonLayout = rootView.findViewById(R.id.ll_button);
        timeOutView = rootView.findViewById(R.id.tv_time_out);

    }

    public double getBoundNeLat() {
        return boundNeLat;
    }

    public double getBoundNeLng() {
        return boundNeLng;
    }

    public double getBoundSwLat() {
        return boundSwLat;
    }

    public double getBoundSwLng() {
        return boundSwLng;
    }

    public int getDuration() {
        return duration;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public double getGpsX() { return gpsX; }

    public double getGpsY() { return gpsY; }

    public String getMessage() { return message; }

    public ArrayList getRoutePoints() { return routePoints; }

    public String getTripInfo() { return tripInfo; }

    public TextView getTripInfoView() { return tripInfoView; }

    /**
     * Each handler routes through handleAction so the time locks also apply to taps.
     */
    private void onButton1Click(View v) {
        handleAction(1);
    }

    private void onButton2Click(View v) {
        handleAction(2);
    }

    private void onButton3Click(View v) {
        handleAction(3);
    }

    private void onButton4Click(View v) {
        handleAction(4);
    }

    private void onButton6Click(View v) {
        handleAction(6);
    }

}
