package bankaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.SetAccountFragment;
import app.fragments.SettingFragment;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BankAccountPanelTest {
    private static final String API = "api.example";
    private static final String WEB = "/oneWeb/cgi/get.do/";

    private Backend backend;
    private AppStarter starter;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        activity = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    public void aBankCityAndBranchArePickedAndTheAccountIsSaved() throws Exception {
        View panel = openAccountTab("已設定");
        panel.findViewById(R.id.ll_bank_account).performClick();
        View form = shown(SetAccountFragment.class).getView();
        assertEquals("004", text(form, R.id.tv_bank));
        assertEquals("0037", text(form, R.id.tv_bank_dept));

        form.findViewById(R.id.ll_bank).performClick();
        pick("選擇銀行", "012 北方銀行");
        assertEquals("012 北方銀行", text(form, R.id.tv_bank));
        assertEquals("", text(form, R.id.tv_bank_dept));
        assertEquals("", text(form, R.id.et_account));

        form.findViewById(R.id.ll_bank_dept).performClick();
        pick("選擇銀行所在地區", "台北市");
        pick("選擇分行", "0059 松山分行");
        assertEquals("0059 松山分行", text(form, R.id.tv_bank_dept));
        assertEquals("012", body("bankCityListGet").getString("bank_code"));
        assertEquals("台北市", body("bankCityBranchListGet").getString("city"));

        ((EditText) form.findViewById(R.id.et_account)).setText("987654321098");
        form.findViewById(R.id.bt_confirm).performClick();
        settle(() -> backend.last(API, WEB + "bankAccountSet") != null);
        JSONObject saved = body("bankAccountSet");
        assertEquals("012", saved.getString("bank_code"));
        assertEquals("0059", saved.getString("bank_branch"));
        assertEquals("987654321098", saved.getString("bank_account"));
        assertEquals("Driver One", saved.getString("account_name"));
        assertEquals("D0001", saved.getString("mid"));
        settle(() -> texts(ShadowDialog.getLatestDialog()).contains("設定完成"));
    }

    @Test
    public void anUnsetAccountAsksForTheBankBeforeTheBranchAndARefusedSaveSaysSo() throws Exception {
        backend.answer(API, WEB + "bankAccountStateGet", "{\"state\":\"ERR\"}");
        backend.answer(API, WEB + "bankAccountSet", "{\"status\":\"ERR\"}");
        View panel = openAccountTab("未設定");
        panel.findViewById(R.id.ll_bank_account).performClick();
        View form = shown(SetAccountFragment.class).getView();

        form.findViewById(R.id.ll_bank_dept).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("請先選擇銀行"));
        assertNull(backend.last(API, WEB + "bankCityListGet"));

        form.findViewById(R.id.bt_confirm).performClick();
        settle(() -> texts(ShadowDialog.getLatestDialog()).contains("設定失敗"));
    }

    @Test
    public void anAccountFlagOtherThanROrUCannotBeOpened() throws Exception {
        backend.answer(API, WEB + "bankAccountStateGet", "{\"state\":\"OK\",\"state_msg\":\"審核中\",\"bank_code\":\"004\","
                + "\"bank_branch\":\"0037\",\"bank_account\":\"123456789012\",\"account_name\":\"Driver One\","
                + "\"upd_flag\":\"N\",\"alert_flag\":\"N\"}");
        View panel = openAccountTab("審核中");

        assertEquals(View.GONE, panel.findViewById(R.id.iv_account_state).getVisibility());
        assertFalse(panel.findViewById(R.id.ll_bank_account).hasOnClickListeners());
    }

    /** The jump to the settings page's 帳號 tab, as a server command makes it. */
    private View openAccountTab(String state) throws Exception {
        activity.openSettingsTab("帳號");
        settle(() -> {
            SettingFragment settings = find(SettingFragment.class);
            return settings != null && settings.getView() != null
                    && state.equals(text(settings.getView(), R.id.tv_account_state));
        });
        return find(SettingFragment.class).getView();
    }

    private void pick(String title, String label) throws Exception {
        settle(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog).contains(title);
        });
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(label)) {
                row.performClick();
                AppStarter.idle();
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    private JSONObject body(String endpoint) throws Exception {
        return new JSONObject(backend.last(API, WEB + endpoint).body);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        settle(() -> find(type) != null && find(type).isResumed() && find(type).getView() != null);
        return find(type);
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void settle(BooleanSupplier done) {
        AppStarter.waitFor("the screen", 20000, done);
    }
}
