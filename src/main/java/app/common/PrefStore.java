/*
 * Static helpers that read and write single values in named SharedPreferences files opened in
 * private mode. The public fields hold the file names callers pass as prefFile, such as dphPrefs
 * read by LogAdapter. Each call looks the file up again, so nothing is cached here. Getters fall
 * back to the given default, and writers commit synchronously before returning.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Abstract with only static members, so it is used without instances.
 */
public abstract class PrefStore {
    /**
     * These names are mutable static fields; reassigning one redirects every later call that
     * passes it.
     */
    public static String dphPrefs = "DPH_VARS";
    public static String loginHelpPrefs = "login_help";
    public static String qrListPrefs = "Generator_QR_List";
    public static String cashPayPrefs = "CashPayInfo";
    public static String rateSuggestPrefs = "RateSuggest";
    public static String hsrPrefs = "hsrData";
    public static String spotPrefs = "spotData";
    public static String phonePrefs = "PHONE_DATA";
    public static String mqttPrefs = "MQTT_VARS";
    public static String discountPrefs = "DISCOUNT_TABLE";
    public static String fakeGpsPrefs = "FAKE_GPS";
    public static String voucherPrefs = "VOUCHER_INFO";
    public static String recommenderPrefs = "RECOMMENDER_SP";
    public static String testPrefs = "test_sp";

    /**
     * Tells a stored value apart from an absent key, which the getters cannot do, since they
     * return the default for both.
     */
    public static boolean hasKey(Context context, String prefFile, String key) {
        SharedPreferences getPrefs2 = context.getSharedPreferences(prefFile, context.MODE_PRIVATE);
        return getPrefs2.contains(key);
    }

    /**
     * Reading a key that was stored with another type makes SharedPreferences throw
     * ClassCastException; the same holds for the other getters.
     */
    public static boolean getBoolean2(Context context, String prefFile, String key, boolean defValue) {
        SharedPreferences getPrefs2 = context.getSharedPreferences(prefFile, context.MODE_PRIVATE);
        boolean returnV = getPrefs2.getBoolean(key, defValue);
        return returnV;
    }

    public static float getFloat2(Context context, String prefFile, String key, float defValue) {
        SharedPreferences getPrefs2 = context.getSharedPreferences(prefFile, context.MODE_PRIVATE);
        float returnV = getPrefs2.getFloat(key, defValue);
        return returnV;
    }

    public static int getInt2(Context context, String prefFile, String key, int defValue) {
        SharedPreferences getPrefs2 = context.getSharedPreferences(prefFile, context.MODE_PRIVATE);
        int returnV = getPrefs2.getInt(key, defValue);
        return returnV;
    }

    public static long getLong2(Context context, String prefFile, String key, long defValue) {
        SharedPreferences getPrefs2 = context.getSharedPreferences(prefFile, context.MODE_PRIVATE);
        long returnV = getPrefs2.getLong(key, defValue);
        return returnV;
    }

    public static String getString2(Context context, String prefFile, String key, String defValue) {
        SharedPreferences getPrefs2 = context.getSharedPreferences(prefFile, context.MODE_PRIVATE);
        String returnV = getPrefs2.getString(key, defValue);
        return returnV;
    }

    /**
     * Removing an absent key changes nothing; commit writes on the calling thread, and its success
     * result is discarded.
     */
    public static void removeKey(Context context, String prefFile, String key) {
        SharedPreferences.Editor setPrefs = context.getSharedPreferences(prefFile, context.MODE_PRIVATE).edit();
        setPrefs.remove(key);
        setPrefs.commit();
    }

    /**
     * Each writer opens its own editor and commits one key, so writing several keys costs one
     * blocking commit each.
     */
    public static void putFloat(Context context, String prefFile, String key, float value) {
        SharedPreferences.Editor setPrefs = context.getSharedPreferences(prefFile, context.MODE_PRIVATE).edit();
        setPrefs.putFloat(key, value);
        setPrefs.commit();
    }

    public static void putInt(Context context, String prefFile, String key, int value) {
        SharedPreferences.Editor setPrefs = context.getSharedPreferences(prefFile, context.MODE_PRIVATE).edit();
        setPrefs.putInt(key, value);
        setPrefs.commit();
    }

    public static void putLong(Context context, String prefFile, String key, long value) {
        SharedPreferences.Editor setPrefs = context.getSharedPreferences(prefFile, context.MODE_PRIVATE).edit();
        setPrefs.putLong(key, value);
        setPrefs.commit();
    }

    public static void putString(Context context, String prefFile, String key, String value) {
        SharedPreferences.Editor setPrefs = context.getSharedPreferences(prefFile, context.MODE_PRIVATE).edit();
        setPrefs.putString(key, value);
        setPrefs.commit();
    }

    public static void putBoolean(Context context, String prefFile, String key, boolean value) {
        SharedPreferences.Editor setPrefs = context.getSharedPreferences(prefFile, context.MODE_PRIVATE).edit();
        setPrefs.putBoolean(key, value);
        setPrefs.commit();
    }
}
