package app.fragments;

import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static app.fragments.ScreenHost.withText;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import protocol.CommandFactory;

/**
 * The message tab: the messages the dispatch server sends the driver, kept in messagelog.db; and
 * the home screen's log, kept in msglog.db.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ScreenHost.signIn();
        activity = ScreenHost.start();
    }

    /** A message as the dispatch socket hands it to the manager. */
    private void serverSends(String text) throws Exception {
        JSONObject packet = new JSONObject()
                .put("info", new JSONObject().put("svcid", "dph").put("path", "ggs"))
                .put("data", new JSONObject().put("cmd", "MSG").put("msg", text).put("workid", "W20240501009"));
        activity.getTaskManager().handleServerMessage(packet);
    }

    private boolean tabShows(String text) {
        MessageListFragment tab = fragment(activity, MessageListFragment.class);
        return tab != null && shows(tab.getView().findViewById(R.id.message_recycle_view), text);
    }

    private boolean homeShows(String text) {
        DphHomeFragment home = fragment(activity, DphHomeFragment.class);
        return home != null && shows(home.getView().findViewById(R.id.recycler_msg), text);
    }

    private static boolean shows(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return withText(list, text) != null;
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void aServerMessageShowsInTheTabAndAgainAfterARestart() throws Exception {
        activity.findViewById(R.id.bb_tab_message).performClick();
        ShadowLooper.idleMainLooper();
        serverSends("明早八點車隊集合");
        waitFor(() -> tabShows("明早八點車隊集合"));

        activity.finish();
        ShadowLooper.idleMainLooper();
        activity = ScreenHost.start();
        activity.findViewById(R.id.bb_tab_message).performClick();
        waitFor(() -> tabShows("明早八點車隊集合"));
    }

    @Test
    public void theHomeLogShowsAgainAfterARestart() {
        // A message the app adds to the home log, as the set-off address task posts it.
        EventBus.getDefault().post(CommandFactory.createAddMsg("※台北車站排班", ""));
        waitFor(() -> homeShows("※台北車站排班"));

        activity.finish();
        ShadowLooper.idleMainLooper();
        activity = ScreenHost.start();
        waitFor(() -> homeShows("※台北車站排班"));
    }
}
