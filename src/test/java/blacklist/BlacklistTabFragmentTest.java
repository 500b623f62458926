package blacklist;

import static app.fragments.ScreenHost.clickInDialog;
import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.ScreenHost;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTabFragmentTest {

    private static final String HOST = "drvmsgapi.fleet.example";

    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        activity = ScreenHost.start();
        activity.showFragment(new BlacklistTabFragment());
        waitFor(() -> fragment(activity, RecentTripFragment.class) != null);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void aRecentPassengerIsRefusedOnTheStandInAndTheListReloads() {
        RecyclerView trips = fragment(activity, RecentTripFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> trips.getAdapter().getItemCount() == 2);
        TextView toggle = row(trips, 0).findViewById(R.id.tv_set_black);
        assertEquals("設定拒接", toggle.getText().toString());
        int listed = backend.requests().size();

        toggle.performClick();
        // Refusing a passenger asks for confirmation first.
        clickInDialog("確定");
        waitFor(() -> backend.last(HOST, "/BlackListAction/SetBlackFromDriver.ashx") != null);
        String query = backend.last(HOST, "/BlackListAction/SetBlackFromDriver.ashx").query;
        assertEquals("mid=D0001&wid=W20240430011&custid=C1203&blackset=1", query);
        // After the change the list is fetched again.
        waitFor(() -> backend.requests().size() >= listed + 2
                && backend.requests().get(backend.requests().size() - 1).path.equals("/BlackListAction/GetWorkList.ashx"));
    }

    @Test
    public void theBlockedTabListsTheRefusedPassengers() {
        TabLayout tabs = fragment(activity, BlacklistTabFragment.class).getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        waitFor(() -> fragment(activity, BlockedListFragment.class) != null);
        RecyclerView blocked = fragment(activity, BlockedListFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> blocked.getAdapter().getItemCount() == 1);

        View row = row(blocked, 0);
        assertEquals("台北市大安區復興南路一段200號", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("解除拒接", ((TextView) row.findViewById(R.id.tv_set_black)).getText().toString());
    }
}
