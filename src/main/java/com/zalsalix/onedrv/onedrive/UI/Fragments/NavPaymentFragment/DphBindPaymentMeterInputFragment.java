package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import app.binding.PaymentInputMeterBinding;
import app.common.PrefStore;
import config.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fare to collect, as the calculator worked it out: the driver confirms it (or types it when
 * the calculator had none) and goes on to take it, by QR code when the trip asked for "qrCode", by
 * the passenger's bound payment for "payment", otherwise to the cash pay methods; or switches to
 * another way of paying.
 */
public class DphBindPaymentMeterInputFragment extends PayResultBaseFragment {

    private PaymentInputMeterBinding binding;
    private Bundle args;
    private String dialogType = "";
    private DialogFragment waitingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        dialogType = args.getString("dialogType", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentInputMeterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleLayout.tvTitle.setText(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "enterTitle", ""));
        binding.titleLayout.tvBack.setOnClickListener(this::onBackClick);
        binding.titleLayout.tvHelp.setVisibility(View.INVISIBLE);

        String desc = PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "enterDesc", "");
        String discountMsg = args.getString("discountMsg", "");
        binding.tvPaymentDesc1.setText(desc);
        binding.tvPaymentDesc2.setText(discountMsg);
        binding.tvPaymentDesc2.setVisibility(discountMsg.isEmpty() ? View.GONE : View.VISIBLE);
        binding.tvMinCashWarning.setText(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "enterWarning", "")
                .replaceAll("%%min%%", String.valueOf(AppState.idleTimeout)));

        // calcCash -1 (or none) means the calculator had no fare, so the meter amount is shown and
        // may be typed over.
        int calcCash = args.getInt("calcCash", -1);
        int amount = calcCash >= 0 ? calcCash : args.getInt("originMeterCash", 0);
        if (amount > 0)
            binding.etPaymentInputCash.setText(String.valueOf(amount));

        binding.llOffset.setVisibility(View.GONE);
        binding.tvOffsetDesc.setVisibility(View.GONE);
        binding.btOffset.setVisibility(View.GONE);
        binding.btCancelOffset.setVisibility(View.GONE);
        binding.btRemoveBind.setVisibility(View.GONE);
        binding.tvCashAdd.setVisibility(View.GONE);
        binding.tvCashMinus.setVisibility(View.GONE);
        binding.tvWarning.setVisibility(View.GONE);
        binding.tvAlert.setVisibility(View.GONE);
        binding.tvMinCashHelp.setVisibility(View.GONE);

        binding.btPayment.setOnClickListener(this::onPaymentClick);
        binding.tvOtherPay.setOnClickListener(this::onOtherPayClick);
    }

    private void onPaymentClick(View view) {
        String text = binding.etPaymentInputCash.getText().toString();
        if (text.isEmpty())
            return;
        args.putInt("amount", Integer.parseInt(text));
        NavController navController = NavHostFragment.findNavController(this);
        if (dialogType.equals("payment"))
            startPayment(Integer.parseInt(text));
        else if (dialogType.equals("qrCode"))
            navController.navigate(R.id.dphPaymentQrAlertFragment, args);
        else
            navController.navigate(R.id.dphPaymentCashMethod, args);
    }

    /**
     * A fare over the passenger's balance ("digits"), for a pay mode with balance texts, goes to the
     * balance page first; otherwise the payment service charges the fare while this page waits.
     */
    private void startPayment(int amount) {
        JSONObject inputJson;
        try {
            inputJson = new JSONObject(args.getString("inputJson", "{}"));
        } catch (JSONException e) {
            inputJson = new JSONObject();
        }
        String payMode = inputJson.optString("payMode");
        if (amount > inputJson.optInt("digits") && hasBalanceTexts(payMode)) {
            NavHostFragment.findNavController(this).navigate(R.id.dphPaymentBalanceFragment, args);
            return;
        }
        ((MainActivity) requireActivity()).getTaskManager().startDphPayment(String.valueOf(amount), payMode, 0);
        waitingDialog = new DphPaymentWaitingDialog();
        waitingDialog.show(getChildFragmentManager(), "waiting");
    }

    private boolean hasBalanceTexts(String payMode) {
        try {
            JSONObject json = new JSONObject(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "balance", "{}"));
            JSONObject texts = json.optJSONObject(payMode);
            return texts != null && texts.has("success") && texts.has("notification") && texts.has("fail");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The payment service's notice while it charges: the passenger authorises on the phone, so the
     * waiting turns into the authorisation wait (with its help page); when its time runs out the
     * driver has the passenger scan a QR instead.
     */
    @Override
    protected void onPayMessage(String msg) {
        if (waitingDialog == null || !isAdded())
            return;
        waitingDialog.dismiss();
        Bundle authArgs = new Bundle(args);
        authArgs.putString("authMsg", msg);
        waitingDialog = new DphPaymentWaitAuthDialog(this::onAuthTimeout);
        waitingDialog.setArguments(authArgs);
        waitingDialog.show(getChildFragmentManager(), "waitAuth");
    }

    private void onAuthTimeout() {
        if (isAdded())
            NavHostFragment.findNavController(this).navigate(R.id.dphPaymentChangeQrFragment, args);
    }

    private void onOtherPayClick(View view) {
        // The other ways of paying, and the vouchers beyond them, collect this screen's fare.
        String text = binding.etPaymentInputCash.getText().toString();
        if (!text.isEmpty()) {
            args.putInt("calcAmt", Integer.parseInt(text));
            args.putInt("voucherAmt", Integer.parseInt(text));
        }
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.dphPaymentChangeOtherMethodFragment, args);
    }

    private void onBackClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.DphPaymentCalculatorFragment, args);
    }
}
