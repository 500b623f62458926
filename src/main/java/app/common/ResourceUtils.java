/*
 * Static wrappers that read colours, drawables and strings from a Context's resources through the
 * AndroidX compat helpers.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public abstract class ResourceUtils {
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        // Passes a null theme, so no theme is applied when the drawable is loaded.
        return ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
    }

    public static String getStringById(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * The args fill the format placeholders of the string resource, as String.format does.
     */
    public static String getFormattedString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
