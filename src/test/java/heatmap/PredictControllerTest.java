package heatmap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import app.fragments.DphHomeFragment;
import app.fragments.ScreenHost;
import backend.Backend;
import backend.DispatchSocket;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home map's prediction layer (預測地圖), stepped to with the home tab's layer button. */
@RunWith(RobolectricTestRunner.class)
public class PredictControllerTest {

    private static final String HOST = "predict.service.example";
    private static final String PATH = "/prCallCar/cgi/get.do/getPrCallCarMap";

    private Backend backend;
    private DispatchSocket dispatch;
    private AppStarter starter;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void thePredictionLayerShowsTheServersHeatLevels() throws Exception {
        main = starter.startIdle(dispatch);
        stepLayer(2);
        assertEquals("預測地圖", ((TextView) main.findViewById(R.id.image_button_1)).getText().toString());
        AppStarter.waitFor("the prediction's circles", 10000, () -> circles().size() == 2);

        JSONObject body = new JSONObject(backend.last(HOST, PATH).body);
        assertEquals("F01", body.getString("fleetid"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), body.getString("pr_day"));
        assertEquals(new SimpleDateFormat("HH:00").format(new Date()), body.getString("pr_time"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.predict_layout).getVisibility());

        ArrayList points = loaded().get(0).getBusyPoints();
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
        main = starter.startIdle(dispatch);
        stepLayer(2);
        AppStarter.waitFor("the prediction's circle", 10000, () -> circles().size() == 1);
        // round the layers to 預測地圖 again: the circle is cleared and drawn again from the cache
        stepLayer(3);
        AppStarter.waitFor("the prediction's circle again", 10000, () -> circles().size() == 1);

        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals(PATH)).count());
        assertEquals(1, loaded().size());
        HeatPoint point = (HeatPoint) loaded().get(0).getBusyPoints().get(0);
        assertEquals("#00000000", point.color);
        assertEquals(0.0, point.weight, 0);
        // deltax and deltay default to 3000 when the reply leaves them out
        assertEquals(3000, loaded().get(0).getDeltaX());
    }

    /** Taps the home tab's layer button: 一般地圖, 熱區地圖, 預測地圖 and round again. */
    private void stepLayer(int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.image_button_1).performClick();
            AppStarter.idle();
        }
    }

    private DphHomeFragment home() {
        return ScreenHost.fragment(main, DphHomeFragment.class);
    }

    /** The prediction's circles on the home map. */
    private List<?> circles() {
        return (List<?>) field(DphHomeFragment.class, "markersList", home());
    }

    /** The hours the home map's prediction layer has loaded. */
    @SuppressWarnings("unchecked")
    private List<PredictData> loaded() {
        Object controller = field(DphHomeFragment.class, "heatMapOverlay", home());
        return (List<PredictData>) field(PredictController.class, "points", controller);
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
