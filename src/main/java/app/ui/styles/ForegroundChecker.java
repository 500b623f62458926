/*
 * Decides whether any activity is visible by counting start and stop callbacks, and posts an event
 * through the default EventBus when the app goes from no visible activity to one. The counters are
 * static, so every registered instance shares them.
 */
package app.ui.styles;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import protocol.CommandFactory;

public class ForegroundChecker implements Application.ActivityLifecycleCallbacks {

    private static int startedCount = 0;
    private static int stoppedCount = 0;

    private static int resumedCount = 0;
    private static int pausedCount = 0;

    public static boolean isInForeground() {
        // 只要有 Activity started 且尚未 stopped，就算在前台
        return startedCount > stoppedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Sampling before and after the increment lets only the transition post. Example: started
        // 1, stopped 1 is background; the next start makes 2 > 1 and posts LWID_ON_RESUME.
        boolean wasInForeground = isInForeground();
        startedCount++;
        boolean nowInForeground = isInForeground();
        Log.d("APP_LIFE_INFO","可看見: "+isInForeground());

        if (!wasInForeground && nowInForeground) {
            EventBus.getDefault().post(CommandFactory.createJumpTab("LWID_ON_RESUME", new JSONObject()));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stops only increment; the next start compares against this total.
        stoppedCount++;
        Log.d("APP_LIFE_INFO","可看見: "+isInForeground());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
