/*
 * Collects a fare amount, typed by the user or filled in from a bound meter service, and submits
 * it as a payment. It then opens PaymentResultFragment with the outcome. onViewCreated binds
 * TaxiMeterBleService, and serviceConnection registers meterListener, which keeps the title-bar
 * meter icon current and copies meter fares into the input. amountWatcher checks each edit against
 * a ceiling of 99999 and a floor of AppState.idleTimeout, and enables or disables the next button.
 * Next shows the loading dialog and calls submitPayment, which submits again while the response
 * asks for polling. onDestroyView removes the listener and unbinds the service.
 */
package app.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.driver.ble.BleScanService;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.BackgroundStyles;
import app.common.KeyboardUtils;

import config.AppState;

import app.binding.PayCalcBinding;

import app.loading.LoadingDialog;

import app.driver.meter.TaxiMeterRecord;

import payment.PaymentResponse;
import payment.PaymentUpdateTask;

public class MeterPaymentFragment extends Fragment {
    private MainActivity activity;
    private PayCalcBinding binding;
    private LoadingDialog loadingIndicator;
    private TaxiMeterBleService meterService;
    private LorriLinManager taskManager;

    /**
     * Both callbacks post their work with runOnUiThread before touching views. onMeterData uses
     * requireActivity(), which throws IllegalStateException if the fragment is not attached when
     * the reading arrives.
     */
    private final TaxiMeterBleService.MeterListener meterListener = new TaxiMeterBleService.MeterListener() {
        @Override
        public void onStateChanged(int state, int errorCode) {
            activity.runOnUiThread(() -> refreshStatus());
        }

        @Override
        public void onMeterData(TaxiMeterRecord data) {
            requireActivity().runOnUiThread(() -> updateFare(data));
        }

        private void updateFare(TaxiMeterRecord data) {
            // Meter fares are copied only while AppState.queueId is "10", and are ignored
            // otherwise. setText fires amountWatcher, so a meter fare goes through the same checks
            // as typed input.
            if (!AppState.queueId.equals("10")) return;
            binding.etInputCash.setText(String.valueOf(data.getFare()));
        }

        private void refreshStatus() {
            refreshMeterStatus();
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is assumed to be BleScanService.LocalBinder. The listener is added here
            // and removed in onDestroyView.
            meterService = (TaxiMeterBleService) ((BleScanService.LocalBinder) binder).getService();
            meterService.addListener(meterListener);
            // The icon drawn before the connection showed the no-Bluetooth state, because
            // meterService was still null, so it is redrawn once the service is known.
            refreshMeterStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The watcher decides the next button's state after every edit. Early returns handle empty
     * input, a lone zero and leading zeros; everything else reaches updateAmountState.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Empty text always disables next, whatever the floor or event state.
            if (s.toString().equals("")) {
                binding.tvNext.setAlpha(0.2f);
                binding.tvNext.setEnabled(false);
                return;
            }

            // A lone "0" is accepted only when the floor is 0. For example, with idleTimeout 0 and
            // text "0" next is enabled, and the early return skips the range check.
            if (AppState.idleTimeout == 0 && s.length() == 1 && s.charAt(0) == '0') {
                binding.tvNext.setAlpha(1.0f);
                binding.tvNext.setEnabled(true);
                BackgroundStyles.styleTextView(activity, binding.etInputCash, "#F2F2F2", "#F2F2F2", "#000000", 17, 30);
                return;
            }

            // Outside an event the leading zero is deleted. That edit runs afterTextChanged again
            // with the shorter text, so "05" becomes "5" and the second pass does the range check.
            if (s.charAt(0) == '0' && !AppState.isEventActive()) {
                s.delete(0, 1);
                return;
            }

            // Input that is not an int, such as text too long for int, is treated as over the limit. During an
            // event, leading zeros are kept and still parse, so "007" gives 7.
            int amount;
            try {
                amount = Integer.valueOf(s.toString());
            } catch (NumberFormatException e) {
                amount = Integer.MAX_VALUE;
            }
            updateAmountState(amount);
        }
    };

    /**
     * The ceiling check comes first, so unparsable input mapped to Integer.MAX_VALUE shows the red
     * border and over-digits text even during an event. With a floor of 50 and no event: 30
     * disables next without a warning, 120000 disables it with the warning, and 80 enables it.
     */
    private void updateAmountState(int amount) {
        if (amount > 99999) {
            binding.tvNext.setAlpha(0.2f);
            binding.tvNext.setEnabled(false);
            BackgroundStyles.styleTextView(activity, binding.etInputCash, "#F2F2F2", "#FF0000", "#000000", 17, 30);
            binding.tvOverDigits.setVisibility(View.VISIBLE);
        } else if (amount < AppState.idleTimeout && !AppState.isEventActive()) {
            binding.tvNext.setAlpha(0.2f);
            binding.tvNext.setEnabled(false);
            BackgroundStyles.styleTextView(activity, binding.etInputCash, "#F2F2F2", "#F2F2F2", "#000000", 17, 30);
            binding.tvOverDigits.setVisibility(View.GONE);
        } else {
            binding.tvNext.setAlpha(1.0f);
            binding.tvNext.setEnabled(true);
            BackgroundStyles.styleTextView(activity, binding.etInputCash, "#F2F2F2", "#F2F2F2", "#000000", 17, 30);
            binding.tvOverDigits.setVisibility(View.GONE);
        }
    }

    /**
     * One Bundle is reused for every submission, and the same two keys are overwritten each time
     * before it is handed to a new PaymentResultFragment.
     */
    private Bundle resultArgs = new Bundle();

    private void hideLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
    }

    private void submitPayment() {
        // The amount is read from the field on each call, so every polling repeat sends whatever
        // the field holds at that moment.
        int cashAmount = Integer.parseInt(binding.etInputCash.getText().toString());
        PaymentUpdateTask paymentTask = new PaymentUpdateTask(getContext(), AppState.dataManager, cashAmount, new ResultCallback() {
            public void handleResponse(PaymentResponse result) {
                // When needPolling is set and the status is "WAIT", a new task starts at once with
                // no delay and the loading dialog stays up. Any other response ends the loop.
                if (result.isNeedPolling() && result.getPayStatus().equals("WAIT")) {
                    submitPayment();
                    return;
                }
                hideLoading();
                // payResult is true only for status "OK"; the server's message is passed through
                // unchanged.
                resultArgs.putBoolean("payResult", result.getPayStatus().equals("OK"));
                resultArgs.putString("payResultMsg", result.getPayStatusMsg());
                Fragment resultFragment = new PaymentResultFragment();
                resultFragment.setArguments(resultArgs);
                activity.showFragment(resultFragment);
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((PaymentResponse) result);
            }

            @Override
            public void onFail(String error) {
                // A failed task shows the same result screen with payResult false and an empty
                // message.
                hideLoading();
                resultArgs.putBoolean("payResult", false);
                resultArgs.putString("payResultMsg", "");
                Fragment resultFragment = new PaymentResultFragment();
                resultFragment.setArguments(resultArgs);
                activity.showFragment(resultFragment);
            }
        });
        paymentTask.execute();
    }

    private void onMeterClick(View view) {
        BluetoothMeterFragment meterFragment = new BluetoothMeterFragment();
        activity.showFragment(meterFragment);
    }

    private void onNextClick(View view) {
        showLoading();
        submitPayment();
    }


    private void onBackClick(View view) {
        // Back does not pop the fragment itself; it posts a "popFragment" result with an empty
        // Bundle to the activity's fragment manager, leaving the pop to the listener for that key.
        getActivity().getSupportFragmentManager().setFragmentResult("popFragment", new Bundle());
    }


    private void refreshMeterStatus() {
        // The meter callbacks can call this before onCreateView has created the binding, so it
        // does nothing until then.
        if (binding == null) return;
        binding.titleBar.tvHelp.setVisibility(View.VISIBLE);
        // The text is cleared so only the end drawable shows.
        binding.titleBar.tvHelp.setText(null);

        binding.titleBar.tvHelp.setOnClickListener(v -> onMeterClick(v));

        // One icon covers three cases: the service is not bound yet, BLE is unsupported, or
        // Bluetooth is off.
        boolean isBluetoothEnabled = meterService != null && meterService.isBleSupported() && meterService.isBluetoothEnabled();
        if (!isBluetoothEnabled) {
            binding.titleBar.tvHelp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_no_bluetooth, 0);
            return;
        }

        int meterState = this.meterService.getState();
        int drawableRes = 0;
        // States -2, -1 and 0 share the off icon. Any state not listed leaves drawableRes at 0,
        // which removes the end icon.
        switch (meterState) {
            case -2:
            case -1:
            case 0:
                drawableRes = R.drawable.ic_meter_off;
                break;
            case 1:
                drawableRes = R.drawable.ic_meter_unknown;
                break;
            case 10:
                drawableRes = R.drawable.ic_meter_empty;
                break;
            case 11:
                drawableRes = R.drawable.ic_meter_drive;
                break;
        }
        binding.titleBar.tvHelp.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    private void initViews() {
        BackgroundStyles.styleTextButtonHex(activity, binding.etInputCash, "#F2F2F2", "#000000", 17, 30, "");
        BackgroundStyles.styleTextButtonHex(activity, binding.tvNext, "#007AFF", "#FFFFFF", 17, 30, "下一步");
        binding.titleBar.tvTitle.setText("錶跳金額");
        binding.tvPayTitle.setText("請輸入錶跳金額");
        // With no zone info or a zero zone fare, next starts disabled. Otherwise the zone fare is
        // written into the field before amountWatcher is attached at 246, so that initial value is
        // not checked by the watcher.
        if (AppState.zoneInfo == null || AppState.zoneInfo.getFare() == 0) {
            binding.tvNext.setAlpha(0.2f);
            binding.tvNext.setEnabled(false);
        } else {
            binding.etInputCash.setText(String.valueOf(AppState.zoneInfo.getFare()));
        }

        binding.tvNext.setOnClickListener(v -> onNextClick(v));
        binding.titleBar.tvBack.setOnClickListener(v -> onBackClick(v));
        binding.etInputCash.addTextChangedListener(amountWatcher);
        binding.etInputCash.requestFocus();
    }

    private void showLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
        loadingIndicator = new LoadingDialog(activity);
        taskManager = activity.getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated only once and is reused if the view is created again, but
        // initViews still runs on every call.
        if (binding == null) {
            binding = PayCalcBinding.inflate(inflater, container, false);
        }
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (meterService != null) {
            meterService.removeListener(meterListener);
        }
        // This pairs with the bindService call in onViewCreated; the listener is removed first so
        // no meter callback arrives during teardown.
        requireContext().unbindService(serviceConnection);
        KeyboardUtils.hideKeyboard(activity, binding.etInputCash.getWindowToken());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the confirm callback on the manager taken from the activity in onAttach.
        taskManager.setConfirmCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown again on every resume, and the field gets focus in initViews.
        KeyboardUtils.showKeyboard(activity, binding.etInputCash);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BIND_AUTO_CREATE creates the service if it is not running; the bound instance arrives
        // later in serviceConnection.onServiceConnected.
        requireContext().bindService(new Intent(requireContext(), TaxiMeterBleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
