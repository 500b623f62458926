package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.QrCodeListFragment;
import app.loadservice.LoadServiceTask;
import app.fragments.ScreenHost;
import backend.Backend;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import config.AppState;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SigningFragmentTest {

    private static final String PAY_HOST = "paynotf.taxi.example";
    private static final String START = "/paycmd/cgi/get.do/mid2PayHostGwRequest";

    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        AppState.ipAddress = "D0001";
        AppState.queryText = "0900000001";
        AppState.serialNo = "W0001";
        AppState.itemStore.clearAll();
        AtomicBoolean done = new AtomicBoolean();
        new LoadServiceTask(RuntimeEnvironment.getApplication(), () -> done.set(true))
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        waitFor(done::get);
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

    /**
     * The newest dialog this test's activity shows, or null. Screens of earlier tests live on and
     * their late results may open dialogs too; those are skipped.
     */
    private Dialog front() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner != activity && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner == activity && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** A text of the dialog in front, or null. */
    private TextView dialogText(String text) {
        Dialog dialog = front();
        return dialog == null ? null : AppStarter.findText(dialog.getWindow().getDecorView(), text);
    }

    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        View root = ((Fragment) found[0]).getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return type.cast(found[0]);
    }

    /** Picks the e-voucher item of the driver's QR pay menu. */
    private SigningFragment openSigning() throws InterruptedException {
        activity = ScreenHost.start();
        activity.showQrPayment();
        QrCodeListFragment list = shown(QrCodeListFragment.class);
        ((View) AppStarter.findText(list.getView(), "企業簽單").getParent()).findViewById(R.id.ll_root).performClick();
        return shown(SigningFragment.class);
    }

    /** Confirms the authorized phone, keeps the first company and confirms 350. */
    private void chargeThePassenger(SigningFragment signing) throws Exception {
        waitFor(() -> dialogText("確認乘客手機號用簽單") != null);
        dialogText("確認乘客手機號用簽單").performClick();
        View root = signing.getView();
        waitFor(() -> AppStarter.findText(root, "好行科技 - 單號 S1001") != null);

        root.findViewById(R.id.payment_button1).performClick();
        ShadowLooper.idleMainLooper();
        EditText cash = findCash(root);
        cash.setText("350");
        root.findViewById(R.id.payment_button1).performClick();
        // The transaction page waits for the passenger once the stand-in has taken the request.
        waitFor(() -> dialogText("0912345678") != null);
    }

    private static EditText findCash(View view) {
        if (view instanceof EditText && view.getId() == R.id.et_payment_input_cash) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findCash(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The payment service's answer, as the dispatch channel delivers it. */
    private void serverAnswers(String status, String msg) throws Exception {
        activity.getTaskManager().handleServerMessage(new JSONObject()
                .put("info", new JSONObject().put("svcid", "dph"))
                .put("data", new JSONObject().put("cmd", "PAY").put("state", status).put("msg", msg)));
        ShadowLooper.idleMainLooper();
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theDriverRunsTheEVoucherStepsAndSeesTheAnswer() throws Exception {
        SigningFragment signing = openSigning();
        chargeThePassenger(signing);

        JSONObject start = new JSONObject(backend.last(PAY_HOST, START).body);
        assertEquals(350, start.getInt("amount"));
        assertEquals("W0001", start.getString("work_id"));
        assertEquals("0912345678", start.getJSONObject("dispatch").getString("phone"));
        assertEquals("S1001", start.getJSONObject("voucher").getString("id"));
        assertEquals("C001", start.getJSONObject("voucher").getString("ppe_comid"));

        serverAnswers("1", "好行科技簽單扣款 350 元成功");
        assertNotNull(dialogText("交易成功"));
        assertNotNull(dialogText("好行科技簽單扣款 350 元成功"));
    }

    @Test
    public void aRefusedPaymentShowsWhyAndReturnsToTheCompanyChoice() throws Exception {
        SigningFragment signing = openSigning();
        chargeThePassenger(signing);

        serverAnswers("0", "乘客拒絕扣款");
        assertNotNull(dialogText("交易失敗"));
        assertNotNull(dialogText("乘客拒絕扣款"));
        assertNotNull(AppStarter.findText(signing.getView(), "進行簽單扣款"));
    }

    @Test
    public void aPhoneWithoutCompaniesOffersToUnbindIt() throws Exception {
        backend.answer("ap.taxi.example", "/ebill/RiderInfo.php", "{\"Svc\":1,\"Api_ret\":1,\"Msg\":\"OK\",\"Data\":[]}");
        openSigning();
        waitFor(() -> dialogText("確認乘客手機號用簽單") != null);
        dialogText("確認乘客手機號用簽單").performClick();

        waitFor(() -> dialogText("無簽單企業，請檢查乘客手機門號是否正確。") != null);
        dialogText("完成").performClick();
        waitFor(() -> backend.last("openapi.dispatch-svc.example", "/openApi/cgi/get.do/oneDrvDelMvpnBindPhone") != null);
        // Unbound, the screen asks again which phone the passenger authorized.
        waitFor(() -> dialogText("確認乘客手機號用簽單") != null);
    }
}
