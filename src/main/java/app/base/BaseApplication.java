/*
 * Builds one user-agent string from the http.agent system property plus a fixed suffix.
 */
package app.base;

import android.app.Application;

public abstract class BaseApplication extends Application {
    private static String userAgent = System.getProperty("http.agent") + " unknown/unknown";

    public static String getUserAgent() {
        return userAgent;
    }
}
