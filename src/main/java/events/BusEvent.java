package events;

/**
 * A status event posted on the EventBus: a type name, a code, and an optional payload (a message
 * text or the exception that caused it).
 */
public class BusEvent {
    public String type;
    public int code;
    public Object payload;

    public BusEvent(String type, int code) {
        this.type = type;
        this.code = code;
    }

    public BusEvent withMessage(String message) {
        this.payload = message;
        return this;
    }

    public BusEvent withCause(Exception cause) {
        this.payload = cause;
        return this;
    }
}
