package app.drv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.fragments.ScreenHost;
import backend.Backend;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's 增收 page shows the driver's score message.
 */
@RunWith(RobolectricTestRunner.class)
public class DphToolsFragmentTest {

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theIncomePageShowsTheDriversScoreMessage() throws Exception {
        Backend backend = Backend.start();
        ScreenHost.signIn();
        MainActivity activity = ScreenHost.start();
        ScreenHost.waitFor(() -> activity.findViewById(R.id.iv_add_income) != null);

        activity.findViewById(R.id.iv_add_income).performClick();
        ScreenHost.waitFor(() -> ScreenHost.fragment(activity, DphToolsFragment.class) != null);
        View page = ScreenHost.fragment(activity, DphToolsFragment.class).getView();
        TextView title = page.findViewById(R.id.tv_score_title);
        ScreenHost.waitFor(() -> "本月服務評分 4.8".contentEquals(title.getText()));

        assertEquals("乘客給您的評分高於車隊平均，請繼續保持。", ((TextView) page.findViewById(R.id.tv_score_body)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_score).getVisibility());
        String query = backend.last("api.fleet.example", "/drv_score/cgi/get.do/getDrvScoreMessage").query;
        assertTrue(query, query.contains("fleetid=F01") && query.contains("carno=ABC-1234"));
    }
}
