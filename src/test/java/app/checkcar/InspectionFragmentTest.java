package app.checkcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.ScreenHost;
import backend.Backend;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InspectionFragmentTest {

    private static final String REDIR_HOST = "redir.backend.example";
    private static final String REDIR = "/redir/get.do/redir";
    private static final String DRIVER_QR = "QR??0001";

    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        AppState.ipAddress = "D0001";
        AppState.queryText = "0900000001";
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

    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Opens a page of the check-car menu of the functions grid. */
    private <T extends Fragment> T open(int button, Class<T> type) throws InterruptedException {
        activity = ScreenHost.start();
        activity.showFragment(new CheckCarFragment());
        shown(CheckCarFragment.class).getView().findViewById(button).performClick();
        return shown(type);
    }

    /**
     * Stand-in for the camera feed: hands the decoded text to the result handler the page set on
     * its scanner view.
     */
    private static void scan(ZXingScannerView scanner, String text) throws Exception {
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(
                new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    private static String sentQr() {
        return Base64.getEncoder().encodeToString(DRIVER_QR.getBytes(StandardCharsets.UTF_8)).replaceAll("/", "_");
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    @org.robolectric.annotation.Config(shadows = app.fragments.WebEngineStandIn.class)
    public void aScannedInspectionQrIsVerifiedAgainstTheStandIn() throws Exception {
        InspectionFragment page = open(com.energyworldlimited.onetaxi.R.id.bt_bind, InspectionFragment.class);
        scan(page.binding.scanner, DRIVER_QR);

        waitFor(() -> backend.last("cmd.backend.example", "/postap/cgi/get.do/appcmd") != null);
        String form = URLDecoder.decode(backend.last("cmd.backend.example", "/postap/cgi/get.do/appcmd").body, "UTF-8");
        JSONObject verify = new JSONObject(form.substring("json=".length()));
        assertEquals(sentQr(), verify.getString("qrcode"));
        assertEquals("D0001", verify.getString("mobileid"));
        assertEquals(page.memberPage, page.currentPage);
        assertEquals("隊編: 12345\n驗車日期: 2026-01-05", page.binding.queryResultText.getText().toString());
        // one page at a time: the pairing form waits hidden until it is asked for
        assertEquals(android.view.View.GONE, page.pairPage.getVisibility());

        // 驗車 opens the inspection page of the team's car.
        page.binding.inspectionText.performClick();
        assertEquals(page.checkPage, page.currentPage);
        app.fragments.WebEngineStandIn engine = org.robolectric.shadow.api.Shadow.extract(page.binding.webView);
        assertEquals("<html><body><h1>驗車</h1></body></html>\n", engine.getPage());
    }

    @Test
    public void anUnpairedQrIsPairedWithTheTeamCodeTyped() throws Exception {
        backend.answer(REDIR_HOST, REDIR, "{\"status\":\"OK\",\"pkt_json\":[{\"rtid\":\"0\",\"rtusermsg\":\"查無資料\"}]}");
        InspectionFragment page = open(com.energyworldlimited.onetaxi.R.id.bt_bind, InspectionFragment.class);
        scan(page.binding.scanner, DRIVER_QR);

        waitFor(() -> page.currentPage == page.pairPage);
        assertTrue(new JSONObject(backend.last(REDIR_HOST, REDIR).body).getString("qrcode").equals(sentQr()));
        assertEquals(null, backend.last("cmd.backend.example", "/postap/cgi/get.do/appcmd"));

        // 配對: the typed team code is confirmed, looked up at the gateway and the driver's info updated.
        page.binding.pairMvpnEditText.setText("12345");
        page.binding.confirmText.performClick();
        assertEquals("您要配對的隊編五碼是12345", page.binding.confirmDescText.getText().toString());
        backend.answer(REDIR_HOST, REDIR, new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/backend/data/redir.backend.example/redir/get.do/redir")), StandardCharsets.UTF_8));
        page.binding.pairText.performClick();
        // The result shows, and the team is looked up again with the paired QR.
        waitFor(() -> page.currentPage == page.memberPage);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> findText(d.getWindow().getDecorView(), "完成")));
        JSONObject lookup = new JSONObject(backend.last("gateway.example", REDIR).body);
        assertEquals("12345", lookup.getString("mvpn"));
        JSONObject update = new JSONObject(backend.requests().stream()
                .filter(r -> r.body.contains("sp_mid_upd_drv_info_s")).findFirst().get().body);
        assertEquals("G0001", update.getString("grpid"));
        assertEquals("Q0001", update.getString("qrid"));
    }

    @Test
    public void aScannedQrIsUnboundFromItsTeamAndRecycled() throws Exception {
        QrScannerFragment page = open(com.energyworldlimited.onetaxi.R.id.bt_unbind, QrScannerFragment.class);
        scan(page.binding.scanner, DRIVER_QR);
        waitFor(() -> page.currentLayout == page.teamLayout);
        assertEquals("隊編: 12345", page.binding.tvQueryResult.getText().toString());

        page.binding.tvDelete.performClick();
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "回收QR碼");
        });
        long tokens = backend.requests().stream().filter(r -> r.path.equals(REDIR)).count();
        assertEquals(3, tokens);
        JSONObject recycle = new JSONObject(backend.last(REDIR_HOST, REDIR).body);
        assertEquals("12345", recycle.getString("mvpn"));
        assertEquals(sentQr(), recycle.getString("qrcode"));
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
