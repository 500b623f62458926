/*
 * Top-up form: the user types an amount and then pays it directly, shows it as a QR code for
 * someone else to pay, or switches to the deposit instructions. Both pay buttons start disabled. A
 * text watcher strips leading zeros and enables them only while the amount field is not empty. The
 * two pay actions build the same payment link from the amount and AppState.ipAddress: one opens it
 * in a WebViewFragment, the other passes it to QrTopUpFragment.
 */
package app.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import config.AppState;

import com.zalsalix.onedrv.onedrive.MainActivity;

import app.fragments.BaseJsonFragment;

import app.fragments.WebViewFragment;

import app.binding.WalletAddBinding;

import app.common.BackgroundStyles;

/**
 * 錢包充值
 * */
public class WalletTopUpFragment extends BaseJsonFragment {

    private MainActivity activity;
    private WalletAddBinding binding;

    public WalletTopUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused binding keeps the typed amount and the button states when the fragment returns
        // from the back stack.
        if (binding == null) {
            binding = WalletAddBinding.inflate(inflater, container, false );
        } else {
            return binding.getRoot();
        }

        binding.llTitle.tvTitle.setText("錢包充值");
        binding.llTitle.tvBack.setOnClickListener(this::onBackClicked);
        binding.tvPayer.setText("充值帳號: " + AppState.queryText);

        String mobileInputBgColor = "#F2F2F2";
        String mobileInputTextColor = "#000000";
        BackgroundStyles.styleTextButtonHex(activity, binding.etAmount,
            mobileInputBgColor, mobileInputTextColor, Gravity.CENTER,
            30, "");
        // 輸入金額放大字體
        binding.etAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);

        binding.tvSelfPay.setOnClickListener(this::onPayClicked);
        binding.tvOtherPay.setOnClickListener(this::onQrPayClicked);
        binding.tvTransferMoney.setOnClickListener(this::onTransferClicked);

        setButtonState(binding.tvSelfPay, false);
        setButtonState(binding.tvOtherPay, false);

        binding.etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // 去除開頭的 0
                while (s.length() != 0 && s.charAt(0) == '0') {
                    // Each delete edits the Editable and runs this watcher again; the loop stops
                    // once the first character is not '0'. For example, "007" becomes "7", and
                    // "000" becomes empty, which disables both buttons.
                    s.delete(0, 1);
                }
                // Only emptiness is checked here, so any non-empty text enables both pay buttons.
                setButtonState(binding.tvSelfPay, s.length() != 0);
                setButtonState(binding.tvOtherPay, s.length() != 0);
            }
        });

        return binding.getRoot();
    }

    /**
     * A disabled button is dimmed to 20% opacity so its state can be seen.
     */
    private void setButtonState(View button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.2f);
    }

    private void onBackClicked(View view) {
        activity.popFragment();
    }

    /**
     * 充值
     */
    private void onPayClicked(View view) {
        // The typed amount goes in as the xd value and AppState.ipAddress as the payer.
        String url = "https://payment.taxi-service.example/PayFee?xa=54214&xb=2&xc=54214" +
            "&xd=" +
            binding.etAmount.getText() + "&apid=YOUR_APP_ID&ver_e-wallet=20220411" +
            "&payer=" + AppState.ipAddress + "&payer_type=driver-mid";
        WebViewFragment frg = WebViewFragment
            .newInstanceWithMemberInfo(url, false);
        activity.showFragment(frg);

    }

    /**
    * QR碼充值給友人
    */
    private void onQrPayClicked(View view) {
        String url = "https://payment.taxi-service.example/PayFee?xa=54214&xb=2&xc=54214" +
            "&xd=" +
            binding.etAmount.getText() + "&apid=YOUR_APP_ID&ver_e-wallet=20220411" +
            "&payer=" + AppState.ipAddress + "&payer_type=driver-mid";
        // The same text parsed as an int becomes the amount shown on the QR page; this needs the
        // field to hold a whole number.
        QrTopUpFragment frg = QrTopUpFragment.newInstance(
            url,
            Integer.parseInt(binding.etAmount.getText().toString()));
        activity.showFragment(frg);
    }

    /**
    * 直接轉帳存款, 進入頁面
    */
    private void onTransferClicked(View view) {
        TransferInfoFragment frg = new TransferInfoFragment();
        // Passes this fragment's own arguments on, so the mvpn set by WalletFragment reaches
        // TransferInfoFragment; with no arguments, mvpn there stays empty.
        frg.setArguments(getArguments());
        activity.showFragment(frg);
    }

}
