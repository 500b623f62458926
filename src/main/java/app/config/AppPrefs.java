package app.config;

import android.content.SharedPreferences;

import com.zalsalix.onedrv.onedrive.MainApplication;

import config.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Maps AppState fields to SharedPreferences keys. The key names do not match the field names, so
 * each key must stay paired with its field exactly as written here.
 */
public abstract class AppPrefs {

    /**
     * Each read's second argument is the value used when the key was never written. Keys that
     * saveState does not write always come back as those defaults after a restart, unless they are
     * written elsewhere.
     */
    public static void loadState(SharedPreferences p) {
        AppState.loginMode       = p.getInt("sts_meter_state", 9);
        AppState.carStatus       = p.getInt("sts_meter_last", 0);
        // falls back to the value already held in memory
        AppState.fareFlag        = p.getInt("onCar", AppState.fareFlag);
        AppState.gpsSignal       = p.getInt("onCar_last", 0);
        AppState.heartbeatInterval = p.getInt("sts_key_state", 0);
        AppState.driveState      = p.getInt("bid_state", 0);
        AppState.jobState        = p.getInt("sts_show_hurry", 0);
        AppState.keepAliveCount  = p.getInt("sts_show_abort", 0);
        AppState.orderState      = p.getInt("carState", 0);
        AppState.pollInterval    = p.getInt("mem_BA1_done", 0);
        AppState.queueName       = p.getString("bid_msg_Bc", null);
        AppState.regionCode      = p.getString("driverTriggerBtnContent", null);
        AppState.serialNo        = p.getString("bid_workid", "");
        AppState.tripId          = p.getString("sts_pay_workid", null);
        AppState.userName        = p.getString("bid_msg_B1", null);
        AppState.startLongitudeText = p.getString("bid_gpsx", null);
        AppState.startLatitudeText  = p.getString("bid_gpsy", null);
        AppState.zoneId          = p.getInt("bid_eta_second", 0);
        AppState.appVersion      = p.getString("address_B1", null);
        AppState.batteryLevel    = p.getInt("buz_param", 0);
        AppState.clockOffset     = p.getInt("buz_time", 0);
        AppState.hintCount       = p.getInt("sts_gps_ok", 1);
        // The data manager is initialised between the reads with the application context, so it
        // runs on every load, whatever the stored values are.
        AppState.dataManager.init(MainApplication.getContext());
        AppState.uploadUrl       = p.getString("sts_urgent_msg", "");
        AppState.volume          = p.getInt("sts_urgent_msg_on", 0);
        AppState.waitSeconds     = p.getInt("sts_urgent_msg_offcar", 0);
        AppState.dispatchTime    = p.getLong("bid_eta_abs_time", 0);
        AppState.errorCode       = p.getInt("hurry_delay", 0);
        AppState.idleSeconds     = p.getInt("bid_abort_delay", 0);
        AppState.jumpUrl         = p.getString("bid_stop_flag", null);
        AppState.keyCounter      = p.getInt("bid_hurry_mode", 0);
        AppState.loginCount      = p.getInt("bid_hurry_delay", 0);
        // With no stored value, the memo defaults to the current time as two-digit year, month,
        // day, then hour and minute. "hh" is the 12-hour clock with no AM/PM marker, so 14:05 and
        // 02:05 format alike.
        AppState.memo            = p.getString("bid_dph_count_start", new SimpleDateFormat("yy/MM/dd hh:mm", Locale.getDefault()).format(new Date()));
        AppState.onlineStatus    = p.getInt("sts_setzone_on", 0);
        AppState.pickupMode      = p.getInt("sts_setpost_on", 0);
        AppState.quota           = p.getInt("sts_silver_on", 0);
        AppState.rentStatus      = p.getInt("sts_baby_on", 0);
        AppState.seatCount       = p.getInt("sts_baby_mode", 0);
        AppState.extraFlags      = p.getInt("dphTimes", 1);
        AppState.yearCode        = p.getInt("dphVolume", 0);
        AppState.zoneLevel       = p.getInt("fontSize", 16);
        AppState.alarmLevel      = p.getInt("brightness", 100);
        AppState.cancelCount     = p.getInt("ttsSpeaker", -1);
        AppState.debugMode       = p.getBoolean("nightMode", false);
        AppState.retryStep       = p.getInt("orientateScreen", 0);
        AppState.delayCount      = p.getInt("auto_bid_allow", 0);
        AppState.coefficient    = p.getFloat("auto_bid_ratio", 0.5f);
        AppState.dispatchEnabled = p.getBoolean("auto_bid_on", false);
        AppState.errCount        = p.getInt("auto_answer_bid_on", 0);
        AppState.fetchInterval   = p.getInt("autoBabyDistance", 3000);
        AppState.gpsInterval     = p.getInt("autoBabyTime", 600);
        AppState.heartbeatSeconds = p.getInt("minPay", 10);
        // The minimum fare is read under both names.
        AppState.idleTimeout     = AppState.heartbeatSeconds;
        AppState.userLabel       = p.getString("minPayDesc", "(輸入金額必須大於%%min%%元)");
        AppState.useAltLocation      = p.getBoolean("FAKE_GPS_ON", false);
        AppState.loadingFlag     = p.getBoolean("FAKE_METER_ENABLE", false);
        AppState.syncPending     = p.getBoolean("FAKE_METER_MODE", false);
        AppState.timeSynced      = p.getBoolean("ignoreOffCarAddress", false);
        AppState.lastPingTime    = p.getLong("ignoreOffCarAddressTimestamp", 0);
        // This preference defaults to true, unlike the other boolean reads here, which default to
        // false.
        AppState.setDisplayEnabled(p.getBoolean("auto_overlay", true));
    }

    /**
     * Writes "sts_dph_state", "bid_show_pay" and "bid_paid_state", which loadState never reads
     * back. Many keys read by loadState, such as the auto_bid and FAKE_ entries, are not written
     * here.
     */
    public static void saveState(SharedPreferences p) {
        SharedPreferences.Editor e = p.edit();
        e.putInt("sts_dph_state", AppState.workState);
        e.putInt("sts_meter_state", AppState.loginMode);
        e.putInt("sts_meter_last", AppState.carStatus);
        e.putInt("onCar", AppState.fareFlag);
        e.putInt("onCar_last", AppState.gpsSignal);
        e.putInt("sts_key_state", AppState.heartbeatInterval);
        e.putInt("bid_state", AppState.driveState);
        e.putInt("sts_show_hurry", AppState.jobState);
        e.putInt("sts_show_abort", AppState.keepAliveCount);
        e.putInt("bid_show_pay", AppState.lockedFlag);
        e.putInt("bid_paid_state", AppState.meterState);
        e.putInt("carState", AppState.orderState);
        e.putInt("mem_BA1_done", AppState.pollInterval);
        e.putString("bid_msg_Bc", AppState.queueName);
        e.putString("driverTriggerBtnContent", AppState.regionCode);
        e.putString("bid_workid", AppState.serialNo);
        e.putString("sts_pay_workid", AppState.tripId);
        e.putString("bid_msg_B1", AppState.userName);
        e.putString("bid_gpsx", AppState.startLongitudeText);
        e.putString("bid_gpsy", AppState.startLatitudeText);
        e.putInt("bid_eta_second", AppState.zoneId);
        e.putString("address_B1", AppState.appVersion);
        e.putInt("buz_param", AppState.batteryLevel);
        e.putInt("buz_time", AppState.clockOffset);
        e.putLong("bid_eta_abs_time", AppState.dispatchTime);
        e.putInt("hurry_delay", AppState.errorCode);
        e.putInt("sts_gps_ok", AppState.hintCount);
        e.putInt("bid_abort_delay", AppState.idleSeconds);
        e.putString("bid_stop_flag", AppState.jumpUrl);
        e.putInt("bid_hurry_mode", AppState.keyCounter);
        e.putInt("bid_hurry_delay", AppState.loginCount);
        e.putString("bid_dph_count_start", AppState.memo);
        e.putInt("sts_setzone_on", AppState.onlineStatus);
        e.putInt("sts_setpost_on", AppState.pickupMode);
        e.putInt("sts_silver_on", AppState.quota);
        e.putInt("sts_baby_on", AppState.rentStatus);
        e.putInt("dphTimes", AppState.extraFlags);
        e.putInt("dphVolume", AppState.yearCode);
        e.putInt("fontSize", AppState.zoneLevel);
        e.putInt("brightness", AppState.alarmLevel);
        e.putInt("ttsSpeaker", AppState.cancelCount);
        e.putBoolean("nightMode", AppState.debugMode);
        e.putInt("orientateScreen", AppState.retryStep);
        // apply() commits to memory at once and writes to disk in the background, so a read right
        // after this sees the new values.
        e.apply();
    }

    /**
     * Each helper opens its own editor and applies a single key. Use saveState for batches so all
     * the values land in one write.
     */
    public static void putInt2(SharedPreferences p, String key, int v) {
        p.edit().putInt(key, v).apply();
    }

    public static void putString2(SharedPreferences p, String key, String v) {
        p.edit().putString(key, v).apply();
    }

    public static void putBoolean2(SharedPreferences p, String key, boolean v) {
        p.edit().putBoolean(key, v).apply();
    }
}
