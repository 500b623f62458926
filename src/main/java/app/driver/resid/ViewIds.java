package app.driver.resid;

/**
 * Holds one fixed view resource id.
 */
public abstract class ViewIds {
    public static final int viewId;

    static {
        viewId = 2131231233;
    }
}
