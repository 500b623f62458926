package hsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.PrefStore;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HsrZoneFragmentTest {

    private static final String HOST = "hsrail.dispatch.example";
    private static final String BASE = "/hsrail/cgi/get.do/";

    private Backend backend;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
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

    /** Starts the program, then opens the page the way the functions grid does for "HSR". */
    private HsrZoneFragment open() throws Exception {
        MainActivity activity = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        AppState.workState = 0;
        AppState.heartbeatInterval = 0;
        HsrZoneFragment fragment = new HsrZoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("svcId", "HSR");
        bundle.putInt("fetchPeriod", PrefStore.getInt2(activity, PrefStore.hsrPrefs, "fetchPeriod", 10));
        fragment.setArguments(bundle);
        activity.showFragment(fragment);
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theStartTasksStoreTheServicesAndTheZoneShapes() throws Exception {
        starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("[\"HSR\"]", PrefStore.getString2(context, PrefStore.hsrPrefs, "svcIds", ""));
        assertEquals(10, PrefStore.getInt2(context, PrefStore.hsrPrefs, "fetchPeriod", 0));
        JSONObject zone = new JSONObject(PrefStore.getString2(context, PrefStore.hsrPrefs, "hsr_zone", "{}"))
                .getJSONArray("F01").getJSONObject(0);
        assertEquals(1, zone.getInt("colorCode"));
        JSONObject point = zone.getJSONArray("points").getJSONObject(0);
        // [121515000, 25046000] is [lon, lat] scaled by 1e6
        assertEquals(25.046, point.getDouble("lat"), 1e-9);
        assertEquals(121.515, point.getDouble("lon"), 1e-9);
        assertEquals(121.517, zone.getDouble("xCenter"), 1e-9);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = app.fragments.WebEngineStandIn.class)
    public void theStationLoadsWithItsCarListAndTheETagPressAndChangeArePosted() throws Exception {
        HsrZoneFragment fragment = open();
        View root = fragment.getView();
        TextView name = root.findViewById(R.id.zone_info).findViewById(R.id.tv_zone_name);
        waitFor(() -> name.getText().toString().equals("高鐵台北站"));
        assertEquals("", new JSONObject(backend.last(HOST, BASE + "siteMvpnListGet").body).getString("version"));
        ViewGroup tags = root.findViewById(R.id.zone_info).findViewById(R.id.ll_zone_info);
        assertEquals("排班 2", ((TextView) tags.getChildAt(0)).getText().toString());

        root.findViewById(R.id.bt_car_list).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) ((ViewGroup) root.findViewById(R.id.ll_content)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        LinearLayout own = (LinearLayout) list.getLayoutManager().findViewByPosition(1);
        LinearLayout other = (LinearLayout) list.getLayoutManager().findViewByPosition(2);
        assertEquals(0xFFFFAE00, ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(0xFF81FFFF, ((ColorDrawable) other.getBackground()).getColor());
        assertEquals("ABC-1234", ((TextView) own.getChildAt(2)).getText().toString());
        assertEquals(0xFFFF0000, ((TextView) own.getChildAt(2)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) other.getChildAt(2)).getCurrentTextColor());

        // state to_wait1 with change_etag 1 offers the new eTag; pressing it is posted
        TextView help = root.findViewById(R.id.tv_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        waitFor(() -> help.getVisibility() == View.INVISIBLE);
        assertEquals("0900000001", new JSONObject(backend.last(HOST, BASE + "midEtagChangePress").body).getString("mvpn"));

        root.findViewById(R.id.bt_change_etag).performClick();
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.tv_change_etag).performClick();
        ShadowLooper.idleMainLooper();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確定更換").performClick();
        waitFor(() -> backend.last(HOST, BASE + "midEtagChange") != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申請成功") != null);
        assertEquals("1", new JSONObject(backend.last(HOST, BASE + "midEtagChange").body).getString("flag"));

        // 站務: the station's page, posted for the driver as the page opened
        root.findViewById(R.id.bt_station_business).performClick();
        app.fragments.WebEngineStandIn engine = org.robolectric.shadow.api.Shadow.extract(root.findViewById(R.id.web_view));
        assertEquals("<html><body><h1>站務</h1></body></html>\n", engine.getPage());
        assertTrue(backend.last("faq.example", "/station").body.contains("&mid=D0001&"));
    }

    @Test
    public void aRefusedETagChangeSaysSo() throws Exception {
        backend.answer(HOST, BASE + "midEtagChange", "{\"status\":\"ERR\",\"msg\":\"\"}");
        HsrZoneFragment fragment = open();
        View root = fragment.getView();
        root.findViewById(R.id.bt_change_etag).performClick();
        root.findViewById(R.id.tv_change_etag).performClick();
        ShadowLooper.idleMainLooper();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確定更換").performClick();

        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申請失敗") != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
