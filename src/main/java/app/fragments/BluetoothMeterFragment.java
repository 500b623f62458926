/*
 * Lets the driver choose a meter model and a Bluetooth device type, switch Bluetooth on or off,
 * scan for BLE devices filtered by advertised name, and connect to one through a bound
 * TaxiMeterBleService. When the view is created, the spinners are filled from a built-in
 * device-type list and the list and refresh views are wired before the service is bound. A server
 * list started in onAttach replaces the device types if it loads through the same setup method.
 * The service reports state and meter data through a listener, and each event redraws the meter
 * icon, the car number and the row states on the UI thread. Scan results flow through scanCallback
 * into DeviceListAdapter, and tapping a row stops the scan and connects.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.BaseListAdapter;
import config.AppState;
import app.driver.ble.BleScanService;
import app.driver.meter.TaxiMeterRecord;
import app.http.HttpRequest;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most handlers depend on two pieces of shared state: service, which is null until
 * onServiceConnected, and adapter, which is created in onViewCreated.
 */
public class BluetoothMeterFragment extends Fragment {

    private MainActivity activity;
    private Spinner modelSpinner, btSpinner;
    private ClickableRecyclerView recyclerView;
    private Switch btSwitch;
    private TextView backView;
    private ImageView meterStateView;
    private SwipeRefreshLayout refreshLayout;
    private TextView carNoView;

    /**
     * Raw list of BluetoothDeviceInfo whose indexes match btSpinner positions one to one;
     * scanCallback and selectSavedDevice both index into it by spinner position.
     */
    ArrayList deviceTypes = new ArrayList();

    /**
     * Mutates the given list by appending a catch-all entry, then builds parallel label and id
     * lists so that spinner position i maps to ids[i] and deviceTypes[i]. Called once with the
     * built-in list and again if the server list loads.
     */
    private void setupBluetoothSpinner(ArrayList arrayList) {
        // A null bluetoothName leaves the label as just the name, and it makes scanCallback accept
        // every named device.
        BluetoothDeviceInfo unknownDeviceInfo = new BluetoothDeviceInfo("unknown", "其他", null);
        arrayList.add(unknownDeviceInfo);
        deviceTypes = arrayList;
        ArrayAdapter<String> adapter = null;
        List<String> items = new ArrayList<String>(arrayList.size());
        List<String> ids = new ArrayList<String>(arrayList.size());
        for (Object obj : arrayList) {
            BluetoothDeviceInfo item = (BluetoothDeviceInfo) obj;
            items.add(item.getDisplayName());
            ids.add(item.getId());
        }
        adapter = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                items);
        btSpinner.setAdapter(adapter);

        btSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (service == null) return;
                String oldType = service.getBluetoothType();
                String newType = ids.get(position);
                service.setBluetoothType(newType);
                if (!oldType.equals(newType)) {
                    if (newType.equals("yushan"))
                        MessageDialog.showDone(requireContext(), "提示", "藍牙需要用電腦設定速率").show();
                }
                // Restarting the scan clears the list, so results shown always match the newly
                // selected name filter.
                BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                if (btManager.getAdapter().isEnabled())
                    startScan();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Restores the service's saved type if the service is already bound; otherwise
        // onServiceConnected does it later.
        selectSavedDevice();
    }


    /**
     * Set in onServiceConnected and cleared in onDestroyView, which turns both spinner listeners
     * into no-ops while unbound.
     */
    private TaxiMeterBleService service;
    private final int REQUEST_ENABLE_BLUETOOTH = 662;
    private static final int SETTINGS_REQUEST_CODE = 799;

    /**
     * Holds the BluetoothDevice objects found by scanning and marks the row whose address matches
     * connectedDevice with the service's connection state.
     */
    private static class DeviceListAdapter extends BaseListAdapter {

        private TaxiMeterBleService service;
        private BluetoothDevice connectedDevice;

        public DeviceListAdapter(Context context, TaxiMeterBleService service) {
            super(context);
            this.service = service;
        }

        public void addDevice(BluetoothDevice bleDevice) {
            // BluetoothDevice equality compares hardware addresses, so repeated advertisements
            // from one device add only one row.
            if (items.contains(bleDevice)) return;
            super.addItem(bleDevice);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
            DeviceViewHolder holder = (DeviceViewHolder) holderBase;
            BluetoothDevice device = (BluetoothDevice) items.get(position);

            holder.deviceNameView.setText(String.format("%s(%s)", device.getName(), device.getAddress()));
            // Only the matching row reflects service state: above 0 shows the connected label,
            // exactly 0 the connecting label in red, below 0 the not-connected label. Every other
            // row is always shown as not connected.
            if (connectedDevice != null && device.getAddress().equals(connectedDevice.getAddress())) {
                if (service.getState() > 0) {
                    holder.stateView.setText("已連接");
                    holder.stateView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.NormalTextColor));
                } else if (service.getState() == 0) {
                    holder.stateView.setText("連接中");
                    holder.stateView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                } else {
                    holder.stateView.setText("未連接");
                    holder.stateView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray_dark));
                }
            } else {
                holder.stateView.setText("未連接");
                holder.stateView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray_dark));
            }
        }

        /**
         * Rebinds every row, since both the old and the new connected rows change their label.
         */
        public void setConnectedDevice(BluetoothDevice connectedDevice) {
            this.connectedDevice = connectedDevice;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bluetooth, parent, false));
        }

        private class DeviceViewHolder extends RecyclerView.ViewHolder {

            private TextView deviceNameView;
            private TextView stateView;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                deviceNameView = (TextView) itemView.findViewById(R.id.tv_device);
                stateView = (TextView) itemView.findViewById(R.id.tv_state);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host activity is MainActivity; the cast throws otherwise.
        activity = (MainActivity) context;

        // Fetches device types from the server in the background. Any exception while rebuilding
        // the spinner is swallowed, for example when the view does not exist yet and btSpinner is
        // still null. A failure leaves the built-in list in place.
        new DeviceListLoader(new ResultTask.ResultListener() {
            @Override
            public void onResult(Object result) {
                onLoaded((ArrayList) result);
            }

            public void onLoaded(ArrayList deviceTypes) {
                try {
                    setupBluetoothSpinner(deviceTypes);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onFail(String message) {

            }
        }).start();
    }

    /**
     * Turning on without permission only requests permissions, and onRequestPermissionsResult
     * calls back here once they are granted. With permission it opens the system enable-Bluetooth
     * prompt, answered in onActivityResult. Turning off stops the scan and empties the list, but
     * it disables the adapter only when permission is held.
     */
    public void setBluetoothEnabled(boolean enable) {
        BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
        if (enable) {
            if (!hasBlePermission())
                requestBlePermissions();
            else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            }
        } else {
            if (bluetoothAdapter.isEnabled()) {
                stopScan();
                if (hasBlePermission())
                    bluetoothAdapter.disable();
                adapter.clear();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_meter, container, false);
    }

    /**
     * On connect it registers the meter listener, hands the service to the adapter, syncs the
     * switch, and then restores both spinners from values stored in the service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BleScanService.LocalBinder binder = (BleScanService.LocalBinder) iBinder;
            service = (TaxiMeterBleService) binder.getService();
            service.addListener(taxiMeterListener);
            // The adapter is built in setupRecyclerView before binding, when service is still
            // null, so it has to receive the service here.
            if (adapter != null) adapter.service = service;
            updateSwitch();
            // The stored device type is used directly as a spinner position, mirroring
            // setDeviceType(position) in the model spinner listener.
            modelSpinner.setSelection(service.getDeviceType());
            selectSavedDevice();


        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both cleanups swallow errors because the service may never have connected, leaving
        // service null or the connection not bound.
        try {
            service.removeListener(taxiMeterListener);
        } catch (Exception ignore) {
        }
        try {
            requireContext().unbindService(serviceConnection);
        } catch (Exception ignore) {
        }
        service = null;
    }

    /**
     * Skips devices that advertise no name, then keeps only those whose name equals the selected
     * type's bluetoothName. For example, with UConnect selected only BLERS232 devices are listed,
     * while the catch-all entry accepts any named device.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bleDevice = result.getDevice();
            if (bleDevice.getName() == null || bleDevice.getName().isEmpty()) return;
            // Valid only because deviceTypes and the spinner adapter are built from the same list
            // in the same order.
            String filterName = ((BluetoothDeviceInfo) deviceTypes.get(btSpinner.getSelectedItemPosition())).bluetoothName;
            if (filterName == null || bleDevice.getName().equals(filterName))
                adapter.addDevice(bleDevice);
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant it re-enters the enable flow so the system enable prompt appears. On denial it
        // explains the permission and resets the switch.
        if (requestCode == BLE_PERM_REQUEST_CODE) {
            if (hasBlePermission()) {
                Log.d("BLE_PERM_RESULT", String.valueOf(hasBlePermission()));
                setBluetoothEnabled(true);
            } else {
                showPermissionDialog();
                btSwitch.setChecked(false);
            }
        }
    }

    /**
     * Sends the fleet id and car number from AppState as query parameters and reads the "List"
     * array from the JSON reply. A malformed top-level body throws out of run, while each entry
     * missing Id, Name or BluetoothName is skipped alone.
     */
    private static class DeviceListLoader extends ResultTask {
        public DeviceListLoader(ResultListener listener) {
            super(listener);
        }

        @Override
        public ArrayList run() throws JSONException {
            Map<String, String> params = new HashMap<>(2);
            params.put("fleetid", AppState.extraInfo);
            params.put("carno", AppState.origin);
            HttpRequest request = new HttpRequest("https://api.example/drv_bluetooth/cgi/get.do/getDrvBluetoothList").getWithParams(params);

            JSONObject jsonObject = new JSONObject(request.getResponseBody());
            JSONArray listJson = jsonObject.getJSONArray("List");
            ArrayList<BluetoothDeviceInfo> result = new ArrayList<BluetoothDeviceInfo>(listJson.length());
            for (int i = 0; i < listJson.length(); ++i) {
                jsonObject = listJson.getJSONObject(i);
                try {
                    // getString throws when a key is absent, so the per-item catch drops just that
                    // entry.
                    result.add(new BluetoothDeviceInfo(jsonObject.getString("Id"), jsonObject.getString("Name"), jsonObject.getString("BluetoothName")));
                } catch (Exception ignore) {
                }
            }
            return result;
        }
    }

    /**
     * One selectable device type: id is what the service stores, name is shown to the user, and
     * bluetoothName is the advertised-name filter, where null means no filter.
     */
    private static class BluetoothDeviceInfo {
        private String id;
        private String name;
        private String bluetoothName;

        public BluetoothDeviceInfo(String id, String name, String bluetoothName) {
            this.id = id;
            this.name = name;
            this.bluetoothName = bluetoothName;
        }

        public String getId() {
            return id;
        }

        /**
         * For example, id "uconnect" gives "UConnect (BLERS232)", while the catch-all entry with a
         * null bluetoothName gives just its name.
         */
        public String getDisplayName() {
            return name
                    + (bluetoothName == null ? "" : (" (" + bluetoothName + ")"));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("BLE_ON_RESUME", String.valueOf(hasBlePermission()));
    }

    /**
     * service is normally still null here; onServiceConnected fills it in on the adapter later.
     */
    private void setupRecyclerView() {
        adapter = new DeviceListAdapter(activity, service);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener((view, position) -> onDeviceClick(view, position));
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Built-in types used until the server list arrives. Two of them share the TAXI_METER filter,
     * and after setup the spinner holds five entries including the catch-all.
     */
    private void loadDeviceTypes() {
        ArrayList<BluetoothDeviceInfo> items = new ArrayList<>(3);
        items.add(new BluetoothDeviceInfo("yushan", "玉山", "TAXI_METER"));
        items.add(new BluetoothDeviceInfo("uconnect", "UConnect", "BLERS232"));
        items.add(new BluetoothDeviceInfo("xingho", "新和", "XH-BSA01"));
        items.add(new BluetoothDeviceInfo("taiyangshen", "太陽神", "TAXI_METER"));
        setupBluetoothSpinner(items);
    }

    /**
     * The position index is saved as the device type, so reordering this array changes what stored
     * values mean.
     */
    private void setupModelSpinner() {
        String[] items = new String[]{"其他", "太陽神", "百事達", "玉山", "聖傑", "豪運", "招財"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                items);
        modelSpinner.setAdapter(adapter);

        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (service == null) return;
                service.setDeviceType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs from onStart and again once the service connects. The switch shows on only when BLE is
     * supported, enabled and permitted. The change listener is attached after setChecked, so
     * syncing the switch never triggers onSwitchChanged.
     */
    private void updateSwitch() {
        if (btSwitch == null) return;
        if (service != null) {
            boolean btEnabled = service.isBleSupported() && service.isBluetoothEnabled();
            btSwitch.setChecked(btEnabled && hasBlePermission());
            adapter.setConnectedDevice(service.getConnectedDevice());
            // Scans automatically whenever Bluetooth is on and the service reports a state of 0 or
            // below; startScan itself returns before scanning if permission is missing.
            if (btEnabled && service.getState() <= 0)
                startScan();
        }

        btSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        refreshStateOnUi();
    }

    /**
     * One button opens this app's system settings page, and the other resets the switch.
     */
    private void showPermissionDialog() {
        MessageDialog.buildDialog(activity, "藍芽權限須知", "如要使用藍芽車錶，需授權搜尋附近裝製權限",
                "前往設定", this::openAppSettings,
                "返回", this::uncheckSwitch).show();
    }

    private void stopScan() {
        service.stopScan(scanCallback);
    }


    /**
     * Before Android 12 this always returns true; from then on both the scan and the connect
     * permission must be granted.
     */
    private boolean hasBlePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true; // runtime Bluetooth permissions only exist from Android 12
        }
        boolean hasScan = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasConnect = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
        return hasScan && hasConnect;
    }

    private static final int BLE_PERM_REQUEST_CODE = 892;

    /**
     * From Android 12 the nearby-device permissions are requested with BLE_PERM_REQUEST_CODE; on
     * older versions this falls back to the system enable-Bluetooth prompt.
     */
    private void requestBlePermissions() {
        if (!hasBlePermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission_group.NEARBY_DEVICES,
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN
                        },
                        BLE_PERM_REQUEST_CODE);
            else
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }

    private void onBackClick(View view) {
        activity.popFragment();
    }

    /**
     * Service callbacks are re-posted to the UI thread before any view is touched.
     */
    private void refreshStateOnUi() {
        requireActivity().runOnUiThread(this::updateMeterIcon);
    }

    /**
     * Both state changes and meter records only trigger a full redraw; the record contents are not
     * read here.
     */
    TaxiMeterBleService.MeterListener taxiMeterListener = new TaxiMeterBleService.MeterListener() {

        @Override
        public void onStateChanged(int newState, int oldState) {
            refreshStateOnUi();
        }

        @Override
        public void onMeterData(TaxiMeterRecord meterInfo) {
            refreshStateOnUi();
        }
    };

    /**
     * Clears the car number when the state is 0 or below. It shows the zone's car number once
     * connected and zone info exists, and otherwise leaves the text unchanged.
     */
    private void updateCarNo() {
        if (service == null) return;
        if (service.getState() <= 0)
            carNoView.setText(null);
        else if (AppState.zoneInfo != null)
            carNoView.setText(AppState.zoneInfo.getCarNo());
    }

    /**
     * Shows the no-Bluetooth icon when unbound, unsupported or disabled. Otherwise states -2 to 0
     * map to the off icon, 10 to empty, 1 to unknown and 11 to drive. Any other state keeps the
     * previous icon, and the rows are then rebound to show the new connection state.
     */
    private void updateMeterIcon() {
        updateCarNo();
        if (service == null || (!service.isBleSupported()) || (!service.isBluetoothEnabled())) {
            meterStateView.setImageResource(R.drawable.ic_no_bluetooth);
            return;
        }
        switch (service.getState()) {
            case -2:
            case -1:
            case 0:
                meterStateView.setImageResource(R.drawable.ic_meter_off);
                break;
            case 10:
                meterStateView.setImageResource(R.drawable.ic_meter_empty);
                break;
            case 1:
                meterStateView.setImageResource(R.drawable.ic_meter_unknown);
                break;
            case 11:
                meterStateView.setImageResource(R.drawable.ic_meter_drive);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private DeviceListAdapter adapter;

    /**
     * Scanning stops before connecting. The tapped device is marked at once, so its row follows
     * the service state, for example connecting at state 0.
     */
    private void onDeviceClick(View view, int position) {
        BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
        service.stopScan(scanCallback);
        service.connect(device);
        adapter.setConnectedDevice(device);
    }

    /**
     * The finally block hides the pull-to-refresh spinner even when the switch is off and no scan
     * runs.
     */
    private void onRefresh() {
        try {
            if (!btSwitch.isChecked())
                return;
            refreshScan();
        } finally {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * On a device without BLE it shows an error and forces the switch back off instead of entering
     * the enable flow.
     */
    private void onSwitchChanged(CompoundButton button, boolean enable) {
        if (!service.isBleSupported()) {
            MessageDialog.showDone(requireContext(), "錯誤提示", "此設備不支援Ble。").show();
            button.setChecked(false);
            return;
        }
        setBluetoothEnabled(enable);
    }

    /**
     * Opens the app's details screen in system settings so the user can grant the Bluetooth
     * permissions there.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.energyworldlimited.onetaxi", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void uncheckSwitch() {
        btSwitch.setChecked(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQUEST_ENABLE_BLUETOOTH result starts a scan on success and resets the switch
        // otherwise. A SETTINGS_REQUEST_CODE result clears the list and disables the adapter when
        // the result is not OK.
        switch (requestCode) {
            case REQUEST_ENABLE_BLUETOOTH:
                if (resultCode == Activity.RESULT_OK) {
                    startScan();
                } else {
                    btSwitch.setChecked(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Log.d("BLE_ACTIVITY_RESULT", String.valueOf(hasBlePermission()));
                        if (hasBlePermission()) {
                            showPermissionDialog();
                        }
                    }
                }
                break;
            case SETTINGS_REQUEST_CODE:
                adapter.clear();
                if (resultCode != Activity.RESULT_OK) {
                    BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                    btManager.getAdapter().disable();
                    adapter.clear();
                }
                break;
        }
    }

    private void refreshScan() {
        startScan();
    }

    /**
     * Clears the list but puts the connected device back first, so it stays visible during a
     * rescan. The scan itself starts only when permission is held.
     */
    private void startScan() {
        adapter.clear();
        BluetoothDevice connected = service.getConnectedDevice();
        if (connected != null) {
            adapter.addDevice(connected);
        }
        Log.d("BLE_SEARCH_DEVICE", String.valueOf(hasBlePermission()));
        if (!hasBlePermission()) return;
        service.startScan(scanCallback);
    }

    /**
     * Selects the spinner entry whose id equals the service's stored type. If no id matches, the
     * current selection stays.
     */
    private void selectSavedDevice() {
        if (service == null) return;
        List<String> ids = new ArrayList<>(deviceTypes.size());
        for (Object obj : deviceTypes) {
            BluetoothDeviceInfo item = (BluetoothDeviceInfo) obj;
            ids.add(item.getId());
        }

        if (ids.contains(service.getBluetoothType()))
            btSpinner.setSelection(ids.indexOf(service.getBluetoothType()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so the switch and adapter exist; the service may still be
        // unbound, in which case only the listener and icon are set up.
        updateSwitch();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        modelSpinner = (Spinner) view.findViewById(R.id.spinner);
        btSpinner = (Spinner) view.findViewById(R.id.spinner_bluetooth);
        recyclerView = (ClickableRecyclerView) view.findViewById(R.id.recycler_view);
        btSwitch = (Switch) view.findViewById(R.id.sw_bluetooth);
        backView = (TextView) view.findViewById(R.id.tv_back);
        meterStateView = (ImageView) view.findViewById(R.id.tv_meter_state);
        carNoView = (TextView) view.findViewById(R.id.tv_car_no);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        backView.setOnClickListener(this::onBackClick);

        // Order matters: the spinners need their views found above, and the adapter must exist
        // before binding so onServiceConnected can hand it the service.
        loadDeviceTypes();
        setupModelSpinner();
        setupRefresh();
        setupRecyclerView();
        // Bound for each new view and unbound in onDestroyView. Binding is asynchronous, and
        // service stays null until onServiceConnected runs.
        activity.bindService(new Intent(activity, TaxiMeterBleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
