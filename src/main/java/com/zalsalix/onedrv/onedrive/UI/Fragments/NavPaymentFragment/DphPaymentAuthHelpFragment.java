package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaymentAuthHelpBinding;

import com.energyworldlimited.onetaxi.R;

/**
 * Help while the passenger authorises the payment: the driver waits on (the waiting dialog again,
 * counting down to the same deadline "authTimeoutTimestamps") or stops the transaction and has the
 * passenger scan a QR instead. Back from that QR page returns here.
 */
public class DphPaymentAuthHelpFragment extends PayResultBaseFragment implements DphPaymentWaitAuthDialog.AuthCallback {

    private PaymentAuthHelpBinding binding;
    private Bundle args;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentAuthHelpBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("交易幫助");
        binding.titleBar.tvBack.setVisibility(View.INVISIBLE);
        binding.paymentBalanceDescText.setText("乘客使用密碼或指紋授權，會使用比較久的時間，請按等待乘客授權。\n\n如果乘客授權失敗或想改用現金或QR碼支付，才需中止交易。");
        binding.continueWaitingButton.setText("繼續等待乘客授權");
        binding.continueWaitingButton.setOnClickListener(this::onContinueWaitingClick);
        binding.giveUpButton.setText("中止交易");
        binding.giveUpButton.setOnClickListener(this::onGiveUpClick);
    }

    private void onContinueWaitingClick(View view) {
        DphPaymentWaitAuthDialog dialog = new DphPaymentWaitAuthDialog(this);
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), "waitAuth");
    }

    private void onGiveUpClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentChangeQrFragment, args);
    }

    // The deadline passed while waiting on: the transaction is over, as if stopped.
    @Override
    public void onAuthFinished() {
        if (isAdded()) {
            onGiveUpClick(null);
        }
    }
}
