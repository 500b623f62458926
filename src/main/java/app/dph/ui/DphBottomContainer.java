/*
 * Swaps one LinearLayout between the work top bar and the on-car view according to AppState. Both
 * panels are built once. Each refresh runs first from the constructor and then on every
 * CommandHelper event on the main thread; it replaces the container's only child and redraws it.
 */
package app.dph.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import protocol.CommandHelper;

public class DphBottomContainer {
    private OnCarTopView restPanel;
    private DphTopBarController workPanel;
    private LinearLayout container;
    private BaseTopView currentView;
    private boolean paused = false;

    public DphBottomContainer(Activity activity, LinearLayout container, LorriLinManager taskManager) {
        this.container = container;
        workPanel = new DphTopBarController(activity, taskManager);
        restPanel = new OnCarTopView(activity);
        refresh();
    }

    /**
     * Picks the work panel for a negative workState, for workState 0 under login mode 0 or 8, or
     * for workState 1 with driveState 0. For example, workState 1 with driveState 2 falls through
     * to the rest panel.
     */
    private BaseTopView chooseView() {
        if (AppState.workState < 0) {
            return workPanel;
        }
        if (AppState.workState == 0 && AppState.isLoginMode0Or8()) {
            return workPanel;
        }
        if (AppState.workState == 1 && AppState.driveState == 0) {
            return workPanel;
        }

        return restPanel;
    }

    public void refresh() {
        if (paused) {
            return;
        }
        currentView = chooseView();
        container.removeAllViews();
        container.addView(currentView.getRootView());

        currentView.refresh();
        // Closes the work panel's popup so that it does not outlive the hidden panel.
        if (!(currentView instanceof DphTopBarController)) {
            workPanel.dismissPopup();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uiRefresh(CommandHelper cmd) {
        refresh();
    }
}
