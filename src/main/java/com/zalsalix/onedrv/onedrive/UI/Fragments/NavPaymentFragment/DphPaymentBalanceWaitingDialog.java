/*
 * A waiting dialog with a transparent window background, a dot-ring loading indicator and a
 * "transaction processing" message. It asks its dialog not to be cancelable so that it stays up
 * while the payment is handled.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.binding.PaymentWaitingBinding;
import app.spinner.DotRingIndicator;

public class DphPaymentBalanceWaitingDialog extends DialogFragment {
    private PaymentWaitingBinding binding;
    private Context context;
    private Bundle arguments;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentWaitingBinding.inflate(inflater, container, false);

        // The dialog already exists when onCreateView runs, so its window background is cleared
        // here and only the inflated layout's drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator and text are set once the binding exists, after the view has been
        // inflated.
        binding.loading.setIndicator(new DotRingIndicator());
        binding.tvDesc.setText("交易處理中...");
    }
}
