/*
 * Shows a waiting dialog that the user cannot cancel, with a spinner and a caption. onAttach reads
 * the caption from the "text" argument before any view exists. onCreateView clears the window
 * background and blocks cancel. onViewCreated attaches the dot-ring indicator and sets the
 * caption.
 */
package fragment;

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

public class LoadingDialogFragment extends DialogFragment {
    /**
     * The caption stays empty when no arguments bundle was supplied. A bundle without "text" gets
     * the built-in default caption instead.
     */
    private String text = "";
    private Context context;
    private Bundle arguments;
    private PaymentWaitingBinding binding;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        arguments = getArguments();
        if (arguments != null) {
            text = arguments.getString("text", "請稍後...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        binding = PaymentWaitingBinding.inflate(inflater, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.loading.setIndicator(new DotRingIndicator());
        binding.tvDesc.setText(text);
    }
}
