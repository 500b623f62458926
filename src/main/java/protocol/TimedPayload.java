/*
 * Pairs a payload string with the wall-clock time, in milliseconds, at which the object was
 * created.
 */
package protocol;

public class TimedPayload {
    private long timestamp;
    private String payload;

    public TimedPayload(String payload) {
        long curTimeStamp = System.currentTimeMillis();
        this.timestamp = curTimeStamp;
        this.payload = payload;
    }
}
