/*
 * Single-method contract for cancellable tasks. BaseApiTask declares it for every subclass.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

public interface Cancellable {
    void cancel();
}
