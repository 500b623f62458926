package app.dph.ui;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import config.AppState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import protocol.CommandHelper;

/**
 * The job buttons at the bottom of the home screen. While the driver waits for a job (the same
 * states in which the top shows the work panel) the normal panel is shown: map layer, shift and
 * more; once a job is taken the mission panel is shown: arrive, board, drop off and payment. The
 * panel is chosen again and refreshed on every state change posted on the bus.
 */
public class OrderController implements DphHome.DphListener {

    /**
     * The home screen, which redraws its map when a panel changes the map layer.
     */
    public interface OrderListener {
        void refreshMapState();
    }

    private final LinearLayout container;
    private final DphBottomNormal normalPanel;
    private final DphBottomMissionView missionPanel;
    private DphBottomPanel currentPanel;
    private OrderListener listener;

    public OrderController(Activity activity, LinearLayout container, LorriLinManager taskManager) {
        this.container = container;
        normalPanel = new DphBottomNormal(activity, taskManager);
        missionPanel = new DphBottomMissionView(activity, taskManager);
        normalPanel.setListener(this);
        update();
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * Matches DphBottomContainer: the work panel's states get the normal buttons.
     */
    private DphBottomPanel choosePanel() {
        if (AppState.workState < 0) {
            return normalPanel;
        }
        if (AppState.workState == 0 && AppState.isLoginMode0Or8()) {
            return normalPanel;
        }
        if (AppState.workState == 1 && AppState.driveState == 0) {
            return normalPanel;
        }
        return missionPanel;
    }

    public void update() {
        DphBottomPanel panel = choosePanel();
        if (panel != currentPanel) {
            container.removeAllViews();
            container.addView(panel.getView());
            currentPanel = panel;
        }
        currentPanel.refresh();
    }

    /**
     * A panel changed the map layer: the buttons and the map are redrawn.
     */
    @Override
    public void refresh() {
        update();
        if (listener != null) {
            listener.refreshMapState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uiRefresh(CommandHelper cmd) {
        update();
    }
}
