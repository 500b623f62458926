/*
 * Builds GradientDrawable backgrounds and applies them, with text colors and sizes, to views.
 * Colors come from hex strings through Color.parseColor, from resource ids, or from numbered
 * button styles that getButtonStyle resolves into a ColorPair. Shapes are
 * GradientDrawable.RECTANGLE (0) or OVAL (1), and corner radii are scaled by display density,
 * multiplied by AppState.scaleFactor, or used as raw pixels, depending on the method. Text sizes
 * are set in sp, and a malformed hex string makes Color.parseColor throw IllegalArgumentException.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import config.AppState;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainApplication;

public abstract class BackgroundStyles {

    /**
     * Text and background colors as packed ARGB ints; the hex constructor parses at once, so a bad
     * string fails when the pair is built.
     */
    private static class ColorPair {
        int textColor;
        int backgroundColor;

        ColorPair(String textColorHex, String backgroundColorHex) {
            this.textColor = Color.parseColor(textColorHex);
            this.backgroundColor = Color.parseColor(backgroundColorHex);
        }

        ColorPair(int textColor, int backgroundColor) {
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Fill and stroke get the same color, so the 6 px border merges with the fill.
     */
    private static GradientDrawable createBackground(Context context, int color, int radius) {
        return createBackgroundDp(context, color, color, radius);
    }

    /**
     * Builds a rectangle with a 6 px stroke; only the radius conversion needs the context, so the
     * catch builds the same drawable apart from the corner radius.
     */
    private static GradientDrawable createBackgroundDp(Context context, int fillColor, int strokeColor, int radius) {
        GradientDrawable gradientDrawable;
        try {
            gradientDrawable = new GradientDrawable();
            // radius is in dp; without a context it is used as raw pixels below
            float scaledRadius = radius * context.getResources().getDisplayMetrics().density;
            // Shape 0 is GradientDrawable.RECTANGLE; with radius 8 at density 2.0 the corners
            // above become 16 px.
            gradientDrawable.setShape(0);
            gradientDrawable.setStroke(6, strokeColor);
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setCornerRadius(scaledRadius);
        } catch (NullPointerException e) {
            e.printStackTrace();
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(0);
            gradientDrawable.setStroke(6, strokeColor);
            gradientDrawable.setColor(fillColor);
            gradientDrawable.setCornerRadius((float) radius);
        }
        return gradientDrawable;
    }

    /**
     * Maps a style number to colors; only style 1 reads color resources, and it falls back to
     * fixed hex values when context is null. Numbers without a case, such as 0 or 8, get the
     * default pair.
     */
    static ColorPair getButtonStyle(Context context, int style) {
        switch (style) {
            case 1:
                if (context == null) {
                    return new ColorPair("#FFFFFF", "#007AFF");
                }
                return new ColorPair(ContextCompat.getColor(context, R.color.PrimaryButtonTextColor), ContextCompat.getColor(context, R.color.PrimaryButtonBackgroundColor));
            case 2:
                return new ColorPair("#000000", "#F4F4F4");
            case 3:
                return new ColorPair("#FFFFFF", "#007AFF");
            case 4:
                return new ColorPair("#000000", "#D0D0D0");
            case 5:
                return new ColorPair("#000000", "#82D72D");
            case 6:
                return new ColorPair("#FFFFFF", "#D2050B");
            case 7:
                return new ColorPair("#FFFFFF", "#99D9EA");
            case 11:
                return new ColorPair("#FFFFFF", "#F68A29");
            default:
                return new ColorPair("#FFFFFF", "#4F4F4F");
        }
    }

    /**
     * Only the background color is applied to the view, but textColorCode is still parsed, so it
     * must be a valid color string.
     */
    public static void setViewBackground(Context context, View view, String colorCode, String textColorCode, int cornerRadius) {
        ColorPair colorPair = new ColorPair(Color.parseColor(textColorCode), Color.parseColor(colorCode));
        GradientDrawable _background = createBackground(context, colorPair.backgroundColor, cornerRadius);
        view.setBackground(_background);
    }

    /**
     * getButtonStyle picks the colors from the style number; text size unit 2 is
     * TypedValue.COMPLEX_UNIT_SP, and cornerRadius is in dp.
     */
    public static void styleTextButton(Context context, TextView textView, int style, int cornerRadius, int textSize, String text) {
        ColorPair b = getButtonStyle(context, style);
        textView.setText(text);
        textView.setTextSize(2, (float) textSize);
        textView.setTextColor(b.textColor);
        textView.setBackground(createBackground(context, b.backgroundColor, cornerRadius));
    }

    /**
     * Same steps as styleTextButton, with explicit hex colors instead of a style number.
     */
    public static void styleTextButtonHex(Context context, TextView textView, String backgroundColorHex, String textColorHex, int cornerRadius, int textSize, String text) {
        ColorPair colorPair = new ColorPair(Color.parseColor(textColorHex), Color.parseColor(backgroundColorHex));
        textView.setText(text);
        textView.setTextSize(2, (float) textSize);
        textView.setTextColor(colorPair.textColor);
        textView.setBackground(createBackground(context, colorPair.backgroundColor, cornerRadius));
    }

    /**
     * Unlike the button methods, the stroke color may differ from the fill, and the text itself is
     * left unchanged.
     */
    public static void styleTextView(Context context, TextView textView, String fillColorHex, String strokeColorHex, String textColorHex, int cornerRadius, int textSize) {
        textView.setTextSize(2, (float) textSize);
        textView.setTextColor(Color.parseColor(textColorHex));
        textView.setBackground(createBackgroundDp(context, Color.parseColor(fillColorHex), Color.parseColor(strokeColorHex), cornerRadius));
    }

    public static void setBackgroundHex(Context context, View view, String colorHex, int cornerRadius) {
        view.setBackground(createBackground(context, Color.parseColor(colorHex), cornerRadius));
    }

    /**
     * Shape 1 is GradientDrawable.OVAL, so the view's bounds set the ellipse and no corner radius
     * applies.
     */
    public static void setOvalBackground(View view, String fillColorHex, String strokeColorHex) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setStroke(6, Color.parseColor(strokeColorHex));
        gradientDrawable.setColor(Color.parseColor(fillColorHex));
        view.setBackground(gradientDrawable);
    }

    /**
     * Resource colors are read through ResourceUtils with the application instance rather than the
     * view's own context.
     */
    public static void setOvalBackgroundRes(View view, int fillColorId, int strokeColorId) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setStroke(6, ResourceUtils.getColor(MainApplication.getInstance(), strokeColorId));
        gradientDrawable.setColor(ResourceUtils.getColor(MainApplication.getInstance(), fillColorId));
        view.setBackground(gradientDrawable);
    }

    /**
     * The stroke width is in raw pixels, and the radius is multiplied by AppState.scaleFactor
     * rather than display density, e.g. 10 with a factor of 1.5 gives 15.
     */
    public static void setScaledRoundedBackground(View view, int fillColorId, int strokeWidth, int strokeColorId, int cornerRadius) {
        Context context = view.getContext();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth, ResourceUtils.getColor(context, strokeColorId));
        gradientDrawable.setColor(ResourceUtils.getColor(context, fillColorId));
        gradientDrawable.setCornerRadius(((float) cornerRadius) * AppState.scaleFactor);
        view.setBackground(gradientDrawable);
    }

    /**
     * Hex-color form of setScaledRoundedBackground, with the same scaleFactor radius.
     */
    public static void setScaledRoundedHexBackground(View view, String fillColorHex, int strokeWidth, String strokeColorHex, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth, Color.parseColor(strokeColorHex));
        gradientDrawable.setColor(Color.parseColor(fillColorHex));
        gradientDrawable.setCornerRadius(((float) cornerRadius) * AppState.scaleFactor);
        view.setBackground(gradientDrawable);
    }

    /**
     * No radius is set, so the drawable keeps its default of zero and the corners stay square.
     */
    public static void setRectBackgroundHex(View view, String fillColorHex, int strokeWidth, String strokeColorHex) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth, Color.parseColor(strokeColorHex));
        gradientDrawable.setColor(Color.parseColor(fillColorHex));
        view.setBackground(gradientDrawable);
    }

    /**
     * A stroke width of 0 draws no border; the radius is in unscaled pixels.
     */
    public static void setSolidBackground(View view, int color, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(0, color);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius((float) cornerRadius);
        view.setBackground(gradientDrawable);
    }

    /**
     * All values are used as given: colors are ARGB ints, and width and radius are raw pixels.
     */
    public static void setRoundedBorderBackground(View view, int fillColor, int strokeWidth, int strokeColor, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius((float) cornerRadius);
        view.setBackground(gradientDrawable);
    }

    /**
     * Hex-color form of setRoundedBorderBackground; the radius stays in unscaled pixels.
     */
    public static void setRoundedHexBackground(View view, String fillColorHex, int strokeWidth, String strokeColorHex, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth, Color.parseColor(strokeColorHex));
        gradientDrawable.setColor(Color.parseColor(fillColorHex));
        gradientDrawable.setCornerRadius((float) cornerRadius);
        view.setBackground(gradientDrawable);
    }

    /**
     * The radius is fixed at 20 times AppState.scaleFactor, with no stroke.
     */
    public static void setFullRoundedBackground(View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(20.0f * AppState.scaleFactor);
        view.setBackground(gradientDrawable);
    }

    /**
     * Same fixed radius as setFullRoundedBackground, plus a border strokeWidth pixels wide.
     */
    public static void setFullRoundedStrokeBackground(View view, int strokeColor, int strokeWidth, int fillColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(20.0f * AppState.scaleFactor);
        view.setBackground(gradientDrawable);
    }

}
