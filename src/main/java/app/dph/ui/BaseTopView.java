package app.dph.ui;

import android.view.View;

/**
 * Base class for DPH home top views.
 */
public abstract class BaseTopView {
    /**
     * Root view for this section of the home screen.
     */
    protected View rootView;

    /**
     * @return inflated root view
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Refresh view components based on current AppState.
     */
    public abstract void refresh();
}
