/*
 * Holds one trip's recorded state: pay id, wid, trip type, three located and timestamped points
 * (hail, bh5 and off-car) and the hail address. Every change is mirrored into the
 * PrefStore.voucherPrefs preferences so the state survives a restart. Each setter updates the
 * field and writes the matching keys at once, load reads them all back with empty or zero
 * defaults, and clear resets the fields and removes the keys. A timestamp of 0 means the point was
 * never recorded, which the has checks rely on.
 */
package app.common;

import android.content.Context;

public class TripState {
    private double bh5Lat = 0;
    private double bh5Lon = 0;
    private long bh5Timestamps = 0;
    private double hailLat = 0;
    private double hailLon = 0;
    private long hailTimestamps = 0;
    private double offCarLat = 0;
    private double offCarLon = 0;
    private long offCarTimestamps = 0;
    private String payId = "";
    /**
     * Starts as null, unlike the other strings, until setWid, load or clear assigns it; hasWid
     * handles that case.
     */
    private String wid;
    private String tripType = "";
    private String hailAddress = "";

    public void setWid(Context mContext, String wid) {
        this.wid = wid;
        app.common.PrefStore.putString(mContext, app.common.PrefStore.voucherPrefs, "wid", wid);
    }

    /**
     * Resets every field to empty or zero and removes each key, so a later load also gives the
     * empty state; wid becomes an empty string rather than null.
     */
    public void clear(Context context) {
        this.wid = "";
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "wid");
        this.payId = "";
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "payId");
        this.tripType = "";
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "tripType");
        this.hailLat = 0.0d;
        this.hailLon = 0.0d;
        this.hailTimestamps = 0;
        this.hailAddress = "";
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "hailLat");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "hailLon");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "hailTimestamps");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "hailAddress");
        this.bh5Lat = 0.0d;
        this.bh5Lon = 0.0d;
        this.bh5Timestamps = 0;
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "bh5Lat");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "bh5Lon");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "bh5Timestamps");
        this.offCarLat = 0.0d;
        this.offCarLon = 0.0d;
        this.offCarTimestamps = 0;
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "offCarLat");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "offCarLon");
        app.common.PrefStore.removeKey(context, app.common.PrefStore.voucherPrefs, "offCarTimestamps");
    }

    public double getBh5Lat() {
        return this.bh5Lat;
    }

    public double getBh5Lon() {
        return this.bh5Lon;
    }

    public long getBh5Timestamps() {
        return this.bh5Timestamps;
    }

    public String getHailAddress() {
        return this.hailAddress;
    }

    public double getHailLat() {
        return this.hailLat;
    }

    public double getHailLon() {
        return this.hailLon;
    }

    public long getHailTimestamps() {
        return this.hailTimestamps;
    }

    public double getOffCarLat() {
        return this.offCarLat;
    }

    public double getOffCarLon() {
        return this.offCarLon;
    }

    public long getOffCarTimestamps() {
        return this.offCarTimestamps;
    }

    public String getPayId() {
        return this.payId;
    }

    public String getTripType() {
        return this.tripType;
    }

    /**
     * Returns true when DistanceCalculator.distanceBetween gives less than 1000.0 for the hail and
     * bh5 points; it does not check whether either point was recorded.
     */
    public boolean hailNearBh5() {
        if (app.common.DistanceCalculator.distanceBetween(this.hailLat, this.hailLon, this.bh5Lat, this.bh5Lon) < 1000.0d) {
            return true;
        }
        return false;
    }

    /**
     * 0 comes from the initializer, from load's default and from clear, so any other value means
     * setBh5 stored a timestamp.
     */
    public boolean hasBh5Timestamps() {
        if (this.bh5Timestamps != 0) {
            return true;
        }
        return false;
    }

    public boolean hasHailTimestamps() {
        if (this.hailTimestamps != 0) {
            return true;
        }
        return false;
    }

    public boolean hasOffCarTimestamps() {
        if (this.offCarTimestamps != 0) {
            return true;
        }
        return false;
    }

    public boolean hasPayId() {
        // payId starts as an empty string and load defaults it to one, so an id that was never set
        // reads as false.
        return !this.payId.isEmpty();
    }

    public boolean hasWid() {
        if (this.wid == null) {
            return false;
        }
        return !this.wid.isEmpty();
    }

    /**
     * Until this runs the fields hold their initializers, e.g. hasWid is false; keys that were
     * never written or were removed by clear read back as an empty string or 0.
     */
    public void load(Context mContext) {
        this.payId = app.common.PrefStore.getString2(mContext, app.common.PrefStore.voucherPrefs, "payId", "");
        this.wid = app.common.PrefStore.getString2(mContext, app.common.PrefStore.voucherPrefs, "wid", "");
        this.tripType = app.common.PrefStore.getString2(mContext, app.common.PrefStore.voucherPrefs, "tripType", "");
        this.hailLat = (double) app.common.PrefStore.getFloat2(mContext, app.common.PrefStore.voucherPrefs, "hailLat", 0.0f);
        this.hailLon = (double) app.common.PrefStore.getFloat2(mContext, app.common.PrefStore.voucherPrefs, "hailLon", 0.0f);
        this.hailTimestamps = app.common.PrefStore.getLong2(mContext, app.common.PrefStore.voucherPrefs, "hailTimestamps", 0);
        this.hailAddress = app.common.PrefStore.getString2(mContext, app.common.PrefStore.voucherPrefs, "hailAddress", "");
        this.bh5Lat = (double) app.common.PrefStore.getFloat2(mContext, app.common.PrefStore.voucherPrefs, "bh5Lat", 0.0f);
        this.bh5Lon = (double) app.common.PrefStore.getFloat2(mContext, app.common.PrefStore.voucherPrefs, "bh5Lon", 0.0f);
        this.bh5Timestamps = app.common.PrefStore.getLong2(mContext, app.common.PrefStore.voucherPrefs, "bh5Timestamps", 0);
        this.offCarLat = (double) app.common.PrefStore.getFloat2(mContext, app.common.PrefStore.voucherPrefs, "offCarLat", 0.0f);
        this.offCarLon = (double) app.common.PrefStore.getFloat2(mContext, app.common.PrefStore.voucherPrefs, "offCarLon", 0.0f);
        this.offCarTimestamps = app.common.PrefStore.getLong2(mContext, app.common.PrefStore.voucherPrefs, "offCarTimestamps", 0);
    }

    /**
     * Memory and preferences are written together; the coordinates are stored as float, so after
     * load they come back as the nearest float value, not the exact double held in memory.
     */
    public void setBh5(Context mContext, double lat, double lon, long timestamps) {
        this.bh5Lat = lat;
        this.bh5Lon = lon;
        this.bh5Timestamps = timestamps;
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "bh5Lat", (float) lat);
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "bh5Lon", (float) this.bh5Lon);
        app.common.PrefStore.putLong(mContext, app.common.PrefStore.voucherPrefs, "bh5Timestamps", this.bh5Timestamps);
    }

    /**
     * Leaves hailAddress as it was; setHailWithAddress replaces the address along with the point.
     */
    public void setHail(Context mContext, double lat, double lon, long timestamps) {
        this.hailLat = lat;
        this.hailLon = lon;
        this.hailTimestamps = timestamps;
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "hailLat", (float) lat);
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "hailLon", (float) this.hailLon);
        app.common.PrefStore.putLong(mContext, app.common.PrefStore.voucherPrefs, "hailTimestamps", this.hailTimestamps);
    }

    /**
     * Same writes as setHail, plus the hailAddress key.
     */
    public void setHailWithAddress(Context mContext, double lat, double lon, long timestamps, String address) {
        this.hailLat = lat;
        this.hailLon = lon;
        this.hailTimestamps = timestamps;
        this.hailAddress = address;
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "hailLat", (float) lat);
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "hailLon", (float) this.hailLon);
        app.common.PrefStore.putLong(mContext, app.common.PrefStore.voucherPrefs, "hailTimestamps", this.hailTimestamps);
        app.common.PrefStore.putString(mContext, app.common.PrefStore.voucherPrefs, "hailAddress", this.hailAddress);
    }

    /**
     * Off-car point, stored like setBh5 under the offCar keys.
     */
    public void setOffCar(Context mContext, double lat, double lon, long timestamps) {
        this.offCarLat = lat;
        this.offCarLon = lon;
        this.offCarTimestamps = timestamps;
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "offCarLat", (float) lat);
        app.common.PrefStore.putFloat(mContext, app.common.PrefStore.voucherPrefs, "offCarLon", (float) this.offCarLon);
        app.common.PrefStore.putLong(mContext, app.common.PrefStore.voucherPrefs, "offCarTimestamps", this.offCarTimestamps);
    }

    public void setPayId(Context mContext, String payId) {
        this.payId = payId;
        app.common.PrefStore.putString(mContext, app.common.PrefStore.voucherPrefs, "payId", payId);
    }

    public void setTripType(Context mContext, String tripType) {
        this.tripType = tripType;
        app.common.PrefStore.putString(mContext, app.common.PrefStore.voucherPrefs, "tripType", tripType);
    }
}
