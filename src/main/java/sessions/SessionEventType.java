/*
 * Lists session event types, each with a fixed integer code returned by getCode.
 */
package sessions;

import encoding.NumberedEnum;

public enum SessionEventType implements NumberedEnum {
    EVENT_TYPE_UNKNOWN(0),
    SESSION_START(1);
    
    private final int code;

    private SessionEventType(int i) {
        this.code = i;
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
