package app.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * The activity's current orientation as the "orientateScreen" setting codes it: 0 portrait,
 * 1 landscape (turned left), 2 reverse landscape (turned right).
 */
public abstract class OrientationUtil {

    private static int orientationCode(Activity activity) {
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270 ? 2 : 1;
    }

    public static int getOrientationCode(Activity activity) {
        return orientationCode(activity);
    }

    public static int getScreenOrientation(Activity activity) {
        return orientationCode(activity);
    }
}
