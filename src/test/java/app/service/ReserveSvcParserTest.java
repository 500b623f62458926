package app.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReserveSvcParserTest {

    @Test
    public void malformedOrEmptyAnswersGiveAnEmptyList() {
        assertTrue(ReserveSvcParser.parse("not json").isEmpty());
        assertTrue(ReserveSvcParser.parse("{}").isEmpty());
    }
}
