/*
 * Base of the bottom panels: a subclass sets view and redraws it in refresh.
 */
package app.dph.ui;

import android.view.View;

public abstract class DphBottomPanel {
    protected View view;

    public View getView() {
        return view;
    }

    public abstract void refresh();
}
