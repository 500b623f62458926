package app.dispatch.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
