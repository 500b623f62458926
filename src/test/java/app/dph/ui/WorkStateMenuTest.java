package app.dph.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.UtilsDphWorkState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.DispatchSocket;
import config.AppState;

/**
 * The home top bar's work switch opens the work-state menu, whose rows show which state is in
 * force.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkStateMenuTest {

    private AppStarter starter;

    @After
    public void tearDown() {
        starter.shutdown();
    }

    private static boolean checked(View menu, int row) {
        return ((UtilsDphWorkState) menu.findViewById(row)).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theSwitchOpensTheMenuWithTheWorkingStateCheckedAndARowTapChoosesAnother() throws Exception {
        Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        MainActivity main = starter.startIdle(dispatch);

        AppStarter.waitFor("the work switch", 10000, () -> main.findViewById(R.id.tv_state_work) != null
                && "上線".contentEquals(((TextView) main.findViewById(R.id.tv_state_work)).getText()));
        main.findViewById(R.id.tv_state_work).performClick();
        AppStarter.idle();

        PopupWindow popup = shadowOf(starter.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View menu = popup.getContentView();
        assertTrue(checked(menu, R.id.tv_work));
        assertFalse(checked(menu, R.id.tv_Rest));
        assertFalse(checked(menu, R.id.tv_offline_with_push));
        assertFalse(checked(menu, R.id.tv_offline_without_push));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_Rest).findViewById(R.id.tv_main_text).getVisibility());

        menu.findViewById(R.id.tv_Rest).performClick();
        AppStarter.idle();
        assertFalse(popup.isShowing());
        assertTrue(AppState.reconnecting);
    }
}
