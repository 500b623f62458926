package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.binding.PaymentChangeVoucherBinding;
import config.AppState;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import model.ServiceItem;

/**
 * The passenger pays the fare ("voucherAmt") with a voucher: one of the pay menu's paper vouchers,
 * the phone e-voucher, or another way of paying.
 */
public class DphPaymentChangeVoucherFragment extends PayResultBaseFragment {

    private PaymentChangeVoucherBinding binding;
    private Bundle args;
    private boolean hasCalcAmount = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        hasCalcAmount = (args.getInt("calcAmt", -1) != -1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentChangeVoucherBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("乘客改用簽單");
        binding.titleBar.tvBack.setOnClickListener(this::onChangeMethodClick);

        // The paper vouchers in the pay menu's order; a tap opens the paper voucher help.
        ArrayList items = new ArrayList();
        for (Object item : AppState.itemStore.getVisibleItems()) {
            if (((ServiceItem) item).type.equals("paper")) {
                items.add(item);
            }
        }
        DphQrCodeAdapter adapter = new DphQrCodeAdapter(this, items);
        adapter.setListener(this::onVoucherSelected);
        binding.voucherList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        binding.voucherList.setAdapter(adapter);

        binding.useVoucherText.setText("手機門號使用電子簽單");
        binding.useVoucherText.setOnClickListener(this::onPhoneVoucherClick);
        binding.hintText.setVisibility(View.GONE);
        binding.okText.setText("乘客改用其他支付");
        binding.okText.setOnClickListener(this::onOtherPayClick);
    }

    private void onVoucherSelected(ServiceItem item) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentPaperVoucherHelpFragment, args);
    }

    private void onPhoneVoucherClick(View view) {
        args.putString("qrId", "sign");
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentSigningFragment, args);
    }

    private void onOtherPayClick(View view) {
        // Without a calculated fare the other payment takes the whole voucher amount.
        if (!hasCalcAmount)
            args.putInt("calcAmt", args.getInt("voucherAmt"));
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentOtherPayFragment, args);
    }

    private void onChangeMethodClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        if (AppState.tripSessionState.isFixFareOn() || hasCalcAmount) {
            navController.navigate(R.id.dphBindPaymentMeterInputFragment, args);
        } else {
            navController.navigate(R.id.DphPaymentCalculatorFragment, args);
        }
    }
}
