package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.fragments.PaymentResultFragment;
import app.fragments.ScreenHost;
import backend.Backend;
import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.DphBindPaymentMeterInputFragment;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.DphPaymentCashMethod;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.DphPaymentQrList;
import config.AppState;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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
public class PaymentFragmentTest {

    private static final String PAY_HOST = "payment.taxi-service.example";

    private Backend backend;
    private PaymentFragment host;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ScreenHost.signIn();
        AppState.ipAddress = "D0001";
        AppState.queryText = "0900000001";
        AppState.serialNo = "W0001";
        AppState.itemStore.clearAll();
        // The start tasks that fill the cash pay config and the pay menu, run as LoadServiceActivity
        // runs them.
        AtomicInteger done = new AtomicInteger();
        new cashpay.LoadServiceTask(RuntimeEnvironment.getApplication(), done::incrementAndGet)
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        new app.loadservice.LoadServiceTask(RuntimeEnvironment.getApplication(), done::incrementAndGet)
                .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
        waitFor(() -> done.get() == 2);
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

    private Fragment screen() {
        if (!host.isAdded()) return null;
        NavHostFragment nav = (NavHostFragment) host.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return nav == null ? null : nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForScreen(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        View root = screen().getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return (T) screen();
    }

    /** Opens payment the way the home screen does when the trip's end command arrives. */
    private void endTrip(String json) throws Exception {
        MainActivity activity = ScreenHost.start();
        host = PaymentFragment.newInstance(new JSONObject(json));
        activity.showFragment(host);
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private DphPaymentCashMethod openCashMethods() throws Exception {
        endTrip("{\"cal\":\"fixed\",\"amt\":\"350\",\"dialog\":\"cash\"}");
        DphBindPaymentMeterInputFragment input = waitForScreen(DphBindPaymentMeterInputFragment.class);
        View root = input.getView();
        assertEquals("350", ((TextView) root.findViewById(R.id.et_payment_input_cash)).getText().toString());
        root.findViewById(R.id.bt_payment).performClick();
        return waitForScreen(DphPaymentCashMethod.class);
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theTripsEndOpensItsFareAndTheDriverTakesCash() throws Exception {
        DphPaymentCashMethod methods = openCashMethods();
        assertNotNull(AppStarter.findText(methods.getView(), "車資 350 元"));

        AppStarter.findText(methods.getView(), "收現金").performClick();
        waitFor(() -> backend.last(PAY_HOST, "/payLog") != null);

        // The cash is logged with the driver, the trip and the fare, from the stand-in's template.
        assertEquals("mid=D0001&wid=W0001&amt=350", backend.last(PAY_HOST, "/payLog").query);
    }

    @Test
    public void aCollectionQrIsRequestedAndDrawnFromTheStandIn() throws Exception {
        AppStarter.findText(openCashMethods().getView(), "掃碼支付").performClick();
        DphPaymentQrList list = waitForScreen(DphPaymentQrList.class);
        assertNotNull(AppStarter.findText(list.getView(), "電子錢包"));

        // The login's update dialog may already show.
        Dialog before = ShadowDialog.getLatestDialog();
        ((View) AppStarter.findText(list.getView(), "通用QR碼").getParent()).findViewById(R.id.ll_root).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());

        JSONObject sent = new JSONObject(backend.last(PAY_HOST, "/qr/gen").body);
        assertEquals("commonqr", sent.getString("id"));
        assertEquals("350", sent.getString("amount"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap qr = ((BitmapDrawable) findImage(dialog.getWindow().getDecorView()).getDrawable()).getBitmap();
        assertEquals("https://payment.taxi-service.example/pay/Q0001?amt=350", decode(qr));
    }

    @Test
    public void theResultScreenShowsWhatTheServerAnswered() throws Exception {
        endTrip("{\"cal\":\"fixed\",\"amt\":\"350\",\"dialog\":\"cash\"}");
        waitForScreen(DphBindPaymentMeterInputFragment.class);

        ((MainActivity) host.getActivity()).getTaskManager().handleServerMessage((new JSONObject(
                "{\"info\":{\"svcid\":\"dph\"},\"data\":{\"cmd\":\"PAY\",\"state\":\"0\",\"msg\":\"卡片餘額不足\"}}")));
        PaymentResultFragment result = waitForScreen(PaymentResultFragment.class);
        View root = result.getView();
        assertEquals("交易失敗", ((TextView) root.findViewById(R.id.tv_result_title)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.tv_result_content)).getText().toString().startsWith("卡片餘額不足"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.bt_retry).getVisibility());

        ((MainActivity) host.getActivity()).getTaskManager().handleServerMessage((new JSONObject(
                "{\"info\":{\"svcid\":\"dph\"},\"data\":{\"cmd\":\"PAY\",\"state\":\"1\",\"msg\":\"乘客已付款 350 元\"}}")));
        waitFor(() -> screen() != result && screen() instanceof PaymentResultFragment && screen().getView() != null);
        root = screen().getView();
        assertEquals("交易成功", ((TextView) root.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals("乘客已付款 350 元", ((TextView) root.findViewById(R.id.tv_result_content)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.bt_retry).getVisibility());
    }
}
