package app.fragments;

import static app.fragments.ScreenHost.clickInDialog;
import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static app.fragments.ScreenHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/**
 * The booking settings reached from the reservation tab: districts and driver groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationSettingsTest {

    private static final String DISTRICTS = "/api/v1/driverbookingdistrict";
    private static final String GROUPS = "/api/v1/driverbookinggroup";

    private Backend backend;
    private AppStarter starter;
    private MainActivity activity;

    /** From the start to the reservation tab's settings button. */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        activity = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        activity.findViewById(R.id.bb_tab_reserver).performClick();
        waitFor(() -> fragment(activity, ReserveFragment.class) != null
                && fragment(activity, ReserveFragment.class).getView().findViewById(R.id.bt_book_setting).isShown());
        fragment(activity, ReserveFragment.class).getView().findViewById(R.id.bt_book_setting).performClick();
        waitFor(() -> fragment(activity, ReservationSettingsFragment.class) != null);
    }

    private static View laidOut(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        starter.shutdown();
    }

    @Test
    public void districtsLoadAndTheChangedOnesAreSaved() throws Exception {
        withText(fragment(activity, ReservationSettingsFragment.class).getView(), "預約區域").performClick();
        waitFor(() -> fragment(activity, ReservationFragment.class) != null);
        View screen = fragment(activity, ReservationFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        SwitchCompat second = laidOut(list, 1).findViewById(R.id.sw_area);
        assertEquals("台北市信義區", second.getText().toString());
        second.performClick();
        withText(screen, "儲存").performClick();
        waitFor(() -> backend.last("driverapi.fleet.example", DISTRICTS) != null
                && "POST".equals(backend.last("driverapi.fleet.example", DISTRICTS).method));

        JSONObject saved = new JSONObject(backend.last("driverapi.fleet.example", DISTRICTS).body);
        assertEquals("D0001", saved.getString("Mid"));
        // Only the district whose switch changed is sent.
        JSONArray changed = saved.getJSONArray("SetDriverBookingDistrictModelList");
        assertEquals(1, changed.length());
        assertEquals(2, changed.getJSONObject(0).getInt("DistrictSn"));
        assertTrue(changed.getJSONObject(0).getBoolean("Enable"));
    }

    @Test
    public void groupsLoadAndAManagedGroupTakesANewMember() throws Exception {
        // The member list shares its path prefix with the group list, so it is answered here.
        backend.answer("driverapi.taxi.example", GROUPS + "/getmidlist", "{\"DriverInformationList\":[{\"Mvpn\":\"0900000002\"}]}");
        withText(fragment(activity, ReservationSettingsFragment.class).getView(), "司機群組").performClick();
        waitFor(() -> fragment(activity, DispatchGroupFragment.class) != null);
        RecyclerView groups = fragment(activity, DispatchGroupFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);

        View managed = laidOut(groups, 0);
        assertEquals("機場車隊", ((TextView) managed.findViewById(R.id.tv_title)).getText().toString());
        // Only a group the driver manages offers the manage button.
        assertEquals("", ((TextView) laidOut(groups, 1).findViewById(R.id.tv_action)).getText().toString());
        managed.findViewById(R.id.tv_action).performClick();
        waitFor(() -> fragment(activity, DriverManageFragment.class) != null);
        View screen = fragment(activity, DriverManageFragment.class).getView();
        RecyclerView members = screen.findViewById(R.id.recycler_view);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("BrimeLor=G001", backend.last("driverapi.taxi.example", GROUPS + "/getmidlist").query);

        screen.findViewById(R.id.tv_help).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText driver = findEdit(dialog.getWindow().getDecorView());
        assertNotNull(driver);
        driver.setText("12345");
        clickInDialog("新增司機");
        waitFor(() -> backend.last("driverapi.taxi.example", GROUPS) != null
                && "POST".equals(backend.last("driverapi.taxi.example", GROUPS).method));

        Backend.Request added = backend.last("driverapi.taxi.example", GROUPS);
        assertEquals("BrimeLor=G001", added.query);
        assertEquals("12345", new JSONObject(added.body).getString("Mvpn"));
    }

    @Test
    public void aMemberListThatFailsClosesOnlyItsOwnScreen() throws Exception {
        backend.answer("driverapi.taxi.example", GROUPS + "/getmidlist", "{\"Message\":\"busy\"}");
        withText(fragment(activity, ReservationSettingsFragment.class).getView(), "司機群組").performClick();
        waitFor(() -> fragment(activity, DispatchGroupFragment.class) != null);
        RecyclerView groups = fragment(activity, DispatchGroupFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        laidOut(groups, 0).findViewById(R.id.tv_action).performClick();
        waitFor(() -> acknowledge() != null);

        acknowledge().performClick();
        waitFor(() -> fragment(activity, DriverManageFragment.class) == null);
        // The group list it was opened from is back.
        assertNotNull(fragment(activity, DispatchGroupFragment.class));
    }

    /** The 了解 of the error dialog that shows, or null. */
    private static TextView acknowledge() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView button = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), "了解") : null;
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
