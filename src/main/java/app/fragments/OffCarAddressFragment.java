/*
 * Lets a driver review and edit an ordered list of route addresses and send it to the server as
 * the trip's drop-off plan. It swaps two inflated panels inside one container: a row list with
 * confirm and close buttons, and an address editor with autocomplete suggestions and voice input.
 * Each row is an AddressItem kept in addressItems in the same order as its view in the row layout;
 * row 0 is the locked start point. A picked suggestion is resolved to a full address, written into
 * the row at selectedIndex, and the list panel is shown again. Confirming posts the rows and, on
 * success, updates the shared AppState and closes the fragment.
 */
package app.fragments;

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

import app.autocomplete.SuggestionAdapter;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AutoCompleteText.view.ClearableEditText;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;
import com.zalsalix.onedrv.onedrive.Utils.DrawableTextView;

import app.common.BackgroundStyles;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.common.SetOffAddressTask;

import config.AppState;

import dialogs.CountdownDialog;
import dialogs.MessageDialog;

import app.fare3.DriverInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;

import placesearch.PlaceDetailTask;

import places.Address;
import places.PlaceSuggestion;

import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

import app.trip.FareInfo;
import app.trip.PlaceAddress;
import app.trip.RoutePoints;

public class OffCarAddressFragment extends MainActivityFragment {
    private final String TAG = OffCarAddressFragment.class.getSimpleName();
    private View rootView;
    /**
     * Host activity captured in onAttach; used for inflation, dialogs, popping this fragment and
     * receiving speech results.
     */
    private MainActivity activity10;
    private LinearLayout contentLayout;
    private View carInfoView;
    private View addressInputView;
    private LinearLayout addressRootLayout;
    private TextView infoDescText;

    // input view
    private ClearableEditText addressInput;
    private LinearLayout descLayout;
    private ClickableRecyclerView suggestionList;
    private SuggestionAdapter suggestionAdapter;
    private Button closeButton;
    private Button infoCloseButton;
    private TextView ignoreLink;
    private TextView descText;
    private TextView alertText;
    private TextView titleText;
    private TextView confirmButton;
    private TextView ignoreButton;

    private final int paddingDp = 17;
    private final int cornerRadiusDp = 24;
    /**
     * Holds AddressItem objects only, index-aligned with the child views of addressRootLayout;
     * index 0 is the start point.
     */
    private ArrayList addressItems = new ArrayList();
    /**
     * Row that the editor writes into when a suggestion resolves; set each time showAddressEditor
     * opens.
     */
    private int selectedIndex = 0;
    /**
     * Read from the "inputView" argument; when true the first view shown is the editor and its
     * ignore link is visible instead of the close button.
     */
    private boolean startInInput = false;
    private LorriLinManager taskManager;

    /**
     * The flag is stored under "inputView", the same key onAttach reads, so the fragment has to be
     * built here for getArguments to be non-null.
     */
    public static OffCarAddressFragment newInstance(boolean startInInput) {
        OffCarAddressFragment fragment = new OffCarAddressFragment();
        Bundle args = new Bundle();
        args.putBoolean("inputView", startInInput);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity10 = (MainActivity) context;
        taskManager = activity10.getTaskManager();
        startInInput = getArguments().getBoolean("inputView");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused, so rows the driver already edited survive the
        // fragment's view being recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_estimate_fare, container, false);
            contentLayout = rootView.findViewById(R.id.ll_root);
            // Car-info setup runs first because it loads the rows; the editor depends on those
            // rows and on the adapter created in initInputView.
            initCarInfoView();
            initInputView();
            if (startInInput) {
                // Row 1 always exists here, because loadSavedAddresses adds an empty row whenever
                // fewer than two rows were loaded.
                showAddressEditor(1);
                // Cleared only after the editor is shown, so the ignore link appears on this first
                // opening and later openings show the close button.
                startInInput = false;
            } else {
                showCarInfoView();
            }
        }
        return rootView;
    }

    /**
     * Sends the row list as the new route; inputs stay disabled until the server replies so rows
     * can't change mid-request.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            disableConfirm();
            ArrayList addressList = new ArrayList();
            for (int i = 0; i < addressItems.size(); ++i) {
                AddressItem item = (AddressItem) addressItems.get(i);
                PlaceAddress addr = item.toSavedAddress();
                if (addr != null) addressList.add(item.toSavedAddress());
            }
            // Empty rows are skipped, so at least two filled rows (start plus one destination) are
            // needed; otherwise an error is shown and the button re-enabled.
            if (addressList.size() <= 1) {
                // no destination
                MessageDialog.showDone(activity10, "錯誤提示", "請填入下車地或者按略過開始接派").show();
                enableConfirm();
                return;
            }
            try {
                // Runs on a fresh single-thread executor per tap; the callback re-enables inputs
                // whatever the status.
                new SetOffAddressTask(AppState.serialNo, addressList, new SetOffAddressTask.SetOffAddressCallback() {
                    public void onResult(RoutePoints orderInfo, DriverInfo info, FareInfo fareInfo, ArrayList refMoreInfo) {
                        enableConfirm();
                        // Status 0 means accepted: the fragment closes and the returned route,
                        // driver info and notify list replace the values in AppState.
                        if (orderInfo.status == 0) {
                            activity10.popFragment();
                            AppState.routePoints = orderInfo;
                            AppState.driverInfo = info;
                            // The fare info replaces the stored one only when it matches the
                            // current serial number's type; otherwise the old value stays.
                            if (fareInfo.matchesType(AppState.serialNo)) AppState.fareInfo = fareInfo;
                            AppState.currentRoute = info.fareId;
                            AppState.notifyList.clear();
                            AppState.notifyList.addAll(refMoreInfo);
                            // Tells listeners on the event bus that more-trip data changed, after
                            // AppState already holds the new values.
                            EventBus.getDefault().post(CommandFactory.createMoreTripDataUpdate());
                            String yesNoResult = "";
                            // With the "Y" flag the fixed message is shown; otherwise a message
                            // stored under "onCarAlert" is used, falling back to the built-in
                            // text.
                            if (AppState.yesNoFlag.equals("Y"))
                                yesNoResult = "讓乘客滿意，最簡單方法，就是少算一點，kimoji好，減少投訴。\n\n冷氣、音樂合適嗎？增加滿意評分。\n\n服務乘客貼心，您接派多萬金。";
                            else
                                yesNoResult = PrefStore.getString2(activity10, PrefStore.dphPrefs, "onCarAlert", "問客習慣走的路線，減少客訴。\n\n冷氣、音樂合適嗎?增加滿意評分。\n\n服務乘客貼心，你接派多萬金。");
                            CountdownDialog.createCountdownDialogWithCallback(activity10, "更新成功", yesNoResult, "了解", 10, null);
                            // Only a route of two or more points resets the child-carrying flag,
                            // and only for a single seat.
                            if (AppState.routePoints.points.size() >= 2) {
                                if (AppState.seatCount == 1) taskManager.setNotCarryingChild(false);
                            }
                            // Both values are reset and then persisted under the ignore keys, so a
                            // saved ignore state is cleared once a route is set.
                            AppState.timeSynced = false;
                            AppState.lastPingTime = 0L;
                            PrefStore.putBoolean(activity10, PrefStore.dphPrefs, "ignoreOffCarAddress", AppState.timeSynced);
                            PrefStore.putLong(activity10, PrefStore.dphPrefs, "ignoreOffCarAddressTimestamp", AppState.lastPingTime);
                        } else {
                            MessageDialog.showDone(activity10, "錯誤提示", "下車地更改失敗").show();
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
            } catch (JSONException json) {
                json.printStackTrace();
            }
        }
    };

    /**
     * Skips setting a drop-off: hides the host's dialog and shows the same reminder choice as a
     * successful confirm, without sending anything.
     */
    private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity10.hideDialog();
            String yesNoResult = "";
            if (AppState.yesNoFlag.equals("Y"))
                yesNoResult = "讓乘客滿意，最簡單方法，就是少算一點，kimoji好，減少投訴。\n\n冷氣、音樂合適嗎？增加滿意評分。\n\n服務乘客貼心，您接派多萬金。";
            else
                yesNoResult = PrefStore.getString2(activity10, PrefStore.dphPrefs, "onCarAlert", "問客習慣走的路線，減少客訴。\n\n冷氣、音樂合適嗎?增加滿意評分。\n\n服務乘客貼心，你接派多萬金。");
            CountdownDialog.createCountdownDialogWithCallback(activity10, "提示", yesNoResult, "了解", 10, null);
        }
    };

    /**
     * Closes the whole fragment, unlike the editor's close button which only returns to the row
     * list.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity10.popFragment();
        }
    };

    /**
     * Builds the row-list panel; confirmButton must be assigned before loadSavedAddresses, since
     * refreshing rows updates its enabled state.
     */
    private void initCarInfoView() {
        LayoutInflater inflater = activity10.getLayoutInflater();
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        carInfoView = inflater.inflate(R.layout.utils_set_off_car_info_show, null, false);
        carInfoView.setLayoutParams(layoutParam);
        addressRootLayout = carInfoView.findViewById(R.id.ll_address_root);
        infoDescText = carInfoView.findViewById(R.id.info_desc);
        infoCloseButton = carInfoView.findViewById(R.id.btn_close);

        confirmButton = carInfoView.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        confirmButton.setTextColor(Color.parseColor("#FF0000"));
        ignoreButton = carInfoView.findViewById(R.id.bt_ignore);
        ignoreButton.setOnClickListener(ignoreClickListener);
        loadSavedAddresses();
        BackgroundStyles.styleTextButton(activity10, ignoreButton, AppState.debugMode ? 4 : 2, paddingDp, cornerRadiusDp, "略過，不導航");
        infoDescText.setText("點入地址欄可用語音輸入或手寫輸入地址。");
        infoDescText.setTextColor(Color.parseColor("#FF0000"));
        infoCloseButton.setOnClickListener(closeClickListener);
        // Hidden after styling, so the ignore button in this panel is never shown.
        ignoreButton.setVisibility(View.GONE);
    }

    private View.OnClickListener createIconClickListener() {
        return view -> onAddressIconClick(view);
    }

    private View.OnClickListener createAddressClickListener() {
        return view -> onAddressTextClick(view);
    }

    /**
     * Fallback start row when no visible route points exist, built from the start coordinates in
     * AppState and the user's name.
     */
    private void addDefaultAddress(LinearLayout rootLayout) {
        AddressItem addrItem;
        String displayName = "";
        try {
            // Takes the text inside braces: for "ab{Tom}c", startPos 2 and endPos 6 give "Tom".
            // With no "{" the search starts at 0, and if "}" is also missing substring(0, -1)
            // throws, so the full name is used.
            int startPos = AppState.userName.indexOf("{");
            int endPos = AppState.userName.indexOf("}", startPos);
            displayName = AppState.userName.substring(startPos + 1, endPos);
        } catch (Exception e) {
            displayName = AppState.userName;
        }
        addrItem = new AddressItem(AppState.startLongitudeText, AppState.startLatitudeText, displayName);
        addrItem.menuIcon.setOnClickListener(createIconClickListener());
        // The tap listener is attached from the editable value at creation time. Locking row 0
        // later removes its listener as well.
        addrItem.addressText.setOnClickListener(addrItem.editable ? createAddressClickListener() : null);
        rootLayout.addView(addrItem.rowView);
        addressItems.add(addrItem);
    }

    /**
     * Adds a row for a server route point; whether it is tappable depends on the point's lock
     * field.
     */
    private void addSavedAddress(PlaceAddress placeAddress, LinearLayout rootLayout) {
        AddressItem addrItem = new AddressItem(placeAddress);
        addrItem.menuIcon.setOnClickListener(createIconClickListener());
        addrItem.addressText.setOnClickListener(addrItem.editable ? createAddressClickListener() : null);
        rootLayout.addView(addrItem.rowView);
        addressItems.add(addrItem);
    }

    /**
     * Runs once from initCarInfoView; it clears the list but not the layout, since the layout
     * starts empty.
     */
    private void loadSavedAddresses() {
        addressItems.clear();

        if (AppState.routePoints != null) {
            ArrayList addresses = AppState.routePoints.points;
            for (int i = 0; i < addresses.size(); ++i) {
                PlaceAddress placeAddress = (PlaceAddress) addresses.get(i);
                if (placeAddress.visible) {
                    addSavedAddress(placeAddress, addressRootLayout);
                }
            }
        }

        // No visible saved points: the start row comes from addDefaultAddress instead.
        if (addressItems.size() == 0) {
            addDefaultAddress(addressRootLayout);
        }
        // Guarantees a second, empty destination row; with one row, inserting after index 0
        // appends it.
        if (addressItems.size() <= 1) {
            addAddressItem(addressRootLayout, 0);
        }
        // Row 0 is always locked and loses its tap listener, even if its saved point was editable.
        if (addressItems.size() > 0) {
            AddressItem startEntry = (AddressItem) addressItems.get(0);
            startEntry.editable = false;
            startEntry.addressText.setOnClickListener(null);
        }
        refreshItems();
    }

    /**
     * Inserts a blank editable row at itemIndex + 1, then rebuilds every row view so the layout
     * order matches addressItems.
     */
    private void addAddressItem(LinearLayout rootLayout, int itemIndex) {
        AddressItem addrItem = new AddressItem();
        addrItem.menuIcon.setOnClickListener(createIconClickListener());
        addrItem.addressText.setOnClickListener(addrItem.editable ? createAddressClickListener() : null);
        addressItems.add(itemIndex + 1, addrItem);
        rootLayout.removeAllViews();
        for (int i = 0; i < addressItems.size(); ++i) {
            AddressItem ai = (AddressItem) addressItems.get(i);
            rootLayout.addView(ai.rowView);
        }
        refreshItems();
    }

    /**
     * Re-applies icons and placeholders by position; call it after any insert or removal because a
     * row's role depends on its index.
     */
    private void refreshItems() {
        int i = 0;
        while (i < addressItems.size()) {
            // raw drawable resource ids for the row menu icon
            if (i == 0) {
                ((AddressItem) addressItems.get(i)).menuIcon.setVisibility(View.GONE);
            } else if (i >= 5) {
                ((AddressItem) addressItems.get(i)).menuIcon.setImageResource(2131231066);
            } else if (i == addressItems.size() - 1) {
                ((AddressItem) addressItems.get(i)).menuIcon.setImageResource(2131231067);
            } else {
                ((AddressItem) addressItems.get(i)).menuIcon.setImageResource(2131231066);
            }
            // Placeholders go only on empty editable rows: the last row asks for a drop-off point,
            // earlier rows ask for a stop.
            if (((AddressItem) addressItems.get(i)).editable) {
                if ((i == addressItems.size() - 1) && ((AddressItem) addressItems.get(i)).address.length() == 0) {
                    ((AddressItem) addressItems.get(i)).addressText.setText("點擊新增下車地");
                    ((AddressItem) addressItems.get(i)).addressText.setTextColor(Color.parseColor("#A0A0A0"));
                } else if ((i != addressItems.size() - 1) && ((AddressItem) addressItems.get(i)).address.length() == 0) {
                    ((AddressItem) addressItems.get(i)).addressText.setText("點擊新增停靠點");
                    ((AddressItem) addressItems.get(i)).addressText.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }
            updateConfirmState();
            ++i;
        }
    }

    /**
     * Confirm is enabled only when every row has an address; one empty row, such as a new stop,
     * disables it. An empty list leaves it enabled.
     */
    private void updateConfirmState() {
        boolean enableButton = true;
        for (int i = 0; i < addressItems.size(); ++i) {
            if (((AddressItem) addressItems.get(i)).address.length() == 0) enableButton = false;
        }
        confirmButton.setAlpha(enableButton ? 1.0F : 0.2F);
        confirmButton.setEnabled(enableButton);
    }

    /**
     * One route row: its inflated view plus the address fields that toSavedAddress copies into a
     * PlaceAddress.
     */
    private class AddressItem {
        ImageView menuIcon;
        TextView addressText;

        View rowView;

        String latitude = "";
        String longitude = "";
        String address = "";
        String name = "";
        String detail1 = "";
        String detail2 = "";
        String subAddress = "";
        String type = "address";
        /**
         * Only editable rows get a tap listener and placeholder text; rows default to locked.
         */
        boolean editable = false;

        /**
         * Blank row added by the driver, always editable.
         */
        AddressItem() {
            bindViews();
            editable = true;
        }

        AddressItem(PlaceAddress addr) {
            bindViews();
            address = addr.addr;
            name = addr.displayName;
            subAddress = addr.city;
            latitude = addr.gpsX;
            longitude = addr.gpsY;
            detail1 = addr.getPlaceId();
            detail2 = addr.getProperty();
            type = addr.navi;
            // A saved point is editable only when it has no lock time; locked rows are drawn grey,
            // editable ones white.
            if (addr.lockDt == null) editable = true;
            addressText.setTextColor(Color.parseColor(editable ? "#FFFFFF" : "#737373"));
            addressText.setText(name);
        }

        private void bindViews() {
            rowView = activity10.getLayoutInflater().inflate(R.layout.utils_address_item, null, false);
            menuIcon = rowView.findViewById(R.id.iv_menu);
            addressText = rowView.findViewById(R.id.tv_address);
        }

        /**
         * Start-point row: displayName fills both the address and the label, and the row is always
         * locked.
         */
        AddressItem(String latitude, String longitude, String displayName) {
            bindViews();
            address = displayName;
            name = displayName;
            this.latitude = latitude;
            this.longitude = longitude;
            editable = false;
            addressText.setTextColor(Color.parseColor("#737373"));
            addressText.setText(name);
        }

        /**
         * Returns null for a row with no address, which is how the confirm handler skips empty
         * rows.
         */
        private PlaceAddress toSavedAddress() {
            PlaceAddress addr = new PlaceAddress();
            if (address.isEmpty()) return null;
            addr.visible = true;
            addr.gpsX = latitude;
            addr.gpsY = longitude;
            addr.addr = address;
            addr.displayName = name;
            addr.city = subAddress;
            addr.navi = type;
            addr.setPlaceId(detail1);
            addr.setProperty(detail2);
            return addr;
        }
    }

    /**
     * Fills the editor from a row; setting the text also fires the text watcher, which starts a
     * search when the text is non-empty.
     */
    private void loadAddressIntoEditor(int addrItemIndex) {
        suggestionAdapter.clear();
        AddressItem ai = (AddressItem) addressItems.get(addrItemIndex);
        addressInput.setText(ai.address.length() == 0 ? "" : ai.address);
        setSuggestionVisible(ai.address.length() != 0);
    }

    /**
     * The icon's role depends on position: with six rows any icon removes its row, a non-last row
     * is removed, and the last row opens the add menu. With three rows, tapping row 1's icon
     * removes it, while row 2's icon opens the menu.
     */
    private void onAddressIconClick(View view) {
        for (int i = 0; i < addressItems.size(); ++i) {
            if (view == ((AddressItem) addressItems.get(i)).menuIcon) {
                if (addressItems.size() == 6) {
                    AddressItem removedItem = (AddressItem) addressItems.get(i);
                    addressRootLayout.removeView(removedItem.rowView);
                    addressItems.remove(i);
                    refreshItems();
                } else if (i != addressItems.size() - 1) {
                    AddressItem removedItem = (AddressItem) addressItems.get(i);
                    addressRootLayout.removeView(removedItem.rowView);
                    addressItems.remove(i);
                    refreshItems();
                } else {
                    PopupMenu popup = new PopupMenu(activity10, view);
                    View menuView = ((AddressItem) addressItems.get(i)).rowView;
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.xml.add_address_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(menuItem -> onAddMenuItem(menuView, menuItem));
                    popup.show();
                }
            }
        }
    }

    /**
     * addAddressItem inserts at index + 1, so passing i - 1 places the new row before row i and
     * passing i places it after. Returning false leaves the menu's default handling in place.
     */
    private boolean onAddMenuItem(View view, MenuItem menuItem) {
        for (int i = 0; i < addressItems.size(); ++i) {
            if (view == ((AddressItem) addressItems.get(i)).rowView) {
                if (menuItem.getItemId() == R.id.tv_add_before) {
                    addAddressItem(addressRootLayout, i - 1);
                } else {
                    addAddressItem(addressRootLayout, i);
                }
                break;
            }
        }
        return false;
    }

    /**
     * Rows are matched by view identity, and the editor opens on the index found.
     */
    private void onAddressTextClick(View view) {
        for (int i = 0; i < addressItems.size(); ++i) {
            if (view == ((AddressItem) addressItems.get(i)).addressText) {
                showAddressEditor(i);
            }
        }
    }

    /**
     * Returns to the row list without writing anything into the selected row.
     */
    private View.OnClickListener inputCloseClickListener = this::onCloseClick;

    private void onCloseClick(View view) {
        showCarInfoView();
    }

    private void setupListeners() {
        addressInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Each text change searches again; clearing the text hides the list but leaves the old
            // results in the adapter.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() > 0) {
                    setSuggestionVisible(true);
                    suggestionAdapter.search(charSequence.toString());
                } else {
                    setSuggestionVisible(false);
                }
            }

            public void afterTextChanged(Editable editable) {

            }
        });

        suggestionList.setOnItemClickListener((clickedView, position) -> onSuggestionClick(clickedView, position));
    }

    /**
     * Starts the detail lookup first, then shows the suggestion's main text, or its secondary text
     * when the main one is empty; this setText also triggers a new search.
     */
    private void onSuggestionClick(View view, int position) {
        PlaceSuggestion placeSuggestion = (PlaceSuggestion) suggestionAdapter.getItem(position);
        if (placeSuggestion != null) {
            new PlaceDetailTask(placeSuggestion, detail -> onSuggestionResolved(placeSuggestion, detail))
                    .executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
            addressInput.setText(placeSuggestion.getMajor().isEmpty() ? placeSuggestion.getMinor() : placeSuggestion.getMajor());
        }
    }

    /**
     * No detail means the lookup failed: the secondary text is put back in the input and the row
     * is not changed.
     */
    private void onSuggestionResolved(PlaceSuggestion suggestion, Object detail) {
        Address address = (Address) detail;
        if (address != null) {
            applySuggestion(address);
        } else {
            addressInput.setText(suggestion.getMinor());
        }
    }

    /**
     * Writes the resolved place into the row at selectedIndex, marks it white as filled, then
     * returns to the row list, where the confirm state is recalculated.
     */
    private void applySuggestion(Address address) {
        setSuggestionVisible(false);
        AddressItem editorItem = (AddressItem) addressItems.get(selectedIndex);
        editorItem.address = address.getAddress();
        editorItem.name = address.getDisplayAddress();
        editorItem.subAddress = address.getCity();
        editorItem.latitude = String.valueOf(address.getLongitude());
        editorItem.longitude = String.valueOf(address.getLatitude());
        editorItem.detail1 = address.getGpsX();
        editorItem.detail2 = address.getGpsY();
        editorItem.addressText.setText(editorItem.name);
        editorItem.addressText.setTextColor(Color.parseColor("#FFFFFF"));
        editorItem.type = address.getNavi();
        showCarInfoView();
    }

    /**
     * Also disables row taps so no row can be edited while a confirm request is pending.
     */
    private void disableConfirm() {
        confirmButton.setAlpha(0.2F);
        confirmButton.setEnabled(false);
        for (int i = 0; i < addressItems.size(); ++i) ((AddressItem)addressItems.get(i)).addressText.setEnabled(false);
    }

    private void enableConfirm() {
        confirmButton.setAlpha(1.0F);
        confirmButton.setEnabled(true);
        for (int i = 0; i < addressItems.size(); ++i) ((AddressItem)addressItems.get(i)).addressText.setEnabled(true);
    }

    private void setSuggestionVisible(Boolean visible) {
        suggestionList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the container to the row list; the confirm state is recalculated because rows may have
     * been filled while editing.
     */
    private void showCarInfoView() {
        contentLayout.removeAllViews();
        contentLayout.addView(carInfoView);
        updateConfirmState();
    }

    /**
     * The editor is loaded before the swap, and selectedIndex tells applySuggestion which row to
     * fill.
     */
    private void showAddressEditor(int addrItemIndex) {
        loadAddressIntoEditor(addrItemIndex);
        contentLayout.removeAllViews();
        contentLayout.addView(addressInputView);
        selectedIndex = addrItemIndex;
        ignoreLink.setVisibility(startInInput ? View.VISIBLE : View.INVISIBLE);
        closeButton.setVisibility(startInInput ? View.INVISIBLE : View.VISIBLE);
        descText.setTextColor(ResourceUtils.getColor(activity10, R.color.NormalTextColor));
        titleText.setText("編輯導航地址與背娃");
    }

    private void initInputView() {
        LayoutInflater inflater = activity10.getLayoutInflater();
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addressInputView = inflater.inflate(R.layout.utils_estimate_fare_input, null, false);
        addressInputView.setLayoutParams(layoutParam);
        addressInput = addressInputView.findViewById(R.id.text_address);
        suggestionList = addressInputView.findViewById(R.id.list_autocomplete);
        descLayout = addressInputView.findViewById(R.id.ll_desc);
        titleText = addressInputView.findViewById(R.id.textTitle);
        descText = addressInputView.findViewById(R.id.tv_desc);
        alertText = addressInputView.findViewById(R.id.tv_alert);
        ignoreLink = addressInputView.findViewById(R.id.tv_ignore);

        closeButton = addressInputView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(inputCloseClickListener);

        BackgroundStyles.styleTextButtonHex(activity10, ignoreLink, "#EDEDED", "#007AFF", 15, 24, "略過，不導航");
        ignoreLink.setOnClickListener(ignoreClickListener);
        descText.setText("點下方麥克風符號，用講話輸入下車地，或點地址欄手寫輸入下車地。");
        alertText.setText("輸入下車地，方便自動導航與背娃。");
        // The prompt is hidden when the yes flag is set.
        alertText.setVisibility(AppState.isYesFlagSet() ? View.GONE : View.VISIBLE);
        setupListeners();
        setupSuggestionList();

        DrawableTextView searchMicrophone = addressInputView.findViewById(R.id.tv_mic);
        searchMicrophone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dph_mic, 0, 0, 0);
        searchMicrophone.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        BackgroundStyles.styleTextButtonHex(activity10, searchMicrophone, "#007AFF", "#FFFFFF", 15, 24, "語音輸入導航地址");
        searchMicrophone.setOnClickListener(v -> startVoiceInput(v));
        // Starts hidden; showAddressEditor sets its visibility each time the editor opens.
        ignoreLink.setVisibility(View.GONE);
    }

    /**
     * Only acts when a network is connected; otherwise the tap does nothing. It asks for one
     * Traditional Chinese result.
     */
    private void startVoiceInput(View view) {
        ConnectivityManager connMgr = (ConnectivityManager) activity10.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.TRADITIONAL_CHINESE.toString());
                voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說出地址...");
                voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                // The listener is registered on the host before the recognizer starts, so the host
                // can pass the recognized text back here.
                activity10.setVoiceListener(text -> appendSpeechText(text));
                activity10.startActivityForResult(voiceIntent, 10020);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity10, "找不到語音辨識 App !!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Recognized speech is appended with no separator: "abc" followed by "def" becomes "abcdef".
     * The text change then starts a search.
     */
    private void appendSpeechText(String text) {
        String oldText = addressInput.getText().toString();
        addressInput.setText(oldText + text);
    }

    private void setupSuggestionList() {
        suggestionAdapter = new SuggestionAdapter(activity10);
        suggestionList.setAdapter(suggestionAdapter);
    }
}
