package app.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.DispatchSocket;
import config.AppState;

/**
 * Giving up a job at the pickup: the two give-up screens show the texts that come with the driver's
 * state from the dispatch server.
 */
@RunWith(RobolectricTestRunner.class)
public class GiveUpDialogFragmentTest {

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

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void giveUpAtThePickupShowsTheServersTexts() throws Exception {
        Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);
        AppStarter.waitFor("the driver's state", 10000, () -> AppState.loginMode == 0);

        // At the pickup, with giving up allowed.
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "STS").put("sts_dph_state", 1).put("bid_state", 3)
                        .put("bid_workid", "W600").put("sts_show_abort", 1)));
        AppStarter.waitFor("the job state", 10000, () -> AppState.driveState == 3);
        View giveUp = shown(main, DphHomeFragment.class).getView().findViewById(R.id.tv_sub_choice_3);
        assertEquals("放棄", ((TextView) giveUp).getText().toString());
        giveUp.performClick();
        AppStarter.waitFor("the give-up screen", 5000, () -> shown(main, GiveUpDialogFragment.class) != null);
        GiveUpDialogFragment ask = shown(main, GiveUpDialogFragment.class);
        assertEquals("按「無條件離開」照常收費；按「主張沒載到」啟動認證程序。", text(ask, R.id.tv_content));
        assertEquals("主張沒載到", text(ask, R.id.tv_button2));

        ask.getView().findViewById(R.id.tv_button2).performClick();
        AppStarter.waitFor("the claim screen", 5000, () -> shown(main, GiveUpFragment.class) != null);
        GiveUpFragment claim = shown(main, GiveUpFragment.class);
        assertEquals("確認後啟動認證程序，真的沒載到就不計費；謊報每件罰 100 元。", text(claim, R.id.tv_content));
        assertEquals("確認「主張沒載到」", text(claim, R.id.tv_button1));
    }
}
