package tortevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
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
    public void singleChoiceAnswerSendsTheTappedChoice() {
        DrvAnswer answer = AnswerFactory.create(message(), 2, CHOICES, false, "");
        android.content.Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = (RecyclerView) answer.createInputView(context);
        View submit = answer.createSubmitButton(context);
        FrameLayout host = new FrameLayout(context);
        host.addView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertFalse(submit.isEnabled());

        list.getChildAt(1).performClick();

        assertTrue(submit.isEnabled());
        assertEquals("9", answer.buildParams().get("choice_sn"));
        assertEquals("55", answer.buildParams().get("send_msg_to_drv_sn"));
    }

    @Test
    public void restoredAnswerIsReadOnlyAndUnknownTypesGiveNone() {
        DrvAnswer answer = AnswerFactory.create(message(), 2, CHOICES, true, "7");
        assertTrue(answer.isReadOnly());
        assertNull(answer.createSubmitButton(RuntimeEnvironment.getApplication()));
        assertEquals("7", answer.buildParams().get("choice_sn"));
        assertNull(AnswerFactory.create(message(), 5, "not json", false, ""));
    }
}
