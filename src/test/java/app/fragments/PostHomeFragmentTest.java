package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CompoundButton;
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

/**
 * The 動態 tab: the post services of the stand-in's service list, switched on over the dispatch link.
 */
@RunWith(RobolectricTestRunner.class)
public class PostHomeFragmentTest {

    private final AppStarter starter = new AppStarter();

    @After
    public void tearDown() {
        starter.shutdown();
    }

    /** The post page, which the tab's own fragment holds. */
    private static PostHomeFragment shown(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MainContentFragment && tab.isResumed()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof PostHomeFragment && page.isResumed() && page.getView() != null) {
                        return (PostHomeFragment) page;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void theFirstPostServiceShowsAndSwitchingItOnSendsItsWorkCommand() throws Exception {
        Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);

        main.findViewById(R.id.bb_tab_post).performClick();
        AppStarter.waitFor("the post tab", 5000, () -> shown(main) != null);
        PostHomeFragment post = shown(main);
        assertEquals("機場排班", ((TextView) post.getView().findViewById(R.id.tv_title)).getText().toString());

        ((CompoundButton) post.getView().findViewById(R.id.sw_active)).setChecked(true);
        JSONObject work = dispatch.await("TIA_CAR/work", 10000);
        assertNotNull(work);
        assertEquals("TIA", work.getJSONObject("info").getString("svcid"));
    }
}
