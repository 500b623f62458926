package app.drv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.VideoView;

import app.fragments.ScreenHost;
import backend.Backend;
import backend.DispatchSocket;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dispatch server's page for a tutorial video opens the list and plays the video in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVideoFragmentTest {

    private AppStarter starter;

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void aTutorialVideoPagePlaysTheVideoInThePlayerUntilItIsClosed() throws Exception {
        Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);

        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "JUMP_TAB").put("page", "showPage")
                        .put("param", new JSONObject().put("target", "tutorialVideo").put("id", "V001"))));
        AppStarter.waitFor("the tutorial videos", 20000, () -> ScreenHost.fragment(main, AdVideoFragment.class) != null);

        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals("https://faq.example/video/bid.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        player.findViewById(R.id.bt_close).performClick();
        assertFalse(player.isShowing());
    }
}
