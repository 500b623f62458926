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

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.msgstore.JsonStoreWriter;
import backend.Backend;
import config.AppState;

@RunWith(RobolectricTestRunner.class)
public class ReserveFragmentTest {

    private static final String HOST = "oneapi.dispatch-svc.example";
    private static final String PATH = "/oneBook/cgi/get.do/bookSvcAct";

    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        // The service list comes the way the start loads it: initData runs SvcListTask.
        AppState.completedOrders.clear();
        ((MainApplication) RuntimeEnvironment.getApplication()).initData();
        waitFor(() -> AppState.completedOrders.size() > 0);
        activity = ScreenHost.start();
        activity.findViewById(R.id.bb_tab_reserver).performClick();
        waitFor(() -> rows() != null && rows().getAdapter().getItemCount() == 2);
    }

    private RecyclerView rows() {
        ReserveFragment tab = fragment(activity, ReserveFragment.class);
        return tab == null ? null : (RecyclerView) tab.getView().findViewById(R.id.recycle_list);
    }

    private View row(int position) {
        RecyclerView list = rows();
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
    public void theTabListsTheReservationsOfTheFirstGroup() throws Exception {
        assertEquals("待接單", ((TextView) row(0).findViewById(R.id.reserve_bill_state)).getText().toString());
        assertEquals("機場接送", ((TextView) row(0).findViewById(R.id.reserve_bill_type)).getText().toString());
        // Unconfirmed bookCar orders show the address with its digits hidden.
        assertEquals(-1, ((TextView) row(0).findViewById(R.id.reserve_bill_location)).getText().toString().indexOf("100"));

        JSONObject asked = new JSONObject(backend.last(HOST, PATH).body);
        assertEquals("list", asked.getString("view"));
        assertEquals("bookCar", asked.getString("svcId"));
        assertEquals("gpUncfm", asked.getString("stGroup"));
        assertEquals("D0001", asked.getString("mid"));
    }

    @Test
    public void anActionPostsToTheServiceUrlAndTheListFollowsTheAnswer() throws Exception {
        backend.answer(HOST, PATH, "{\"status\":\"OK\",\"svcId\":\"bookCar\",\"stGroup\":\"gpCfm\",\"list\":["
                + "{\"wid\":\"B20240501001\",\"stId\":\"20\",\"stName\":\"已接單\",\"type\":\"機場接送\","
                + "\"addr\":\"台北市中山區南京東路100號\",\"time\":\"\",\"status\":\"confirmed\"}]}");

        withText(row(0), "接單").performClick();
        waitFor(() -> rows().getAdapter().getItemCount() == 1);

        boolean accepted = false;
        for (Backend.Request request : backend.requests()) {
            if (request.path.equals(PATH) && request.body.contains("\"updCmd\":\"accept\"")) {
                JSONObject body = new JSONObject(request.body);
                assertEquals("B20240501001", body.getString("wid"));
                assertEquals("gpCfm", body.getString("stGroup"));
                accepted = true;
            }
        }
        assertTrue(accepted);
        assertEquals("已接單", ((TextView) row(0).findViewById(R.id.reserve_bill_state)).getText().toString());
        // Confirmed orders show the full address.
        assertEquals("台北市中山區南京東路100號", ((TextView) row(0).findViewById(R.id.reserve_bill_location)).getText().toString());
    }

    @Test
    public void aRefusedActionShowsTheServersMessage() {
        backend.answer(HOST, PATH, "{\"status\":\"FAIL\",\"status_msg\":\"此單已被其他司機接走\",\"svcId\":\"bookCar\","
                + "\"stGroup\":\"gpUncfm\",\"list\":[]}");

        withText(row(0), "接單").performClick();
        waitFor(() -> rows().getAdapter().getItemCount() == 0);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(withText(shown.getWindow().getDecorView(), "此單已被其他司機接走"));
    }

    @Test
    public void theDetailActionOpensTheDetailScreen() {
        // The detail screen takes its service settings from the stored service list.
        waitFor(() -> !JsonStoreWriter.getInstance(activity).getMasterJson().isEmpty());
        backend.answer(HOST, PATH, "{\"status\":\"OK\",\"format\":\"\",\"title\":\"預約明細\",\"wid\":\"B20240501001\","
                + "\"svcId\":\"bookCar\",\"stId\":\"10\",\"stGroup\":\"gpUncfm\",\"svcName\":\"預約叫車\",\"stName\":\"待接單\","
                + "\"pick\":{\"tel\":\"0223456789\",\"addr\":\"台北市中山區南京東路100號\",\"cust\":\"王先生\",\"time\":\"09:30\"},"
                + "\"dest\":{\"tel\":\"\",\"addr\":\"桃園國際機場第一航廈\",\"cust\":\"\",\"time\":\"\"},"
                + "\"hist\":{\"cash\":\"1200\",\"memo\":\"2件行李\",\"pickup\":\"\",\"arrive\":\"\",\"end\":\"\",\"accept\":\"\"}}");

        withText(row(0), "詳細").performClick();
        waitFor(() -> fragment(activity, ReserveDetailFragment.class) != null);

        View detail = fragment(activity, ReserveDetailFragment.class).getView();
        assertEquals("預約明細", ((TextView) detail.findViewById(R.id.detail_title_tv)).getText().toString());
        assertNotNull(withText(detail, "桃園國際機場第一航廈"));
        assertEquals("1200", ((TextView) detail.findViewById(R.id.hist_cash_tv)).getText().toString());
        // The state's detail action is offered on the detail screen.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt0).getVisibility());
        assertEquals("接單", ((TextView) detail.findViewById(R.id.bt0)).getText().toString());
        ShadowLooper.idleMainLooper();
    }
}
