package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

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

import app.common.PrefStore;
import backend.Backend;
import backend.DispatchSocket;
import config.AppState;

/**
 * The rating the app asks for at the end of a trip that the dispatch server drives, sent to the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingFragmentTest {
    private static final String HOST = "oneapi.taxi-service.example";
    private static final String PATH = "/oneWeb/cgi/get.do/drvCommentUser";

    private Backend backend;
    private DispatchSocket dispatch;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    private static JSONObject server(String cmd, JSONObject data) throws Exception {
        return new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", data.put("cmd", cmd));
    }

    private static RatingFragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RatingFragment && fragment.isResumed() && fragment.getView() != null) {
                return (RatingFragment) fragment;
            }
        }
        return null;
    }

    /** The passenger of job W0001 is on board; the server ends the trip. */
    private RatingFragment openPrompt() throws Exception {
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);
        dispatch.send(server("STS", new JSONObject().put("sts_dph_state", 1).put("sts_meter_state", 0).put("bid_state", 5)
                .put("bid_workid", "W0001").put("bid_msg_B1", "[搶]台北車站")));
        AppStarter.waitFor("the trip", 10000, () -> AppState.driveState == 5);
        assertTrue(!pending());
        dispatch.send(server("END", new JSONObject().put("msg", "台北車站 → 松山機場")));
        AppStarter.waitFor("the rating prompt", 10000, () -> shown(main) != null);
        return shown(main);
    }

    private static boolean pending() {
        return PrefStore.getString2(RuntimeEnvironment.getApplication(), PrefStore.dphPrefs, "rateWorkid", null) != null;
    }

    @Test
    public void aRatingIsSubmitted() throws Exception {
        RatingFragment rating = openPrompt();
        View view = rating.getView();
        assertEquals("台北車站 → 松山機場", ((TextView) view.findViewById(R.id.tv_rate_info)).getText().toString());
        ((RatingBar) view.findViewById(R.id.rating_bar)).setRating(4);
        assertEquals("送出", ((TextView) view.findViewById(R.id.tv_send)).getText().toString());
        ((TextView) view.findViewById(R.id.et_suggest)).setText("很準時");
        view.findViewById(R.id.tv_send).performClick();

        AppStarter.waitFor("the rating", 20000, () -> backend.last(HOST, PATH) != null && !pending());
        JSONObject sent = new JSONObject(backend.last(HOST, PATH).body);
        assertEquals("W0001", sent.getString("work_id"));
        assertEquals(4, sent.getInt("rate"));
        assertEquals("{{很準時}}", sent.getString("comment"));
        assertEquals("D0001", sent.getString("mid"));
        assertTrue(rating.isRemoving() || !rating.isResumed());
    }

    @Test
    public void noStarsSkipsTheRatingWithoutSending() throws Exception {
        RatingFragment rating = openPrompt();
        assertEquals("略過評分", ((TextView) rating.getView().findViewById(R.id.tv_send)).getText().toString());
        rating.getView().findViewById(R.id.tv_send).performClick();
        AppStarter.idle();
        assertTrue(!pending());
        assertNull(backend.last(HOST, PATH));
    }

    @Test
    public void aRefusedRatingKeepsTheRequestAndSaysSo() throws Exception {
        backend.answer(HOST, PATH, "{\"status\":\"ERR\",\"msg\":\"work id unknown\"}");
        RatingFragment rating = openPrompt();
        ((RatingBar) rating.getView().findViewById(R.id.rating_bar)).setRating(2);
        rating.getView().findViewById(R.id.tv_send).performClick();
        AppStarter.waitFor("the failure", 20000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), "新增評分單失敗");
        });
        assertTrue(pending());
    }

    @Test
    public void anAddressCorrectionIsSentOnce() throws Exception {
        RatingFragment rating = openPrompt();
        rating.getView().findViewById(R.id.bt_correct_address).performClick();
        AppStarter.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.et_suggest)).setText("上車點在後門");
        sheet.findViewById(R.id.bt_send).performClick();
        AppStarter.waitFor("the correction", 20000, () -> backend.last("faq.service.example", "/AddrNaviCorrection") != null
                && !rating.getView().findViewById(R.id.bt_correct_address).isEnabled());
        JSONObject sent = new JSONObject(backend.last("faq.service.example", "/AddrNaviCorrection").body);
        assertEquals("W0001", sent.getString("WorkorderId"));
        assertEquals("上車點在後門", sent.getString("Content"));
        assertTrue(PrefStore.getBoolean2(RuntimeEnvironment.getApplication(), PrefStore.dphPrefs, "rateCorrectAddressSent", false));
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
