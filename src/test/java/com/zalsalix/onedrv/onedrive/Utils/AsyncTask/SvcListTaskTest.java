package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import static app.fragments.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;

import com.zalsalix.onedrv.onedrive.MainApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ServiceInfo;
import app.fragments.ScreenHost;
import app.msgstore.JsonStoreWriter;
import app.service.BookingCategory;
import backend.Backend;
import config.AppState;
import com.zalsalix.onedrv.onedrive.AppStarter;

/**
 * The service lists the start loads, and the copy masterJson.db keeps of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SvcListTaskTest {

    private static final String HOST = "getsvc-api.dispatch-svc.example";
    private static final String PATH = "/GetSvcJson/api/project/doact";

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theKeptServiceListIsUsedWhenTheServerFailsAtTheNextStart() throws Exception {
        Backend backend = Backend.start();
        ScreenHost.signIn();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        AppState.completedOrders.clear();
        app.initData();
        waitFor(() -> AppState.completedOrders.size() == 1
                && !JsonStoreWriter.getInstance(app).getMasterJson().isEmpty());
        JSONObject asked = new JSONObject(backend.last(HOST, PATH).body);
        assertEquals("D0001", asked.getString("mid"));

        // The next start sends the kept lastUpdate, and a failed answer falls back to the kept list.
        AppState.completedOrders.clear();
        backend.answer(HOST, PATH, "{\"status\":\"fail\"}");
        app.initData();
        waitFor(() -> AppState.completedOrders.size() == 1);
        assertEquals("2024-05-01 08:00:00", new JSONObject(backend.last(HOST, PATH).body).getString("lastUpdate"));
        assertEquals("bookCar", ((BookingCategory) AppState.completedOrders.get(0)).getSvcId());
    }

    @Test
    public void aPostServiceWithoutWorkRestCommandsIsListed() throws Exception {
        Backend backend = Backend.start();
        ScreenHost.signIn();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        AppState.pendingOrders.clear();
        // The stand-in's lists, with 機場排班 offering no work/rest commands.
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/" + HOST + PATH)), StandardCharsets.UTF_8));
        answer.getJSONObject("data").getJSONArray("table_output").getJSONObject(0).getJSONObject("rt_json")
                .getJSONObject("svcPost").getJSONArray("listSvcId").getJSONObject(0).remove("workrest");
        backend.answer(HOST, PATH, answer.toString());
        app.initData();
        waitFor(() -> !AppState.pendingOrders.isEmpty());
        assertEquals("機場排班", ((ServiceInfo) AppState.pendingOrders.get(0)).getSvcName());
    }
}
