package app.driver.meter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * 計費器行程資料
 */
public class TaxiMeterRecord implements Serializable {
    /**
     * Immutable trip record; fields are set once in the constructor.
     */
    private final String carNo;
    private final String driverType;
    private final long onCarMillis;
    private final long offCarMillis;
    private final int stopDuration;
    private final int fare;
    private final int tollFee;
    private final int travelLength;

    /**
     * Argument order differs from field order: fare comes before stopDuration, so swapping them
     * compiles silently.
     */
    public TaxiMeterRecord(String carNo, String driverType, long onCarMillis, long offCarMillis, int fare, int stopDuration, int tollFee, int travelLength) {
        this.carNo = carNo;
        this.driverType = driverType;
        this.onCarMillis = onCarMillis;
        this.offCarMillis = offCarMillis;
        this.fare = fare;
        this.stopDuration = stopDuration;
        this.tollFee = tollFee;
        this.travelLength = travelLength;
    }

    public String getCarNo() {
        return this.carNo;
    }

    public int getFare() {
        return this.fare;
    }

    public long getOffCarMillis() {
        return offCarMillis;
    }

    /**
     * Returns a new Date each call, so callers cannot change the stored time.
     */
    public Date getOffCarTime() {
        return new Date(this.offCarMillis);
    }

    public long getOnCarMillis() {
        return onCarMillis;
    }

    // stopDuration is not part of equality
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaxiMeterRecord that = (TaxiMeterRecord) o;
        // Keep this field list in step with hashCode, which also leaves out stopDuration.
        return onCarMillis == that.onCarMillis && offCarMillis == that.offCarMillis && fare == that.fare && tollFee == that.tollFee && travelLength == that.travelLength && Objects.equals(carNo, that.carNo) && Objects.equals(driverType, that.driverType);
    }

    public Date getOnCarTime() {
        return new Date(this.onCarMillis);
    }

    public int getStopDuration() {
        return stopDuration;
    }

    public int getTollFee() {
        return this.tollFee;
    }

    @Override
    public int hashCode() {
        return Objects.hash(carNo, driverType, onCarMillis, offCarMillis, fare, tollFee, travelLength);
    }

    public int getTravelLength() {
        return this.travelLength;
    }

    @Override
    public String toString() {
        // Built per call because SimpleDateFormat is not thread-safe; it uses the default time
        // zone.
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return "TaxiMeterData{" +
                "carNo='" + carNo + '\'' +
                ", driverType='" + driverType + '\'' +
                ", onCar=" + sdf.format(getOnCarTime()) +
                ", offCar=" + sdf.format(getOffCarTime()) +
                ", stopDuration=" + stopDuration +
                ", fare=" + fare +
                ", tollFee=" + tollFee +
                ", travelLength=" + travelLength +
                '}';
    }
}
