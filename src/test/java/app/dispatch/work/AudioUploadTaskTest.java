package app.dispatch.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.fragments.PostHomeFragment;
import app.fragments.ScreenHost;

import config.AppState;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

import backend.Backend;
import backend.DispatchSocket;
import backend.SftpServer;

/**
 * The dispatch server asks for a work's recordings; the app uploads those it holds to the SFTP
 * stand-in with the login answer's SFTP login and reports the upload to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioUploadTaskTest {
    private static final String STATUS_HOST = "api.backend.example";
    private static final String STATUS_PATH = "/oneWeb/cgi/get.do/midRecAudioSetUploadStatus";

    private Backend backend;
    private DispatchSocket dispatch;
    private SftpServer sftp;
    private AppStarter starter;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dispatch = DispatchSocket.start();
        sftp = SftpServer.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        main = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        starter.connectSocket(dispatch);
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    /** A recording in the app's audio folder, named <mid>_<time>.<ext>. */
    private void record(String name) throws Exception {
        File audio = new File(main.getFilesDir(), "audio");
        audio.mkdirs();
        Files.write(new File(audio, name).toPath(), ("voice " + name).getBytes("UTF-8"));
    }

    private Uri awaitStatus() {
        AppStarter.waitFor("the upload status", 20000, () -> backend.last(STATUS_HOST, STATUS_PATH) != null);
        return Uri.parse("https://" + STATUS_HOST + STATUS_PATH + "?" + backend.last(STATUS_HOST, STATUS_PATH).query);
    }

    @Test
    public void theWorksRecordingsAreUploadedWhenTheServerAsks() throws Exception {
        record("D0001_20240502083000.amr");
        record("D0001_20240502100000.amr");
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "upRecAud").put("work_id", "W0002")
                        .put("sdt", "2024-05-02 08:00:00").put("edt", "2024-05-02 09:00:00")));

        Uri status = awaitStatus();
        assertEquals("OK", status.getQueryParameter("status"));
        assertEquals("W0002", status.getQueryParameter("work_id"));
        assertEquals("/upload", status.getQueryParameter("pwd_path"));
        Path folder = sftp.uploads().resolve("20240502").resolve("D0001");
        assertEquals("voice D0001_20240502083000.amr", new String(Files.readAllBytes(folder.resolve("D0001_20240502083000.amr")), "UTF-8"));
        // Only the recording within the work's times goes.
        assertFalse(Files.exists(folder.resolve("D0001_20240502100000.amr")));
    }

    /** The street-hail button of the home screen's top bar, in whichever panel shows. */
    private TextView carStatus() {
        return main.findViewById(R.id.ll_top_view).findViewById(R.id.tv_car_status);
    }

    /** The 動態 tab's 上車鍵, confirmed with 上車, once the server has the meter on. */
    private void board() throws Exception {
        JSONObject onBoard = AppStarter.idleState();
        onBoard.getJSONObject("data").put("sts_meter_state", 1);
        dispatch.send(onBoard);
        AppStarter.waitFor("the meter", 10000, () -> AppState.loginMode == 1);
        main.findViewById(R.id.bb_tab_post).performClick();
        AppStarter.waitFor("the post tab", 10000, () -> ScreenHost.fragment(main, PostHomeFragment.class) != null);
        TextView key = ScreenHost.fragment(main, PostHomeFragment.class).getView().findViewById(R.id.button1);
        assertEquals("上車鍵", key.getText().toString());
        key.performClick();
        ScreenHost.clickInDialog("上車");
        assertNotNull(dispatch.await("METER", 10000));
    }

    /** The recorder of the dispatch hub, while a recording runs. */
    private MediaRecorder recorder() throws Exception {
        Field field = LorriLinManager.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(((MainApplication) main.getApplication()).getTaskManager());
    }

    @Test
    public void aStreetHailTripIsRecordedAndItsRecordingUploadedWhenTheServerAsks() throws Exception {
        board();
        MediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File recording = new File(shadowOf(recorder).getOutputPath());
        assertEquals(new File(main.getFilesDir(), "audio"), recording.getParentFile());
        assertTrue(recording.getName(), recording.getName().matches("D0001_\\d{14}\\.amr"));

        // 路招下車 on the home screen's top bar.
        main.findViewById(R.id.bb_tab_dph).performClick();
        AppStarter.waitFor("the trip", 10000, () -> main.findViewById(R.id.ll_top_view) != null && "路招下車".equals(carStatus().getText().toString()));
        carStatus().performClick();
        AppStarter.idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(recorder());

        // Robolectric's recorder writes no audio: the file stands for what a device records.
        Files.write(recording.toPath(), "voice".getBytes("UTF-8"));
        long start = new SimpleDateFormat("yyyyMMddHHmmss").parse(recording.getName().substring(6, 20)).getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "upRecAud").put("work_id", "W0003")
                        .put("sdt", format.format(new Date(start - 60000))).put("edt", format.format(new Date(start + 60000)))));
        assertEquals("OK", awaitStatus().getQueryParameter("status"));
        Path uploaded = sftp.uploads().resolve(recording.getName().substring(6, 14)).resolve("D0001").resolve(recording.getName());
        assertEquals("voice", new String(Files.readAllBytes(uploaded), "UTF-8"));
    }

    @Test
    public void nothingIsRecordedWithoutTheMicrophonePermission() throws Exception {
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        board();
        assertNull(recorder());
    }

    @Test
    public void aListedWorkWithoutRecordingsIsReportedNotFound() throws Exception {
        // The stand-in's record list names work W0001; the app holds none of its recordings.
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "ASK_UPLOAD_RECORD_LIST")));

        Uri status = awaitStatus();
        assertEquals("NOT_FOUND", status.getQueryParameter("status"));
        assertEquals("W0001", status.getQueryParameter("work_id"));
    }
}
