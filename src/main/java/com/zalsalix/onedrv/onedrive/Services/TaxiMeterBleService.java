/*
 * Keeps a Bluetooth LE link to a taxi meter, chooses service and characteristic UUIDs by the
 * stored bluetooth type, and turns incoming frames into state changes and fare records.
 * connectLastDevice and connect open a GATT connection. The callback accepts only the saved
 * "last_device" address, then discovers services, sets state 1, enables notifications and sends
 * the start command that the device type selects. onCharacteristicChanged gathers notified bytes
 * and hands each 0x02-led frame to parseFrame, which sets on-car or off-car state or publishes a
 * TaxiMeterRecord to AppState.zoneInfo, the listeners and EventBus. Adapter on and off broadcasts
 * reconnect or mark the link down.
 */
package com.zalsalix.onedrv.onedrive.Services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.driver.ble.BleScanService;
import common.ByteReader;
import config.AppState;
import org.greenrobot.eventbus.EventBus;
import app.driver.meter.TaxiMeterRecord;
import protocol.MeterCommand;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TaxiMeterBleService extends BleScanService {

    private static final String TAG = TaxiMeterBleService.class.getSimpleName();
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID UCONNECT_SERVICE_UUID = UUID.fromString("0003abcd-0000-1000-8000-00805f9b0131");
    private static final UUID UCONNECT_CHARACTERISTIC_UUID = UUID.fromString("00031201-0000-1000-8000-00805f9b0130");
    private static final UUID UCONNECT_WRITE_UUID = UUID.fromString("00031203-0000-1000-8000-00805f9b0130");
    private static final UUID YUSHAN_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID YUSHAN_CHARACTERISTIC_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID YUSHAN_WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID XINGHO_SERVICE_UUID = UUID.fromString("6e40fff0-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID XINGHO_CHARACTERISTIC_UUID = UUID.fromString("6e40fff2-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID XINGHO_WRITE_UUID = UUID.fromString("6e40fff3-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TAIYANGSHEN_SERVICE_UUID = UUID.fromString("524cacc0-3c17-d293-8e48-14fe2e4da212");
    private static final UUID TAIYANGSHEN_CHARACTERISTIC_UUID = UUID.fromString("0000d002-0000-1000-8000-00805f9b34fb");

    /**
     * Values seen in this code: -1 at start, -2 disconnected or adapter off, 0 connecting or
     * connected, 1 services discovered, 10 off car, 11 on car. sendPendingCommand needs a value of
     * at least 1.
     */
    private int state = -1;
    private BluetoothGatt gatt;
    /**
     * Holds bytes that no complete frame has used yet, across notifications, because one frame can
     * arrive split over several of them.
     */
    private ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * Raw list of MeterListener; addListener skips duplicates, and exceptions thrown by listeners
     * are ignored.
     */
    private final ArrayList listeners = new ArrayList();
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Called whenever you turn notification for a read or if a device sends a information asynchronously to your device (Device > App)
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Appends the new bytes, then scans a snapshot of the whole buffer for 0x02 start
            // bytes.
            byte[] dataBytes = characteristic.getValue();
            receiveBuffer.write(dataBytes, 0, dataBytes.length);
            byte[] buffer = receiveBuffer.toByteArray();
            // After each parsed frame, the buffer is cut to the bytes that follow it. For example,
            // a 56-byte frame at index 3 of a 60-byte snapshot moves i to 58 and keeps only byte
            // 59. A 0x02 inside a parsed frame is skipped by the jump. A partial frame returns 0
            // and stays in the buffer for the next notification.
            for (int i = 0; i < buffer.length; i++) {
                byte b = buffer[i];
                if (b == 2) {
                    int frameLength = parseFrame(buffer, i);
                    if (frameLength > 0) {
                        // Skips past the parsed frame. The buffer is then trimmed to the bytes
                        // after it, which start at i + 1.
                        i += frameLength - 1;
                        receiveBuffer.reset();
                        if (i + 1 < buffer.length) {
                            receiveBuffer.write(buffer, i + 1, buffer.length - i - 1);
                        }
                    }
                }
            }
            // More than 1024 bytes without a complete frame are dropped, so unmatched data cannot
            // grow the buffer without limit.
            if (receiveBuffer.size() > 1024) {
                receiveBuffer.reset();
            }
        }

        //Called when connected or disconnected to Device
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, String.format("onConnectionStateChange(gatt, %d, %d)", status, newState));
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connection to any other address is closed without a state change, so state
                // stays at the 0 set by connect.
                if (!gatt.getDevice().getAddress().equals(getPreferences().getString("last_device", null))) {
                    // connect to wrong device
                    gatt.close();
                    return;
                }
                // A newer connection replaces and closes any different earlier one, so only one
                // GATT object stays open.
                if (TaxiMeterBleService.this.gatt != null && TaxiMeterBleService.this.gatt != gatt) {
                    TaxiMeterBleService.this.gatt.close();
                }
                TaxiMeterBleService.this.gatt = gatt;
                // State 1 follows only after onServicesDiscovered.
                gatt.discoverServices();
                setState(0);
            } else {
                // Only a locally ended link is closed and retried; every other disconnect just
                // sets -2.
                if (status == 22) { // GATT_CONN_TERMINATE_LOCAL_HOST
                    setState(-2);
                    gatt.close();
                    connectLastDevice();
                } else {
                    setState(-2);
                }
            }
        }

        // Discovered new services on device side
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG, String.format("onServicesDiscovered(gatt, %d)", status));
            // The discovered services are only logged; state 1 and the notification setup follow
            // whatever the status value is.
            List<BluetoothGattService> serviceList = gatt.getServices();
            for (BluetoothGattService service: serviceList) {
                Log.d(TAG, "service: " + service.getUuid());
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic c: characteristics) {
                    Log.d(TAG, "characteristic: " + c.getUuid());
                }
            }
            setState(1);
            enableNotifications();
        }
    };
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STATE_ON falls through, so after connectLastDevice starts (setting 0) state is set
            // to -2, the same as for STATE_OFF, until the GATT callback reports a connection. A
            // missing extra gives Integer.MIN_VALUE, which matches neither case.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                case BluetoothAdapter.STATE_ON:
                    connectLastDevice();
                    // break; is not required here
                case BluetoothAdapter.STATE_OFF:
                    setState(-2);
                    break;
            }
        }
    };

    /**
     * With the default type "unknown" or any unlisted type this returns null, so
     * enableNotifications does nothing until setBluetoothType stores a known type.
     */
    private BluetoothGattService findService() {
        if (gatt == null) return null;
        String type = getBluetoothType();
        switch (type) {
            case "uconnect":
                return gatt.getService(UCONNECT_SERVICE_UUID);
            case "yushan":
                return gatt.getService(YUSHAN_SERVICE_UUID);
            case "xingho":
                return gatt.getService(XINGHO_SERVICE_UUID);
            case "taiyangshen":
                return gatt.getService(TAIYANGSHEN_SERVICE_UUID);
            default:
                return null;
        }
    }

    private BluetoothGattCharacteristic findCharacteristic() {
        if (gatt == null) return null;
        BluetoothGattService service = findService();
        if (service == null) return null;
        String type = getBluetoothType();
        switch (type) {
            case "uconnect":
                return service.getCharacteristic(UCONNECT_CHARACTERISTIC_UUID);
            case "yushan":
                return service.getCharacteristic(YUSHAN_CHARACTERISTIC_UUID);
            case "xingho":
                return service.getCharacteristic(XINGHO_CHARACTERISTIC_UUID);
            case "taiyangshen":
                return service.getCharacteristic(TAIYANGSHEN_CHARACTERISTIC_UUID);
            default:
                return null;
        }
    }

    /**
     * setCharacteristicNotification only enables delivery on the phone side; writing
     * ENABLE_NOTIFICATION_VALUE to the client configuration descriptor asks the meter to send.
     * Android allows one outstanding GATT operation, so the command write right after this may be
     * refused and then retried.
     */
    @SuppressLint("MissingPermission")
    private void enableNotifications() {
        if (gatt == null) return;
        BluetoothGattCharacteristic characteristic = findCharacteristic();
        if (characteristic == null) return;
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
        sendPendingCommand();
    }

    @SuppressLint("MissingPermission")
    private void sendCommand(int command) {
        String type = getBluetoothType();
        switch (type) {
            case "uconnect":
                sendUconnectCommand(command);
                break;
            case "yushan":
                sendYushanCommand(command);
                break;
            case "xingho":
                sendXinghoCommand(command);
                break;
            case "taiyangshen":
                sendTaiyangshenCommand(command);
                break;
            default:
                break;
        }
    }

    /**
     * Device type 3 sends command 0, types 1, 2, 4, 5 and 6 send command 1, and the default 0 or
     * any other type sends nothing. States 10 and 11 also pass the state check.
     */
    private void sendPendingCommand() {
        if (gatt == null || state < 1) return;
        int deviceType = getDeviceType();
        switch (deviceType) {
            case 3:
                sendCommand(0);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                sendCommand(1);
                break;
        }
    }

    /**
     * No command bytes exist for this type, so nothing is written and no retry is scheduled.
     */
    private void sendTaiyangshenCommand(int command) {}

    private void sendUconnectCommand(int command) {
        BluetoothGattService service = gatt.getService(UCONNECT_SERVICE_UUID);
        if (service == null) return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UCONNECT_WRITE_UUID);
        if (characteristic == null) return;
        // The command selects the second byte: 6 for command 0 and 7 for command 1.
        byte[] value ={(byte) 0xAA, 0, 0, 0};
        switch (command) {
            case 0:
                value[1] = 6;
                break;
            case 1:
                value[1] = 7;
                break;
            default:
                return;
        }

        // If the value or the write is refused, sendPendingCommand runs again 100 ms later on the
        // main looper. It re-reads device type and state, so retries repeat until a write is
        // accepted or state drops below 1.
        if (!characteristic.setValue(value) || !gatt.writeCharacteristic(characteristic)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendPendingCommand(), 100);
        }
    }

    private void sendXinghoCommand(int command) {
        BluetoothGattService service = gatt.getService(XINGHO_SERVICE_UUID);
        if (service == null) return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(XINGHO_WRITE_UUID);
        if (characteristic == null) return;
        // A fixed four-byte frame in which the command sets the last two bytes; a refused write is
        // retried as for uconnect.
        byte[] value = { 0x41, 0x54, 0, 0 };
        switch (command) {
            case 0:
                value[2] = (byte) 0x00;
                value[3] = (byte) 0x8C;
                break;
            case 1:
                value[2] = (byte) 0x01;
                value[3] = (byte) 0x8B;
                break;
            default:
                return;
        }

        if (!characteristic.setValue(value) || !gatt.writeCharacteristic(characteristic)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendPendingCommand(), 100);
        }
    }

    /**
     * Sends the command as UTF-8 text; a refused write is retried the same way.
     */
    private void sendYushanCommand(int command) {
        BluetoothGattService service = gatt.getService(YUSHAN_SERVICE_UUID);
        if (service == null) return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(YUSHAN_WRITE_UUID);
        if (characteristic == null) return;
        byte[] value;
        switch (command) {
            case 0:
                value = "AT+IPR=7".getBytes(StandardCharsets.UTF_8);
                break;
            case 1:
                value = "AT+IPR=8".getBytes(StandardCharsets.UTF_8);
                break;
            default:
                return;
        }

        if (!characteristic.setValue(value) || !gatt.writeCharacteristic(characteristic)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendPendingCommand(), 100);
        }
    }

    /**
     * The new value is always stored, but listeners and EventBus hear only real changes. For
     * example, repeated on-car frames while state is already 11 post ON_CAR only once.
     */
    private void setState(int newState) {
        int oldState = state;
        state = newState;
        if (oldState == newState) return;
        for (Object obj : listeners) {
            try {
                ((MeterListener) obj).onStateChanged(oldState, newState);
            } catch (Exception e) {
                // ignore
            }
        }
        // Only entering 11 or 10 posts a meter trigger request; other states reach listeners
        // alone.
        EventBus eventBus = EventBus.getDefault();
        if (newState == 11) { // on car
            eventBus.post(MeterCommand.createMeterTriggerRequest("ON_CAR"));
        } else if (newState == 10) { // off car
            eventBus.post(MeterCommand.createMeterTriggerRequest("OFF_CAR"));
        }
    }

    /**
     * Matches a frame at offset by its header bytes and its 0x03, 0x10 trailer at fixed positions,
     * returning the frame length or 0. 0xC1 is off car with 56 bytes, 0xC2 is on car with 20 or 19
     * bytes, and 0xB4 is meter data with 56 bytes. A frame that runs past the array end throws and
     * is caught, which returns 0.
     */
    private int parseFrame(byte[] frame, int offset) {
        try {
            // Both 0xC2 forms can be checked in either order, because byte 4 separates them: 0x00
            // for the 20-byte form and 0x0C for the 19-byte form.
            if (frame[offset] == 0x02
                    && frame[offset + 1] == (byte) 0xC1
                    && frame[offset + 2] == 0x00
                    && frame[offset + 3] == 0x00
                    && frame[offset + 4] == 0x00
                    && frame[offset + 5] == 0x30
                    && frame[offset + 54] == 0x03
                    && frame[offset + 55] == 0x10
            ) {
                setState(10); // off car
                return 56;
            } else if (frame[offset] == 0x02
                    && frame[offset + 1] == (byte) 0xC2
                    && frame[offset + 2] == 0x00
                    && frame[offset + 3] == 0x00
                    && frame[offset + 4] == 0x00
                    && frame[offset + 5] == 0x0C
                    && frame[offset + 18] == 0x03
                    && frame[offset + 19] == 0x10
            ) {
                setState(11); // on car
                return 20;
            } else if (frame[offset] == 0x02
                    && frame[offset + 1] == (byte) 0xC2
                    && frame[offset + 2] == 0x00
                    && frame[offset + 3] == 0x00
                    && frame[offset + 4] == 0x0C
                    && frame[offset + 17] == 0x03
                    && frame[offset + 18] == 0x10
            ) {
                setState(11); // on car
                return 19;
            } else if (frame[offset] == 0x02
                    && frame[offset + 1] == (byte) 0xB4
                    && frame[offset + 2] == 0x00
                    && frame[offset + 3] == 0x00
                    && frame[offset + 4] == 0x00
                    && frame[offset + 5] == 0x30
                    && frame[offset + 54] == 0x03
                    && frame[offset + 55] == 0x10
            ) {
                TaxiMeterRecord meterData = parseMeterData(frame, offset);
                Log.d(TAG, "meter data: " + meterData.toString());
                // A record that equals the current AppState.zoneInfo by equals is not published
                // again, so identical repeated frames post GET_FARE only once.
                if (!meterData.equals(AppState.zoneInfo)) {
                    AppState.zoneInfo = meterData;
                    for (Object obj: listeners) {
                        try {
                            ((MeterListener) obj).onMeterData(meterData);
                        } catch (Exception e) {
                            // ignore exception
                        }
                    }
                    EventBus.getDefault().post(MeterCommand.createMeterTriggerRequest("GET_FARE"));
                }
                return 56;
            }
        } catch (Exception e) {
            // ignore exception
        }
        return 0;
    }

    /**
     * Fields come from fixed offsets from the frame start: plate is 7 bytes at 0x0A, type is 1
     * byte at 0x11, the two times are at 0x12 and 0x16, distance is at 0x1A, toll at 0x20, fare at
     * 0x22 and parking at 0x24.
     */
    private TaxiMeterRecord parseMeterData(byte[] frame, int offset) {
        String licensePlate = ByteReader.readString(frame, offset + 0x0A, 7);
        String type = ByteReader.readString(frame, offset + 0x11, 1);
        // Multiplying by 1000L makes the product a long, so large values do not overflow int.
        long onCar = ByteReader.readInt32(frame, offset + 0x12) * 1000L;
        long exitCar = ByteReader.readInt32(frame, offset + 0x16) * 1000L;
        short fare = ByteReader.readShort(frame, offset + 0x22);
        short parkingFee = ByteReader.readShort(frame, offset + 0x24);
        short toll = ByteReader.readShort(frame, offset + 0x20);
        int distance = ByteReader.readInt32(frame, offset + 0x1A);
        return new TaxiMeterRecord(licensePlate, type, onCar, exitCar, fare, toll, parkingFee, distance);
    }

    /**
     * Defaults to 0, for which sendPendingCommand sends nothing.
     */
    public int getDeviceType() {
        return getPreferences().getInt("device_type", 0);
    }

    public int getState() {
        return state;
    }

    /**
     * Duplicates are found with equals, so one listener is notified once per event.
     */
    public void addListener(MeterListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * "unknown" is never stored, so an earlier known type survives; notification setup is then
     * retried with the stored type.
     */
    @SuppressLint("ApplySharedPref")
    public void setBluetoothType(String bluetoothType) {
        if (!"unknown".equals(bluetoothType))
            getPreferences().edit().putString("bluetooth_type", bluetoothType).apply();
        enableNotifications();
    }

    /**
     * Stores the type and sends its command at once if services are already discovered; otherwise
     * the command goes out after discovery.
     */
    public void setDeviceType(int deviceType) {
        getPreferences().edit().putInt("device_type", deviceType).apply();
        sendPendingCommand();
    }

    public void removeListener(MeterListener listener) {
        listeners.remove(listener);
    }

    /**
     * The receiver is registered here and removed in onDestroy, so adapter changes are followed
     * for the whole life of the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        connectLastDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the foreground notification.
        stopForeground(true);
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Swiping the app's task away stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Without a saved address nothing happens and state is unchanged.
     */
    @SuppressLint("MissingPermission")
    public void connectLastDevice() {
        String address = getPreferences().getString("last_device", null);
        if (address == null || address.isEmpty()) return;
        connect(adapter.getRemoteDevice(address));
    }

    /**
     * Any open connection is closed first and state goes to 0 before the base class starts the new
     * connection with gattCallback.
     */
    @SuppressLint("MissingPermission")
    public void connect(BluetoothDevice device) {
        if (gatt != null) disconnect();
        setState(0);
        connect(device, true, gattCallback);
    }

    /**
     * The gatt field keeps its value, so getConnectedDevice still returns the last device after
     * this call.
     */
    @SuppressLint("MissingPermission")
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * "unknown" matches no case in the type switches, so no service, characteristic or command is
     * used.
     */
    public String getBluetoothType() {
        return getPreferences().getString("bluetooth_type", "unknown");
    }

    public BluetoothDevice getConnectedDevice() {
        if (gatt != null) return gatt.getDevice();
        return null;
    }

    /**
     * onStateChanged receives every change of the state values listed at the state field, and
     * onMeterData receives each new meter record.
     */
    public interface MeterListener {
        void onStateChanged(int oldState, int newState);
        void onMeterData(TaxiMeterRecord data);
    }

}
