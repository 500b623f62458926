/*
 * Callback through which PostJsonTask delivers its response string on the main thread.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

public interface ResponseCallback {
    void onResult(Object r);
}
