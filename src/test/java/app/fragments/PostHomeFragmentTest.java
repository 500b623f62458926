package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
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

    @Test
    public void aPaymentTheDispatchServerOpensIsPaidWithTheFareTheDriverTypes() throws Exception {
        Backend backend = Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        MainActivity main = starter.startIdle(dispatch);
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "TIA").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "NOTIFY").put("msg", "請收取車資").put("pid", "P0001")
                        .put("pin", "PIN0001").put("workid", "W0001")));
        AppStarter.waitFor("the payment", 10000, () -> config.AppState.dataManager.isMeterPaymentEnabled());

        main.findViewById(R.id.bb_tab_post).performClick();
        AppStarter.waitFor("the post tab", 5000, () -> shown(main) != null);
        TextView end = shown(main).getView().findViewById(R.id.button1);
        assertEquals("下車/收款", end.getText().toString());
        end.performClick();
        AppStarter.waitFor("the fare", 5000, () -> ScreenHost.fragment(main, MeterPaymentFragment.class) != null);
        View fare = ScreenHost.fragment(main, MeterPaymentFragment.class).getView();
        // a fare too long for the screen's five digits is refused, not taken
        ((TextView) fare.findViewById(R.id.et_input_cash)).setText("12345678901");
        assertEquals(View.VISIBLE, fare.findViewById(R.id.tv_over_digits).getVisibility());
        assertFalse(fare.findViewById(R.id.tv_next).isEnabled());
        ((TextView) fare.findViewById(R.id.et_input_cash)).setText("350");
        fare.findViewById(R.id.tv_next).performClick();

        AppStarter.waitFor("the result", 10000, () -> ScreenHost.fragment(main, PaymentResultFragment.class) != null);
        View result = ScreenHost.fragment(main, PaymentResultFragment.class).getView();
        assertEquals("交易成功", ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals("乘客付款成功", ((TextView) result.findViewById(R.id.tv_result_content)).getText().toString());
        JSONObject sent = new JSONObject(backend.last("booking.service.example", "/api/appointment/update-amt").body);
        assertEquals("350", sent.getString("amt"));
        assertEquals("W0001", sent.getString("workId"));
    }
}
