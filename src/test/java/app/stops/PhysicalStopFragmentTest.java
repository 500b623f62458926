package app.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhysicalStopFragmentTest {

    private static final String HOST = "spot.dispatch.example";
    private static final String BASE = "/spotApi/cgi/get.do/";

    private Backend backend;
    private AppStarter starter;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
    }

    /** Beside S001; S002 is about 6.6 km east, beyond the default 5000 m. */
    private static void place() {
        AppState.workState = 0;
        AppState.heartbeatInterval = 0;
        AppState.flagState2 = 0;
        AppState.useAltLocation = false;
        AppState.latitude = AppState.lastLatitude = 25.0630;
        AppState.longitude = AppState.lastLongitude = 121.5510;
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the program, then opens the stops list the way the functions grid does. */
    private PhysicalStopFragment open() throws Exception {
        activity = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        place();
        PhysicalStopFragment fragment = new PhysicalStopFragment();
        activity.showFragment(fragment);
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_stop);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        return list;
    }

    private ZoneInfoFragment shownStop() {
        return (ZoneInfoFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ZoneInfoFragment).findFirst().orElse(null);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = app.fragments.WebEngineStandIn.class)
    public void nearbyStopsLoadAndAStopOpensItsPageWhereTheETagPressIsPosted() throws Exception {
        PhysicalStopFragment fragment = open();
        waitFor(() -> list(fragment).getAdapter().getItemCount() > 0);

        assertEquals("0900000001", new JSONObject(backend.last(HOST, BASE + "midLogin").body).getString("mvpn"));
        // the start loaded the stops' zone shapes, keyed by fleet and then fleet + site
        JSONObject shape = new JSONObject(app.common.PrefStore.getString2(activity, app.common.PrefStore.spotPrefs, "spot_zone", "{}"))
                .getJSONObject("F01").getJSONObject("F01S001");
        assertEquals(1, shape.getInt("colorCode"));
        assertEquals(25.0635, shape.getDouble("yCenter"), 1e-9);
        assertEquals(25.062, shape.getJSONArray("points").getJSONObject(0).getDouble("lat"), 1e-9);
        RecyclerView list = list(fragment);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("松山機場", ((TextView) row.findViewById(R.id.tv_zone_name)).getText().toString());

        row.performClick();
        waitFor(() -> shownStop() != null && backend.last(HOST, BASE + "siteMvpnListGet") != null);
        ZoneInfoFragment stop = shownStop();
        assertEquals("S001", new JSONObject(backend.last(HOST, BASE + "siteMvpnListGet").body).getString("site"));
        TextView name = stop.getView().findViewById(R.id.zone_info).findViewById(R.id.tv_zone_name);
        waitFor(() -> name.getText().toString().equals("松山機場"));
        TextView action = stop.getView().findViewById(R.id.zone_info).findViewById(R.id.tv_action);
        assertEquals("進場", action.getText().toString());

        // state to_wait1 with change_etag 1 offers the new eTag
        TextView useNewEtag = stop.getView().findViewById(R.id.tv_help);
        assertEquals(View.VISIBLE, useNewEtag.getVisibility());
        useNewEtag.performClick();
        waitFor(() -> backend.last(HOST, BASE + "midEtagChangePress") != null);
        waitFor(() -> useNewEtag.getVisibility() == View.INVISIBLE);
        assertEquals("D0001", new JSONObject(backend.last(HOST, BASE + "midEtagChangePress").body).getString("mid"));

        // 統計: the stop's in and out count, posted for the driver and the stop as the page opened
        stop.getView().findViewById(R.id.bt_count).performClick();
        app.fragments.WebEngineStandIn engine = org.robolectric.shadow.api.Shadow.extract(stop.getView().findViewById(R.id.web_view));
        assertEquals("<html><body><h1>進出場統計</h1></body></html>\n", engine.getPage());
        assertEquals("mid=D0001&spotid=S001", backend.last("wallet.example", "/spot/inoutsum").body);

        // the title's back button closes the pages and shows the home tab
        stop.getView().findViewById(R.id.ll_title).findViewById(R.id.tv_back).performClick();
        waitFor(() -> shownStop() == null && !fragment.isAdded());
        assertEquals(R.id.bb_tab_dph, ((com.roughike.bottombar.BottomBar) activity.findViewById(R.id.bottomBar)).getCurrentTabId());
    }

    @Test
    public void aFailedLoginIsReportedAndListsNoStop() throws Exception {
        backend.answer(HOST, BASE + "midLogin", "{\"status\":\"ERR\",\"msg\":\"\"}");
        PhysicalStopFragment fragment = open();
        waitFor(() -> showing("目前查無實體班點"));

        assertEquals(0, list(fragment).getAdapter().getItemCount());
        assertNull(shownStop());
    }

    private static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
