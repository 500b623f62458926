/*
 * Lets the driver review and edit the ordered list of trip addresses and submit them for a new
 * fare. The container shows one of two prebuilt views at a time. The info view holds one row per
 * AddressItem and a confirm button. The input view feeds typed text to an autocomplete list and
 * has a voice button that appends recognised speech. Picking a suggestion resolves its place
 * details in the background and writes them into the row at selectedIndex. Confirm turns every row
 * into a PlaceAddress and tries a fixed-fare task when the trip session has JSON, otherwise or on
 * failure the meter estimate; a status 0 result is copied into AppState's shared fields and the
 * fragment is popped.
 */
package app.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import org.greenrobot.eventbus.EventBus;
import app.common.BackgroundStyles;
import app.common.PrefStore;
import app.common.FareNavTask;
import app.common.SetOffAddressTask;
import config.AppState;
import app.fare3.DriverInfo;
import app.fare.FixFareTask;
import app.autocomplete.SuggestionAdapter;
import app.trip.FareInfo;
import app.trip.PlaceAddress;
import app.trip.RoutePoints;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.AutoCompleteText.view.ClearableEditText;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;
import com.zalsalix.onedrv.onedrive.Utils.DrawableTextView;

import dialogs.CountdownDialog;
import dialogs.MessageDialog;
import dialogs.TripInfoDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import placesearch.PlaceDetailTask;
import places.Address;
import places.PlaceSuggestion;
import protocol.CommandFactory;

/**
 * Registered as the task manager's finish listener in onCreate and again in onPause; onAttach
 * casts the hosting context to MainActivity, so any other host fails that cast.
 */
public class EstimateFareFragment extends MainActivityFragment implements LorriLinManager.FinishListener {
    private final String TAG = EstimateFareFragment.class.getSimpleName();
    //parameters
    private MainActivity activity;
    private ClickableRecyclerView suggestionList;
    private SuggestionAdapter suggestionAdapter;
    private View rootView;
    private LinearLayout containerLayout;
    private TextView confirmButton;
    private View inputView;
    private View infoView;
    /**
     * Copied from the arguments in onAttach; while true, the first onCreateView opens the editor
     * on row 1 with the editor's close button hidden, then it is reset to false so later edits
     * show that button.
     */
    private boolean inputMode;
    private Button closeButton;
    private TextView infoDesc;
    private Button infoCloseButton;
    private TextView titleText;
    private TextView descText, alertText, ignoreText;
    /**
     * Margin and padding in dp handed to the confirm button's styling; the mic button passes 15
     * and 24 inline instead.
     */
    private final int buttonMarginDp = 17;
    private final int buttonPaddingDp = 24;
    /**
     * Raw list of AddressItem rows in display order; rows are added and removed together with
     * their views in addressRoot, so a list index and an on-screen position name the same row. Row
     * 0 is the start row and is locked.
     */
    private ArrayList addressItems = new ArrayList();
    private LinearLayout addressRoot;
    /**
     * Row the input view is editing; set by editAddressAt and read by applySuggestion to decide
     * which row receives a resolved place.
     */
    private int selectedIndex = 0;
    /**
     * Taken from the activity in onAttach; this fragment becomes its finish listener.
     */
    private LorriLinManager taskManager;

    //EditText
    ClearableEditText addressInput;

    /**
     * The framework rebuilds fragments through this empty constructor, so settings travel in the
     * arguments Bundle from newInstance rather than as constructor parameters.
     */
    public EstimateFareFragment() {
    }

    //here we put the element into the Bundle
    //and return the new instance for display
    public static EstimateFareFragment newInstance(boolean inputMode) {
        EstimateFareFragment fragment = new EstimateFareFragment();
        Bundle args = new Bundle();
        // Stored under the same key that onAttach reads back into inputMode.
        args.putBoolean("inputView", inputMode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Submits all rows: with session JSON, a fixed-fare update runs first and its reply goes to
     * SetOffAddressTask; a fixed-fare failure, or no session JSON at all, goes to
     * requestMeterEstimate with the same address list.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Inputs stay disabled while the tasks run; only the two result callbacks call
            // enableInputs again.
            disableInputs();
            // One PlaceAddress per row in display order, built by AddressItem.toModel; this list
            // is shared by the fixed-fare path and the fallback.
            final ArrayList addresses = new ArrayList();
            for (int index = 0; index < addressItems.size(); index++) {
                EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                addresses.add(addrItem.toModel());
            }
            if (AppState.tripSessionState.getJson() != null) {
                // A debug command naming this path is posted on the event bus before the task
                // starts.
                EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "DBG_TRIP_UPDATE_FIX_ESTIMATE", new JSONObject(), false, false));
                FixFareTask task = new FixFareTask(activity, AppState.tripSessionState.getJson(), addresses, new ResultCallback() {
                    public void handleResult(JSONObject object) {
                        try {
                            // The fixed-fare reply is passed on together with the serial number
                            // and addresses; the task's constructor can throw JSONException, which
                            // is printed below.
                            SetOffAddressTask offAddressTask = new SetOffAddressTask(AppState.serialNo, addresses, object, new SetOffAddressTask.SetOffAddressCallback() {
                                private void showTip() {
                                    CountdownDialog.createCountdownDialog(activity, "提示", "讓乘客滿意，最簡單方法，就是少算一點，kimoji好，減少投訴。\n\n冷氣、音樂合適嗎？增加滿意評分。\n\n服務乘客貼心，您接派多萬金。", "了解", 10);
                                }
                                private static void postStatusUpdate(RoutePoints routePoints, DriverInfo driverInfo, FareInfo fareInfo){
                                    EventBus.getDefault().post(CommandFactory.createSts());
                                }

                                // Same handling as onEstimateResult plus one extra step: after a
                                // success it starts app.common.FixFareTask, whose callback posts a
                                // status command.
                                @Override
                                public void onResult(RoutePoints routePoints, DriverInfo driverInfo, FareInfo fareInfo, ArrayList notifyData) {
                                    enableInputs();
                                    // Status 0 is the success branch: the fragment is popped and
                                    // the results land in AppState; any other status leaves the
                                    // fragment open and shows a message dialog.
                                    if (routePoints.status == 0) {
                                        activity.popFragment();
                                        AppState.routePoints = routePoints;
                                        AppState.driverInfo = driverInfo;
                                        // Fare info is kept only when it matches the current
                                        // serial number; otherwise the previous AppState.fareInfo
                                        // stays.
                                        if (fareInfo.matchesType(AppState.serialNo)) {
                                            AppState.fareInfo = fareInfo;
                                        }
                                        // When the returned fareId differs from
                                        // AppState.currentRoute, the old notify and message lists
                                        // are dropped and route data for the session's fare id is
                                        // fetched in the background.
                                        if (!AppState.currentRoute.equals(driverInfo.fareId)) {
                                            AppState.notifyList.clear();
                                            AppState.messageQueue.clear();
                                            loadRouteData(AppState.tripSessionState.getFareId());
                                        }
                                        new app.common.FixFareTask(AppState.serialNo, (points, driver, fare) -> postStatusUpdate(points, driver, fare)).start();
                                        // notifyList is then replaced with notifyData;
                                        // loadRouteData's handler runs later on its own executor
                                        // and may replace the list again with the route shape.
                                        AppState.notifyList.clear();
                                        AppState.notifyList.addAll(notifyData);
                                        EventBus.getDefault().post(CommandFactory.createMoreTripDataUpdate());
                                        Dialog dialog = TripInfoDialog.createTripDialog(activity, AppState.tripSessionState.getRoutePoints(), AppState.userName, AppState.queueName, () -> showTip());
                                        dialog.show();
                                    } else {
                                        Dialog dialog = MessageDialog.showDone(activity, "錯誤提示", "下車地更改失敗");
                                        dialog.show();
                                    }
                                }

                            });
                            // Each call creates a fresh single-thread executor for the task.
                            offAddressTask.executeOnExecutor(Executors.newSingleThreadExecutor());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The fixed-fare task's success data is expected to be a JSONObject.
                        JSONObject json = (JSONObject) data;
                        handleResult(json);
                    }

                    @Override
                    public void onFail(String msg) {
                        requestMeterEstimate(AppState.serialNo, addresses);
                    }
                });
                task.execute();
            } else {
                requestMeterEstimate(AppState.serialNo, addresses);
            }
        }
    };
    /**
     * Leaves the editor and returns to the address list without changing the selected row.
     */
    private View.OnClickListener closeClickListener = (View v) -> {
        onCloseClicked(v);
    };

    private void onCloseClicked(View v) {
        showInfoView();
    }

    /**
     * Starts a background place-detail lookup and meanwhile shows the suggestion's major text, or
     * its minor text when major is empty; e.g. major "" and minor "Station" shows "Station".
     * Setting the text fires the TextWatcher, so a new search runs too.
     */
    private void onSuggestionClicked(View v, int position) {
        final PlaceSuggestion suggestion = (PlaceSuggestion) suggestionAdapter.getItem(position);
        if (suggestion != null) {
            PlaceDetailTask task = new PlaceDetailTask(suggestion, data -> onPlaceResolved(suggestion, (Address) data));
            task.executeOnExecutor(Executors.newSingleThreadExecutor());
            String adrsStr = suggestion.getMajor();
            if (adrsStr.isEmpty()) {
                adrsStr = suggestion.getMinor();
            }
            addressInput.setText(adrsStr);
        }
    }

    /**
     * With details, the selected row is filled and the list view returns; with null details, the
     * minor text goes into the input and the editor stays open for another pick.
     */
    private void onPlaceResolved(PlaceSuggestion suggestion, Address geoInfo) {
        if (geoInfo != null) {
            applySuggestion(geoInfo);
        } else {
            addressInput.setText(suggestion.getMinor());
        }
    }

    /**
     * Matches the clicked view by identity against each row's text view and opens the editor at
     * that row's index.
     */
    private void onItemEditClicked(View v) {
        for (int index = 0; index < addressItems.size(); index++) {
            EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
            if (v == addrItem.addressText) {
                editAddressAt(index);
            }
        }
    }

    /**
     * Callback of the meter-estimate path; it mirrors the SetOffAddressTask callback inside
     * confirmClickListener except that no extra fare task is started.
     */
    private void onEstimateResult(RoutePoints routePoints, DriverInfo driverInfo, FareInfo fareInfo, ArrayList notifyData) {
        enableInputs();
        if (routePoints.status == 0) {
            activity.popFragment();
            AppState.routePoints = routePoints;
            AppState.driverInfo = driverInfo;
            if (fareInfo.matchesType(AppState.serialNo)) {
                AppState.fareInfo = fareInfo;
            }
            if (!AppState.currentRoute.equals(driverInfo.fareId)) {
                AppState.notifyList.clear();
                AppState.messageQueue.clear();
                loadRouteData(AppState.tripSessionState.getFareId());
            }
            AppState.notifyList.clear();
            AppState.notifyList.addAll(notifyData);
            EventBus.getDefault().post(CommandFactory.createMoreTripDataUpdate());
            Dialog dialog = TripInfoDialog.createTripDialog(activity, AppState.tripSessionState.getRoutePoints(), AppState.userName, AppState.queueName, () -> showTipDialog());
            dialog.show();

        } else {
            Dialog dialog = MessageDialog.showDone(activity, "錯誤提示", "下車地更改失敗");
            dialog.show();
        }
    }

    private void showTipDialog() {
        CountdownDialog.createCountdownDialog(activity, "提示", "讓乘客滿意，最簡單方法，就是少算一點，kimoji好，減少投訴。\n\n冷氣、音樂合適嗎？增加滿意評分。\n\n服務乘客貼心，您接派多萬金。", "了解", 10);
    }

    //builds the address list view with the confirm button
    private void buildInfoView() {
        // The view is inflated without a parent, so layout parameters are set by hand; -1 for both
        // sides is MATCH_PARENT.
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(-1, -1);
        infoView = inflater.inflate(R.layout.utils_estimate_fare_info_show, null, false);
        infoView.setLayoutParams(parms);

        addressRoot = (LinearLayout) infoView.findViewById(R.id.ll_address_root);
        infoDesc = (TextView) infoView.findViewById(R.id.info_desc);
        infoCloseButton = (Button) infoView.findViewById(R.id.btn_close);
        confirmButton = (TextView) infoView.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        // confirmButton has to be found before this call, because loadAddressItems ends in
        // refreshItemStates and updateConfirmEnabled, which change the button.
        loadAddressItems();
        BackgroundStyles.styleTextButtonHex(activity, confirmButton, "#007AFF", "#FFFFFF", buttonMarginDp, buttonPaddingDp, "確認下車地");
        // The red description comes from the fixRouteMsg preference in dphPrefs, empty when unset;
        // buildInputView shows the same text.
        String content = PrefStore.getString2(activity, PrefStore.dphPrefs, "fixRouteMsg", "");
        infoDesc.setText(content);
        infoDesc.setTextColor(Color.parseColor("#FF0000"));
        //close btn
        infoCloseButton.setOnClickListener(infoCloseClickListener);
        // Without driver info, or with an empty fareId, the info view offers no close button.
        if (AppState.driverInfo == null || AppState.driverInfo.fareId.equals("")) {
            infoCloseButton.setVisibility(View.GONE);
        }
        refreshItemStates();
    }

    /**
     * Unlike closeClickListener, which only returns to the list, this pops the whole fragment.
     */
    private View.OnClickListener infoCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.popFragment();
        }
    };

    /**
     * editAddressAt uses titleText, descText, ignoreText and closeButton found here, so this has
     * to run before any row is opened for editing.
     */
    private void buildInputView() {
        //retrieve LayoutInflater
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(-1, -1);
        inputView = inflater.inflate(R.layout.utils_estimate_fare_input, null, false);
        inputView.setLayoutParams(parms);

        addressInput = (ClearableEditText) inputView.findViewById(R.id.text_address);
        suggestionList = (ClickableRecyclerView) inputView.findViewById(R.id.list_autocomplete);
        // The watcher is attached before the adapter exists; it only reads suggestionAdapter when
        // text changes, and setupSuggestionList runs before that can happen.
        setupInputListeners();
        setupSuggestionList();
        titleText = (TextView) inputView.findViewById(R.id.textTitle);
        descText = (TextView) inputView.findViewById(R.id.tv_desc);
        alertText = (TextView) inputView.findViewById(R.id.tv_alert);
        ignoreText = (TextView) inputView.findViewById(R.id.tv_ignore);
        //voice input button
        DrawableTextView micButton = (DrawableTextView) inputView.findViewById(R.id.tv_mic);
        micButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dph_mic, 0, 0, 0);
        micButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        BackgroundStyles.styleTextButtonHex(activity, micButton, "#007AFF", "#FFFFFF", 15, 24, "語音輸入地址");
        micButton.setOnClickListener(v -> startVoiceInput(v));

        closeButton = (Button) inputView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(closeClickListener);
        String content = PrefStore.getString2(activity, PrefStore.dphPrefs, "fixRouteMsg", "");
        descText.setText(content);
        alertText.setVisibility(AppState.isYesFlagSet() ? View.GONE : View.VISIBLE );
        alertText.setText("輸入下車地，方便自動導航與背娃。");
    }

    private void setupSuggestionList() {
        suggestionAdapter = new SuggestionAdapter(activity);
        suggestionList.setAdapter(suggestionAdapter);
    }

    /**
     * Any non-empty text shows the list and starts a search; empty text hides it. Text set by
     * code, such as applySuggestion's clear or loadItemIntoInput's fill, passes through the same
     * watcher.
     */
    private void setupInputListeners() {
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    setSuggestionVisible(Boolean.TRUE);
                    suggestionAdapter.search(charSequence.toString());
                } else {
                    setSuggestionVisible(Boolean.FALSE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        suggestionList.setOnItemClickListener((v, position) -> onSuggestionClicked(v, position));
    }

    /**
     * Writes a resolved place into the row at selectedIndex. Longitude and latitude become poiName
     * and poiSubtitle, which toModel sends as gpsX and gpsY; getGpsX and getGpsY become cityCode
     * and zoneCode, sent as placeId and property.
     */
    private void applySuggestion(Address address) {
        setSuggestionVisible(Boolean.FALSE);
        // Clearing the input fires the watcher with empty text, which hides the list again.
        addressInput.setText("");
        EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(selectedIndex);
        addrItem.routeName = address.getAddress();
        addrItem.routeTitle = address.getDisplayAddress();
        addrItem.routeAddress = address.getCity();
        addrItem.poiName = String.valueOf(address.getLongitude());
        addrItem.poiSubtitle = String.valueOf(address.getLatitude());
        addrItem.cityCode = address.getGpsX();
        addrItem.zoneCode = address.getGpsY();
        // The picked place has no street details, so those the row held for its old place go.
        addrItem.routeExtra = addrItem.routeCity = addrItem.routeZone = "";
        addrItem.routeTag = addrItem.routeSub = addrItem.poiNote = "";
        // The row now shows the display address in white in place of the grey placeholder.
        addrItem.addressText.setText(addrItem.routeTitle);
        addrItem.addressText.setTextColor(Color.parseColor("#FFFFFF"));
        addrItem.addressKind = address.getNavi();
        // Going back to the list re-checks the confirm button against the updated row names.
        showInfoView();
    }

    private void setSuggestionVisible(Boolean visible) {
        if (visible) {
            suggestionList.setVisibility(View.VISIBLE);
        } else {
            suggestionList.setVisibility(View.GONE);
        }
    }

    //we show the address list view
    private void showInfoView() {
        // The container holds exactly one of the two prebuilt views at a time.
        containerLayout.removeAllViews();
        containerLayout.addView(infoView);
        updateConfirmEnabled();
    }

    //we show the edit region for the address at the given index
    private void editAddressAt(int index) {
        // The input is filled from the row before the swap; selectedIndex is set afterwards and is
        // read only when a place resolves later.
        loadItemIntoInput(index);
        containerLayout.removeAllViews();
        containerLayout.addView(inputView);
        selectedIndex = index;
        ignoreText.setVisibility(View.INVISIBLE);
        // The close button is hidden only for the first edit opened in input mode.
        closeButton.setVisibility(inputMode ? View.INVISIBLE : View.VISIBLE);
        descText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        titleText.setText("編輯導航地址與背娃");
    }

    /**
     * Meter-estimate path: posts a debug command, then runs SetOffAddressTask without fixed-fare
     * JSON and reports to onEstimateResult; a JSONException from the constructor is printed.
     */
    private void requestMeterEstimate(String serialNo, ArrayList addresses) {
        try {
            EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "DBG_TRIP_UPDATE_METER_ESTIMATE", new JSONObject(), false, false));
            SetOffAddressTask task = new SetOffAddressTask(serialNo, addresses, (data, data1, data2, data3) -> onEstimateResult(data, data1, data2, data3));
            task.executeOnExecutor(Executors.newSingleThreadExecutor());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the notify and message lists at once. On success it refills notifyList with the route
     * shape and messageQueue with the maneuvers, then posts a trip-data update; on failure both
     * lists stay empty.
     */
    private void loadRouteData(String fareId) {
        AppState.notifyList.clear();
        AppState.messageQueue.clear();
        new FareNavTask(AppState.ipAddress, fareId, new ResultTask.ResultListener() {
            public void handleResult(FareNavTask.NavInfo result) {
                AppState.notifyList.clear();
                AppState.notifyList.addAll(result.getShape());
                AppState.messageQueue.clear();
                AppState.messageQueue.addAll(result.getManeuvers());
                EventBus.getDefault().post(CommandFactory.createMoreTripDataUpdate());
            }

            @Override
            public void onSuccess(Object data) {
                handleResult((FareNavTask.NavInfo) data);
            }

            @Override
            public void onFail(String msg) {
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Rebuilds the rows. With no route points there is one start row made from the user name and
     * start coordinates; otherwise there is one row per visible point of the session's route. A
     * single row gets an empty row appended, and row 0 is locked.
     */
    private void loadAddressItems() {
        addressItems.clear();
        boolean noStops = true;
        if (!(AppState.routePoints == null || AppState.routePoints.points.size() == 0)) {
            noStops = false;
        }
        if (noStops) {
            String routeName = AppState.userName;
            // only the text between the braces is used as the starting address
            try {
                // e.g. "ab{cd}ef" gives "cd"; a name without both braces is used whole. If "}"
                // comes first, as in "}x{", substring(3, 0) throws and the catch keeps the full
                // name.
                int start = routeName.indexOf("{");
                int last = routeName.indexOf("}");
                if(start!= -1 && last != -1) {
                    routeName = routeName.substring(start + 1, last);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlaceAddress current = new PlaceAddress(routeName, AppState.startLongitudeText, AppState.startLatitudeText, true);
            addAddressFromModel(current, addressRoot);
        } else {
            ArrayList points = AppState.tripSessionState.getRoutePoints().points;
            for (int inx = 0; inx < points.size(); inx++) {
                PlaceAddress model = (PlaceAddress) points.get(inx);
                // Points with visible false get no row, so they are left out of what confirm
                // submits.
                if (model.visible) {
                    addAddressFromModel(model, addressRoot);
                }
            }
        }
        // A lone row gets an empty editable row after it at index 1, which is the row
        // editAddressAt(1) opens in input mode.
        if (addressItems.size() == 1) {
            addAddressItem(addressRoot, 0);
        }
        if (addressItems.size() > 0) {
            EstimateFareFragment.AddressItem addItem = (EstimateFareFragment.AddressItem) addressItems.get(0);
            // Applied after the listeners were attached, so the first row's click listener is
            // removed here as well.
            addItem.editable = false;
            addItem.addressText.setOnClickListener(null);
        }
        refreshItemStates();
    }

    /**
     * Appends a filled row at the end of both the list and root; locked rows get no edit listener.
     */
    private void addAddressFromModel(PlaceAddress model, LinearLayout root) {
        EstimateFareFragment.AddressItem addrItem = new EstimateFareFragment.AddressItem(model);
        addrItem.removeIcon.setOnClickListener(createRemoveClickListener());
        addrItem.addressText.setOnClickListener(addrItem.editable ? createEditClickListener() : null);
        root.addView(addrItem.rootView);
        addressItems.add(addrItem);
    }

    /**
     * Runs only with a connected active network; otherwise the tap does nothing. The listener is
     * handed to the activity before launch, and SpeechResultListener appends the single requested
     * result to the input.
     */
    private void startVoiceInput(View v) {
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.TRADITIONAL_CHINESE.toString());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出地址...");
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                activity.setVoiceListener(new SpeechResultListener(this));
                activity.startActivityForResult(intent, 10020);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "找不到語音辨識 App !!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clears old suggestions and puts the row's name in the input. A non-empty name shows the list
     * and, through the watcher, searches for it; an empty row opens with the list hidden.
     */
    private void loadItemIntoInput(int index) {
        suggestionAdapter.clear();
        EstimateFareFragment.AddressItem addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
        addressInput.setText(addItem.routeName.length() == 0 ? "" : addItem.routeName);
        setSuggestionVisible(addItem.routeName.length() == 0 ? false : true);
    }

    private View.OnClickListener createEditClickListener() {
        return v -> {
            onItemEditClicked(v);
        };
    }

    /**
     * The icon removes its row, except on the last row of a list that does not hold six rows,
     * where it opens a menu to insert an empty row before or after. At six rows every icon removes
     * its row, so this listener never grows the list past six.
     */
    private View.OnClickListener createRemoveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int index = 0; index < addressItems.size(); index++) {
                    EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                    if (v == addrItem.removeIcon) {
                        if (addressItems.size() == 6) {
                            EstimateFareFragment.AddressItem addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                            addressRoot.removeView(addItem.rootView);
                            addressItems.remove(index);
                            refreshItemStates();
                        } else {
                            if (index != addressItems.size() - 1) {
                                EstimateFareFragment.AddressItem addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                                addressRoot.removeView(addItem.rootView);
                                addressItems.remove(index);
                                refreshItemStates();
                            } else {
                                final PopupMenu popup = new PopupMenu(activity, v);
                                EstimateFareFragment.AddressItem addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                                final View itemView = addItem.rootView;
                                MenuInflater popupInf = popup.getMenuInflater();
                                popupInf.inflate(R.xml.add_address_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // The row index is looked up again by its root view at
                                        // click time, since rows may have moved while the menu was
                                        // open.
                                        for (int index = 0; index < addressItems.size(); index++) {
                                            EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                                            if (itemView == addrItem.rootView) {
                                                // Before inserts at index - 1 + 1 and after inserts
                                                // at index + 1; e.g. on the third row (index 2),
                                                // before puts the new row at 2 and after puts it at
                                                // 3.
                                                if (item.getItemId() == R.id.tv_add_before) {
                                                    addAddressItem(addressRoot, index - 1);
                                                } else {
                                                    addAddressItem(addressRoot, index);
                                                }
                                                break;
                                            }
                                        }
                                        return false;
                                    }
                                });
                                popup.show();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Inserts a blank editable row at afterIndex + 1, then re-adds every row view in list order so
     * the screen matches addressItems; afterIndex 0 makes the new row the second one.
     */
    private void addAddressItem(LinearLayout root, int afterIndex) {
        EstimateFareFragment.AddressItem addrItem = new EstimateFareFragment.AddressItem();
        addrItem.removeIcon.setOnClickListener(createRemoveClickListener());
        addrItem.addressText.setOnClickListener(addrItem.editable ? createEditClickListener() : null);
        addressItems.add(afterIndex + 1, addrItem);
        root.removeAllViews();
        for (int index = 0; index < addressItems.size(); index++) {
            addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
            root.addView(addrItem.rootView);
        }
        refreshItemStates();
    }

    /**
     * Sets each row's icon and placeholder by position. Row 0 hides its icon; rows from index 5 on
     * and non-last rows get one image, and a last row below index 5 gets the other. Empty editable
     * rows show one grey placeholder when last and another otherwise; e.g. for rows [start, "",
     * ""] the second gets the non-last text and the third the last-row text.
     */
    private void refreshItemStates() {
        for (int index = 0; index < addressItems.size(); index++) {
            if (index == 0) {
                EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                addrItem.removeIcon.setVisibility(View.GONE);
            } else {
                if (index >= 5) {
                    EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                    addrItem.removeIcon.setImageResource(2131231066); //delete
                } else {
                    if (index == addressItems.size() - 1) {
                        EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                        addrItem.removeIcon.setImageResource(2131231067); //add
                    } else {
                        EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                        addrItem.removeIcon.setImageResource(2131231066); //delete
                    }
                }
            }
            EstimateFareFragment.AddressItem addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
            if (addItem.editable) {
                if (index == addressItems.size() - 1 && addItem.routeName.length() == 0) {
                    addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                    addItem.addressText.setText("點擊新增下車地");
                    addItem.addressText.setTextColor(Color.parseColor("#A0A0A0"));
                } else {
                    if (index != addressItems.size() - 1 && addItem.routeName.length() == 0) {
                        addItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
                        addItem.addressText.setText("點擊新增停靠點");
                        addItem.addressText.setTextColor(Color.parseColor("#A0A0A0"));
                    }
                }
            }
            updateConfirmEnabled();
        }
    }

    /**
     * Confirm is enabled only when every row has a non-empty routeName and is then shown at full
     * opacity, otherwise dimmed to 0.2; e.g. rows "A" and "" disable it, while an empty list
     * leaves it enabled.
     */
    private void updateConfirmEnabled() {
        boolean enabled = true;
        for (int index = 0; index < addressItems.size(); index++) {
            EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
            if (addrItem.routeName.length() == 0) {
                enabled = false;
            }
        }
        confirmButton.setAlpha(enabled ? 1.0f : 0.2f);
        confirmButton.setEnabled(enabled);
    }

    /**
     * Dims and disables confirm and stops row text clicks while a submission runs.
     */
    private void disableInputs() {
        confirmButton.setAlpha(0.2f);
        confirmButton.setEnabled(false);
        for (int index = 0; index < addressItems.size(); index++) {
            EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
            addrItem.addressText.setEnabled(false);
        }
    }

    /**
     * Re-enables confirm and every row text whatever the row names are.
     */
    private void enableInputs() {
        confirmButton.setAlpha(1.0f);
        confirmButton.setEnabled(true);
        for (int index = 0; index < addressItems.size(); index++) {
            EstimateFareFragment.AddressItem addrItem = (EstimateFareFragment.AddressItem) addressItems.get(index);
            addrItem.addressText.setEnabled(true);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to be a MainActivity, and the arguments have to come from newInstance;
        // onCreate, which runs after attach, uses the task manager fetched here.
        this.activity = (MainActivity) context;
        //here we retrieve the inputMode from the arguments
        inputMode = getArguments().getBoolean("inputView");
        taskManager = activity.getTaskManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskManager.setFinishCallback(this);
    }

    @Override
    public void onFinished() {
        // driverInfo may not be set yet when the task manager finishes.
        if (AppState.driverInfo != null && AppState.driverInfo.dialogShown) {
            activity.hideDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is built once and cached, so later calls reuse it with the rows and any
        // edits intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_estimate_fare, container,
                    false);
            containerLayout = rootView.findViewById(R.id.ll_root);
            // Both views are built before either is shown, because editAddressAt and showInfoView
            // swap between them.
            buildInfoView();
            buildInputView();
            if (inputMode) {
                // Input mode opens the second row directly instead of the list.
                editAddressAt(1);
                inputMode = false;
            } else {
                showInfoView();
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Each pause registers this fragment again as finish listener and brings back the
        // activity's bottom bar.
        super.onPause();
        taskManager.setFinishCallback(this);
        activity.showBottomBar();
    }

    //@ we define and declare the Inner Class
    private class AddressItem {
        /**
         * Each row holds its inflated view and the strings that toModel copies into a
         * PlaceAddress; a blank row keeps routeName empty, so updateConfirmEnabled counts it as
         * missing.
         */
        View rootView;
        TextView addressText;
        ImageView removeIcon;
        String routeName = "";
        String routeTitle = "";
        String routeAddress = "";
        String poiName = "";
        String poiSubtitle = "";
        String poiNote = "";
        String routeExtra = "";
        String routeCity = "";
        String routeZone = "";
        String routeTag = "", routeSub = "";
        /**
         * Default navigation kind for a blank row; applySuggestion and the model constructor
         * overwrite it.
         */
        String addressKind = "address";
        private String cityCode = "", zoneCode = "";
        /**
         * Only editable rows get an edit click listener and a placeholder from refreshItemStates.
         */
        boolean editable = false;

        /**
         * A blank row starts editable, with grey placeholder text.
         */
        AddressItem() {
            inflateViews();
            addressText.setTextColor(Color.parseColor("#A0A0A0"));
            addressText.setText("點擊新增下車地");
            editable = true;
        }

        //when we build the class we need to inflateViews for earliest related events
        private void inflateViews() {
            // Row views are inflated without a parent; the caller adds rootView to addressRoot.
            LayoutInflater inflater = activity.getLayoutInflater();
            rootView = inflater.inflate(R.layout.utils_address_item, null, false);
            removeIcon = (ImageView) rootView.findViewById(R.id.iv_menu);
            addressText = (TextView) rootView.findViewById(R.id.tv_address);
        }

        //and we need to build up our model for address model
        private PlaceAddress toModel() {
            // The mapping is the exact inverse of the PlaceAddress constructor below, e.g. poiName
            // goes to gpsX and back; visible is always set to true and lockDt is not carried over.
            PlaceAddress model = new PlaceAddress();
            model.visible = true;
            model.gpsX = poiName;
            model.gpsY = poiSubtitle;
            model.addr = routeName;
            model.displayName = routeTitle;
            model.city = routeAddress;
            model.cityArea = routeExtra;
            model.street = routeCity;
            model.houseNumber = routeZone;
            model.addrMark = routeTag;
            model.postalCode = routeSub;
            model.setPrecise(poiNote);
            model.setPlaceId(cityCode);
            model.setProperty(zoneCode);
            model.navi = addressKind;
            return model;
        }

        //@we define the another constructor
        //we fill the item from an existing PlaceAddress
        //and show it in our element
        AddressItem(PlaceAddress model) {
            inflateViews();
            routeName = model.addr;
            routeTitle = model.displayName;
            routeAddress = model.city;
            poiName = model.gpsX;
            poiSubtitle = model.gpsY;
            cityCode = model.getPlaceId();
            zoneCode = model.getProperty();
            routeExtra = model.cityArea;
            routeCity = model.street;
            routeZone = model.houseNumber;
            routeTag = model.addrMark;
            routeSub = model.postalCode;
            poiNote = model.getPrecise();
            addressKind = model.navi;
            // A row is editable only when the model has no lockDt; locked rows show grey text and
            // get no edit listener.
            editable = (model.lockDt == null ? true : false);
            addressText.setTextColor(Color.parseColor((editable ? "#FFFFFF" : "#737373")));
            addressText.setText(routeTitle);
        }
    }//@ AddressItem class
}
