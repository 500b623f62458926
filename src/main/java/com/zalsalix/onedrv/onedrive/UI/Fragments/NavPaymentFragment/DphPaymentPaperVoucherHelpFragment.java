package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaperVoucherHelpBinding;
import config.AppState;
import app.fare3.DriverInfo;

import com.energyworldlimited.onetaxi.R;

import dialogs.LoginAdDialog2;

public class DphPaymentPaperVoucherHelpFragment extends PayResultBaseFragment {

    private PaperVoucherHelpBinding binding;
    private Bundle args;
    private int fareAmount = 0;
    private boolean hasCalcAmount = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        fareAmount = args.getInt("voucherAmt", -1);
        hasCalcAmount = (args.getInt("calcAmt", -1) != -1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaperVoucherHelpBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("乘客改用紙本簽單");
        binding.titleBar.tvBack.setVisibility(View.INVISIBLE);
        DriverInfo driverInfo = AppState.tripSessionState.getFixFare();
        if (driverInfo != null && driverInfo.oldFare > 0) {
            binding.tvOriginalPrice.setText(
                "原價: " + driverInfo.oldFare);
            binding.tvOriginalPrice.setVisibility(View.VISIBLE);
            binding.tvHintText.setText(Html.fromHtml(AppState.chatRoom.getFixVoucherHtml()));
            binding.tvHintText.setVisibility(View.VISIBLE);
        } else {
            binding.tvOriginalPrice.setText("跳錶價: " + fareAmount);
            binding.tvOriginalPrice.setVisibility(View.VISIBLE);
            binding.tvHintText.setText(Html.fromHtml(AppState.chatRoom.getMeterVoucherHtml()));
            binding.tvHintText.setVisibility(View.VISIBLE);
        }
        if (AppState.isLocked()) {
            binding.tvCancelBindHelp.setVisibility(View.VISIBLE);
        }
        binding.btCancelBindHelp.setOnClickListener(this::onVoucherListClick);
        binding.btOk.setOnClickListener(this::onChangeVoucherClick);
    }

    private void onVoucherListClick(View view) {
        if (AppState.chatRoom.getCancelBind().size() != 0) {
            LoginAdDialog2.createLoginAdDialog(getActivity(), AppState.chatRoom.getCancelBind()).show();
        }
    }

    private void onChangeVoucherClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentChangeVoucherFragment, args);
    }
}
