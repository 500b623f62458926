package app.driver.ble;

import android.bluetooth.le.ScanCallback;

// Stops the scan once its timeout has elapsed and passes the timeout on to its callback
public final class ScanTimeoutTask implements Runnable {
    public final BleScanService service;
    public final ScanCallback callback;
    public final BleScanService.ScanTimeoutCallback timeoutCallback;

    public ScanTimeoutTask(BleScanService service, ScanCallback callback, BleScanService.ScanTimeoutCallback timeoutCallback) {
        this.service = service;
        this.callback = callback;
        this.timeoutCallback = timeoutCallback;
    }

    @Override
    public final void run() {
        BleScanService.onScanTimeout(service, callback, timeoutCallback);
    }
}
