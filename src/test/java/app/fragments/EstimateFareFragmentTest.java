package app.fragments;

import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static app.fragments.ScreenHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.RoutePoint;
import backend.Backend;
import config.AppState;

@RunWith(RobolectricTestRunner.class)
public class EstimateFareFragmentTest {

    private static final String HOST = "dispatch.example";
    private static final String ESTIMATE = "/ccapp/cgi/get.do/updWidExtraPointsFixfare";

    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        // A car without a meter (the login's "noMeter" answer) on trip W0001 with the passenger on
        // board.
        AppState.yesNoFlag = "Y";
        AppState.serialNo = "W0001";
        AppState.tripSessionState.clear();
        AppState.tripSessionState.setSessionKey("W0001");
        AppState.driveState = 5;
        AppState.userName = "乘客上車 {市政府}";
        // The home screen keeps its trip dialog in a static field; an earlier test's is gone.
        DphHomeFragment.infoDialog = null;
        activity = ScreenHost.start();
        // The trip's points, loaded the way the dispatch channel loads them.
        activity.getTaskManager().showNotification("W0001", "lock", "0", false, null);
        waitFor(() -> AppState.tripSessionState.getRoutePoints() != null);
    }

    private static Dialog tripDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && withText(dialog.getWindow().getDecorView(), "本次行程") != null ? dialog : null;
    }

    /** Opens the estimate from the trip dialog's edit button and confirms the listed stops. */
    private EstimateFareFragment confirmEstimate() {
        fragment(activity, DphHomeFragment.class).onShowTripInfo();
        assertNotNull(tripDialog());
        ScreenHost.clickInDialog("修改");
        waitFor(() -> fragment(activity, EstimateFareFragment.class) != null);
        EstimateFareFragment estimate = fragment(activity, EstimateFareFragment.class);
        View confirm = estimate.getView().findViewById(R.id.bt_confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        return estimate;
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theEstimateShowsTheFareTheServerAnswered() throws Exception {
        confirmEstimate();
        waitFor(() -> tripDialog() != null && AppState.driverInfo.fare == 420);

        TextView content = tripDialog().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().endsWith("\n\n預估車資 420 元"));
        assertEquals("F0420", AppState.tripSessionState.getFareId());

        // The trip's own stops went out, pickup first.
        JSONObject sent = new JSONObject(backend.last(HOST, ESTIMATE).body);
        assertEquals("W0001", sent.getString("work_id"));
        JSONObject station = sent.getJSONArray("points").getJSONObject(1);
        assertEquals("台北車站", station.getString("display"));
        // A stop loaded from the trip keeps its stored details.
        assertEquals("中正區 北平西路 3號 100 1", station.getString("CityArea") + " " + station.getString("Street") + " "
                + station.getString("number") + " " + station.getString("postalCode") + " " + station.getString("Precise"));

        // The new fare id loads its fixed route: the shape to draw and one leg to navigate.
        waitFor(() -> AppState.messageQueue.size() == 1);
        assertEquals(3, AppState.notifyList.size());
        RoutePoint end = (RoutePoint) ((java.util.ArrayList) AppState.messageQueue.get(0)).get(1);
        assertEquals(25.0478, end.position.latitude, 1e-9);
    }

    @Test
    public void anUnreadableAnswerKeepsTheEditorOpenWithAnError() throws Exception {
        backend.answer(HOST, ESTIMATE, "<html>busy</html>");
        EstimateFareFragment estimate = confirmEstimate();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下車地更改失敗") != null);

        // The screen stays, usable again.
        assertTrue(estimate.isResumed());
        assertTrue(estimate.getView().findViewById(R.id.bt_confirm).isEnabled());
    }
}
