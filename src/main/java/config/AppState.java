/*
 * Keeps process-wide driver session state in static fields. Other classes read and write these
 * fields directly, and a few private fields sit behind getters and setters. Starting values come
 * from field initializers and the static block. reset() puts most session values back, replacing
 * some objects and clearing some lists in place. Small predicates turn int codes such as
 * workState, driveState, loginMode and lockedFlag, and string flags such as roleCode and workCode,
 * into booleans. Position helpers choose between the real and the alternative coordinates, and the
 * MqttInfoItem is created on first use or loaded from preferences as JSON with Gson. Volatile
 * gives visibility across threads, but list updates and check-then-act steps run with no lock.
 */
package config;

import android.content.Context;
import android.util.Log;

import app.msgstore.VoucherConfig;

import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.chatting.item.MqttInfoItem;

import app.common.ConfigLoader;
import app.common.DataManager;
import app.common.MapPlace;
import app.common.PrefStore;
import app.common.TripState;

import settings2.DispatchCallback;
import settings2.DispatchModel;

import app.fare3.DriverInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.google.gson.Gson;

import app.trip2.LocationTracker;
import app.trip2.NavigationState;

import model.ItemStore;

import org.json.JSONObject;

import profile.ProfileInfo;

import app.trip.FareInfo;
import app.trip.RoutePoints;

import app.config.ServiceInfo;
import app.driver.meter.TaxiMeterRecord;

/**
 * Abstract and holding only static members, so it is never instantiated; all access goes through
 * the class name.
 */
public abstract class AppState {

    /**
     * Fields with no initializer and no entry in the static block start at the Java defaults (0,
     * false or null) until other code or reset() assigns them. For example, roleCode stays null
     * until it is set, while reset() makes it "".
     */
    public static volatile String authToken;
    public static volatile int retryCount;
    public static volatile String fareType;
    public static volatile boolean forceLogout;
    public static volatile String nickname;
    public static volatile int loginCount;
    public static volatile int pollInterval;
    public static volatile String serverUrl;
    public static volatile boolean alarmOn;
    public static volatile String hostName;
    public static volatile int selectedIndex;
    public static volatile int alarmLevel;
    public static volatile String deviceId;
    public static volatile int quota;
    public static volatile String serialNo;
    public static volatile int rentStatus;
    public static volatile String tripId;
    public static volatile int vehicleSubState;
    public static volatile String routeCode;
    public static volatile int seatCount;
    public static volatile String bookingId;
    public static volatile int switchCode;
    public static volatile String lastTripNo;
    public static volatile int lockedFlag;
    public static volatile int zoneIndex;
    public static volatile int tickCount;
    public static volatile String zoneName;
    public static volatile String phone;
    private static volatile DispatchCallback dispatchCallback;
    public static volatile int volume;
    public static volatile String gpsStatus;
    public static volatile int waitSeconds;
    public static volatile String popupText;
    public static volatile String queueName;
    public static volatile String roleCode;
    public static volatile String userId;
    public static volatile String jobNo;
    public static volatile String userName;
    /**
     * Starts as "" and reset() sets it back to "".
     */
    public static volatile String bidPrice = "";
    public static volatile String licenseNo;
    public static volatile String queueId;
    public static volatile String fleetCode;
    public static volatile String startLongitudeText;
    public static volatile String startLatitudeText;
    public static volatile int extraFlags;
    /**
     * Not volatile and not touched by reset(), so it keeps 2.0 for the life of the process unless
     * it is assigned directly.
     */
    public static float scaleFactor = 2.0F;
    public static volatile String callNumber = "";
    public static volatile String vehicleNo = "";
    public static volatile int yearCode;
    /**
     * The initializer and reset() both use 30.
     */
    public static volatile int connectTimeout = 30;
    public static volatile int errorCode;
    public static volatile String queryText;
    public static volatile long lastPingTime;
    public static volatile String yardName;
    public static volatile int hintCount;
    public static volatile int zoneLevel;
    public static volatile int workState;
    public static volatile String carPlate;
    public static volatile String workStatus;
    public static volatile String vehicleModel;
    public static volatile int carStatus;
    public static volatile String keyCode;
    public static volatile String sessionLabel;
    /**
     * A plain static, not volatile, and reset() leaves it alone, so a model stored here survives
     * reset().
     */
    public static DispatchModel dispatchModel;
    public static volatile String tenantId;
    public static volatile int fareFlag;
    public static volatile String imei;
    public static volatile int gpsSignal;
    public static volatile String appVersion;
    public static volatile String smsCode;
    public static volatile String memo;
    /**
     * Private and not volatile. It is read and written only through isOptionEnabled and
     * setOptionEnabled, and reset() does not touch it.
     */
    private static boolean optionEnabled;
    public static volatile String homeAddress;
    public static volatile int serviceMode;
    public static volatile String jumpUrl;
    public static volatile int batteryLevel;
    public static volatile String lastMessage;
    public static volatile int driveState;
    public static volatile String paymentType;
    public static volatile int reportMode;
    public static volatile String message;
    public static volatile int jobState;
    /**
     * Starts as "none" and reset() returns it to "none".
     */
    public static volatile String trackingMode = "none";
    public static volatile JSONObject configJson;
    public static volatile String uniqueKey = "";
    public static volatile String switchFlag;
    public static volatile String weatherInfo = "";
    public static volatile int keepAliveCount;
    public static volatile String yardSetting = "";
    public static volatile int meterState;
    public static volatile String switchValue = "";
    public static volatile int orderState;
    public static volatile String baseUrl = "";
    public static volatile int retryStep;
    public static volatile int heartbeatInterval;
    public static volatile JSONObject extraJson;
    public static volatile String regionCode;
    public static volatile String extraInfo;
    public static volatile String yesNoFlag;
    public static volatile String sourceName;
    /**
     * reset() replaces this with a new list instead of clearing it, so code holding the old
     * reference keeps the old contents.
     */
    public static volatile ArrayList selectedItems;
    public static volatile String addressLabel;
    public static volatile String noticeText;
    public static volatile double coefficient;
    public static volatile int delayCount;
    public static volatile int errCount;
    public static volatile int fetchInterval;
    public static volatile int gpsInterval;
    public static volatile int heartbeatSeconds;
    public static volatile int idleTimeout;
    public static volatile int joinState;
    /**
     * Starts at 1 in the static block and reset() never changes it.
     */
    public static volatile int kindCode;
    public static volatile int levelCode;
    public static volatile int modeCode;
    public static volatile int netTimeout;
    public static volatile int openTimeout;
    public static volatile int pingTimeout;
    public static volatile int queueTimeout;
    public static volatile int rowLimit;
    public static volatile boolean startedFlag;
    public static volatile boolean toggle;
    public static volatile String userLabel;
    public static volatile String workCode;
    public static volatile String workLabel;
    public static volatile boolean dispatchEnabled;
    public static volatile int refreshSeconds;
    public static volatile double zoomRatio;
    public static volatile String amountText;
    public static volatile String balanceText;
    public static volatile String couponText;
    public static volatile int retryLimit;
    public static volatile int eventState2;
    public static volatile int flagState2;
    private static volatile boolean pendingRefresh;
    public static volatile ArrayList messageList;
    public static volatile DataManager dataManager;
    public static volatile ArrayList orderList;
    public static volatile ArrayList<WebTab> historyList;
    /**
     * Private list of keys handled only by addKey, containsKey and reset(). addKey keeps the
     * entries distinct by equals.
     */
    private static volatile ArrayList registeredKeys;
    public static volatile ArrayList places;
    public static volatile ArrayList notifyList;
    public static volatile String orderStatusText;
    public static volatile boolean incomingDispatching;
    public static volatile int badgeCount;
    /**
     * Holds the MapPlace entries searched by findPlace; reset() does not clear it.
     */
    public static volatile ArrayList chatSessions;
    /**
     * Private and returned by getTripState. reset() swaps in a new TripState, so callers should
     * fetch it again after a reset instead of keeping an old reference.
     */
    private static volatile TripState tripState;
    public static volatile boolean soundEnabled;
    /**
     * These coordinate fields are plain doubles, not volatile. getLatitude and getLongitude read
     * latitude and longitude only while useAltLocation is false.
     */
    public static double latitude;
    public static double longitude;
    public static double lastLatitude;
    public static double lastLongitude;
    public static double totalDistance;
    public static String lastAddress;
    public static boolean locationLocked;
    public static LocationTracker locationTracker;
    public static NavigationState navigationState;
    public static ArrayList trackPoints;
    public static ArrayList tripRecords;
    /**
     * Switch read by getLatitude and getLongitude: when true they return altLatitude and
     * altLongitude instead of the real position.
     */
    public static boolean useAltLocation;
    /**
     * Assigned only in the static block; nothing in this class reads them, and reset() leaves them
     * alone.
     */
    public static double defaultLatitude;
    public static double defaultLongitude;
    public static volatile double altLatitude;
    public static volatile double altLongitude;
    public static volatile boolean gpsEnabled;
    public static volatile boolean gpsAvailable;
    public static volatile String lastError;
    public static volatile boolean paused;
    public static volatile int reconnectLimit;
    public static volatile int idleSeconds;
    public static volatile int frameCount;
    public static volatile int clockOffset;
    /**
     * Starts at NO_LOGIN and reset() leaves it unchanged.
     */
    public static volatile ConfigLoader.LoginState loginState;
    public static volatile boolean loggedIn;
    /**
     * startupCheck starts true and reset() does not change it, while reset() does set fullCheck
     * back to true.
     */
    public static volatile boolean startupCheck;
    public static volatile boolean fullCheck;
    public static volatile int vehicleState;
    /**
     * Starts at 9, so isLoginMode1Or9 is true and isLoginMode0Or8 false until it changes; reset()
     * restores 9.
     */
    public static volatile int loginMode;
    public static volatile ProfileInfo profileInfo;
    public static volatile int dispatchTimeout;
    public static volatile boolean timeSynced;
    public static volatile long loginTime;
    public static volatile boolean locationTrackingStarted;
    /**
     * reset() clears this list in place, so references held elsewhere also see it empty.
     */
    public static volatile ArrayList<ServiceInfo> pendingOrders;
    /**
     * hasTargetLocation treats a zero in either target coordinate as no target.
     */
    public static volatile double targetLatitude;
    public static volatile double targetLongitude;
    public static volatile boolean userLoggedOut;
    public static volatile long lastUpdateTime;
    public static volatile String orderNo;
    public static volatile int dispatchCount;
    public static volatile boolean syncFlag;
    public static volatile String wifiName;
    public static volatile boolean dispatchPending;
    public static volatile boolean orderActive;
    public static volatile String currentRoute;
    public static volatile String fareText;
    public static volatile String pickupAddress;
    public static volatile String destAddress;
    public static volatile String addressText;
    public static volatile RoutePoints routePoints;
    public static volatile DriverInfo driverInfo;
    public static volatile FareInfo fareInfo;
    public static volatile app.trip.TripState tripSessionState;
    public static volatile String jsonPayload;
    public static volatile ArrayList keyMsgList;
    public static volatile ArrayList cacheList;
    public static volatile int tempCount;
    public static volatile String driverNo;
    public static volatile ArrayList deletedIds;
    public static volatile ArrayList completedOrders;
    public static volatile ItemStore itemStore;
    public static volatile String ipAddress;
    public static volatile String region;
    public static volatile boolean imsiConfirmed;
    public static volatile boolean orderFound;
    public static volatile boolean deletedFirst;
    public static volatile VoucherConfig chatRoom;
    /**
     * Private. Both getMqttInfoItem methods read it and create it on first use.
     */
    private static volatile MqttInfoItem mqttInfo;
    public static boolean usePoi;
    public static String lastPlaceName;
    public static ArrayList tags;
    /**
     * Starts true, and every get and set goes to the debug log under the tag BIG_DATA_INFO;
     * reset() does not touch it.
     */
    private static volatile boolean bigDataInfoEnabled;
    /**
     * Private. setActiveMode also passes the value to the application's controller before storing
     * it here.
     */
    private static boolean activeMode;
    private static boolean secondaryFlag;
    /**
     * Read only as milliseconds through getIntervalMillis.
     */
    private static int intervalSeconds;
    public static long dispatchTime;
    private static double currentSpeed;
    private static double speedRatio;
    public static String currentLabel;
    public static volatile boolean running;
    public static volatile String serverErrorMsg;
    private static volatile boolean displayEnabled;
    private static volatile boolean listDispatchPopupShowing;
    /**
     * lastActionTime and lastRequestTime hold the last stamps passed to their setters. The
     * interval checks compare a new time against them with a 3000 gap.
     */
    private static volatile long lastActionTime;
    private static long lastRequestTime;
    // The driver's role, sent as drv_role; set from the login answer.
    public static volatile String gatewayAddress = "";
    // The car number, sent as carno; set from the login answer together with orderNo.
    public static volatile String origin = "";
    // Night mode, kept in the "nightMode" preference.
    public static volatile boolean debugMode;
    // In-zone state, kept as "sts_setzone_on": 1 in the zone queue, 0 not.
    public static volatile int onlineStatus;
    // Post-queue state, kept as "sts_setpost_on".
    public static volatile int pickupMode;
    // Speaker choice, kept as "ttsSpeaker": -1 unset, 0 or 1 a chosen speaker.
    public static volatile int cancelCount = -1;
    // Kept as "bid_hurry_mode".
    public static volatile int keyCounter;
    // Kept as "bid_eta_second".
    public static volatile int zoneId;
    // Kept as "sts_urgent_msg".
    public static volatile String uploadUrl = "";
    // Fake meter switches, kept as "FAKE_METER_ENABLE" and "FAKE_METER_MODE".
    public static volatile boolean loadingFlag;
    public static volatile boolean syncPending;
    // The last record read from the Bluetooth taxi meter.
    public static volatile TaxiMeterRecord zoneInfo;
    // Bonus explanation shown under the answer buttons; empty hides it.
    public static volatile String localeTag = "";
    // Fixed-route legs of the current trip, one point list per leg.
    public static volatile ArrayList messageQueue = new ArrayList();
    // Deferred alert and info shown when MainActivity resumes.
    public static volatile boolean orderLocked;
    public static volatile boolean mockGps;
    public static volatile boolean busy;
    // Do-not-disturb state: 1 on, 0 off.
    public static volatile int pendingCount;
    /**
     * Created at declaration; this class never reassigns or clears pendingTasks, uploadQueue or
     * waypointList.
     */
    public static volatile ArrayList pendingTasks = new ArrayList();
    public static volatile Context appContext;
    public static volatile int connectionState;
    /**
     * poweredOn and firstRun start true and reset() does not touch them.
     */
    public static volatile boolean poweredOn = true;
    public static volatile boolean dialogShowing;
    public static volatile boolean firstRun = true;
    public static volatile String rawTrace = "";
    public static volatile boolean gpsReady;
    public static volatile boolean bluetoothConnected;
    public static volatile long lastSeenTime;
    public static volatile boolean reconnecting;
    public static volatile boolean recording;
    // Payment screen step used by PaymentFragment2.
    public static volatile int sequenceNo;
    public static volatile String statusText = "";
    public static volatile boolean taskListenerDisabled;
    public static volatile int taskState;
    public static volatile int urgentMode;
    public static volatile ArrayList uploadQueue = new ArrayList();
    public static volatile boolean useAltThresholds;
    public static volatile boolean boardDistanceCheck;
    public static volatile ArrayList waypointList = new ArrayList();
    // Route provider for directions: "0" to "3".
    public static volatile String xtraInfo = "0";
    public static volatile String lorriLinId = "";
    // SFTP port of the audio upload server.
    public static volatile int meterReading = 22;
    // Zone the driver is queued in.
    public static volatile String deviceToken = "";
    public static volatile boolean barFlag;
    public static volatile boolean tallBottomSpace;
    /**
     * Private, with isAppForeground and setAppForeground as its only access here; reset() does not
     * touch it.
     */
    private static volatile boolean appForeground;

    static {
        // Gets an empty JSONObject here and a fresh one again in reset().
        extraJson = new JSONObject();
        regionCode = "";
        extraInfo = "";
        yesNoFlag = "";
        sourceName = "";
        selectedItems = new ArrayList();
        addressLabel = "";
        noticeText = "";
        coefficient = 0D;
        delayCount = 0;
        errCount = 0;
        fetchInterval = 3000;
        gpsInterval = 600;
        heartbeatSeconds = 10;
        idleTimeout = 10;
        joinState = 0;
        kindCode = 1;
        levelCode = 1;
        // modeCode starts at -1 and reset() restores -1.
        modeCode = -1;
        netTimeout = 10000;
        openTimeout = 10000;
        pingTimeout = 10000;
        queueTimeout = 10000;
        rowLimit = 40;
        startedFlag = false;
        toggle = false;
        userLabel = "";
        workCode = "";
        workLabel = "";
        dispatchEnabled = false;
        refreshSeconds = 60;
        zoomRatio = 1.5;
        amountText = "0";
        balanceText = "0";
        couponText = "0";
        retryLimit = 5;
        eventState2 = 0;
        flagState2 = 0;
        pendingRefresh = false;
        messageList = new ArrayList();
        // One DataManager is created here and kept for the life of the process. reset() reloads it
        // instead of replacing it.
        dataManager = new DataManager();
        orderList = new ArrayList();
        historyList = new ArrayList();
        registeredKeys = new ArrayList();
        places = new ArrayList();
        notifyList = new ArrayList();
        orderStatusText = "";
        incomingDispatching = false;
        badgeCount = 0;
        chatSessions = new ArrayList();
        tripState = new TripState();
        soundEnabled = false;
        latitude = 0.0;
        longitude = 0.0;
        lastLatitude = 0.0;
        lastLongitude = 0.0;
        totalDistance = 0.0;
        lastAddress = "";
        locationLocked = false;
        // locationTracker and navigationState are created once here. reset() leaves them,
        // trackPoints and tripRecords as they are.
        locationTracker = new LocationTracker();
        navigationState = new NavigationState();
        trackPoints = new ArrayList();
        tripRecords = new ArrayList();
        useAltLocation = false;
        defaultLatitude = 23.317641;
        defaultLongitude = 121.455842;
        altLatitude = 0d;
        altLongitude = 0d;
        gpsEnabled = false;
        gpsAvailable = false;
        lastError = "";
        paused = false;
        reconnectLimit = 5;
        idleSeconds = 0;
        frameCount = 0;
        clockOffset = 0;
        // The starting login state; reset() never returns to it.
        loginState = ConfigLoader.LoginState.NO_LOGIN;
        loggedIn = false;
        startupCheck = true;
        fullCheck = true;
        // Starts at -5. The state checks in this class read workState and driveState, which the
        // dispatch code sets, not this field.
        vehicleState = -5;
        loginMode = 9;
        profileInfo = null;
        dispatchTimeout = 0;
        timeSynced = false;
        loginTime = 0;
        locationTrackingStarted = false;
        pendingOrders = new ArrayList();
        targetLatitude = 0.0;
        targetLongitude = 0.0;
        userLoggedOut = false;
        lastUpdateTime = 0;
        orderNo = "";
        dispatchCount = 0;
        syncFlag = false;
        wifiName = "";
        dispatchPending = false;
        orderActive = false;
        currentRoute = "";
        fareText = "0";
        pickupAddress = "";
        destAddress = "";
        addressText = "";
        routePoints = new RoutePoints();
        driverInfo = new DriverInfo();
        fareInfo = new FareInfo();
        tripSessionState = new app.trip.TripState();
        jsonPayload = "";
        keyMsgList = new ArrayList();
        cacheList = new ArrayList();
        tempCount = 0;
        driverNo = "";
        deletedIds = new ArrayList();
        completedOrders = new ArrayList();
        itemStore = new ItemStore();
        ipAddress = "";
        region = "";
        imsiConfirmed = false;
        orderFound = false;
        deletedFirst = false;
        // chatRoom and mqttInfo start null, and getMqttInfoItem fills mqttInfo on demand.
        chatRoom = null;
        mqttInfo = null;
        // usePoi starts true and reset() does not change it.
        usePoi = true;
        lastPlaceName = "";
        tags = new ArrayList();
        bigDataInfoEnabled = true;
        activeMode = false;
        secondaryFlag = false;
        // intervalSeconds 12 makes getIntervalMillis return 12000.
        intervalSeconds = 12;
        dispatchTime = 0;
        currentSpeed = 0;
        // There is no setter and no other assignment, so getSpeedRatio always returns 1.0.
        speedRatio = 1.0d;
        currentLabel = "";
        running = false;
        serverErrorMsg = "";
        // displayEnabled starts true and reset() does not touch it.
        displayEnabled = true;
        listDispatchPopupShowing = false;
        lastActionTime = 0;
        lastRequestTime = 0;
    }

    public static boolean isOptionEnabled() {
        return optionEnabled;
    }

    /**
     * Both coordinates must be nonzero. A target of (0.0, 121.5) counts as absent.
     */
    public static boolean hasTargetLocation() {
        return targetLatitude != 0.0 && targetLongitude != 0.0;
    }

    public static boolean isServiceModeOn() {
        return serviceMode == 1;
    }

    public static boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public static boolean isListDispatchPopupShowing() {
        return listDispatchPopupShowing;
    }

    /**
     * workState 1 is also the condition every stage check below requires. reset() sets workState
     * to 0.
     */
    public static boolean isVehicleActive() {
        return workState == 1;
    }

    public static boolean isActiveInStage2Or3() {
        // Stage checks all require workState 1, so no driveState matters while the vehicle is
        // idle (0) or negative.
        return workState == 1 && (driveState == 2 || driveState == 3);
    }

    public static boolean isActiveInStage1() {
        return workState == 1 && driveState == 1;
    }

    /**
     * Same as isActiveInStage1() || isActiveInStage2Or3(). For example, workState 1 with
     * driveState 4 returns false.
     */
    public static boolean isActiveInStage1To3() {
        return workState == 1 && (driveState == 1 || driveState == 2 || driveState == 3);
    }

    /**
     * True only for the pair workState 1 and driveState 5.
     */
    public static boolean isActiveInStage5() {
        return workState == 1 && driveState == 5;
    }

    /**
     * reset() leaves driveState at 0 but workState at 0 too, so this is false after a reset until
     * workState becomes 1.
     */
    public static boolean isActiveInStage0() {
        return workState == 1 && driveState == 0;
    }

    /**
     * Logs on every call, so frequent polling fills the debug log.
     */
    public static boolean isBigDataInfoEnabled() {
        Log.d("BIG_DATA_INFO", "get: " + bigDataInfoEnabled);
        return bigDataInfoEnabled;
    }

    /**
     * workCode starts as "" and reset() leaves it alone, so it must not be null when this is
     * called. Only the exact upper-case "Y" matches.
     */
    public static boolean isWorkCodeY() {
        return workCode.equals("Y");
    }

    /**
     * 9 is both the starting value and the reset value, so this is true by default.
     */
    public static boolean isLoginMode1Or9() {
        return loginMode == 1 || loginMode == 9;
    }

    public static boolean isLoginMode0Or8() {
        return loginMode == 0 || loginMode == 8;
    }

    /**
     * The comparison is strict. With lastActionTime 10000, a time of 13000 returns false and 13001
     * returns true. While lastActionTime is still 0, any time above 3000 passes.
     */
    public static boolean isActionIntervalElapsed(long time) {
        return time > lastActionTime + 3000L;
    }

    /**
     * Same 3000 gap rule as isActionIntervalElapsed, measured against the value from
     * setLastRequestTime.
     */
    public static boolean isRequestIntervalElapsed(long time) {
        return time > lastRequestTime + 3000L;
    }

    public static boolean isSyncFlag() {
        return syncFlag;
    }

    /**
     * Matches by equals through ArrayList.contains, so a null key matches only a stored null.
     */
    public static boolean containsKey(String key) {
        return registeredKeys.contains(key);
    }

    /**
     * Reads workState, not vehicleState, and is true only for the exact value -3.
     */
    public static boolean isVehicleStateMinusThree() {
        return workState == -3;
    }

    /**
     * Needs both workState 0 and loginMode 8. After reset() loginMode is 9, so this is false.
     */
    public static boolean isIdleInLoginMode8() {
        return workState == 0 && loginMode == 8;
    }

    public static boolean isEventActive() {
        return eventState2 == 1;
    }

    public static boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    /**
     * reset() sets workState to 0, so this is true right after a reset.
     */
    public static boolean isVehicleIdle() {
        return workState == 0;
    }

    public static void setDisplayEnabled(boolean displayEnabled) {
        AppState.displayEnabled = displayEnabled;
    }

    public static void setCurrentSpeed(double speed) {
        currentSpeed = speed;
    }

    /**
     * The contains check and the add are two separate steps with no lock, so keeping entries
     * distinct depends on calls not overlapping.
     */
    public static void addKey(String key) {
        if (!registeredKeys.contains(key))
            registeredKeys.add(key);
    }

    public static void setDispatchTime(long dispatchTime) {
        AppState.dispatchTime = dispatchTime;
    }

    /**
     * Builds "/N|S/ddmm.mmmmmm/E|W/dddmm.mmmmmm/HHmmss/ddMMyy" from the current position.
     */
    public static String buildPositionString() {
        String f;
        String e;
        // Goes through the getters, so the alternative location is used while useAltLocation is
        // true.
        double longitude = getLongitude();
        double latitude = getLatitude();
        // Only strictly positive values get N or E, so exactly 0.0 is written as S or W.
        if (latitude > 0D) {
            f = "N";
        } else {
            f = "S";
        }
        if (longitude > 0D) {
            e = "E";
        } else {
            e = "W";
        }
        // The cast drops the fraction, and the fraction times 60 becomes minutes. For example,
        // 25.5 gives degrees 25 and minutes 30.0, written "2530.000000".
        int latitude_d = (int) latitude;
        latitude = (latitude - latitude_d) * 60;
        int longitude_d = (int) longitude;
        longitude = (longitude - longitude_d) * 60;

        String minute1, minute2;
        // Minutes under 10 get a leading zero to keep two integer digits. For example, 25.0875
        // gives minutes 5.25, written "05.250000", so the field is "2505.250000".
        if (latitude < 10D) {
            // Formatted with the default locale, so the decimal separator follows the device
            // locale.
            minute1 = "0" + String.format(Locale.getDefault(), "%.6f", latitude);
        } else {
            minute1 = String.format(Locale.getDefault(), "%.6f", latitude);
        }
        if (longitude < 10D) {
            minute2 = "0" + String.format(Locale.getDefault(), "%.6f", longitude);
        } else {
            minute2 = String.format(Locale.getDefault(), "%.6f", longitude);
        }
        // Time and date are formatted in the default time zone, and each one takes its own new
        // Date().
        SimpleDateFormat df = new SimpleDateFormat("HHmmss", Locale.getDefault());// 设置日期格式
        return "/" + f + "/" + latitude_d + minute1 + "/" + e + "/" + longitude_d + minute2 + "/" + df.format(new Date()) + "/" + (new SimpleDateFormat("ddMMyy", Locale.getDefault())).format(new Date());
    }

    /**
     * getDispatchCallback returns whatever was set last, or null; reset() does not clear it.
     */
    public static void setDispatchCallback(DispatchCallback callback) {
        dispatchCallback = callback;
    }

    public static int getErrCount() {
        return errCount;
    }

    public static void setOptionEnabled(boolean optionEnabled) {
        AppState.optionEnabled = optionEnabled;
    }

    public static boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    public static void setPendingRefresh(boolean pending) {
        pendingRefresh = pending;
    }

    public static double getSpeedRatio() {
        return speedRatio;
    }

    public static void setListDispatchPopupShowing(boolean showing) {
        Log.d("LIST_MANAGER", "listDispatchPopupShowing: " + showing);
        listDispatchPopupShowing = showing;
    }

    /**
     * intervalSeconds is set only in the static block, so this always returns 12 * 1000 = 12000.
     */
    public static int getIntervalMillis() {
        return intervalSeconds * 1000;
    }

    public static void setLastActionTime(long time) {
        lastActionTime = time;
    }

    public static double getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * The controller is told only when getController() returns non-null. The local flag is stored
     * either way, so isActiveMode reflects v even with no controller.
     */
    public static void setActiveMode(boolean v) {
        if (MainApplication.getInstance().getController() != null) {
            MainApplication.getInstance().getController().setActiveMode(v);
        }
        activeMode = v;
    }

    public static long getDispatchTime() {
        return dispatchTime;
    }

    public static void setMqttInfoItem(MqttInfoItem item) {
        mqttInfo = item;
    }

    public static DispatchCallback getDispatchCallback() {
        return dispatchCallback;
    }

    public static void setBigDataInfoEnabled(boolean enabled) {
        Log.d("BIG_DATA_INFO", "set: " + enabled);
        bigDataInfoEnabled = enabled;
    }

    /**
     * Returns the alternative or the real latitude depending on useAltLocation, and the caller
     * cannot tell which.
     */
    public static double getLatitude() {
        return useAltLocation ? altLatitude : latitude;
    }

    public static void setLastRequestTime(long time) {
        lastRequestTime = time;
    }

    public static double getLongitude() {
        return useAltLocation ? altLongitude : longitude;
    }

    public static void setSecondaryFlag(boolean v) {
        secondaryFlag = v;
    }

    public static String getCurrentLabel() {
        return currentLabel;
    }

    /**
     * Creates an empty item on first use without reading preferences. If this runs before the
     * Context overload, saved values are not loaded later.
     */
    public static MqttInfoItem getMqttInfoItem() {
        if (mqttInfo == null) {
            mqttInfo = new MqttInfoItem();
        }
        return mqttInfo;
    }

    /**
     * Reads the JSON string stored under "mqtt_vars". Gson returns null for the empty default,
     * which falls back to an empty item, while malformed JSON makes fromJson throw, and nothing
     * here catches it.
     */
    public static MqttInfoItem getMqttInfoItem(Context context) {
        if (mqttInfo == null) {
            String mqtt_vars = PrefStore.getString2(context, PrefStore.mqttPrefs, "mqtt_vars", "");
            Gson codec = new Gson();
            MqttInfoItem mqttInfoItem = (MqttInfoItem) codec.fromJson(mqtt_vars, MqttInfoItem.class);
            if (mqttInfoItem != null) {
                mqttInfo = mqttInfoItem;
            } else {
                mqttInfo = new MqttInfoItem();
            }
        }
        return mqttInfo;
    }

    public static TripState getTripState() {
        return tripState;
    }

    /**
     * Returns the last zone in chatSessions whose id (its title) matches, or null.
     */
    public static MapPlace findPlace(String id) {
        // Scans all of chatSessions without stopping, so with two entries titled "A" the later one
        // is returned. Every entry must be a MapPlace with a non-null title.
        MapPlace result = null;
        for (int i = 0; i < chatSessions.size(); i++) {
            MapPlace place = (MapPlace) chatSessions.get(i);
            if (place.title.equals(id)) {
                result = place;
            }
        }
        return result;
    }

    /**
     * currentLabel starts as "" and reset() does not change it, so this is false until a label is
     * assigned.
     */
    public static boolean hasCurrentLabel() {
        return currentLabel.length() != 0;
    }

    public static boolean isActiveMode() {
        return activeMode;
    }

    /**
     * switchValue starts as "" and reset() restores "", so this is false until it becomes exactly
     * "1".
     */
    public static boolean isSwitchOn() {
        return switchValue.equals("1");
    }

    /**
     * Replaces extraJson, selectedItems, tripState, routePoints, driverInfo, fareInfo,
     * tripSessionState and mqttInfo with new objects, so references to the old ones go stale.
     * Lists such as pendingOrders and orderList are cleared in place instead. workCode, kindCode,
     * chatSessions, loginState and the location objects keep their values.
     */
    public static void reset() {
        connectTimeout = 30;
        queryText = null;
        yardName = null;
        zoneLevel = 0;
        carPlate = null;
        workStatus = null;
        vehicleModel = null;
        keyCode = null;
        tenantId = null;
        imei = null;
        appVersion = null;
        memo = null;
        homeAddress = null;
        jumpUrl = null;
        lastMessage = null;
        paymentType = null;
        message = null;
        trackingMode = "none";
        uniqueKey = "";
        gatewayAddress = "";
        origin = "";
        weatherInfo = "";
        yardSetting = "";
        switchValue = "";
        baseUrl = "";
        extraJson = new JSONObject();
        authToken = null;
        fareType = "";
        nickname = "";
        serverUrl = "";
        hostName = "";
        // selectedIndex and zoneIndex become -1 here although they are 0 in a fresh process.
        selectedIndex = -1;
        deviceId = "";
        serialNo = "";
        tripId = "";
        routeCode = "";
        bookingId = "";
        lastTripNo = "";
        zoneIndex = -1;
        zoneName = "";
        gpsStatus = null;
        popupText = "";
        roleCode = "";
        jobNo = "";
        bidPrice = "";
        queueId = null;
        sourceName = "";
        selectedItems = new ArrayList();
        addressLabel = "";
        noticeText = "";
        coefficient = 0.0;
        delayCount = 0;
        errCount = 0;
        fetchInterval = 3000;
        gpsInterval = 600;
        amountText = "0";
        balanceText = "0";
        couponText = "0";
        refreshSeconds = 60;
        zoomRatio = 1.5;
        eventState2 = 0;
        flagState2 = 0;
        pendingRefresh = false;
        orderStatusText = "";
        soundEnabled = false;
        latitude = 0.0;
        longitude = 0.0;
        useAltLocation = false;
        altLatitude = 0.0;
        altLongitude = 0.0;
        lastError = "";
        paused = false;
        reconnectLimit = 5;
        gpsEnabled = false;
        gpsAvailable = false;
        idleSeconds = 0;
        frameCount = 0;
        loggedIn = false;
        fullCheck = true;
        vehicleState = -5;
        loginMode = 9;
        loginCount = 0;
        loginTime = 0L;
        alarmLevel = 0;
        quota = 0;
        rentStatus = 0;
        vehicleSubState = 0;
        seatCount = 0;
        switchCode = 0;
        lockedFlag = 0;
        tickCount = 0;
        pendingOrders.clear();
        // volume has no static default, so it is 0 in a fresh process and 8 after reset().
        volume = 8;
        waitSeconds = 0;
        queueName = null;
        userId = null;
        userName = "";
        licenseNo = null;
        fleetCode = null;
        startLongitudeText = null;
        startLatitudeText = null;
        extraFlags = 0;
        callNumber = "";
        yearCode = 0;
        errorCode = 0;
        lastPingTime = 0L;
        hintCount = 0;
        // With workState 0 every isActiveInStage check returns false and isVehicleIdle returns
        // true.
        workState = 0;
        userLoggedOut = false;
        lastUpdateTime = 0L;
        carStatus = 0;
        sessionLabel = null;
        fareFlag = 0;
        gpsSignal = 0;
        smsCode = null;
        orderNo = "";
        serviceMode = 0;
        batteryLevel = 0;
        driveState = 0;
        reportMode = 0;
        jobState = 0;
        configJson = null;
        switchFlag = null;
        keepAliveCount = 0;
        meterState = 0;
        orderState = 0;
        retryStep = 0;
        heartbeatInterval = 0;
        retryCount = 0;
        forceLogout = false;
        pollInterval = 0;
        alarmOn = false;
        delayCount = 0;
        dispatchEnabled = false;
        // This later assignment overrides the 0.0 set earlier in this method, so coefficient ends
        // at 0.5, not the static block's 0.
        coefficient = 0.5;
        heartbeatSeconds = 10;
        idleTimeout = 10;
        userLabel = "";
        joinState = 0;
        // The static block starts levelCode at 1, so a reset session differs from a fresh process
        // here.
        levelCode = 0;
        tripState = new TripState();
        modeCode = -1;
        netTimeout = 10000;
        openTimeout = 10000;
        pingTimeout = 10000;
        queueTimeout = 10000;
        rowLimit = 40;
        dispatchCount = 0;
        syncFlag = false;
        wifiName = "";
        dispatchPending = false;
        orderActive = false;
        currentRoute = "";
        fareText = "0";
        pickupAddress = "";
        destAddress = "";
        addressText = "";
        regionCode = "";
        extraInfo = "";
        yesNoFlag = "";
        routePoints = new RoutePoints();
        driverInfo = new DriverInfo();
        fareInfo = new FareInfo();
        tripSessionState = new app.trip.TripState();
        jsonPayload = "";
        keyMsgList.clear();
        messageQueue.clear();
        tempCount = 0;
        messageList.clear();
        // Reloads the existing DataManager through the application instance, so
        // MainApplication.getInstance() must be available when reset() runs.
        dataManager.load(MainApplication.getInstance());
        orderList.clear();
        historyList.clear();
        places.clear();
        notifyList.clear();
        registeredKeys.clear();
        deletedIds.clear();
        completedOrders.clear();
        itemStore.clearAll();
        ipAddress = "";
        region = "";
        orderFound = false;
        incomingDispatching = false;
        chatRoom = null;
        // A new empty item, not null, so getMqttInfoItem(Context) will not read saved preferences
        // again after a reset.
        mqttInfo = new MqttInfoItem();
        // Reads the non-volatile tags field once into a local and checks it for null before
        // clearing.
        ArrayList tags = AppState.tags;
        if (tags != null) {
            tags.clear();
        }
        serverErrorMsg = "";
        // Goes through the setter, so the application controller, when present, is also switched
        // off.
        setActiveMode(false);
        setSecondaryFlag(false);
    }

    public static boolean isFlagActive() {
        return flagState2 == 1;
    }

    public static boolean isDisplayEnabled() {
        return displayEnabled;
    }

    public static boolean isReportModeOn() {
        return reportMode == 1;
    }

    /**
     * Null, empty or unparseable text gives false, and a parsed zero in either coordinate also
     * gives false. For example, "121.5" with "0" returns false, while "121.5" with "23.3" returns
     * true.
     */
    public static boolean hasStartCoordinates() {
        if (startLongitudeText != null && startLatitudeText != null && startLongitudeText.length() != 0 && startLatitudeText.length() != 0) {
            try {
                double startLongitude = Double.parseDouble(startLongitudeText);
                double startLatitude = Double.parseDouble(startLatitudeText);
                return startLatitude != 0D && startLongitude != 0D;
            } catch (Exception e) {
                // Parse failures such as NumberFormatException are printed and reported as false
                // instead of being thrown.
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean isLocked() {
        // reset() sets lockedFlag to 0, so this is false after a reset.
        return lockedFlag == 1;
    }

    /**
     * roleCode has no starting value and is null until assigned, so calling this earlier throws
     * NullPointerException. After reset() it is "" and this returns false.
     */
    public static boolean isRoleCode10() {
        return roleCode.equals("10");
    }

    /**
     * yesNoFlag starts as "" and reset() restores "", so this is false until it becomes exactly
     * "Y".
     */
    public static boolean isYesFlagSet() {
        return yesNoFlag.equals("Y");
    }

    public static boolean isRentStatusOn() {
        return rentStatus == 1;
    }

    /**
     * Answering in the popup activity is not allowed while the list dispatch popup is showing.
     */
    public static boolean canAnswer() {
        // listDispatchPopupShowing changes only through setListDispatchPopupShowing, which logs
        // each change. reset() does not clear it.
        return !listDispatchPopupShowing;
    }

    public static boolean useTallBottomSpace() {
        return tallBottomSpace;
    }

    public static boolean isBarFlagSet() {
        return barFlag;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    /**
     * Stored only here and not touched by reset().
     */
    public static void setAppForeground(boolean foreground) {
        appForeground = foreground;
    }

}
