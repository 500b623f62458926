package app.daldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MapPlace;
import backend.Backend;
import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DphQueryZoneFragmentTest {

    private static final String HOST = "zone.taxi-api.example";
    private static final String BASE = "/zoneInformation/cgi/get.do/";

    private Backend backend;
    private AppStarter starter;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
    }

    /** Where the driver is and the zones the start loaded: inside Z001, with Z009 about 10 km north. */
    private static void place() {
        AppState.onlineStatus = 0;
        AppState.workState = 0;
        AppState.heartbeatInterval = 0;
        AppState.deviceToken = "";
        AppState.useAltLocation = false;
        AppState.latitude = AppState.lastLatitude = 25.0477;
        AppState.longitude = AppState.lastLongitude = 121.517;
        AppState.chatSessions = new ArrayList();
        AppState.deletedIds = new ArrayList();
        AppState.chatSessions.add(zone("Z009", 25.1377, 121.517));
        AppState.chatSessions.add(zone("Z001", 25.0477, 121.517));
    }

    private static MapPlace zone(String id, double lat, double lng) {
        double d = 0.005;
        ArrayList corners = new ArrayList(Arrays.asList(new LatLng(lat - d, lng - d), new LatLng(lat - d, lng + d),
                new LatLng(lat + d, lng + d), new LatLng(lat + d, lng - d)));
        return new MapPlace(id, id, "", corners, new LatLng(lat, lng));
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

    private DphQueryZoneFragment open() throws Exception {
        return open(() -> { });
    }

    /** Starts the program, then opens the zone query the way the functions grid does. */
    private DphQueryZoneFragment open(Runnable before) throws Exception {
        activity = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        place();
        before.run();
        DphQueryZoneFragment fragment = new DphQueryZoneFragment();
        activity.showFragment(fragment);
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    private static JSONObject query(Backend.Request request) throws Exception {
        return new JSONObject(Uri.parse("https://x/?" + request.query).getQueryParameter("json"));
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView list = (RecyclerView) ((ViewGroup) fragment.getView().findViewById(R.id.ll_content)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theZoneTheDriverIsInIsShownWithItsStatisticsAndNotice() throws Exception {
        DphQueryZoneFragment fragment = open();
        View info = fragment.getView().findViewById(R.id.zone_info);
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_zone_name)).getText().length() > 0
                && backend.last(HOST, BASE + "getZoneMsg") != null);

        assertEquals("Z001", query(backend.last(HOST, BASE + "getZoneStatistic")).getString("zoneid"));
        assertEquals(AppState.imei, query(backend.last(HOST, BASE + "getZoneStatistic")).optString("mid", null));
        assertEquals("台北車站", ((TextView) info.findViewById(R.id.tv_zone_name)).getText().toString());
        ViewGroup chips = info.findViewById(R.id.ll_zone_info);
        assertEquals(2, chips.getChildCount());
        assertEquals("排班 5", ((TextView) chips.getChildAt(0)).getText().toString());
        waitFor(() -> ((TextView) fragment.getView().findViewById(R.id.tv_map_msg)).getVisibility() == View.VISIBLE);
        assertEquals("台北車站東側施工，請由北側進班",
                ((TextView) fragment.getView().findViewById(R.id.tv_map_msg)).getText().toString());
    }

    @Test
    public void nearbyZonesListWithTheFavouritesBlockAndAFavouriteOpensItsSetting() throws Exception {
        DphQueryZoneFragment fragment = open();
        fragment.getView().findViewById(R.id.bt_near_zone).performClick();
        waitFor(() -> list(fragment).getAdapter().getItemCount() > 0);

        JSONObject request = query(backend.last(HOST, BASE + "getNearbyZoneStatistic"));
        // both zones are within 15 km, nearest first
        assertEquals("[\"Z001\",\"Z009\"]", request.getJSONArray("nearbyzonelist").toString());
        assertEquals(0, request.getJSONArray("starzonelist").length());

        RecyclerView list = list(fragment);
        // Z003 is a favourite, so only Z002 stays among the nearby zones, then the favourites
        // title, the favourite and the add-favourite row
        assertEquals(4, list.getAdapter().getItemCount());
        String[] names = {"西門町", "最愛", "中山站", "點選右方更改按鈕進行設定"};
        int[] colours = {0xFFFFFFFF, 0xFFF4F4F4, 0xFFFFFFFF, 0xFFFFFFFF};
        for (int i = 0; i < 4; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_zone_name)).getText().toString());
            assertEquals(colours[i], background(row));
        }
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.image).getVisibility());

        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.image).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FavoriteZoneFragment));
        Fragment favourite = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoriteZoneFragment).findFirst().get();
        assertEquals("Z003", favourite.getArguments().getString("zoneId"));
        assertEquals(Arrays.asList("Z003"), favourite.getArguments().getStringArrayList("recvStar"));
    }

    @Test
    public void theCarQueueMarksTheDriversOwnCar() throws Exception {
        DphQueryZoneFragment fragment = open(() -> AppState.queryText = "B5678");
        // The tabs stay below the list the page shows: from the nearby zones to the car queue.
        fragment.getView().findViewById(R.id.bt_near_zone).performClick();
        waitFor(() -> list(fragment).getAdapter().getItemCount() > 0);
        View page = fragment.getView();
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        View carList = page.findViewById(R.id.bt_car_list);
        assertTrue(carList.isShown() && carList.getHeight() > 0);
        carList.performClick();
        waitFor(() -> list(fragment).getAdapter().getItemCount() == 3);

        RecyclerView list = list(fragment);
        TextView header = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_car_no);
        TextView other = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_car_no);
        TextView own = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_car_no);
        assertEquals("隊編", header.getText().toString());
        assertEquals(0xFF000000, other.getCurrentTextColor());
        assertEquals(0xFFFF0000, own.getCurrentTextColor());
    }

    @Test
    public void favouritesAreCappedAtTheLimitAndAFullListOffersNoAddRow() throws Exception {
        backend.answer(HOST, BASE + "getNearbyZoneStatistic", "{\"status\":\"OK\",\"nearby\":[],\"star\":["
                + "{\"zoneid\":\"Z003\",\"zonename\":\"中山站\",\"staticdesc\":[]},"
                + "{\"zoneid\":\"Z004\",\"zonename\":\"雙連站\",\"staticdesc\":[]}]}");
        DphQueryZoneFragment fragment = open(() -> {
            AppState.retryLimit = 2;
            app.common.PrefStore.putString(activity, app.common.PrefStore.dphPrefs, "favoriteZone", "[\"Z003\",\"Z004\",\"Z005\"]");
        });
        fragment.getView().findViewById(R.id.bt_near_zone).performClick();
        waitFor(() -> list(fragment).getAdapter().getItemCount() > 0);

        assertEquals("[\"Z003\",\"Z004\"]",
                query(backend.last(HOST, BASE + "getNearbyZoneStatistic")).getJSONArray("starzonelist").toString());
        // the title and the two favourites, no add-favourite row
        assertEquals(3, list(fragment).getAdapter().getItemCount());
    }

    @Test
    public void inAShiftTheCardCountAllowsACutInThatIsPostedAndTheQueueReloads() throws Exception {
        DphQueryZoneFragment fragment = open(() -> AppState.onlineStatus = 1);
        fragment.getView().findViewById(R.id.zone_info).findViewById(R.id.image).performClick();
        waitFor(() -> dialogText("插班卡數: 2") != null && dialogText("往前插一班").isEnabled());

        JSONObject count = new JSONObject(backend.last("oneapi.dispatch.example", "/oneApi/cgi/get.do/redirdbgw").body);
        assertEquals("cutinzoneGetNumsofcard", count.getString("sqlid"));
        dialogText("往前插一班").performClick();
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.body.contains("cutinzoneChangepos")));
        long queueLoads = queueLoads();
        // the refresh comes one second after the cut-in
        for (int i = 0; i < 40 && queueLoads() == queueLoads; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(queueLoads + 1, queueLoads());
    }

    private long queueLoads() {
        return backend.requests().stream().filter(r -> r.path.equals(BASE + "getZoneQueList")).count();
    }

    private static TextView dialogText(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView found = withText(dialog.getWindow().getDecorView(), text);
            if (dialog.isShowing() && found != null) return found;
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
