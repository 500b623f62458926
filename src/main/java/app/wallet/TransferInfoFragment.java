/*
 * Shows the instructions for topping up by direct deposit or transfer for one account id, mvpn.
 * onAttach takes mvpn from the arguments. onViewCreated fills the title bar and builds the
 * description from two templates stored in preferences: the account template first, then the
 * message template with that account put in. The buttons open a help page, an ATM map page or an
 * outside link, or copy an account number.
 */
package app.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.AppState;

import com.zalsalix.onedrv.onedrive.MainActivity;

import java.net.URISyntaxException;

import app.fragments.WebViewFragment;
import app.fragments.BaseJsonFragment;
import app.fragments.WebViewFragment3;

import app.binding.WalletTransferMoneyBinding;

import app.common.ResourceUtils;
import app.common.PrefStore;

import com.energyworldlimited.onetaxi.R;

/**
 * 直接轉帳存款
 * */
public class TransferInfoFragment extends BaseJsonFragment {

    private MainActivity activity;
    private WalletTransferMoneyBinding binding;
    /**
     * Account id shown as payer and put into the stored templates; stays empty when the fragment
     * has no arguments.
     */
    private String mvpn = "";

    public TransferInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
        BaseBundle data = getArguments();
        // With arguments but no mvpn key, the value falls back to AppState.queryText.
        if (data != null) {
            mvpn = data.getString("mvpn", AppState.queryText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new binding is made on each call; all setup is done in onViewCreated, so every
        // recreated view gets its listeners again.
        binding = WalletTransferMoneyBinding.inflate(inflater, container, false
            /* attachToParent */);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.llTitle.tvTitle.setText("直接存款或匯款");
        binding.llTitle.tvBack.setOnClickListener(this::onBackClicked);
        binding.llTitle.tvHelp.setVisibility(View.VISIBLE);
        binding.llTitle.tvHelp.setText("問題解答");
        binding.llTitle.tvHelp.setTextColor(ResourceUtils.getColor(getContext(), R.color.NormalColorRed));
        binding.llTitle.tvHelp.setOnClickListener(this::onQaClicked);

        binding.tvPayer.setText("充值帳號: " + mvpn);

        String account = buildAccountNumber();
        String transferMessage = buildTransferMessage(account);

        binding.tvDesc.setText(transferMessage);
        binding.btAtm.setOnClickListener(this::onMapClicked);
        binding.btCopy.setVisibility(View.GONE);
        binding.btCopy.setOnClickListener(this::onCopyAccountClicked);
        binding.btLine.setOnClickListener(this::onLineClicked);
    }

    /**
     * A six-character mvpn selects the walletTransferAccount6 template and any other length
     * selects walletTransferAccount; each %%mvpn%% is then replaced. For example, the template
     * "X%%mvpn%%" with "123456" gives "X123456", and an unset preference gives "".
     */
    private String buildAccountNumber() {
        String account;
        if (mvpn.length() == 6) {
            account = PrefStore.getString2(activity, PrefStore.dphPrefs,
                "walletTransferAccount6", "");
            account = account.replaceAll("%%mvpn%%", mvpn);
        } else {
            account = PrefStore.getString2(activity, PrefStore.dphPrefs,
                "walletTransferAccount", "");
            account = account.replaceAll("%%mvpn%%", mvpn);
        }
        return account;
    }

    /**
     * Replaces each %%account%% in the walletTransferMsg template with the built account; an unset
     * template leaves the description empty.
     */
    private String buildTransferMessage(String account) {
        String message = PrefStore.getString2(activity, PrefStore.dphPrefs,
            "walletTransferMsg", "");
        message = message.replaceAll("%%account%%", account);
        return message;
    }

    private void onBackClicked(View view) {
        activity.popFragment();
    }

    /**
     * 問題解答, 進入頁面
     */
    private void onQaClicked(View view) {
        // Arguments for WebViewFragment3: page title, address, GET method, zoom control off and
        // needPopToRoot false.
        Bundle bundle = new Bundle();
        bundle.putString("title", "問題解答");
        bundle.putString("url", "https://wallet-trail.wallet-service.example/driver/chargeQA");
        bundle.putString("method", "GET");
        bundle.putBoolean("zoomControl", false);
        bundle.putBoolean("needPopToRoot", false);

        WebViewFragment3 frg = new WebViewFragment3();
        frg.setArguments(bundle);
        activity.showFragment(frg);
    }

    /**
     * 附近ATM, 進入頁面
     */
    private void onMapClicked(View view) {
        String url = "https://web.ubot.com.tw/map/default.asp?C1=2";
        // The map page is opened in a WebViewFragment and handed to activity.showFragment, like
        // the other pages opened from this screen.
        WebViewFragment frg = WebViewFragment
            .newInstanceWithMemberInfo(url, false);
        activity.showFragment(frg);
    }

    /**
     * 複製本站帳號
     */
    private void onCopyAccountClicked(View view) {
        ClipboardManager clipboard
            = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the fixed digit prefix followed by mvpn. It does not use the account
        // built from the preferences.
        String s = "102511234" + mvpn;
        ClipData clip = ClipData.newPlainText("data", s);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "銀行帳號已複製", Toast.LENGTH_SHORT).show();
    }

    /**
     * 開啟LINE@頁面
     */
    private void onLineClicked(View view) {
        try {
            // With URI_INTENT_SCHEME, a plain https link is parsed into a view intent for that
            // address; a parse error is only printed and nothing is opened.
            final Intent intent = Intent.parseUri("https://line.me/R/ti/p/@example-support",
                Intent.URI_INTENT_SCHEME);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
