/*
 * Shows a non-cancelable waiting dialog while a payment authorization is pending, with a deadline
 * held as an absolute time in milliseconds. onAttach reads the message and deadline from the
 * arguments, and onResume schedules two main-thread callbacks against that deadline: one reveals
 * the help button and one ends the wait. The help button forwards the same deadline to the help
 * screen and cancels both callbacks, so the timeout cannot fire while the user is away. When the
 * timeout does fire, the callback runs before the dialog closes.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaymentAuthWaitingBinding;
import config.AppState;
import app.spinner.DotRingIndicator;

import com.energyworldlimited.onetaxi.R;

public class DphPaymentWaitAuthDialog extends DialogFragment {

    /**
     * Invoked from onAuthTimeout when the wait reaches its deadline; it is not invoked when the
     * user leaves through the help button.
     */
    interface AuthCallback {
        void onAuthFinished();
    }

    private Context context;
    private String authMsg = "";
    /**
     * Absolute wall-clock deadline in epoch milliseconds, not a duration, so every resume measures
     * the remaining time against the same point.
     */
    private long authTimeoutAt;
    private Bundle args;
    private PaymentAuthWaitingBinding binding;
    private DphPaymentWaitAuthDialog.AuthCallback callback;
    private Handler timeoutHandler;

    public DphPaymentWaitAuthDialog(DphPaymentWaitAuthDialog.AuthCallback cb) {
        callback = cb;
    }

    private void showCancelButton() {
        binding.helpButton.setVisibility(View.VISIBLE);
    }

    /**
     * The callback runs even if the dialog is no longer visible, but dismiss is only called when
     * it is showing.
     */
    private void onAuthTimeout() {
        if (callback != null)
            callback.onAuthFinished();
        if (isVisible())
            dismiss();
    }

    private void openAuthHelp(View view) {
        // Passes the deadline on unchanged so the help screen keeps the original end time rather
        // than starting a fresh two minutes.
        args.putLong("authTimeoutTimestamps", authTimeoutAt);
        NavHostFragment.findNavController(getParentFragment()).navigate(R.id.dphPaymentAuthHelpFragment, args);
        // Without this, the pending timeout would still fire and call the callback while the help
        // screen is open.
        cancelTimeoutCallbacks();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        args = getArguments();
        if (args != null)
            authMsg = args.getString("authMsg");
        // Without a stored deadline, it defaults to 120000 ms (two minutes) from the moment of
        // attach.
        authTimeoutAt = args != null ? args.getLong("authTimeoutTimestamps", System.currentTimeMillis() + 120000L) : System.currentTimeMillis() + 120000L; //自動timeout 2分鐘
        timeoutHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentAuthWaitingBinding.inflate(inflater, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        return binding.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears callbacks from any earlier resume so that callbacks from repeated resumes do not
        // stack up.
        cancelTimeoutCallbacks();
        long currentTime = System.currentTimeMillis();
        long remainMs = authTimeoutAt - currentTime;
        // Example: with 120000 ms left, the button is shown after 120000 - 90000 = 30000 ms. With
        // 90000 ms or less left, it is shown at once.
        if (remainMs > 90000L) {
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.postDelayed(() -> showCancelButton(), remainMs - 90000L); //1分30秒時出現
        }
        else {
            binding.helpButton.setVisibility(View.VISIBLE);
        }
        // A deadline already in the past gives a negative delay, which Handler treats as zero, so
        // the timeout runs on the next loop pass.
        timeoutHandler.postDelayed(() -> onAuthTimeout(), remainMs); //2分鐘timeout
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.loadingIndicator.setIndicator(new DotRingIndicator());
        String txt = "交易處理中";
        binding.descText.setText(txt);
        // The authorization message row is shown only when the AppState flag is not set.
        if (!AppState.isYesFlagSet()) {
            binding.receiptText.setText(authMsg);
            binding.receiptText.setVisibility(View.VISIBLE);
        }
        binding.helpButton.setOnClickListener(view1 -> openAuthHelp(view1));
    }

    /**
     * Removes every pending post on the current handler: both the button reveal and the timeout.
     */
    public void cancelTimeoutCallbacks() {
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
    }
}
