package tortevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerFactoryTest {

    private static final String CHOICES = "{\"return_type_name\":\"single\",\"choice_msg_json\":["
            + "{\"choice_sn\":7,\"choice_op\":\"Yes\"},{\"choice_sn\":9,\"choice_op\":\"No\"}]}";

    private static DrvMessage message() {
        DrvMessage message = new DrvMessage();
        message.sendMsgToDrvSn = "55";
        return message;
    }

    @Test
    public void aRestoredAnswerIsReadOnly() {
        DrvAnswer answer = AnswerFactory.create(message(), 2, CHOICES, true, "7");
        assertTrue(answer.isReadOnly());
        assertNull(answer.createSubmitButton(RuntimeEnvironment.getApplication()));
        assertEquals("7", answer.buildParams().get("choice_sn"));
    }
}
