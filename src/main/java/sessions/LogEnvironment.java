package sessions;

import encoding.NumberedEnum;

/**
 * Each constant carries a fixed code; getCode returns it instead of the ordinal.
 */
public enum LogEnvironment implements NumberedEnum {
    LOG_ENVIRONMENT_UNKNOWN(0),
    LOG_ENVIRONMENT_AUTOPUSH(1),
    LOG_ENVIRONMENT_STAGING(2),
    LOG_ENVIRONMENT_PROD(3);
    
    private final int code;

    private LogEnvironment(int i) {
        this.code = i;
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
