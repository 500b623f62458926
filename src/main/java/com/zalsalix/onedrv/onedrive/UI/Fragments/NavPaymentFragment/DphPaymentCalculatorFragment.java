/*
 * Lets the driver enter the fare shown on the meter, validates it as it is typed, and turns it
 * into the amounts passed on to the payment input screen. A confirm press runs submitBooking,
 * which may check the amount with MeterFareCheckTask (and upload a fare record with
 * DriverFareUploadTask) before runCalculation asks DiscountCalcTask for the discount;
 * showPaymentResult then either opens the extra-service dialog or goes straight to
 * navigateToBindPayment. onCreate can skip the input entirely, depending on the "cal" field of the
 * "inputJson" argument and on global AppState. The navArgs bundle is shared by every navigation
 * from this screen. A bound TaxiMeterBleService fills in the amount and drives the meter icon in
 * the title bar.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.driver.ble.BleScanService;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseAsyncTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DebugLogTask;

import app.common.DateFormatter;
import app.common.KeyboardUtils;

import config.AppState;

import app.binding.PayCalcBinding;

import dialogs.MessageDialog;

import app.fare2.DiscountCalcTask;
import app.fare2.DriverFareUploadTask;
import app.fare2.MeterFareCheckTask;
import app.fare2.MeterFareResult;

import app.fragments.BluetoothMeterFragment;

import java.util.Date;

import app.loading.LoadingDialog;

import app.driver.meter.TaxiMeterRecord;

import org.json.JSONException;
import org.json.JSONObject;

import app.trip2.LocationInfo;
import app.trip2.RequestBuilder;

import app.trip.PlaceAddress;

public class DphPaymentCalculatorFragment extends PayResultBaseFragment {

    /**
     * View binding. It is created once in onCreateView and kept if that method runs again.
     */
    private PayCalcBinding binding;
    /**
     * Set in onAttach by casting the context, so the fragment can only be attached to a
     * MainActivity.
     */
    private MainActivity mainActivity;

    private LorriLinManager taskManager;
    private LoadingDialog loadingDialog;
    /**
     * Holds the extra-service dialog most recently built by showServiceDialog.
     */
    private Dialog resultDialog;

    /**
     * Null until onServiceConnected runs. updateMeterStatus and onDestroyView read it.
     */
    private TaxiMeterBleService meterService;
    /**
     * Parsed in onCreate from the "inputJson" argument. Its "cal" value selects the flow, and its
     * "dialog" value selects the next screen.
     */
    private JSONObject inputJson;

    /**
     * Replaced in onCreate by the fragment's own arguments. Keys put here stay set for later
     * navigations unless they are removed.
     */
    private Bundle navArgs = new Bundle();

    /**
     * Keeps the amount field digits-only and updates the confirm and voucher buttons on each edit.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field disables both buttons, which also keeps openChangeVoucher from
            // parsing an empty string.
            if (editable.toString().equals("")) {
                setConfirmEnabled(false);
                return;
            }
            // When AppState.idleTimeout is 0, a lone "0" is accepted as a valid amount. This check
            // runs before the leading-zero stripping below, so that "0" is kept.
            if (AppState.idleTimeout == 0 && editable.length() == 1 && editable.charAt(0) == '0') {
                setConfirmEnabled(true);
                binding.etInputCash.setStrokeColor(Color.parseColor("#F2F2F2"));
                return;
            }
            // Outside an active event, a leading zero is dropped. The delete triggers this watcher
            // again, so "05" is re-checked as "5".
            if (editable.charAt(0) == '0' && !AppState.isEventActive()) {
                editable.delete(0, 1);
                return;
            }

            StringBuilder digit = new StringBuilder();
            for (char c : editable.toString().toCharArray()) {
                if (Character.isDigit(c))
                    digit.append(c);
            }

            // Replacing the text with the filtered digits fires the watcher again. The amount
            // state is refreshed on that second pass. For example, "12a" becomes "12", and the
            // next pass calls refreshAmountState(12).
            if (editable.length() != digit.length()) {
                binding.etInputCash.setText(digit);
                binding.etInputCash.setSelection(digit.length());
            } else if (digit.length() == 0) {
                refreshAmountState(0);
            } else {
                refreshAmountState(Integer.valueOf(digit.toString()));
            }
        }
    };

    /**
     * Sets button state from the parsed amount. Over 99999 shows the over-digits warning with a
     * red stroke. An amount of at least AppState.idleTimeout, or any amount during an active
     * event, enables the buttons. Anything else disables them.
     */
    private void refreshAmountState(int amount) {
        if (amount > 99999) {
            setConfirmEnabled(false);
            binding.etInputCash.setStrokeColor(Color.parseColor("#FF0000"));
            binding.tvOverDigits.setVisibility(View.VISIBLE);
        } else if (amount >= AppState.idleTimeout || AppState.isEventActive()) {
            setConfirmEnabled(true);
            binding.etInputCash.setStrokeColor(Color.parseColor("#F2F2F2"));
            binding.tvOverDigits.setVisibility(View.GONE);
        } else {
            setConfirmEnabled(false);
            binding.etInputCash.setStrokeColor(Color.parseColor("#F2F2F2"));
            binding.tvOverDigits.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the typed amount and inputJson to DiscountCalcTask, then forwards the discounted and
     * original amounts. For example, typing 250 with a returned discount amount of 230 gives
     * showPaymentResult(230, 250, true, message).
     */
    private void runCalculation() {
        int amount = Integer.parseInt(binding.etInputCash.getText().toString());
        BaseAsyncTask<DiscountCalcTask.DiscountResult> asyncTask =
                new DiscountCalcTask(mainActivity, amount, inputJson, new ResultCallback<DiscountCalcTask.DiscountResult>() {
                    @Override
                    public void onSuccess(DiscountCalcTask.DiscountResult result) {
                        // The loading dialog is hidden before the isVisible() check, so the spinner is
                        // cleared even when the result is dropped.
                        hideLoading();
                        if (!isVisible())
                            return;
                        showPaymentResult(result.getDiscountAmount(), amount, true, result.getMessage());
                    }

                    @Override
                    public void onFail(String msg) {
                        hideLoading();
                        if (!isVisible())
                            return;
                        MessageDialog.showDone(mainActivity, "錯誤提示", msg).show();
                        showPaymentResult(amount, amount, true, "");
                    }
                });
        showLoading();
        asyncTask.execute();
    }

    /**
     * The extra-service dialog is shown only when the fare info carries the call flag. Otherwise
     * the amounts go straight to navigation.
     */
    private void showPaymentResult(int calcCash, int originMeterCash, boolean showForward, String discountMsg) {
        if (AppState.fareInfo.hasCallFlag()) {
            showServiceDialog(calcCash, originMeterCash, showForward, discountMsg);
        } else
            navigateToBindPayment(calcCash, originMeterCash, showForward, discountMsg);
    }

    /**
     * When the fare info is not meter-add, the calculated cash is replaced by 0, so only the
     * service fee is carried forward. For example, with calcCash 200 and fee 50, meter-add gives
     * 250 and non-meter-add gives 50.
     */
    private void showServiceDialog(int calcCash, int originMeterCash, boolean showForward, String discountMsg) {
        int confirmCash = AppState.fareInfo.isMeterAdd() ? calcCash : 0;

        (resultDialog = MessageDialog.buildDialog(
                mainActivity,
                AppState.fareInfo.getTitle().length() != 0 ? AppState.fareInfo.getTitle() : "額外服務",
                AppState.fareInfo.getTorteVio(),
                AppState.fareInfo.isMeterAdd() ? "服務成功要加價" : "服務成功",
                () -> navigateWithExtraFee(confirmCash, originMeterCash, showForward, discountMsg),
                AppState.fareInfo.isMeterAdd() ? "服務不成功不加價" : "服務不成功",
                () -> navigateWithAdjustment(confirmCash, originMeterCash, showForward, discountMsg)))
                .setCancelable(false);
        // The dialog is not cancelable, so one of its two buttons must be pressed to leave it.
        resultDialog.show();
    }

    /**
     * Success branch. The service fee is added to both the confirmed amount and the original meter
     * amount.
     */
    private void navigateWithExtraFee(int confirmCash, int originMeterCash, boolean showForward, String discountMsg) {
        navigateToBindPayment(
                confirmCash + AppState.fareInfo.getSvcFee(),
                originMeterCash + AppState.fareInfo.getSvcFee(),
                showForward, discountMsg);
    }

    /**
     * Failure branch. The failure fee from the fare info is added to both amounts instead.
     */
    private void navigateWithAdjustment(int confirmCash, int originMeterCash, boolean showForward, String discountMsg) {
        navigateToBindPayment(
                confirmCash + AppState.fareInfo.getSvcFeeFail(),
                originMeterCash + AppState.fareInfo.getSvcFeeFail(),
                showForward, discountMsg);
    }

    /* stores the amounts and opens the payment input for known dialog types, otherwise pops back */
    private void navigateToBindPayment(int calcCash, int originMeterCash, boolean showForward, String discountMsg) {
        // The passed amounts are written into the shared navArgs bundle before the target is
        // chosen.
        final NavController controller = NavHostFragment.findNavController(DphPaymentCalculatorFragment.this);
        navArgs.putInt("calcCash", calcCash);
        navArgs.putInt("originMeterCash", originMeterCash);
        navArgs.putString("discountMsg", discountMsg);
        navArgs.putBoolean("passByCalc", showForward);

        // Logs the two amounts through DebugLogTask under the current trip id. JSONException here
        // only skips the log, not the navigation.
        final JSONObject object = new JSONObject();
        try {
            object.put("calcCash", calcCash);
            object.put("originMeterCash", originMeterCash);
            new DebugLogTask(mainActivity, "PaymentBundle", AppState.tripId, object).execute();
        } catch (JSONException ignored) {

        }

        // Only the four listed "dialog" values open the payment input screen, with the type passed
        // along. Any other value, including a missing one, posts an empty "popFragment" result to
        // the activity's fragment manager.
        String dialogType = inputJson.optString("dialog");
        switch (dialogType) {
            case "editCash":
            case "qrCode":
            case "payment":
            case "cash":
                navArgs.putString("dialogType", dialogType);
                controller.navigate(R.id.dphBindPaymentMeterInputFragment, navArgs);
                break;

            default:
                getActivity().getSupportFragmentManager().setFragmentResult("popFragment", new Bundle());
                break;
        }
    }

    /* open meter page */
    private void openMeterPage(View v) {
        // Opens the Bluetooth meter screen through MainActivity rather than the nav controller.
        BluetoothMeterFragment fragment = new BluetoothMeterFragment();
        mainActivity.showFragment(fragment);
    }

    /**
     * Calculator-only keys are removed so the voucher screen does not see stale values from an
     * earlier navigation. The typed amount becomes both the original meter cash and the voucher
     * amount.
     */
    private void openChangeVoucher(View v) {
        String amount = binding.etInputCash.getText().toString();
        navArgs.remove("calcCash");
        navArgs.remove("discountMsg");
        navArgs.remove("passByCalc");
        navArgs.putInt("originMeterCash", Integer.valueOf(amount));
        navArgs.putInt("voucherAmt", Integer.valueOf(amount));
        NavHostFragment.findNavController(DphPaymentCalculatorFragment.this)
                .navigate(R.id.dphPaymentChangeVoucherFragment, navArgs);
    }

    /**
     * Unlike the voucher button, this button is not switched off by setConfirmEnabled. For that
     * reason an empty amount is allowed here, and the amount keys are then simply left unset.
     */
    private void openScanQr(View v) {
        String amount = binding.etInputCash.getText().toString();
        navArgs.remove("calcCash");
        navArgs.remove("discountMsg");
        navArgs.remove("passByCalc");
        navArgs.putString("qrId", "qrSign");
        if (!amount.isEmpty()) {
            navArgs.putInt("originMeterCash", Integer.valueOf(amount));
            navArgs.putInt("voucherAmt", Integer.valueOf(amount));
        }
        NavHostFragment.findNavController(DphPaymentCalculatorFragment.this)
                .navigate(R.id.dphPaymentScanQrSigningFragment, navArgs);
    }

    /**
     * When no vehicle is active, the fare check is skipped. Otherwise the amount is checked
     * against a route-based request first.
     */
    private void submitBooking() {
        if (!AppState.isVehicleActive()) {
            runCalculation();
            return;
        }

        int meterCash = Integer.parseInt(binding.etInputCash.getText().toString());
        RequestBuilder builder = new RequestBuilder();
        try {
            String city;
            // The start point comes from the first route point's locked coordinates and lock time.
            // An empty route uses (0,0) with time 0 and an empty city.
            if (AppState.routePoints.points.size() > 0) {
                PlaceAddress addr = (PlaceAddress) AppState.routePoints.points.get(0);
                Date arrTime = null;
                if (addr.lockDt != null && addr.lockDt.length() != 0)
                    arrTime = DateFormatter.parseDateTime(addr.lockDt);

                String latitude = AppState.startLatitudeText, longitude = AppState.startLongitudeText;
                LatLng originPos;
                try {
                    // lockGpsY is used as latitude and lockGpsX as longitude. If parsing either
                    // value fails, the start coordinates stored in AppState are used instead.
                    if (addr.lockGpsY != null && addr.lockGpsX != null) {
                        latitude = addr.lockGpsY;
                        longitude = addr.lockGpsX;
                    }
                    originPos = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                } catch (Exception ignored) {
                    originPos = new LatLng(Double.parseDouble(AppState.startLatitudeText), Double.parseDouble(AppState.startLongitudeText));
                }
                LocationInfo originInfo = new LocationInfo(originPos,
                        0,
                        arrTime != null ? arrTime.getTime() : 0);
                builder.setStartPoint(originInfo);
                city = addr.city;
            } else {
                builder.setStartPoint(new LocationInfo(new LatLng(0, 0), 0, 0));
                city = "";
            }
            // The distance, duration and points recorded by the location tracker are sent, with
            // the current position and time as the end point.
            builder.setSpeed(AppState.locationTracker.getIdleDistance());
            builder.setDuration(AppState.locationTracker.getIdleTime());
            builder.setPoints(AppState.locationTracker.getPoints());
            builder.setDistance(AppState.locationTracker.getDistance());
            LocationInfo currentInfo = new LocationInfo(new LatLng(AppState.getLatitude(), AppState.getLongitude()),
                    0, System.currentTimeMillis());
            builder.setEndPoint(currentInfo);


            BaseAsyncTask<MeterFareResult> asyncTask = new MeterFareCheckTask(getContext(),
                    builder, meterCash, city, new ResultCallback<MeterFareResult>() {
                @Override
                public void onSuccess(MeterFareResult result) {
                    hideLoading();
                    // Status 2 offers only a re-enter action. Status 1 also allows uploading the
                    // returned fare JSON. Any other status goes on to the discount calculation.
                    if (result.getStatus() == 2) {
                        MessageDialog.showWithAction(getContext(), "提示", result.getAlertMsg(), "返回重新輸入", () -> {
                            reenterInput();
                        }).show();
                    } else if (result.getStatus() == 1) {
                        MessageDialog.buildDialog(
                                getContext(),
                                "提示",
                                result.getAlertMsg(),
                                "返回重新輸入",
                                () -> {
                                    reenterInputAlt();
                                },
                                "我回隊部比對",
                                () -> {
                                    submitFareJson(result);
                                }).show();
                    } else {
                        runCalculation();
                    }
                }

                private void reenterInputAlt() {
                }

                private void reenterInput() {
                }

                private void submitFareJson(MeterFareResult result) {
                    submitPaymentRecord(result.getJson());
                }

                @Override
                public void onFail(String msg) {
                    // A failed fare check does not block payment; the discount calculation runs
                    // anyway.
                    hideLoading();
                    runCalculation();
                }
            });
            showLoading();
            asyncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            runCalculation();
        }
    }

    /**
     * Uploads the fare record. Only a successful upload continues to the discount calculation; a
     * failure just shows the error if the fragment is visible.
     */
    private void submitPaymentRecord(JSONObject requestObj) {
        BaseAsyncTask<Void> asyncTask = new DriverFareUploadTask(mainActivity, requestObj, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideLoading();
                runCalculation();
            }

            @Override
            public void onFail(String msg) {
                hideLoading();
                if (!isVisible())
                    return;
                MessageDialog.showDone(mainActivity, "錯誤提示", msg).show();
            }
        });
        showLoading();
        asyncTask.execute();
    }

    /* confirm button */
    private void onConfirmClicked(View view) {
        // An empty amount is ignored here so that submitBooking can parse the text safely.
        if (binding.etInputCash.getText().toString().length() == 0)
            return;
        submitBooking();
    }

    /* confirm button long click skips the fare check */
    private boolean onConfirmLongClicked(View view) {
        // Works only during an active event with a non-empty amount, and goes straight to
        // runCalculation. Returning true consumes the long press, so the normal click handler does
        // not also fire.
        if (!AppState.isEventActive() || binding.etInputCash.getText().toString().length() == 0)
            return true;

        runCalculation();
        return true;
    }

    /* pop back to the previous page */
    private void popBack(View v) {
        // Posts the same empty "popFragment" result that navigateToBindPayment uses for unknown
        // dialog types.
        getActivity().getSupportFragmentManager().setFragmentResult("popFragment", new Bundle());
    }

    /* receive meter callback */
    private final TaxiMeterBleService.MeterListener meterCallback = new TaxiMeterBleService.MeterListener() {
        @Override
        public void onStateChanged(int oldState, int newState) {
            // Meter callbacks are moved onto the UI thread before any views are touched.
            mainActivity.runOnUiThread(() -> {
                refreshMeterStatus();
            });
        }

        @Override
        public void onMeterData(TaxiMeterRecord record) {
            // Writing the fare into the field runs the amount watcher, so the buttons update as if
            // the driver had typed it.
            requireActivity().runOnUiThread(() -> applyMeterFare(record));
        }

        /* +++++++++++++++++ Internal methods +++++++++++++++++ */

        /* refresh view status for current meter status */
        private void refreshMeterStatus() {
            updateMeterStatus();
        }

        /**
         * apply new fare data to view.
         * only when the queue id is "10"
         */
        private void applyMeterFare(TaxiMeterRecord record) {
            // Meter fares are applied only when AppState.queueId is "10", the same queue id
            // onCreate requires for manual input.
            if (AppState.queueId.equals("10")) {
                binding.etInputCash.setText(String.valueOf(record.getFare()));
            }
        }
    };

    /* service connection */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to BleScanService.LocalBinder, and the service it returns is cast
            // to TaxiMeterBleService. The listener is registered before the first status refresh.
            meterService = (TaxiMeterBleService) ((BleScanService.LocalBinder) iBinder).getService();
            meterService.addListener(meterCallback);
            updateMeterStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Returns early when there is no binding, because the service can connect before the view
     * exists. Otherwise it makes the title-bar help view open the meter page and sets its end icon
     * from the meter state.
     */
    private void updateMeterStatus() {
        if (binding == null)
            return;

        binding.titleBar.tvHelp.setVisibility(View.VISIBLE);
        binding.titleBar.tvHelp.setText(null);
        binding.titleBar.tvHelp.setOnClickListener(this::openMeterPage);

        if (meterService == null
                || !meterService.isBluetoothEnabled()
                || meterService.getConnectedDevice() == null) {
            binding.titleBar.tvHelp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_no_bluetooth, 0);
        }

        // State codes with no case below leave drawable at 0, which clears the end icon.
        int drawable = 0;
        switch (meterService.getState()) {
            case -2:
            case -1:
            case 0:
                drawable = R.drawable.ic_meter_off;
                break;

            case 11:
                drawable = R.drawable.ic_meter_drive;
                break;

            case 1:
                drawable = R.drawable.ic_meter_unknown;
                break;

            case 10:
                drawable = R.drawable.ic_meter_empty;
                break;
        }
        binding.titleBar.tvHelp.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * The confirm and voucher buttons always change together. When disabled they are dimmed to 20%
     * opacity.
     */
    private void setConfirmEnabled(boolean enabled) {
        binding.tvNext.setAlpha(enabled ? 1.0f : 0.2f);
        binding.tvNext.setEnabled(enabled);

        binding.tvUseVoucher.setAlpha(enabled ? 1.0f : 0.2f);
        binding.tvUseVoucher.setEnabled(enabled);
    }

    private void setupViews() {
        binding.titleBar.tvTitle.setText("錶跳金額");
        binding.tvPayTitle.setText("請輸入錶跳金額");

        // A non-zero zone fare pre-fills the field. This runs before the watcher is attached, so
        // that value is not validated and the buttons keep their current state.
        if (AppState.zoneInfo == null || AppState.zoneInfo.getFare() == 0) {
            setConfirmEnabled(false);
        } else {
            binding.etInputCash.setText(String.valueOf(AppState.zoneInfo.getFare()));
        }

        binding.tvUseVoucher.setOnClickListener(this::openChangeVoucher);
        binding.tvUseQrVoucher.setOnClickListener(this::openScanQr);
        binding.tvNext.setOnClickListener(this::onConfirmClicked);
        binding.tvNext.setOnLongClickListener(this::onConfirmLongClicked);

        /* top navigation bar */
        binding.titleBar.tvBack.setOnClickListener(this::popBack);

        /* watch for input amount text */
        binding.etInputCash.addTextChangedListener(amountWatcher);
        binding.etInputCash.requestFocus();

        // A non-zero originMeterCash from the arguments is written after the watcher is attached,
        // so it does go through validation. It overrides any zone-fare pre-fill.
        int originMeterCash = navArgs.getInt("originMeterCash");
        if (originMeterCash != 0) {
            binding.etInputCash.setText(String.valueOf(originMeterCash));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mainActivity = (MainActivity) context;
        loadingDialog = new LoadingDialog(mainActivity);
        taskManager = mainActivity.getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, navArgs is the fragment's own argument bundle, so later puts also change
        // these arguments.
        navArgs = getArguments();
        try {
            inputJson = new JSONObject(navArgs.getString("inputJson", "{}"));
            String calType = inputJson.optString("cal");
            // "noResponse" forwards the fixed fare from the trip session when fixed fare is on,
            // and 0 otherwise.
            if (calType.equals("noResponse")) {
                if(!AppState.tripSessionState.isFixFareOn())
                    showPaymentResult(0, 0, false, "");
                else
                    showPaymentResult(AppState.tripSessionState.getFareValue(), 0, false, "");
                return;
            } else if (calType.equals("fixed")) {
                // "fixed" forwards the "amt" value, and an empty "amt" becomes 0. For example,
                // "320" forwards 320.
                String fix = inputJson.optString("amt");
                showPaymentResult(fix.length() != 0 ? Integer.parseInt(fix) : 0, 0, false, "");
                return;
            }

            // With a serial number set and fixed fare on, the session fare is used without showing
            // the input screen.
            if (AppState.serialNo != null && AppState.tripSessionState.isFixFareOn()) {
                showPaymentResult(AppState.tripSessionState.getFareValue(), 0, false, "");
                return;
            }

            String queueId = AppState.queueId;
            // For any queue id other than "10", -1 is forwarded as the calculated cash and the
            // input screen is skipped.
            if (!queueId.equals("10")) {
                showPaymentResult(-1, 0, false, "");
                return;
            }

            // "autofix" posts the pop result first and then forwards the "amt" value. Any other
            // "cal" value falls through to manual input.
            if (calType.equals("autofix")) {
                String fix = inputJson.optString("amt");
                int fareResult = fix.length() != 0 ? Integer.parseInt(fix) : 0;

                // pop back
                getActivity().getSupportFragmentManager().setFragmentResult("popFragment", new Bundle());

                // go to payment
                showPaymentResult(fareResult, 0, false, "");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (binding == null)
            binding = PayCalcBinding.inflate(inflater, viewGroup, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the confirm callback on the shared task manager so it no longer points at this
        // detached fragment.
        taskManager.setConfirmCallback(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // start and connect to background service for device
        Intent intent = new Intent(requireContext(), TaxiMeterBleService.class);
        // Bound here and unbound in onDestroyView, so each view lifetime holds exactly one binding.
        requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        // Shows the keyboard for the amount field each time the fragment resumes.
        super.onResume();

        KeyboardUtils.showKeyboard(mainActivity, binding.etInputCash);

        // With the call flag set and meter-add off, the service dialog appears right away with
        // zero amounts, so each branch forwards only its fee.
        if (AppState.fareInfo.hasCallFlag() && !AppState.fareInfo.isMeterAdd())
            showServiceDialog(0, 0, false, "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is removed before unbinding so meter data no longer reaches this destroyed
        // view.
        if (meterService != null) {
            meterService.removeListener(meterCallback);
        }

        // unbind the meter service
        requireContext().unbindService(serviceConnection);

        KeyboardUtils.hideKeyboard(mainActivity, binding.etInputCash.getWindowToken());
    }

    /**
     * Both loading helpers check for null because loadingDialog is only created in onAttach.
     */
    private void showLoading() {
        if (loadingDialog != null)
            loadingDialog.showProgress();
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.hideProgress();
    }
}
