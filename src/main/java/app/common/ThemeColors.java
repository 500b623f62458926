package app.common;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Display values the code-built dialogs and views size themselves with; LoadServiceActivity loads
 * them from its window's resources at start.
 */
public abstract class ThemeColors {
    // The system's density until loadColors runs.
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void loadColors(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Pixels per density-independent unit, e.g. 2.0 on an xhdpi screen.
     */
    public static float getDensity() {
        return density;
    }
}
