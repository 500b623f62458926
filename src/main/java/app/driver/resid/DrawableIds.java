package app.driver.resid;

/**
 * Holds one fixed drawable resource id.
 */
public abstract class DrawableIds {
    public static final int drawableId;

    static {
        drawableId = 2130837542;
    }
}
