package app.driver.ble;

import android.bluetooth.le.ScanCallback;

// Stops the scan once its timeout has elapsed; the timeout callback is not passed on
public final class ScanTimeoutTask implements Runnable {
    public final BleScanService service;
    public final ScanCallback callback;

    public ScanTimeoutTask(BleScanService service, ScanCallback callback, BleScanService.ScanTimeoutCallback timeoutCallback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Passes null, so a timeout callback given to the constructor is never called.
        BleScanService.onScanTimeout(service, callback, null);
    }
}
