package app.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    private AppStarter starter;

    @After
    public void tearDown() {
        starter.shutdown();
    }

    /** The stand-in's driver has chat on, and the post tab's service list offers the drivers' friends list. */
    @Test
    public void driverFriendsChosenInThePostTabShowsFriendsAndRecommendations() throws Exception {
        Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });

        ((BottomBar) main.findViewById(R.id.bottomBar)).selectTabWithId(R.id.bb_tab_post);
        AppStarter.waitFor("the post tab", 10000, () -> ScreenHost.fragment(main, PostHomeFragment.class) != null);
        ScreenHost.fragment(main, PostHomeFragment.class).getView().findViewById(R.id.ll_title).performClick();
        AppStarter.idle();
        ListView chooser = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("司機好友", chooser.getAdapter().getItem(1).toString());
        chooser.performItemClick(chooser.getChildAt(1), 1, 1);
        AppStarter.waitFor("the friends list", 10000, () -> ScreenHost.fragment(main, ChatListFragment.class) != null);

        TabLayout tabs = ScreenHost.fragment(main, ChatListFragment.class).getView().findViewById(R.id.tl_chat);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("好友", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).view.performClick();
        RecyclerView list = ScreenHost.fragment(main, ChatListFragment.class).getView().findViewById(R.id.recycler_view);
        AppStarter.waitFor("the recommendations", 10000, () -> list.getAdapter().getItemCount() == 2);
    }
}
