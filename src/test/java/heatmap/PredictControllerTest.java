package heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import backend.Backend;
import config.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
public class PredictControllerTest {

    private static final String HOST = "predict.service.example";
    private static final String PATH = "/prCallCar/cgi/get.do/getPrCallCarMap";

    private Backend backend;
    private final List<PredictData> ready = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppState.ipAddress = "D0001";
        AppState.extraInfo = "F01";
    }

    private PredictController controller() {
        Context context = RuntimeEnvironment.getApplication();
        PredictController controller = new PredictController(context);
        controller.setListener(new PredictController.PredictListener() {
            @Override
            public void onPredictReady(PredictData data) {
                ready.add(data);
            }

            @Override
            public void onPredictRequested() {
            }
        });
        return controller;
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
    public void predictionIsComputedFromTheServersHeatLevels() throws Exception {
        controller().requestPredict();
        waitFor(() -> !ready.isEmpty());

        JSONObject body = new JSONObject(backend.last(HOST, PATH).body);
        assertEquals("F01", body.getString("fleetid"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), body.getString("pr_day"));
        assertEquals(new SimpleDateFormat("HH:00").format(new Date()), body.getString("pr_time"));

        ArrayList points = ready.get(0).getBusyPoints();
        assertEquals(2, points.size());
        HeatPoint hot = (HeatPoint) points.get(0);
        // heat 3 is the third of three levels: its colour, and weight 3 / (3 + 1)
        assertEquals("#80FF0000", hot.color);
        assertEquals(0.75, hot.weight, 1e-9);
        assertEquals(25.047, hot.position.latitude, 1e-9);
        assertEquals(121.517, hot.position.longitude, 1e-9);
        HeatPoint cool = (HeatPoint) points.get(1);
        assertEquals("#40FFFF00", cool.color);
        assertEquals(0.25, cool.weight, 1e-9);
    }

    @Test
    public void anHourAlreadyLoadedComesFromTheCacheAndAHeatOffTheScaleIsInvisible() throws Exception {
        backend.answer(HOST, PATH, "{\"status\":\"OK\",\"heat_level\":[{\"color\":\"#80FF0000\",\"heat\":3}],"
                + "\"busy_data\":[{\"gpsx\":121.5,\"gpsy\":25.0,\"heat\":9}]}");
        PredictController controller = controller();
        controller.requestPredict();
        waitFor(() -> ready.size() == 1);
        controller.requestPredict();
        waitFor(() -> ready.size() == 2);

        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals(PATH)).count());
        assertTrue(ready.get(0) == ready.get(1));
        HeatPoint point = (HeatPoint) ready.get(0).getBusyPoints().get(0);
        assertEquals("#00000000", point.color);
        assertEquals(0.0, point.weight, 0);
        // deltax and deltay default to 3000 when the reply leaves them out
        assertEquals(3000, ready.get(0).getDeltaX());
    }
}
