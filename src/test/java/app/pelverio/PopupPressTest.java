package app.pelverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.JsonMessageBuilder;
import config.AppState;
import events.EventMessage;

/**
 * A popup key as the popups post it ("PP" with the popup type) goes through the dispatch manager
 * to the handler of that type, whose "popup finished" (PF) reaches the bus's EventMessage
 * subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupPressTest {

    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        posted.add(message.data.optJSONObject("data").optString("cmd"));
    }

    @Before
    public void setUp() throws Exception {
        AppStarter.resetProcessState();
        ((MainApplication) RuntimeEnvironment.getApplication()).getTaskManager().start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ((MainApplication) RuntimeEnvironment.getApplication()).getTaskManager().stop();
    }

    @Test
    public void givingUpAnOfferOfEachKindPostsThePopupFinishedEvent() throws Exception {
        // B1 listen offer, BP shift offer, Bx first-round offer, Bx2 second round, M1 reservation.
        for (String type : new String[] {"B1", "BP", "Bx", "Bx2", "M1"}) {
            posted.clear();
            AppState.workState = 0;
            AppState.configJson = new JSONObject().put("workid", "W700").put("type", type).put("key1", "3分鐘");

            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.buildTypeRequest("PP", "6", type)));

            assertEquals(type, "PF", posted.get(posted.size() - 1));
            assertNull(type, AppState.configJson);
        }
    }
}
