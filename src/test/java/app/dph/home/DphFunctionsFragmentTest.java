package app.dph.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.DphHomeFragment;
import app.fragments.ScreenHost;
import backend.Backend;
import backend.DispatchSocket;
import config.AppState;
import ui.bigdata.BigDataFragment;

/**
 * The functions page that the home page's 更多 opens, with the functions of the stand-in's driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DphFunctionsFragmentTest {

    private final AppStarter starter = new AppStarter();

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return (T) fragment;
            }
        }
        return null;
    }

    @Test
    public void theDriversFunctionsShowAndBigDataKeepsItsGateForTheUnpaidDriver() throws Exception {
        Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        // The home page offers 更多 in the driver's idle state, which the dispatch server sends.
        starter.connectSocket(dispatch);
        AppStarter.waitFor("the idle state", 10000, () -> AppState.loginMode == 0);
        ScreenHost.withText(shown(main, DphHomeFragment.class).getView(), "更多").performClick();
        AppStarter.waitFor("the functions", 5000, () -> shown(main, DphFunctionsFragment.class) != null);
        View functions = shown(main, DphFunctionsFragment.class).getView();
        assertNotNull(ScreenHost.withText(functions, "驗車"));
        assertNotNull(ScreenHost.withText(functions, "收款帳號"));

        ScreenHost.withText(functions, "大數據").performClick();
        AppStarter.waitFor("the big data page", 5000, () -> shown(main, BigDataFragment.class) != null);
        View bigData = shown(main, BigDataFragment.class).getView();
        assertTrue(((TextView) bigData.findViewById(R.id.tv_content)).getText().toString().startsWith("您大數據服務截止日:"));
        assertEquals(View.GONE, bigData.findViewById(R.id.tv_button1).getVisibility());
    }
}
