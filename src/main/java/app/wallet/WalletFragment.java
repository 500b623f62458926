/*
 * Wallet screen: a web view shows the wallet page, and the title bar's right button starts a
 * top-up. Each resume reloads the page and runs LevelCheckTask. Only a transferable level leads on
 * to CreditRefillCheckTask, whose reply enables the button and decides whether it opens
 * WalletTopUpFragment or TransferInfoFragment. When AppState.isFlagActive() is true as the view is
 * built, tapping the title asks for a number, looks that driver up with DriverInfoTask, and
 * DriverInfoCallback writes driverInfo and teamRole back into this fragment through their package
 * access.
 */
package app.wallet;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import config.AppState;

import com.zalsalix.onedrv.onedrive.MainActivity;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.fragments.BaseJsonFragment;

import app.binding.WalletBinding;

import app.common.WebViewConfig;
import app.common.PrefStore;
import app.common.ResourceUtils;

import app.revenue.DialogBuilder;
import app.revenue.DriverInfoTask;

import app.model2.Credentials;

import com.energyworldlimited.onetaxi.R;

public class WalletFragment extends BaseJsonFragment {

    MainActivity activity;
    WalletBinding binding;
    /**
     * A fresh Credentials until a lookup replaces it; its values fill the page placeholders and
     * the mvpn argument given to the top-up pages.
     */
    Credentials driverInfo = new Credentials();
    /**
     * Set only by the CreditRefillCheckTask reply, which is also what enables the button, so the
     * false default is never acted on by a tap.
     */
    private boolean creditRefillAllowed = false;

    /**
     * URL template from the walletWebUrl preference; loadWebPage fills in its placeholders before
     * each load.
     */
    String walletUrl = "";
    /**
     * Starts as AppState.vehicleNo; DriverInfoCallback may set it to empty for another driver.
     */
    String teamRole = "";

    public WalletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
        walletUrl = PrefStore
            .getString2(activity, PrefStore.dphPrefs, "walletWebUrl", "");
        teamRole = AppState.vehicleNo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is kept after the view is destroyed, so a returning fragment gets back the
        // same configured views and skips all setup below.
        if (binding == null) {
            binding = WalletBinding.inflate(inflater, container, false /* attachToParent */);
        } else {
            return binding.getRoot();
        }

        int fgColor = ResourceUtils.getColor(activity, R.color.PrimaryTextColor);
        int rightButtonVisibility = View.VISIBLE;

        binding.llTitle.tvTitle.setText("錢包點數");
        binding.llTitle.tvBack.setOnClickListener(this::onBackClicked);
        binding.llTitle.tvBack.setText(AppState.queryText);
        binding.llTitle.tvBack.setGravity(Gravity.CENTER);

        // 充值按鈕在確認可充值前先停用
        binding.llTitle.tvHelp.setEnabled(false);
        binding.llTitle.tvHelp.setAlpha(.2f);

        binding.llTitle.tvHelp.setText("充值");
        binding.llTitle.tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        binding.llTitle.tvHelp.setTextColor(fgColor);
        binding.llTitle.tvHelp.setVisibility(rightButtonVisibility);
        binding.llTitle.tvHelp.setOnClickListener(this::onChargeClicked);

        WebViewConfig.applyWebSettings(activity, binding.webview);
        // Checked only when the view is first built, so a flag that turns on later does not add
        // the title menu.
        if (AppState.isFlagActive()) {
            binding.llTitle.tvTitle.setOnClickListener(this::onWalletMenuClicked);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a top-up page reloads the wallet and rechecks
        // eligibility.
        loadWebPage(walletUrl);
        checkLevel();
    }

    private void onBackClicked(View view) {
        activity.popFragment();
    }

    private void onChargeClicked(View view) {
        Fragment frg;
        // Refill allowed opens the amount form, otherwise the deposit instructions; both receive
        // driverInfo's getVpnId value as mvpn.
        if (creditRefillAllowed) {
            Bundle dbdl = new Bundle();
            dbdl.putString("mvpn", driverInfo.getVpnId());
            frg = new WalletTopUpFragment();
            frg.setArguments(dbdl);
            activity.showFragment(frg);
        } else {
            frg = new TransferInfoFragment();
            Bundle dbdl = new Bundle();
            dbdl.putString("mvpn", driverInfo.getVpnId());
            frg.setArguments(dbdl);
            activity.showFragment(frg);
        }
    }

    /**
     * Package-visible so DriverInfoCallback can recheck after switching drivers; a
     * non-transferable level, or no reply, leaves the button as it was.
     */
    final void checkLevel() {
        LevelCheckTask levelCheckTask
            = new LevelCheckTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LevelResult levelResult = (LevelResult) result;
                if (levelResult.isTransferable()) {
                    checkCreditRefill();
                }
            }

            @Override
            public void onFail(String message) {}
        });
        levelCheckTask.execute();
    }

    private void checkCreditRefill() {
        CreditRefillCheckTask creditRefillCheckTask
            = new CreditRefillCheckTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                // Any reply enables the button, even false; the flag then only decides which page
                // the button opens.
                binding.llTitle.tvHelp.setAlpha(1f);
                binding.llTitle.tvHelp.setEnabled(true);

                // Unboxes the Boolean that CreditRefillCheckTask passes to onSuccess.
                boolean _allowed = (boolean) result;
                creditRefillAllowed = _allowed;
            }

            @Override
            public void onFail(String message) {}
        });
        creditRefillCheckTask.execute();
    }

    private void onWalletMenuClicked(View view) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setCheckBoxVisible(false);
        // The dialog's confirm value is cast to String and used as the driver number for the
        // lookup.
        dialogBuilder.setOnConfirmCallback(e -> loadDriverInfo((String) e));
        dialogBuilder.getDialog().show();
    }

    private void loadDriverInfo(String number) {
        DriverInfoTask driverCheckTask
            = new DriverInfoTask(activity, number, new DriverInfoCallback(this));
        driverCheckTask.execute();
    }

    /**
     * Sets %%darkmode%% to 1 or 0 from the night-mode bits of the current configuration, sets
     * %%team_role%% to teamRole, and then lets driverInfo fill its own placeholders. For example,
     * in night mode with an empty teamRole, "p?d=%%darkmode%%&r=%%team_role%%" becomes "p?d=1&r=".
     * It needs the view to exist, because it loads into binding.webview.
     */
    final void loadWebPage(String url) {
        boolean isDarkMode = (getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String s = url.replaceAll("%%darkmode%%", isDarkMode ? "1" : "0")
            .replaceAll("%%team_role%%", teamRole);
        s = driverInfo.fillPlaceholders(s);
        Log.d("@@", s);
        binding.webview.loadUrl(s);
    }
}
