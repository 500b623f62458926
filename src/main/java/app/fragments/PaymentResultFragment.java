/*
 * Shows the outcome of a payment and offers the next step. onAttach keeps the MainActivity and the
 * application's task manager and reads payResult and payResultMsg from the arguments.
 * onViewCreated then fills the title, the message and two buttons from those values. On failure a
 * retry button reopens MeterPaymentFragment, and the other button sends a METER status command and
 * an off-car voice before opening QrCodeListFragment; on success that button closes the dialog and
 * sends the same command and voice.
 */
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
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.PayResultBaseFragment;

import app.binding.PaymentResultBinding;

import app.common.ResourceUtils;

public class PaymentResultFragment extends PayResultBaseFragment {
    private Context context;
    private MainActivity mainActivity;
    private PaymentResultBinding binding;
    private LorriLinManager taskManager;
    private Bundle arguments;
    private boolean paymentSuccess;
    private String paymentMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The context must be a MainActivity, otherwise this cast throws.
        mainActivity = (MainActivity) context;
        taskManager = ((MainApplication) this.context.getApplicationContext()).getTaskManager();
        // Arguments are read once here, and onViewCreated relies on these fields being set.
        arguments = getArguments();
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentResultBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBinding.tvTitle.setText("交易結果");
        binding.titleBinding.tvBack.setVisibility(View.INVISIBLE);
        binding.tvResultTitle.setText(paymentSuccess ? "交易成功" : "交易失敗");
        // On failure the message is followed by a hint telling the user to tap the button below to
        // switch to cash or QR-code payment.
        binding.tvResultContent.setText(paymentSuccess ? paymentMessage : paymentMessage +
                "\n\n改用現金或掃QR碼支付，請按改用現金或掃碼支付");

        // The retry button exists only on failure, and GONE also removes its space from the
        // layout.
        binding.btRetry.setVisibility(paymentSuccess ? View.GONE : View.VISIBLE);
        binding.btRetry.setText("重試一次");
        binding.btRetry.setOnClickListener(this::retryPayment);
        binding.btFinish.setText(paymentSuccess ? "完成" : "改用掃碼支付");

        // The finish button is blue and labelled "完成" on success, and gray with the switch-to-scan
        // label on failure.
        binding.btFinish.setTextColor(ResourceUtils.getColor(context, paymentSuccess
                ? R.color.FragmentPayBlueButtonText
                : R.color.FragmentPayGrayButtonText));
        binding.btFinish.setBackgroundColor(ResourceUtils.getColor(context, paymentSuccess
                ? R.color.FragmentPayBlueButtonBackground
                : R.color.FragmentPayGrayButtonBackground));
        binding.btFinish.setOnClickListener(this::changePaymentMethod);
    }

    private void retryPayment(View v) {
        mainActivity.hideDialog();
        mainActivity.showFragment(new MeterPaymentFragment());
    }

    private void changePaymentMethod(View v) {
        if (paymentSuccess) {
            mainActivity.hideDialog();
            // Both branches send the same METER command and voice; only the success branch hides
            // the dialog, and only the failure branch then opens the QR list.
            taskManager.sendStatusCommand("METER", "9");
            taskManager.sendOffCarVoice();
        } else {
            taskManager.sendStatusCommand("METER", "9");
            taskManager.sendOffCarVoice();
            QrCodeListFragment fragment = QrCodeListFragment.newInstance(true);
            ((MainActivity) getActivity()).showFragment(fragment);
        }
    }

    private void readArguments() {
        // A missing payResult key reads as false, so the failure layout is shown; the arguments
        // themselves must not be null.
        paymentSuccess = arguments.getBoolean("payResult");
        paymentMessage = arguments.getString("payResultMsg");
    }
}
