package galleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import backend.Backend;
import config.AppState;
import settings2.DispatchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GalleZaLoaderTest {

    private static final String HOST = "api.example";
    private static final String PATH = "/bzy/cgi/get.do/GetBlkBzyMap";

    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<GalleZaResult> loaded = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppState.useAltLocation = false;
        AppState.latitude = 25.047;
        AppState.longitude = 121.517;
        AppState.setDispatchCallback(new DispatchCallback(new JSONObject("{\"mapbtn\":\"yes\"}")));
    }

    private GalleZaLoader loader() {
        GalleZaLoader loader = new GalleZaLoader();
        loader.setListener(loaded::add);
        return loader;
    }

    private long requestCount() {
        return backend.requests().stream().filter(r -> r.path.equals(PATH)).count();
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

    @Test
    public void busyCellsAreScoredIntoTheServersHeatLevels() throws Exception {
        loader().loadGalleZa(context, "");
        waitFor(() -> !loaded.isEmpty());

        JSONObject body = new JSONObject(backend.last(HOST, PATH).body);
        assertEquals(121.517, body.getDouble("gpsx"), 1e-9);
        assertEquals(25.047, body.getDouble("gpsy"), 1e-9);
        ArrayList cells = loaded.get(0).getLevels();
        BusyPoint busy = (BusyPoint) cells.get(0);
        // (5*2 + 2*1 + 10*1 + 4*0.5) * 1 = 24, log2(24) = 4.58: below heat 6, the third level
        assertEquals(2, busy.getColorIndex());
        // (deltax + deltay) / 4
        assertEquals(250.0, busy.getWeight(), 1e-9);
        assertEquals(25.047, busy.getLatitude(), 1e-9);
        assertEquals(121.517, busy.getLongitude(), 1e-9);
        // all counts zero: clamped to 1, log2(1) = 0, the first level
        assertEquals(0, ((BusyPoint) cells.get(1)).getColorIndex());
    }

    @Test
    public void aFreshMapIsKeptForItsOwnIdAndHandedBackToOthersWithoutARequest() throws Exception {
        GalleZaLoader loader = loader();
        loader.loadGalleZa(context, "");
        waitFor(() -> loaded.size() == 1);
        GalleZaResult first = loaded.get(0);

        loader.loadGalleZa(context, first.getId());
        ShadowLooper.idleMainLooper();
        assertEquals(1, loaded.size());

        loader.loadGalleZa(context, "");
        assertEquals(2, loaded.size());
        assertSame(first, loaded.get(1));
        assertEquals(1, requestCount());
    }

    @Test
    public void noLoadWhileTheMapFunctionIsOff() throws Exception {
        AppState.setDispatchCallback(new DispatchCallback(new JSONObject("{\"mapbtn\":\"reject\"}")));
        // the check is made before any task starts
        loader().loadGalleZa(context, "");
        ShadowLooper.idleMainLooper();
        assertEquals(0, loaded.size());
        assertNull(backend.last(HOST, PATH));
    }
}
