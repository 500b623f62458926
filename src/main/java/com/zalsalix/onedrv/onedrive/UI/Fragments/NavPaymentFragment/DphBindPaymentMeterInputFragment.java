package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.energyworldlimited.onetaxi.R;

import app.binding.PaymentInputMeterBinding;
import app.common.PrefStore;

/**
 * The fare to collect, as the calculator worked it out: the driver confirms it (or types it when
 * the calculator had none) and goes on to take it, by QR code when the trip asked for "qrCode",
 * otherwise to the cash pay methods; or switches to another way of paying.
 */
public class DphBindPaymentMeterInputFragment extends PayResultBaseFragment {

    private PaymentInputMeterBinding binding;
    private Bundle args;
    private String dialogType = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        dialogType = args.getString("dialogType", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentInputMeterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleLayout.tvTitle.setText(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "enterTitle", ""));
        binding.titleLayout.tvBack.setOnClickListener(this::onBackClick);
        binding.titleLayout.tvHelp.setVisibility(View.INVISIBLE);

        String desc = PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "enterDesc", "");
        String discountMsg = args.getString("discountMsg", "");
        binding.tvPaymentDesc1.setText(desc);
        binding.tvPaymentDesc2.setText(discountMsg);
        binding.tvPaymentDesc2.setVisibility(discountMsg.isEmpty() ? View.GONE : View.VISIBLE);
        binding.tvMinCashWarning.setText(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "enterWarning", ""));

        // calcCash -1 (or none) means the calculator had no fare, so the meter amount is shown and
        // may be typed over.
        int calcCash = args.getInt("calcCash", -1);
        int amount = calcCash >= 0 ? calcCash : args.getInt("originMeterCash", 0);
        if (amount > 0)
            binding.etPaymentInputCash.setText(String.valueOf(amount));

        binding.llOffset.setVisibility(View.GONE);
        binding.tvOffsetDesc.setVisibility(View.GONE);
        binding.btOffset.setVisibility(View.GONE);
        binding.btCancelOffset.setVisibility(View.GONE);
        binding.btRemoveBind.setVisibility(View.GONE);
        binding.tvCashAdd.setVisibility(View.GONE);
        binding.tvCashMinus.setVisibility(View.GONE);
        binding.tvWarning.setVisibility(View.GONE);
        binding.tvAlert.setVisibility(View.GONE);
        binding.tvMinCashHelp.setVisibility(View.GONE);

        binding.btPayment.setOnClickListener(this::onPaymentClick);
        binding.tvOtherPay.setOnClickListener(this::onOtherPayClick);
    }

    private void onPaymentClick(View view) {
        String text = binding.etPaymentInputCash.getText().toString();
        if (text.isEmpty())
            return;
        args.putInt("amount", Integer.parseInt(text));
        NavController navController = NavHostFragment.findNavController(this);
        if (dialogType.equals("qrCode"))
            navController.navigate(R.id.dphPaymentQrAlertFragment, args);
        else
            navController.navigate(R.id.dphPaymentCashMethod, args);
    }

    private void onOtherPayClick(View view) {
        // The other ways of paying, and the vouchers beyond them, collect this screen's fare.
        String text = binding.etPaymentInputCash.getText().toString();
        if (!text.isEmpty()) {
            args.putInt("calcAmt", Integer.parseInt(text));
            args.putInt("voucherAmt", Integer.parseInt(text));
        }
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentChangeOtherMethodFragment, args);
    }

    private void onBackClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.DphPaymentCalculatorFragment, args);
    }
}
