package revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.PrefStore;
import app.dph.home.DphFunctionsFragment;
import dialogs.OptionDialogFragment;
import app.fragments.ScreenHost;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RevenueHostFragmentTest {
    private static final String BILL = "bill-api.example";
    private static final String BILLS = "/oneDrvBill/cgi/get.do/";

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
    @org.robolectric.annotation.Config(shadows = app.fragments.WebEngineStandIn.class)
    public void revenueShowsDayWeekAndMonthBills() throws Exception {
        RevenueHostFragment host = openRevenue();

        // 明細: the trips of each day under a header with the day's totals
        RecyclerView trips = host.detailFragment.getView().findViewById(R.id.recycler_view);
        settle(() -> trips.getAdapter().getItemCount() == 5 && trips.getChildCount() > 0);
        View header = trips.getChildAt(0);
        assertEquals("2024/05/02", text(header, R.id.tv_date));
        assertEquals("總計$ 650", text(header, R.id.tv_total_title));
        assertEquals("電招 1 趟   約單 1 趟", text(header, R.id.tv_bid));
        assertTrue(backend.last(BILL, BILLS + "getTripBillV2").body.contains("\"mid\":\"D0001\""));

        // 日: the days of this week
        ScreenHost.withText(host.getView(), "日").performClick();
        settle(() -> host.dayFragment != null && host.dayFragment.getView() != null
                && text(host.dayFragment.getView(), R.id.tv_total).endsWith("3480"));
        View week = host.dayFragment.getView();
        assertEquals("週總計$  3480", text(week, R.id.tv_total));
        assertEquals("電招 9 趟", text(week, R.id.tv_cash));
        assertEquals("約單 3 趟", text(week, R.id.tv_book));
        assertEquals("2024/04/29 ~ 2024/05/05", text(week, R.id.tv_date));
        assertEquals(0, new JSONObject(backend.last(BILL, BILLS + "getDayBillByWeek").body).getInt("minus_week"));
        // one week back, and the way forward opens again
        week.findViewById(R.id.iv_left_arrow).performClick();
        settle(() -> minus(BILLS + "getDayBillByWeek", "minus_week") == 1 && text(week, R.id.tv_total).endsWith("3480"));
        assertTrue(week.findViewById(R.id.iv_right_arrow).isEnabled());

        // 週: the weeks of this month
        ScreenHost.withText(host.getView(), "週").performClick();
        settle(() -> host.weekFragment != null && host.weekFragment.getView() != null
                && text(host.weekFragment.getView(), R.id.tv_total).endsWith("8600"));
        View month = host.weekFragment.getView();
        assertTrue(text(month, R.id.tv_total).endsWith("月  總計$  8600"));
        assertEquals("電招 23 趟", text(month, R.id.tv_cash));
        assertEquals("約單 8 趟", text(month, R.id.tv_book));
        assertEquals(View.VISIBLE, month.findViewById(R.id.ll_summary).getVisibility());
        assertEquals(0, minus(BILLS + "getWeekBillByMonth", "minus_month"));

        // 查詢車資: the fare search page, asked for with the driver's details
        ScreenHost.withText(host.getView(), "查詢車資").performClick();
        settle(() -> find(app.fragments.WebViewFragment.class) != null && find(app.fragments.WebViewFragment.class).getView() != null);
        app.fragments.WebEngineStandIn engine = org.robolectric.shadow.api.Shadow.extract(
                find(app.fragments.WebViewFragment.class).getView().findViewById(R.id.qrcode_web_view));
        assertEquals("<html><body><h1>查詢車資</h1></body></html>\n", engine.getPage());
        assertTrue(backend.last("payments.example", "/paysearch").query.contains("&mid=D0001&"));
    }

    @Test
    public void aSavedCashBillIsSentAndItsDayIsShown() throws Exception {
        RevenueHostFragment host = openRevenue();
        RecyclerView trips = host.detailFragment.getView().findViewById(R.id.recycler_view);
        settle(() -> trips.getAdapter().getItemCount() == 5);

        AmountInputFragment input = enterCash(host, "3", "2", "0");
        assertEquals("320", input.binding.tvCash.getText().toString());
        input.binding.tvSave.performClick();

        settle(() -> backend.last(BILL, BILLS + "setCustomBill") != null);
        Backend.Request save = backend.last(BILL, BILLS + "setCustomBill");
        JSONObject body = new JSONObject(save.body);
        assertEquals("POST", save.method);
        assertEquals("320", body.getString("amount"));
        assertEquals("現金", body.getString("name_main"));
        assertEquals("D0001", body.getString("mid"));

        // back on the list, the saved day is read again and joins it
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        settle(() -> !input.isAdded() && host.detailFragment.getView() != null
                && ((RecyclerView) host.detailFragment.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 7);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("新增成功"));
        assertEquals(today, new JSONObject(backend.last(BILL, BILLS + "getTripBillByDate").body).getString("date"));
    }

    @Test
    public void aRefusedBillShowsTheServerMessageAndKeepsTheForm() throws Exception {
        backend.answer(BILL, BILLS + "setCustomBill", "{\"status\":\"ERR\",\"msg\":\"日期超出可編輯範圍\"}");
        RevenueHostFragment host = openRevenue();

        AmountInputFragment input = enterCash(host, "5");
        input.binding.tvSave.performClick();
        settle(() -> input.binding.tvSave.isEnabled());

        List<String> shown = texts(ShadowDialog.getLatestDialog());
        assertTrue(shown.contains("新增失敗"));
        assertTrue(shown.contains("日期超出可編輯範圍"));
        assertTrue(input.isAdded());
    }

    @Test
    public void theRemittanceRulesFetchedAtStartAreShownFromTheDetailPage() throws Exception {
        RevenueHostFragment host = openRevenue();
        // fetched and stored by the loading screen's start tasks
        settle(() -> PrefStore.getString2(activity, PrefStore.dphPrefs, "remittanceRules", "").length() != 0);

        ScreenHost.withText(host.detailFragment.getView(), "何時匯款").performClick();
        settle(() -> {
            OptionDialogFragment rules = find(OptionDialogFragment.class);
            List<String> shown = new ArrayList<>();
            if (rules != null && rules.getView() != null) {
                collect(rules.getView(), shown);
            }
            return shown.contains("每週一匯款上週的營收，遇假日順延一天。");
        });
    }

    private AmountInputFragment enterCash(RevenueHostFragment host, String... digits) throws Exception {
        host.detailFragment.getView().findViewById(R.id.iv_add_trip).performClick();
        settle(() -> find(AmountInputFragment.class) != null && find(AmountInputFragment.class).getView() != null);
        AmountInputFragment input = find(AmountInputFragment.class);
        for (String digit : digits) {
            key(input.binding.buttonsLayout, digit).performClick();
        }
        return input;
    }

    private int minus(String path, String key) {
        try {
            Backend.Request last = backend.last(BILL, path);
            return last == null ? -1 : new JSONObject(last.body).getInt(key);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Button key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(label)) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = key((ViewGroup) child, label);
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
        assertNotNull(dialog);
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The revenue entry of the functions page, which the home page's more button opens. */
    private RevenueHostFragment openRevenue() throws Exception {
        activity.showFragment(new DphFunctionsFragment());
        settle(() -> find(DphFunctionsFragment.class) != null && find(DphFunctionsFragment.class).isResumed());
        ScreenHost.withText(find(DphFunctionsFragment.class).getView(), "營收").performClick();
        settle(() -> find(RevenueHostFragment.class) != null && find(RevenueHostFragment.class).isResumed()
                && find(RevenueHostFragment.class).detailFragment != null
                && find(RevenueHostFragment.class).detailFragment.getView() != null);
        return find(RevenueHostFragment.class);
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
