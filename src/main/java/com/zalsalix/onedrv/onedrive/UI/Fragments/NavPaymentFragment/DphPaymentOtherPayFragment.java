package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaymentEVoucherHelpBinding;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.ImageDialog;
import dialogs.MessageDialog;

import java.util.HashMap;

import model.GeneratorItem;

public class DphPaymentOtherPayFragment extends PayResultBaseFragment {

    private PaymentEVoucherHelpBinding binding;
    private Bundle args;
    private int amount = 0;
    private int voucherAmount = 0;
    private boolean hasCalcAmount = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        amount = args.getInt("calcAmt", -1);
        voucherAmount = args.getInt("voucherAmt", -1);
        hasCalcAmount = (args.getInt("calcAmt", -1) != -1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentEVoucherHelpBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    class QrResultCallback implements ResultCallback {

        @Override
        public void onSuccess(Object result) {
            String qrCodeContent = (String) result;
            showQrCode(qrCodeContent);
        }

        public void showQrCode(String qrCodeContent) {
            try {
                BarcodeEncoder encoder = new BarcodeEncoder();
                Bitmap bmp = encoder.encodeBitmap(
                        qrCodeContent,
                        BarcodeFormat.QR_CODE, 600, 600);
                binding.ivQrcodeToken.setImageBitmap(bmp);
                binding.ivQrcodeToken.setOnClickListener(view -> {
                    showEnlarged(bmp, view);
                });
            } catch (WriterException ex) {
                ex.printStackTrace();
            }
        }

        private void showEnlarged(Bitmap bmp, View view) {
            ImageDialog dialog = new ImageDialog(DphPaymentOtherPayFragment.this.getContext());
            dialog.setImage(bmp);
            dialog.show();
        }

        @Override
        public void onFail(String result) {
            if (DphPaymentOtherPayFragment.this.isAdded()) {
                MessageDialog.showDone(DphPaymentOtherPayFragment.this.getContext(), "錯誤", result).show();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleLayout.tvTitle.setText("乘客改用其他支付");
        binding.titleLayout.tvBack.setVisibility(View.INVISIBLE);
        GeneratorItem qrcodeItem = (GeneratorItem) AppState.itemStore.getItem("commonqr");
        HashMap params = new HashMap<>();
        params.put("old", String.valueOf(voucherAmount));
        params.put("dphwid", AppState.serialNo);
        qrcodeItem.request(this.getContext(), amount, params, new QrResultCallback());
        binding.tvOriginalPrice.setVisibility(View.GONE);
        String desc = qrcodeItem.descShow.replaceAll("%%enter%%", String.valueOf(amount));
        binding.tvDesc.setText(desc);
        binding.titleLayout.tvBack.setVisibility(View.VISIBLE);
        binding.titleLayout.tvBack.setOnClickListener(this::onChangeMethodClick);
    }

    private void onChangeMethodClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        if (AppState.tripSessionState.isFixFareOn()) {
            navController.navigate(R.id.dphBindPaymentMeterInputFragment, args);
        } else {
            if (hasCalcAmount) {
                navController.navigate(R.id.dphBindPaymentMeterInputFragment, args);
            } else {
                navController.navigate(R.id.DphPaymentCalculatorFragment, args);
            }
        }
    }
}
