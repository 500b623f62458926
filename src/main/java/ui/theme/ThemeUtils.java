package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeUtils {

    /**
     * Index 0 is the platform theme attribute and index 1 the Material one; the getResourceId
     * indexes below depend on this order.
     */
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int resolveThemeResource(Context context, AttributeSet attrs) {
        TypedArray theme = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = theme.getResourceId(0, 0);
        int appThemeId = theme.getResourceId(1, 0);
        theme.recycle();
        // The platform attribute wins, and the Material one is used only when it is unset; 0 means
        // neither was given.
        return themeId == 0 ? appThemeId : themeId;
    }

    private static int resolveOverlayResource(Context context,
                                              AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr,
                defStyleRes);
        int themeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        return themeOverlayId;
    }

    /**
     * Read the theme and theme overlay attributes from attrs and if a valid resource is found,
     * wrap the context. It is safe to call this method with unknown attributes, any that
     * aren't applicable will be ignored.
     */
    public static Context wrapWithTheme(Context origContext, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        int themeOverlayId = resolveOverlayResource(origContext, attrs, defStyleAttr, defStyleRes);
        // When the context already wraps this exact overlay, it is returned as is, so wrappers
        // don't stack on repeated calls.
        final boolean wrappedWithSame = origContext instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) origContext).getThemeResId() == themeOverlayId;

        if (themeOverlayId != 0 && !wrappedWithSame) {
            final Context themed = new ContextThemeWrapper(origContext, themeOverlayId);
            final int themeResId = resolveThemeResource(origContext, attrs);
            if (themeResId != 0) {
                // The attrs theme is applied over the overlay with force set, so its values
                // replace the overlay's where both define them.
                themed.getTheme().applyStyle(themeResId, true);
            }
            return themed;
        }
        return origContext;
    }
}
