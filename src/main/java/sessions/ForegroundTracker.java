/*
 * Forwards activity resume and pause callbacks to one static SessionListener as foreground and
 * background signals, through the single INSTANCE. A resume that arrives before any listener is
 * registered is remembered and delivered once when setListener is next called with a listener. The
 * other lifecycle callbacks only check that their arguments are not null.
 */
package sessions;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import checks.NullChecks;

import units.UnitValue;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and shared; each setListener call overwrites it, including with null.
     */
    private static SessionListener sessionListener;
    /**
     * Set by a resume with no listener; only setListener clears it.
     */
    private static boolean resumePending;

    public static final ForegroundTracker INSTANCE = new ForegroundTracker();

    private ForegroundTracker() {
    }

    /**
     * Passing null clears the listener and keeps any pending resume for a later call.
     */
    public final void setListener(SessionListener sessionListener) {
        ForegroundTracker.sessionListener = sessionListener;
        if (sessionListener != null && resumePending) {
            resumePending = false;
            sessionListener.onForeground();
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    public void onActivityDestroyed(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    public void onActivityPaused(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
        // Each paused activity sends one background signal; with no listener nothing is recorded.
        SessionListener listener = sessionListener;
        if (listener != null) {
            listener.onBackground();
        }
    }

    public void onActivityResumed(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
        SessionListener listener = sessionListener;
        UnitValue unit = null;
        // unit becomes non-null only when the listener was called.
        if (listener != null) {
            listener.onForeground();
            unit = UnitValue.INSTANCE;
        }
        // No listener yet: remember the resume so it is delivered once one is set
        if (unit == null) {
            resumePending = true;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        NullChecks.checkParameterNotNull(activity, "activity");
        NullChecks.checkParameterNotNull(outState, "outState");
    }

    public void onActivityStarted(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    public void onActivityStopped(Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }
}
