/*
 * Shows a non-cancelable, transparent waiting dialog with a spinner and fixed processing text,
 * plus an optional alert line. The alert text comes from the "alertMsg" argument read in onAttach.
 * The line stays hidden unless that text is non-empty.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.binding.PaymentWaitingBinding;
import app.spinner.DotRingIndicator;

public class DphPaymentWaitingDialog extends DialogFragment {

    private Context context;
    private String alertMsg = "";
    private Bundle args;
    private PaymentWaitingBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        args = getArguments();
        if (args != null)
            alertMsg = args.getString("alertMsg", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentWaitingBinding.inflate(inflater, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it, so whoever shows the dialog must dismiss
        // it.
        getDialog().setCancelable(false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.loading.setIndicator(new DotRingIndicator());
        String txt = "交易處理中...";
        binding.tvDesc.setText(txt);
        // Without a message, tvAlert keeps its layout visibility.
        if (!alertMsg.isEmpty()) {
            binding.tvAlert.setText(alertMsg);
            binding.tvAlert.setVisibility(View.VISIBLE);
        }
    }
}
