/*
 * Lets the user pick or type a latitude,longitude pair and apply it as the app's alternate
 * location. Named places are stored in the fakeGps preferences under "data" as a JSON array of
 * [name, latitude, longitude] triples. refreshList reads that string, rebuilds the in-memory
 * locations list from it and redraws one button per place. Adding, long-press deleting and
 * resetting all write the preference first and then call refreshList, so the screen always shows
 * the stored string rather than the list. Confirming parses the edit text into AppState, persists
 * it and posts a bus event before popping the fragment.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.CornerEditText;
import com.zalsalix.onedrv.onedrive.MainActivity;

import dialogs.CustomDialog;

import java.util.ArrayList;

import app.binding.SettingGpsCoordinateBinding;

import app.common.PrefStore;
import app.common.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;

import org.greenrobot.eventbus.EventBus;

import events.BusEvent;

public class FakeGpsFragment extends Fragment {
    private MainActivity mainActivity;
    private SettingGpsCoordinateBinding binding;
    /**
     * In-memory copy of the stored place list; loadLocations or loadDefaultLocations replace it
     * wholesale, and toJsonArray serialises it back in the same order.
     */
    private ArrayList<PlaceItem> locations = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host is MainActivity; this field is then the Context for every
        // preference read and write in the fragment.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingGpsCoordinateBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefills the field in the same "lat,lng" form that onConfirmClick splits on the comma,
        // e.g. 25.0,121.5.
        binding.gpsEditText.setText(AppState.altLatitude + "," + AppState.altLongitude);
        this.setupTestLocationCard();

        // Draws the saved list, and seeds the built-in places first if nothing has been stored
        // yet.
        refreshList();

        binding.addPointButton.setOnClickListener(this::onAddClick);
        binding.defaultButton.setOnClickListener(this::onResetClick);
    }

    private Button createLocationButton(PlaceItem place) {
        Button button = new Button(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The label shows the name, then latitude, then longitude, e.g. "X(25.04,121.51)".
        String text = place.name + "(" + place.latLng.latitude + "," + place.latLng.longitude + ")";
        button.setText(text);
        button.setOnClickListener((v) -> onLocationClick(place, v));
        button.setOnLongClickListener((v) -> onLocationLongClick(place, v));
        return button;
    }

    /**
     * Builds a fresh array of per-place triples in list order; loadLocations and
     * PlaceItem(JSONArray) read this format back.
     */
    private JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < locations.size(); i++) {
            array.put(locations.get(i).toJsonArray());
        }
        return array;
    }

    /**
     * One named point whose JSON form is the array [name, latitude, longitude].
     */
    class PlaceItem {
        private String name;
        private LatLng latLng;

        // Takes the longitude first and the latitude second.
        public PlaceItem(String name, double lng, double lat) {
            this.name = name;
            this.latLng = new LatLng(lat, lng);
        }

        /**
         * Reads the stored triple latitude first, unlike the other constructor. A missing entry or
         * a non-numeric coordinate throws JSONException.
         */
        public PlaceItem(JSONArray array) throws JSONException {
            this.name = array.getString(0);
            double lat = array.getDouble(1);
            double lng = array.getDouble(2);
            this.latLng = new LatLng(lat, lng);
        }

        /**
         * The output order of name, latitude, longitude matches what the JSONArray constructor
         * reads.
         */
        public JSONArray toJsonArray() {
            JSONArray array = new JSONArray();
            try {
                array.put(name);
                array.put(latLng.latitude);
                array.put(latLng.longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array;
        }

        /**
         * ArrayList.remove in onLocationLongClick matches through this method, so it removes the
         * first place with the same name and exactly equal coordinates.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof PlaceItem))
                return false;
            PlaceItem place = (PlaceItem) obj;
            return (place.name.equals(this.name)
                    && place.latLng.latitude == this.latLng.latitude
                    && place.latLng.longitude == this.latLng.longitude
            );
        }
    }

    private void refreshList() {
        // An empty value, which is also the default when the key is absent, means no list has been
        // saved yet.
        String data = PrefStore.getString2(mainActivity, PrefStore.fakeGpsPrefs, "data", "");

        // On first run this seeds the built-in list and stores it, so later reads find data.
        if (data.length() == 0) {
            loadDefaultLocations();
            data = toJsonArray().toString();
            PrefStore.putString(mainActivity, PrefStore.fakeGpsPrefs, "data", data);
        }
        // Parses the string even right after seeding, so both paths end with locations rebuilt
        // from the stored copy.
        loadLocations(data);

        // Old buttons are removed first; otherwise each refresh would append a second set.
        binding.gpsLayout.removeAllViews();
        for (int i = 0; i < locations.size(); i++) {
            binding.gpsLayout.addView(createLocationButton(locations.get(i)));
        }
    }

    /**
     * Replaces the list with fixed built-in places; each caller must then serialise and store it.
     * Every constructor call passes longitude before latitude.
     */
    private void loadDefaultLocations() {
        locations.clear();
        try {
            locations.add(new PlaceItem("台東長濱", 121.455842, 23.317641));
            locations.add(new PlaceItem("新竹預備", 121.04384, 24.80426));
            locations.add(new PlaceItem("台南預備", 120.286207, 22.929232));
            locations.add(new PlaceItem("宜蘭內大溪", 121.89311, 24.94085));
            locations.add(new PlaceItem("雲海國小", 121.636631, 24.952855));
            locations.add(new PlaceItem("測試高鐵", 121.575915, 25.066756));
            locations.add(new PlaceItem("龜島", 121.95313, 24.841688));
            locations.add(new PlaceItem("台東長濱2", 121.45204, 23.31514));
            locations.add(new PlaceItem("台東長濱3", 121.45295, 23.31573));
            locations.add(new PlaceItem("台東長濱4", 121.45376, 23.31624));
            locations.add(new PlaceItem("桃園機場", 121.236748, 25.080841));
            locations.add(new PlaceItem("豹子廚", 121.75984, 24.959461));
            locations.add(new PlaceItem("至善路", 121.59577, 25.136776));
            locations.add(new PlaceItem("台北車站", 121.515051, 25.045551));
            locations.add(new PlaceItem("石梯坪", 121.508019, 23.483058));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only fills the text field. Nothing is applied until the title bar's confirm button runs
     * onConfirmClick.
     */
    private void onLocationClick(PlaceItem place, View v) {
        binding.gpsEditText.setText(place.latLng.latitude + "," + place.latLng.longitude);
    }

    /**
     * Removes the place, stores the shortened list, then redraws from storage. Returning true
     * consumes the long press, so the normal click does not also fill the field.
     */
    private boolean onLocationLongClick(PlaceItem item, View v) {
        locations.remove(item);
        String data = toJsonArray().toString();
        PrefStore.putString(mainActivity, PrefStore.fakeGpsPrefs, "data", data);
        refreshList();
        return true;
    }

    /**
     * Form with name, latitude and longitude fields. Its save button passes a new PlaceItem to the
     * listener and then closes the dialog.
     */
    class AddLocationDialog extends CustomDialog {
        private CornerEditText nameInput;
        private CornerEditText latInput;
        private CornerEditText lngInput;
        private Context context;

        public AddLocationDialog(Context context, OnLocationAddedListener onLocationAddedListener) {
            super(context);
            this.context = context;

            this.setTitle("輸入參數");
            this.setBackVisible(true);
            this.setDivideVisible(false);
            this.setupInputs();

            this.setCancelable(false);

            // The base dialog's help button is reused as the save button.
            TextView saveBtn = this.getHelpButton();
            saveBtn.setText("新增");
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener((v) -> onSaveClick(onLocationAddedListener, context, v));
        }

        private void setupInputs() {
            nameInput = createInput("輸入地點");
            latInput = createInput("輸入緯度");
            lngInput = createInput("輸入經度");
            // Both coordinate fields use decimal number keyboards. onSaveClick still catches any
            // text that fails to parse.
            latInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            lngInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(nameInput);
            content.addView(latInput);
            content.addView(lngInput);
            this.addContentView(content);
        }

        private CornerEditText createInput(String hint) {
            CornerEditText editText = new CornerEditText(context);
            editText.setHint(hint);
            editText.setStrokeColor(ResourceUtils.getColor(context, R.color.NormalColorBlack));
            editText.setTextColor(ResourceUtils.getColor(context, R.color.NormalColorBlack));
            editText.setCornerRadius(10);
            editText.setStrokeWidth(3);
            editText.setPadding(15, 15, 15, 15);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(0, 5, 0, 5);
            editText.setLayoutParams(layoutParams);
            return editText;
        }

        /**
         * Any parse failure, such as an empty or non-numeric coordinate, is caught. A toast is
         * shown and the dialog stays open for correction. An empty name is accepted.
         */
        private void onSaveClick(OnLocationAddedListener onLocationAddedListener, Context context, View v) {
            try {
                String name = nameInput.getText().toString();
                double lat = Double.parseDouble(latInput.getText().toString());
                double lng = Double.parseDouble(lngInput.getText().toString());
                // The arguments are passed as (lng, lat) because this PlaceItem constructor takes
                // longitude first.
                onLocationAddedListener.onLocationAdded(new PlaceItem(name, lng, lat));
                this.getDialog().dismiss();
            } catch (Exception e) {
                Toast.makeText(context, "新增失敗，請確認參數", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback from AddLocationDialog to the fragment; onAddClick supplies onLocationAdded as a
     * method reference.
     */
    interface OnLocationAddedListener {
        void onLocationAdded(PlaceItem newItem);
    }

    /**
     * Appends to the stored JSON rather than to locations, stores it, then redraws from storage.
     * If the stored string cannot be parsed, the exception is printed and the new place is
     * dropped.
     */
    private void onLocationAdded(PlaceItem newItem) {
        try {
            JSONArray array = new JSONArray(PrefStore.getString2(mainActivity, PrefStore.fakeGpsPrefs, "data", "[]"));
            array.put(newItem.toJsonArray());

            PrefStore.putString(mainActivity, PrefStore.fakeGpsPrefs, "data", array.toString());
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onAddClick(View v) {
        AddLocationDialog dialog = new AddLocationDialog(mainActivity, this::onLocationAdded);
        dialog.getDialog().show();
    }

    /**
     * Discards user edits and restores the built-in list, storing it before redrawing.
     */
    private void onResetClick(View v) {
        loadDefaultLocations();
        String data = toJsonArray().toString();
        PrefStore.putString(mainActivity, PrefStore.fakeGpsPrefs, "data", data);
        refreshList();
    }

    /**
     * Bound to the title bar's back control. It leaves without applying the typed coordinates.
     */
    private void onBackClick(View v) {
        MainActivity mainActivity = (MainActivity) this.getActivity();
        if (mainActivity != null) {
            mainActivity.popFragment();
        }
    }

    /**
     * Accepts only text with exactly one comma and two parseable numbers. For example,
     * "25.04,121.51" gives lat 25.04 and lng 121.51, while "25.04" or "a,b" shows the warning and
     * keeps the fragment open.
     */
    private void onConfirmClick(View v) {
        String text = binding.gpsEditText.getText().toString();
        String[] parts = text.split(",");
        if (parts.length != 2) {
            binding.warningText.setVisibility(View.VISIBLE);
            return;
        } else {
            try {
                // Both parts are parsed before either AppState field is written, so a bad
                // longitude leaves the previous pair untouched.
                double lat = Double.parseDouble(parts[0]);
                double lng = Double.parseDouble(parts[1]);
                AppState.altLatitude = lat;
                AppState.altLongitude = lng;
            } catch (NumberFormatException e) {
                binding.warningText.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Persisted as strings under FAKE_LAT and FAKE_LON in the dph preferences, separate from
        // the place list.
        PrefStore.putString(this.getActivity(), PrefStore.dphPrefs, "FAKE_LAT", String.valueOf(AppState.altLatitude));
        PrefStore.putString(this.getActivity(), PrefStore.dphPrefs, "FAKE_LON", String.valueOf(AppState.altLongitude));

        Toast.makeText(this.getContext(), "Gps fake to: " + AppState.altLatitude + "," + AppState.altLongitude, Toast.LENGTH_SHORT).show();
        // Subscribers are told the alternate location changed before the fragment is popped.
        EventBus.getDefault().post(new BusEvent("SET_GPS_FAKE_LOCATION", 1));

        MainActivity mainActivity = (MainActivity) this.getActivity();
        if (mainActivity != null) {

            mainActivity.popFragment();
        }
    }

    /**
     * Parsing the outer array happens before clear, so a malformed string keeps the previous list.
     * A bad entry midway keeps only the entries read before it.
     */
    private void loadLocations(String data) {
        try {
            JSONArray array = new JSONArray(data);
            locations.clear();
            for (int i = 0; i < array.length(); i++) {
                locations.add(new PlaceItem(array.getJSONArray(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The help slot in the title bar is relabelled as the confirm button, which runs
     * onConfirmClick; back leaves without applying anything.
     */
    private void setupTestLocationCard() {
        binding.titleBar.tvTitle.setText("設定測試定位點");
        binding.titleBar.tvBack.setOnClickListener(this::onBackClick);
        binding.titleBar.tvHelp.setText("完成");
        binding.titleBar.tvHelp.setVisibility(View.VISIBLE);
        binding.titleBar.tvHelp.setOnClickListener(this::onConfirmClick);
    }
}
