/*
 * Builds a data key and a settings key from this process's name once, when the class first loads,
 * so both share the same Base64 segment.
 */
package sessions;

import android.util.Base64;

import kotlin.text.StringsKt;

public final class SessionStorageKeys {
    private static final String dataFileKey;
    private static final String encodedAppId;
    public static final SessionStorageKeys INSTANCE = new SessionStorageKeys();
    private static final String settingsFileKey;

    private SessionStorageKeys() {
    }

    static {
        // Flags 10 are URL_SAFE | NO_WRAP, so no '+', '/' or line breaks appear. Example: process
        // name app encodes to YXBw, giving firebase_session_YXBw_data and
        // firebase_session_YXBw_settings.
        String encodeToString = Base64.encodeToString(StringsKt.encodeToByteArray(ProcessDetailsProvider.INSTANCE.getProcessName()), 10);
        encodedAppId = encodeToString;
        dataFileKey = "firebase_session_" + encodeToString + "_data";
        settingsFileKey = "firebase_session_" + encodeToString + "_settings";
    }

    public final String getDataFileKey() {
        return dataFileKey;
    }

    public final String getSettingsFileKey() {
        return settingsFileKey;
    }
}
