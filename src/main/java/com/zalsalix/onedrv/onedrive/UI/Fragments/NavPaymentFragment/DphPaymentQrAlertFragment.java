package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaymentCheckBinding;
import config.AppState;

import com.energyworldlimited.onetaxi.R;

import model.GeneratorItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DphPaymentQrAlertFragment extends PayResultBaseFragment {

    private PaymentCheckBinding binding;
    private Bundle args;
    private Context context;
    private int amount;
    private int calcCash;
    private int originMeterCash;
    private GeneratorItem qrConfig;
    private JSONObject inputJson;

    private void parseArguments() {
        amount = args.getInt("amount");
        calcCash = args.getInt("calcCash");
        originMeterCash = args.getInt("originMeterCash");
        try {
            inputJson = new JSONObject(args.getString("inputJson"));
            String qrCodeId = inputJson.getString("qrCodeId");
            qrConfig = (GeneratorItem)AppState.itemStore.getItem(qrCodeId);
            if (qrConfig == null) {
                popFragment();
            }
        } catch (JSONException e) {
            popFragment();
        }
    }

    @Override
    public void onAttach(@NonNull Context qrContext) {
        super.onAttach(qrContext);
        context = qrContext;
        this.args = getArguments();
        parseArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentCheckBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    private void onBackClick(View view) {
        NavController navController = NavHostFragment.findNavController(DphPaymentQrAlertFragment.this);
        navController.navigate(R.id.press_back, args);
    }

    private void onNextClick(View view) {
        NavController navController = NavHostFragment.findNavController(DphPaymentQrAlertFragment.this);
        navController.navigate(R.id.press_next, args);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (qrConfig == null) {
            return;
        }
        binding.titleBar.tvTitle.setText(qrConfig.titleAlert);
        binding.titleBar.tvBack.setOnClickListener(this::onBackClick);

        String strFmt = "車資總計：";
        if (amount > qrConfig.max) {
            strFmt = qrConfig.descAlert + "\n\n" + strFmt;
            int newTaxi = (amount - qrConfig.max >= 0) ? amount - qrConfig.max : 0;
            strFmt = strFmt.replaceAll("%%enter%%-%%max%%", String.valueOf(newTaxi));
            strFmt = strFmt.replaceAll("%%max%%", String.valueOf(qrConfig.max));
            strFmt = strFmt.replaceAll("%%enter%%", String.valueOf(amount));
        }
        binding.confirmTitleText.setText(strFmt);
        binding.cashText.setText("$" + amount);
        binding.nextButton.setOnClickListener(this::onNextClick);
    }
}
