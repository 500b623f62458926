package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import app.binding.PaymentResultBinding;

import app.common.ResourceUtils;

/**
 * Shows the outcome of a payment passed in through arguments, and offers a retry or a switch to QR
 * payment.
 */
public class PaymentResultFragment extends NavPaymentFragment.PayResultBaseFragment {
    private Context context;
    private MainActivity mainActivity;
    private PaymentResultBinding binding;
    private LorriLinManager taskManager;
    private Bundle arguments;
    private boolean paymentSuccess;
    private String paymentMessage;

    @Override
    public void A1(Context context) {
        super.A1(context);
        this.context = context;
        mainActivity = (MainActivity) context;
        taskManager = ((MainApplication) this.context.getApplicationContext()).getTaskManager();
        // Arguments are read once here, and c2 relies on these fields being set.
        arguments = y0();
        readArguments();
    }

    @Override
    public View H1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentResultBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void c2(View view, Bundle savedInstanceState) {
        super.c2(view, savedInstanceState);
        binding.titleBinding.titleText.setText("交易結果");
        binding.titleBinding.backButton.setVisibility(View.INVISIBLE);
        binding.resultTitleText.setText(paymentSuccess ? "交易成功" : "交易失敗");
        // On failure, instructions for switching to cash or QR payment are appended to the
        // message.
        binding.resultContentText.setText(paymentSuccess ? paymentMessage : paymentMessage +
                "\n\n改用現金或掃QR碼支付，請按改用現金或掃碼支付");

        binding.retryButton.setVisibility(paymentSuccess ? View.GONE : View.VISIBLE);
        binding.retryButton.setText("重試一次");
        binding.retryButton.setOnClickListener(this::retryPayment);
        binding.finishButton.setText(paymentSuccess ? "完成" : "改用掃碼支付");

        binding.finishButton.setTextColor(ResourceUtils.getColor(context, paymentSuccess
                ? R.color.FragmentPayBlueButtonText
                : R.color.FragmentPayGrayButtonText));
        binding.finishButton.setBackgroundColor(ResourceUtils.getColor(context, paymentSuccess
                ? R.color.FragmentPayBlueButtonBackground
                : R.color.FragmentPayGrayButtonBackground));
        binding.finishButton.setOnClickListener(this::changePaymentMethod);
    }

    private void retryPayment(View v) {
        mainActivity.hideDialog();
        // Retry starts over with a new MeterPaymentFragment.
        mainActivity.showFragment(new MeterPaymentFragment());
    }

    /**
     * Both outcomes send the same meter status command and off-car voice. Only failure goes on to
     * the QR code list.
     */
    private void changePaymentMethod(View v) {
        if (paymentSuccess) {
            mainActivity.hideDialog();
            taskManager.sendStatusCommand("METER", "9");
            taskManager.sendOffCarVoice();
        } else {
            taskManager.sendStatusCommand("METER", "9");
            taskManager.sendOffCarVoice();
            QrCodeListFragment fragment = QrCodeListFragment.newInstance(true);
            ((MainActivity) u0()).showFragment(fragment);
        }
    }

    private void readArguments() {
        // A missing flag reads as false, so the screen then shows failure.
        paymentSuccess = arguments.getBoolean("payResult");
        paymentMessage = arguments.getString("payResultMsg");
    }
}
