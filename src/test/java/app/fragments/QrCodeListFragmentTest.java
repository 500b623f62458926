package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.loadservice.LoadServiceTask;
import backend.Backend;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import com.zalsalix.onedrv.onedrive.AppStarter;

@RunWith(RobolectricTestRunner.class)
public class QrCodeListFragmentTest {

    private static final String HOST = "api.backend.example";
    private static final String MENU = "/oneWeb/cgi/get.do/oneDrvJsonGetWithOsType";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        AppState.ipAddress = "D0001";
        AppState.queryText = "0900000001";
        AppState.itemStore.clearAll();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Loads the pay menu the way LoadServiceActivity runs its start tasks. */
    private void loadMenu() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        new LoadServiceTask(RuntimeEnvironment.getApplication(), () -> done.set(true))
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        waitFor(done::get);
    }

    public static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the list the way the driver's QR payment button does. */
    private QrCodeListFragment open() throws InterruptedException {
        MainActivity activity = ScreenHost.start();
        activity.showQrPayment();
        QrCodeListFragment[] found = new QrCodeListFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof QrCodeListFragment && f.getView() != null) found[0] = (QrCodeListFragment) f;
            }
            return found[0] != null;
        });
        View root = found[0].getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return found[0];
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theListShowsThePayMenuOfTheStandIn() throws Exception {
        loadMenu();
        QrCodeListFragment fragment = open();

        List<String> texts = new ArrayList<>();
        collectTexts(fragment.getView(), texts);
        assertTrue(texts.toString(), texts.contains("收款QR碼"));
        assertTrue(texts.toString(), texts.contains("通用QR碼"));
        assertTrue(texts.toString(), texts.contains("電子錢包"));
        assertTrue(texts.toString(), texts.contains("企業簽單"));
        assertTrue(texts.toString(), texts.contains("支付說明"));
        assertTrue(backend.last(HOST, MENU).body.contains("\"name\":\"QrJson\""));
    }

    @Test
    public void anUnchangedMenuIsTakenFromTheCache() throws Exception {
        loadMenu();
        backend.answer(HOST, MENU, "{\"status\":\"OK\",\"ver_status\":\"valid\"}");
        AppState.itemStore.clearAll();
        loadMenu();

        // The second request sends the cached version and the answer "valid" keeps the cached menu.
        assertTrue(backend.last(HOST, MENU).body.contains("\"version\":\"20260101\""));
        assertEquals("通用QR碼", ((model.GeneratorItem) AppState.itemStore.getItem("commonqr")).name);
    }
}
