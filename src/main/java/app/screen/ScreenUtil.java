package app.screen;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels; 0 when the context has no display metrics.
 */
public abstract class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = metrics(context);
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = metrics(context);
        return metrics == null ? 0 : metrics.heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        if (context == null || context.getResources() == null) {
            return null;
        }
        return context.getResources().getDisplayMetrics();
    }
}
