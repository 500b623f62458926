package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.binding.PaymentBalanceBinding;
import app.common.PrefStore;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fare ("amount") is over the passenger's balance ("digits" of the trip): confirming charges
 * the balance only, and the payment service's answer opens the balance result page.
 */
public class DphPaymentBalanceFragment extends PayResultBaseFragment {

    private PaymentBalanceBinding binding;
    private LorriLinManager taskManager;
    private Bundle args;
    private JSONObject inputJson;
    private int amount;
    private int balance;
    private String payMode = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        taskManager = ((MainActivity) context).getTaskManager();
        args = getArguments();
        amount = args.getInt("amount");
        try {
            inputJson = new JSONObject(args.getString("inputJson", "{}"));
        } catch (JSONException e) {
            inputJson = new JSONObject();
        }
        balance = inputJson.optInt("digits");
        payMode = inputJson.optString("payMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PaymentBalanceBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.llTitle.tvTitle.setText("部份扣款 請確認");
        binding.llTitle.tvBack.setOnClickListener(this::onBackClick);
        binding.tvPaymentBalanceNotification.setText(replacePlaceholders(loadNotification()));
        binding.btNext.setText("確認");
        binding.btNext.setOnClickListener(this::onConfirmClick);
    }

    private String loadNotification() {
        try {
            JSONObject json = new JSONObject(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "balance", "{}"));
            return json.getJSONObject(payMode).optString("notification");
        } catch (JSONException e) {
            return "";
        }
    }

    private String replacePlaceholders(String text) {
        return text.replaceAll("%amount%", String.valueOf(amount))
                .replaceAll("%balance_amount%", String.valueOf(balance))
                .replaceAll("%shortage_amount%", String.valueOf(amount - balance));
    }

    // Only the balance is charged, not the fare.
    private void onConfirmClick(View view) {
        binding.btNext.setEnabled(false);
        taskManager.startDphPayment(String.valueOf(balance), payMode, 0);
        new DphPaymentBalanceWaitingDialog().show(getChildFragmentManager(), "balanceWaiting");
    }

    private void onBackClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphBindPaymentMeterInputFragment, args);
    }

    @Override
    protected void postPayResult(boolean result, String msg, boolean isOffset) {
        args.putBoolean("payResult", result);
        args.putString("payResultMsg", msg);
        new Handler(Looper.getMainLooper()).post(() -> NavHostFragment.findNavController(this)
                .navigate(R.id.dphPaymentBalanceResultFragment, args));
    }
}
