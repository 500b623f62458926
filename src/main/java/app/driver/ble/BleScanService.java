package app.driver.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Runs BLE scans with a 10-second auto-stop per callback and remembers the last device connected.
 */
public abstract class BleScanService extends Service {
    private final BleScanService.LocalBinder binder = new BleScanService.LocalBinder();

    private final Handler handler = new Handler();
    /**
     * Maps each active scan callback to its pending timeout task; an entry exists only while that
     * scan runs.
     */
    private final HashMap pendingTimeouts = new HashMap(1);

    protected BluetoothAdapter adapter;

    private void stopScanAndNotify(ScanCallback callback, BleScanService.ScanTimeoutCallback cb) {
        stopScan(callback);
        if (cb != null) {
            cb.onTimeout();
        }
    }

    public void connect(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        // Saved before connecting, so the address is kept even if the connection fails.
        getPreferences().edit().putString("last_device", device.getAddress()).apply();
        device.connectGatt(this, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }

    protected SharedPreferences getPreferences() {
        return getSharedPreferences("taxi_meter_ble_service", MODE_PRIVATE);
    }

    public boolean isBleSupported() {
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        // Valid only after onCreate has set the adapter.
        return this.adapter.isEnabled();
    }

    public void startScan(ScanCallback callback) {
        this.startScanWithTimeout(callback, null);
    }

    public void startScanWithTimeout(ScanCallback callback, BleScanService.ScanTimeoutCallback cb) {
        // Already scanning with this callback: only restart its timeout
        if (this.pendingTimeouts.containsKey(callback)) {
            Runnable timeoutTask = (Runnable) this.pendingTimeouts.get(callback);
            handler.removeCallbacks(timeoutTask);
            // Same 10000 ms delay as a new scan, so each repeat call pushes the stop back a full
            // 10 seconds.
            handler.postDelayed(timeoutTask, 10000L);
            return;
        }
        // Can be null when Bluetooth is off; no scan is started then.
        BluetoothLeScanner scanner = this.adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        ScanTimeoutTask timeoutTask = new ScanTimeoutTask(this, callback, cb);
        // Timeout is posted before the scan starts and the map entry is added afterwards.
        this.handler.postDelayed(timeoutTask, 10000L);
        scanner.startScan(callback);
        this.pendingTimeouts.put(callback, timeoutTask);
    }

    public void stopScan(ScanCallback callback) {
        BluetoothLeScanner scanner = this.adapter.getBluetoothLeScanner();
        // Guarded because the scanner is null when Bluetooth is off; the timeout and map entry are
        // cleared anyway.
        if (scanner != null) scanner.stopScan(callback);
        this.handler.removeCallbacks((Runnable) this.pendingTimeouts.get(callback));
        this.pendingTimeouts.remove(callback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.adapter = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Static entry point used by ScanTimeoutTask to reach the private stop-and-notify step.
     */
    public static void onScanTimeout(BleScanService service, ScanCallback callback, BleScanService.ScanTimeoutCallback cb) {
        service.stopScanAndNotify(callback, cb);
    }

    public class LocalBinder extends Binder {
        public BleScanService getService() {
            return BleScanService.this;
        }
    }

    public interface ScanTimeoutCallback {
        void onTimeout();
    }
}
