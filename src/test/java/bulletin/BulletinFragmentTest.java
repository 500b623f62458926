package bulletin;

import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static app.fragments.ScreenHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.ScreenHost;
import backend.Backend;
import backend.DispatchSocket;

/**
 * The driver's bulletins: fetched from the stand-in, kept in bulletin_message.db, read, answered
 * and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinFragmentTest {

    private static final String MSG_HOST = "drvmsgapi.fleet.example";
    private static final String ANSWER_HOST = "drvmsgapi.example";

    private Backend backend;
    private MainActivity activity;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    /** The list over a MainActivity started signed in. */
    private RecyclerView open() {
        if (activity == null) {
            ScreenHost.signIn();
            activity = ScreenHost.start();
        }
        activity.showFragment(new BulletinFragment());
        return list();
    }

    private RecyclerView list() {
        waitFor(() -> fragment(activity, BulletinFragment.class) != null);
        RecyclerView list = fragment(activity, BulletinFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row of the bulletin with this text, laid out. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (withText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** Opens the bulletin with this text and returns the answer screen. */
    private View openDetail(String text) {
        row(open(), text).findViewById(R.id.ll_bg).performClick();
        waitFor(() -> fragment(activity, BulletinDetailFragment.class) != null);
        return fragment(activity, BulletinDetailFragment.class).getView();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private Backend.Request answerSent(String path) {
        waitFor(() -> backend.last(ANSWER_HOST, path) != null);
        return backend.last(ANSWER_HOST, path);
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        if (starter != null) {
            starter.shutdown();
        } else {
            AppStarter.settle();
        }
    }

    @Test
    public void theListComesFromTheStandInAndOpeningOneMarksItRead() throws Exception {
        // From the start: the dispatch server's page for the bulletins opens the list.
        DispatchSocket dispatch = DispatchSocket.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        activity = starter.startIdle(dispatch);
        dispatch.send(new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "JUMP_TAB").put("page", "showPage").put("id", "")
                        .put("param", new JSONObject().put("target", "survey"))));
        RecyclerView list = list();
        assertEquals("mid=D0001&max_sn=", backend.last(MSG_HOST, "/GetMsgApi/GetFirstOpenMsg.ashx").body);
        View unread = row(list, "明日早上機場排班暫停。");
        assertEquals(View.VISIBLE, unread.findViewById(R.id.tv_new).getVisibility());

        // The row's texts are inside the view that takes its tap.
        View bg = unread.findViewById(R.id.ll_bg);
        assertTrue(bg.getHeight() > 0 && withText(bg, "明日早上機場排班暫停。") != null);
        bg.performClick();
        waitFor(() -> backend.last("msg.dispatch.example", "/ReadMsgApi/FirstReadMsg.ashx") != null);
        // The server is told by the message's send_msg_to_drv_sn.
        assertEquals("send_msg_to_drv_sn=5101", backend.last("msg.dispatch.example", "/ReadMsgApi/FirstReadMsg.ashx").body);
        waitFor(() -> fragment(activity, BulletinDetailFragment.class) != null);
        assertNotNull(withText(fragment(activity, BulletinDetailFragment.class).getView(), "明日早上機場排班暫停。"));
    }

    @Test
    public void aSingleChoiceAnswerIsSentBack() {
        View detail = openDetail("本週六是否參加車隊聚餐？");
        LinearLayout answer = detail.findViewById(R.id.ll_answer);
        layOut(answer);
        withText(answer, "不參加").performClick();
        withText(answer, "送出").performClick();

        String body = answerSent("/ReturnMsgAnswerApi/TorteVioMultipleChoice.ashx").body;
        assertTrue(body, body.contains("choice_sn=2"));
        assertTrue(body, body.contains("send_msg_to_drv_sn=5102"));
    }

    @Test
    public void aMultipleChoiceAnswerIsSentBack() {
        View detail = openDetail("您方便的排班時段？");
        LinearLayout answer = detail.findViewById(R.id.ll_answer);
        layOut(answer);
        withText(answer, "早班").performClick();
        ShadowLooper.idleMainLooper();
        layOut(answer);
        withText(answer, "晚班").performClick();
        ShadowLooper.idleMainLooper();
        // Two of at most two choices: the answer may be sent.
        TextView send = withText(answer, "送出");
        assertTrue(send.isEnabled());
        send.performClick();

        String body = answerSent("/ReturnMsgAnswerApi/TorteVioMultipleChoiceWithMultiple.ashx").body;
        assertTrue(body, body.contains("choice_sn_arr=1%2C3"));
        assertTrue(body, body.contains("send_msg_to_drv_sn=5104"));
    }

    @Test
    public void aShortTextAnswerIsSentBack() {
        View detail = openDetail("請留下您對新版派遣的建議。");
        LinearLayout answer = detail.findViewById(R.id.ll_answer);
        EditText text = findEdit(answer);
        text.setText("很好用");
        withText(answer, "送出").performClick();

        String body = answerSent("/ReturnMsgAnswerApi/TorteVioShortAnswer.ashx").body;
        assertTrue(body, body.contains("send_msg_to_drv_sn=5103"));
        assertTrue(body, body.contains("drv_ans=%E5%BE%88%E5%A5%BD%E7%94%A8"));
    }

    @Test
    public void aDeletedBulletinLeavesTheList() {
        RecyclerView list = open();
        int before = list.getAdapter().getItemCount();
        row(list, "請留下您對新版派遣的建議。").findViewById(R.id.rb_choice).performClick();
        ShadowLooper.idleMainLooper();
        fragment(activity, BulletinFragment.class).getView().findViewById(R.id.button1).performClick();

        waitFor(() -> list.getAdapter().getItemCount() == before - 1);
        assertEquals("send_msg_to_drv_sn_arr=103", backend.last(MSG_HOST, "/DeleteMsgApi/DeleteMsg.ashx").body);
        assertNull(row(list, "請留下您對新版派遣的建議。"));

        // It is gone from bulletin_message.db too: a reopened list without the server lacks it.
        backend.answer(MSG_HOST, "/GetMsgApi/GetFirstOpenMsg.ashx", "not json");
        activity.popFragment();
        assertNull(row(open(), "請留下您對新版派遣的建議。"));
    }

    @Test
    public void aBulletinOfAnUnknownAnswerKindIsNotOpened() {
        backend.answer(MSG_HOST, "/GetMsgApi/GetFirstOpenMsg.ashx", "{\"msg_list\":[{\"sn\":\"109\",\"msg\":\"請更新版本\","
                + "\"msg_type_name_sn\":2,\"msg_type_name\":\"一般通知\",\"cdt\":\"2024-05-01 09:00:00\","
                + "\"delete_time\":\"2099-12-31 23:59:59\",\"send_msg_to_drv_sn\":\"5109\","
                + "\"response_json\":{\"return_type_sn\":9,\"return_type_name\":\"vote\"}}]}");

        row(open(), "請更新版本").findViewById(R.id.ll_bg).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "目前APP部支援此訊息，請更新至最新版，來讀取訊息。"));
        assertNull(fragment(activity, BulletinDetailFragment.class));
    }

    @Test
    public void storedBulletinsShowAgainAfterARestartWithoutTheServer() {
        open();
        activity.finish();
        ShadowLooper.idleMainLooper();
        // A new start whose fetch fails still lists the bulletins kept in bulletin_message.db.
        backend.answer(MSG_HOST, "/GetMsgApi/GetFirstOpenMsg.ashx", "not json");
        activity = ScreenHost.start();
        RecyclerView list = open();
        assertNotNull(row(list, "本週六是否參加車隊聚餐？"));
    }

    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
