package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import app.common.PrefStore;
import app.dph.home.DphFunctionsFragment;
import app.fragments.ScreenHost;
import app.fragments.WebEngineStandIn;
import app.fragments.WebViewFragment;
import app.fragments.WebViewFragment3;
import backend.Backend;
import backend.DispatchSocket;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {
    private static final String WALLET = "drv-wallet.wallet-service.example";

    private Backend backend;
    private AppStarter starter;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        DispatchSocket dispatch = DispatchSocket.start();
        activity = starter.startToMain(AppStarter.DRIVER_PHONE, screen -> { });
        // The wallet settings come with the driver's state, sent by the dispatch server on connect.
        starter.connectSocket(dispatch);
        settle(() -> !PrefStore.getString2(activity, PrefStore.dphPrefs, "walletWebUrl", "").isEmpty());
    }

    @After
    public void tearDown() {
        starter.shutdown();
    }

    @Test
    @Config(shadows = WebEngineStandIn.class)
    public void walletShowsThePageOfTheDriverAndATopUpQr() throws Exception {
        WalletFragment wallet = openWallet();
        TextView topUp = wallet.binding.llTitle.tvHelp;
        settle(topUp::isEnabled);

        WebView page = wallet.binding.webview;
        assertEquals("https://wallet-trail.wallet-service.example/driver/wallet?mid=D0001&mvpn=0900000001&dark=0",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("<html><body><h1>司機錢包</h1></body></html>\n", ((WebEngineStandIn) Shadow.extract(page)).getPage());
        assertTrue(backend.last(WALLET, "/api/v1.1/level/driver").body.contains("\"DrvMid\":\"D0001\""));
        assertNotNull(backend.last(WALLET, "/api/v1.1/appview/allow-credit-refill"));

        topUp.performClick();
        WalletTopUpFragment topUpScreen = shown(WalletTopUpFragment.class);
        EditText amount = topUpScreen.getView().findViewById(R.id.et_amount);
        View qrPay = ScreenHost.withText(topUpScreen.getView(), "他人代付");
        amount.setText("000");
        assertEquals("", amount.getText().toString());
        assertFalse(qrPay.isEnabled());
        amount.setText("0500");
        assertEquals("500", amount.getText().toString());
        assertTrue(qrPay.isEnabled());

        qrPay.performClick();
        QrTopUpFragment qr = shown(QrTopUpFragment.class);
        ImageView code = qr.getView().findViewById(R.id.iv_qrcode);
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals("儲值金額: 500", ((TextView) qr.getView().findViewById(R.id.tv_amount)).getText().toString());

        // 自行付款: the payment page of the top-up, for the amount and the driver
        activity.popFragment();
        settle(() -> find(QrTopUpFragment.class) == null && topUpScreen.isResumed());
        ScreenHost.withText(topUpScreen.getView(), "自行付款").performClick();
        assertEquals("<html><body><h1>錢包充值付款</h1></body></html>\n", webPage(WebViewFragment.class));
        assertTrue(backend.last("payment.taxi-service.example", "/PayFee").query.contains("&xd=500&"));
    }

    @Test
    @Config(shadows = WebEngineStandIn.class)
    public void refillNotAllowedStillEnablesTopUpButLeadsToTheTransferPage() throws Exception {
        backend.answer(WALLET, "/api/v1.1/appview/allow-credit-refill", "{\"AllowCreditRefill\":false}");
        WalletFragment wallet = openWallet();
        settle(wallet.binding.llTitle.tvHelp::isEnabled);

        wallet.binding.llTitle.tvHelp.performClick();
        TransferInfoFragment transfer = shown(TransferInfoFragment.class);
        assertEquals("充值帳號: 0900000001",
                ((TextView) transfer.getView().findViewById(R.id.tv_payer)).getText().toString());
        assertEquals("請以 ATM 或臨櫃存款至帳號 81200900000001，入帳後點數自動加值。",
                ((TextView) transfer.getView().findViewById(R.id.tv_desc)).getText().toString());

        ScreenHost.withText(transfer.getView(), "問題解答").performClick();
        assertEquals("<html><body><h1>問題解答</h1></body></html>\n", webPage(WebViewFragment3.class));
    }

    /** The page the web page shown on top holds. */
    private String webPage(Class<? extends Fragment> type) throws Exception {
        WebEngineStandIn engine = Shadow.extract(shown(type).getView().findViewById(R.id.qrcode_web_view));
        return engine.getPage();
    }

    @Test
    public void aLevelAnswerWithoutTxableKeepsTopUpDisabled() throws Exception {
        backend.answer(WALLET, "/api/v1.1/level/driver", "{\"DrvLevelMsg\":\"一般司機\"}");
        WalletFragment wallet = openWallet();
        settle(() -> backend.last(WALLET, "/api/v1.1/level/driver") != null);
        for (int i = 0; i < 10; i++) {
            AppStarter.idle();
        }

        assertFalse(wallet.binding.llTitle.tvHelp.isEnabled());
        assertNull(backend.last(WALLET, "/api/v1.1/appview/allow-credit-refill"));
    }

    /** The wallet entry of the functions page, which the home page's more button opens. */
    private WalletFragment openWallet() throws Exception {
        activity.showFragment(new DphFunctionsFragment());
        View functions = shown(DphFunctionsFragment.class).getView();
        ScreenHost.withText(functions, "司機錢包").performClick();
        return shown(WalletFragment.class);
    }

    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        settle(() -> find(type) != null);
        T fragment = find(type);
        settle(() -> fragment.isResumed() && fragment.getView() != null);
        return fragment;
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
