package valnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import app.common.MapPlace;
import backend.Backend;
import com.google.android.gms.maps.model.LatLng;
import config.AppState;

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
public class ZoneManagerTest {

    private static final String HOST = "zones.taxi-service.example";
    private static final String PATH = "/zoneApi/cgi/get.do/midGuaranteeZoneGet";

    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ArrayList> loaded = Collections.synchronizedList(new ArrayList<>());
    private final List<String> ids = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppState.ipAddress = "D0001";
        AppState.dialogShowing = false;
        // the zone shapes the start loaded; Z002 of the reply has none
        AppState.chatSessions = new ArrayList();
        AppState.chatSessions.add(new MapPlace("Z001", "台北車站", "", new ArrayList(), new LatLng(25.0477, 121.517)));
        AppState.chatSessions.add(new MapPlace("Z004", "雙連站", "", new ArrayList(), new LatLng(25.0578, 121.5206)));
    }

    private ZoneManager manager() {
        ZoneManager manager = new ZoneManager();
        manager.setListener((zones, requestId) -> {
            loaded.add(zones);
            ids.add(requestId);
        });
        return manager;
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
    public void guaranteeZonesGetTheColourOfTheirPredictedWait() throws Exception {
        backend.answer(HOST, PATH, "{\"status\":\"OK\",\"ver_status\":\"new\",\"msg\":\"\","
                + "\"heat\":[{\"color\":\"#80FF0000\",\"level\":5},{\"color\":\"#80FFFF00\",\"level\":10}],"
                + "\"zone_list\":[{\"zoneid\":\"Z001\",\"debug_msg\":\"\",\"predict_callcar_min\":8},"
                + "{\"zoneid\":\"Z002\",\"debug_msg\":\"\",\"predict_callcar_min\":3},"
                + "{\"zoneid\":\"Z004\",\"debug_msg\":\"\",\"predict_callcar_min\":12}]}");
        manager().loadZones(context, "");
        waitFor(() -> !loaded.isEmpty());

        assertEquals("D0001", new JSONObject(backend.last(HOST, PATH).body).getString("mid"));
        ArrayList zones = loaded.get(0);
        // Z002 has no cached place and is left out
        assertEquals(2, zones.size());
        ZoneInfo first = (ZoneInfo) zones.get(0);
        assertEquals("Z001", first.zoneId);
        assertEquals("台北車站", first.zone.subtitle);
        // 8 minutes is over the first level (5) and within the second (10)
        assertEquals("#80FFFF00", first.color);
        // 12 minutes is beyond every level: transparent
        assertEquals("#00FFFFFF", ((ZoneInfo) zones.get(1)).color);
    }

    @Test
    public void aLoadedListIsRepliedFromMemoryUntilARefreshIsAsked() throws Exception {
        ZoneManager manager = manager();
        manager.loadZones(context, "");
        waitFor(() -> loaded.size() == 1);

        manager.loadZones(context, ids.get(0));
        assertEquals(2, loaded.size());
        assertEquals(loaded.get(0), loaded.get(1));
        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals(PATH)).count());

        AppState.dialogShowing = true;
        manager.loadZones(context, ids.get(0));
        waitFor(() -> loaded.size() == 3);
        assertEquals(2, backend.requests().stream().filter(r -> r.path.equals(PATH)).count());
    }
}
