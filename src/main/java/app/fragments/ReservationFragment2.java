/*
 * Edits the address and time stored in the trip state returned by AppState.getTripState(), then
 * sends them with EbillExecTask. Typing in the address field drives SuggestionAdapter searches.
 * Picking a suggestion runs PlaceDetailTask, which stores the address text and coordinates and
 * enables next. The time starts 30 minutes before orderManager.getBh5Timestamps() and can be
 * changed through a date picker that leads into a time picker. Next writes the values with
 * setHailWithAddress and starts retryLoad(0). Back pops the fragment and shows the completion
 * dialog.
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import app.autocomplete.SuggestionAdapter;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.TripState;

import config.AppState;

import app.binding.DphEditHailInfoBinding;

import dialogs.TransactionDialogs;

import app.fare2.EbillExecTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.loading.DialogFactory;

import placesearch.PlaceDetailTask;

import places.Address;
import places.PlaceSuggestion;

public class ReservationFragment2 extends MainActivityFragment {
    private Dialog progressDialog;
    private MainActivity activity11;
    /**
     * Times are shown in the device locale with a 24-hour "HH" field, down to the minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private SuggestionAdapter voucherAdapter;
    private double latitude;
    /**
     * Read from the "needClearVoucher" argument in onAttach; it stays false when there are no
     * arguments.
     */
    private boolean clearVoucher = false;
    private String voucherId;
    private TripState orderManager;
    private double longitude;
    /**
     * Epoch milliseconds. It is set in onViewCreated, and onTimeSet replaces it after the user
     * picks a new time.
     */
    private long pickupTime = 0;
    private DphEditHailInfoBinding binding;

    // Retries the request until the attempt count reaches 3.
    private void retryLoad(int attempt) {
        // Each attempt builds a new task from the current orderManager. The progress dialog opened
        // by submitOrder stays open until success or the final failure.
        EbillExecTask task = new EbillExecTask(activity11, orderManager, new ResultCallback() {
            public void handleSuccess(Void result) {
                if (progressDialog != null) progressDialog.dismiss();
                activity11.hideDialog();
                // On success the dialogs close, and TripState is cleared only when the
                // "needClearVoucher" argument was true.
                if (clearVoucher) {
                    orderManager.clear(activity11);
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((Void) result);
            }

            @Override
            public void onFail(String error) {
                // After the last allowed failure the screen closes its dialogs, keeps TripState
                // and shows the error string to the user.
                if (attempt >= 3) {
                    if (progressDialog != null) progressDialog.dismiss();
                    activity11.hideDialog();
                    Toast.makeText(activity11, error, Toast.LENGTH_LONG).show();
                } else {
                    // Starting from retryLoad(0), failures at attempts 0, 1 and 2 each start a new
                    // task, so the task runs at most four times before the error is shown.
                    retryLoad(attempt + 1);
                }
            }
        });
        task.execute();
    }

    private void setupAdapter() {
        // activity11 is null only before onAttach; without the adapter, the text watcher's search
        // call would have no target.
        if (activity11 == null) return;
        voucherAdapter = new SuggestionAdapter(activity11);
        binding.autocompleteList.setAdapter(voucherAdapter);
    }


    private void openVoucherDialog(View view) {
        // Back pops this fragment first, then shows the completion dialog built from the same trip
        // state.
        activity11.popFragment();
        TransactionDialogs.createCompletionDialog(activity11, orderManager).show();
    }

    private void onDateTimeFieldClick(View view) {
        if (getActivity() == null) return;
        showDatePicker(pickupTime);
    }

    /**
     * Runs from the address field's clear listener. Clearing the stored address and coordinates
     * keeps next disabled until a new suggestion resolves. The setText("") call also fires
     * onTextChanged, which hides the list.
     */
    private void clearVoucherSelection() {
        voucherId = "";
        latitude = 0;
        longitude = 0;
        binding.addressEditText.setText("");
        binding.autocompleteList.setVisibility(View.GONE);
        binding.nextButton.setEnabled(false);
        binding.nextButton.setAlpha(.2f);
    }

    private void submitOrder(View view) {
        // Values are written into the trip state before the first attempt, and every retry sends
        // them as they stand.
        orderManager.setHailWithAddress(activity11, latitude, longitude, pickupTime, voucherId);
        progressDialog.show();
        retryLoad(0);
    }

    private void onVoucherDetailLoaded(PlaceSuggestion suggestion, Address address) {
        // A null address leaves the stored address and coordinates unchanged and next stays
        // disabled. The field falls back to the suggestion's minor text, which starts a new
        // search.
        if (address != null) {
            binding.autocompleteList.setVisibility(View.GONE);
            voucherId = address.getAddress();
            latitude = address.getLatitude();
            longitude = address.getLongitude();
            binding.nextButton.setEnabled(true);
            binding.nextButton.setAlpha(1f);
        } else {
            binding.addressEditText.setText(suggestion.getMinor());
        }
    }

    private void onVoucherSelected(View view, int position) {
        PlaceSuggestion suggestion = (PlaceSuggestion) voucherAdapter.getItem(position);
        if (suggestion != null) {
            // The detail lookup runs on a new single-thread executor created for this selection.
            // Its result reaches onVoucherDetailLoaded along with the chosen suggestion.
            new PlaceDetailTask(suggestion, result -> onVoucherDetailLoaded(suggestion, (Address) result))
                    .executeOnExecutor(Executors.newSingleThreadExecutor());
            // This setText fires onTextChanged, which disables next, reopens the list and searches
            // again. Next becomes enabled only when onVoucherDetailLoaded later receives an
            // address, which also hides the list.
            binding.addressEditText.setText(!suggestion.getMajor().isEmpty() ? suggestion.getMajor() : suggestion.getMinor());
        }
    }


    private void onDateSet(Calendar calendar, DatePicker view, int year, int month, int day) {
        // The month is zero-based as the picker supplies it, matching Calendar.set. The hour and
        // minute of the starting time are kept and become the time picker's initial values.
        calendar.set(year, month, day);
        showTimePicker(calendar.getTimeInMillis());
    }

    private void onTimeSet(Calendar calendar, TimePicker view, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed but milliseconds are not reset, so they carry over from the starting
        // timestamp.
        calendar.set(Calendar.SECOND, 0);
        pickupTime = calendar.getTimeInMillis();
        binding.timeText.setText(dateFormat.format(new Date(pickupTime)));
    }

    private void bindListeners() {
        binding.addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                binding.nextButton.setEnabled(false);
                binding.nextButton.setAlpha(.2f);
                // The list is shown only for non-empty text, and each change starts a new search.
                // Any edit disables next because the text no longer matches a resolved address.
                binding.autocompleteList.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                if (charSequence.length() > 0) {
                    voucherAdapter.search(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        binding.autocompleteList.setOnItemClickListener((view, position) -> onVoucherSelected(view, position));
    }


    private void showDatePicker(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The date picker opens on the date of the current pickupTime, and picking a date chains
        // straight into showTimePicker.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity11, (view, y, m, d) -> onDateSet(calendar, view, y, m, d), year, month, day);
        datePickerDialog.show();
    }

    private void showTimePicker(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The last argument false gives a 12-hour clock in the picker, while the field still shows
        // 24-hour text.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity11, (view, h, m) -> onTimeSet(calendar, view, h, m), hour, minute, false);
        timePickerDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity11 = (MainActivity) context;
        Bundle args = getArguments();

        progressDialog = DialogFactory.createProgressDialog(activity11);
        if (args != null) {
            // Decides in retryLoad's success path whether the trip state is cleared.
            clearVoucher = args.getBoolean("needClearVoucher", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DphEditHailInfoBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindListeners();
        setupAdapter();

        binding.titleBar.tvTitle.setText("補上車地");
        binding.titleBar.tvBack.setOnClickListener(v -> openVoucherDialog(v));
        // orderManager must be set before pickupTime is derived from it and before next can call
        // setHailWithAddress.
        orderManager = AppState.getTripState();

        // Thirty minutes is 1,800,000 ms, so a getBh5Timestamps() value of 10:30 gives a starting
        // time of 10:00.
        pickupTime = orderManager.getBh5Timestamps() - TimeUnit.MINUTES.toMillis(30);
        binding.timeText.setText(dateFormat.format(new Date(pickupTime)));
        binding.timeText.setOnClickListener(v -> onDateTimeFieldClick(v));

        // Clearing the field through its clear control drops the stored address and coordinates as
        // well as the text.
        binding.addressEditText.setOnClearListener(() -> clearVoucherSelection());

        binding.nextButton.setOnClickListener(v -> submitOrder(v));
    }
}
