package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReserveSvcParserTest {

    private static final String SERVICES = "{\"listSvcId\":[{\"svcId\":\"S1\",\"svcName\":\"Airport\","
            + "\"keyUrl\":\"https://api.example/key\",\"stGroupList\":[{\"stGroup\":\"new\",\"value\":\"1\"}],"
            + "\"listStId\":[{\"stId\":\"10\",\"stKeysDetail\":[],\"stKeysList\":[]},"
            + "{\"stId\":\"20\",\"stKeysDetail\":[],\"stKeysList\":[]}]}]}";

    @Test
    public void reservationServicesAreParsedWithTheirStates() {
        ArrayList services = ReserveSvcParser.parse(SERVICES);

        assertEquals(1, services.size());
        BookingCategory category = (BookingCategory) services.get(0);
        assertEquals("Airport", category.getSvcName());
        assertEquals("https://api.example/key", category.getKeyUrl());
        assertEquals(1, category.getGroups().size());
        assertEquals(2, category.getStIds().size());
        assertEquals("20", ((BookingGroup) category.getStIds().get("20")).getStId());
    }

    @Test
    public void malformedOrEmptyAnswersGiveAnEmptyList() {
        assertTrue(ReserveSvcParser.parse("not json").isEmpty());
        assertTrue(ReserveSvcParser.parse("{}").isEmpty());
    }
}
