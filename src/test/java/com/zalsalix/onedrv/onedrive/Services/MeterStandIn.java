// Stand-in for the Bluetooth taxi meter, a device Robolectric has no shadow of: one Robolectric
// BluetoothDevice (ShadowBluetoothDevice/ShadowBluetoothGatt) that answers its GATT connection the way
// a UConnect BLE-RS232 adapter on the meter's serial port does. It connects, offers the vendor's
// service with its notify and write characteristics, keeps what the app writes, and sends the
// meter's on-car, fare and off-car frames as notifications. Radio answers arrive later on the main
// looper, never inside the call that asked for them.
package com.zalsalix.onedrv.onedrive.Services;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MeterStandIn {

    static final UUID SERVICE = UUID.fromString("0003abcd-0000-1000-8000-00805f9b0131");
    static final UUID NOTIFY = UUID.fromString("00031201-0000-1000-8000-00805f9b0130");
    static final UUID WRITE = UUID.fromString("00031203-0000-1000-8000-00805f9b0130");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    public MeterStandIn(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Later(app));
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        radio.post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    /** One advertisement: running scans see it now, scans started later see it at their start. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The bytes the app last wrote to the meter. */
    byte[] lastWritten() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** One notification per packet, as the adapter forwards the meter's serial output. */
    void send(byte[]... packets) {
        for (byte[] packet : packets) {
            radio.post(() -> {
                notify.setValue(packet);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
            });
        }
    }

    static byte[] onCarFrame() {
        byte[] frame = frame(0xC2, 20);
        frame[5] = 0x0C;
        return frame;
    }

    static byte[] offCarFrame() {
        byte[] frame = frame(0xC1, 56);
        frame[5] = 0x30;
        return frame;
    }

    /** The trip record the meter prints when the fare is settled. */
    static byte[] fareFrame(String carNo, long onCarSeconds, long offCarSeconds, int meters, int at20, int fare, int at24) {
        byte[] frame = frame(0xB4, 56);
        frame[5] = 0x30;
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        buffer.position(0x0A);
        buffer.put(carNo.getBytes(StandardCharsets.US_ASCII));
        buffer.put(0x11, (byte) '1');
        buffer.putInt(0x12, (int) onCarSeconds);
        buffer.putInt(0x16, (int) offCarSeconds);
        buffer.putInt(0x1A, meters);
        buffer.putShort(0x20, (short) at20);
        buffer.putShort(0x22, (short) fare);
        buffer.putShort(0x24, (short) at24);
        return frame;
    }

    private static byte[] frame(int kind, int length) {
        byte[] frame = new byte[length];
        frame[0] = 0x02;
        frame[1] = (byte) kind;
        frame[length - 2] = 0x03;
        frame[length - 1] = 0x10;
        return frame;
    }

    /** Hands each radio answer to the app's callback later, on the main looper. */
    private final class Later extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Later(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            radio.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            radio.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }
}
