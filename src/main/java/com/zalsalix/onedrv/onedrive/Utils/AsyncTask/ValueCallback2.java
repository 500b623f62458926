/*
 * Untyped result callback. MvpnPhoneTask passes an MvpnPhoneInfo or a plain Object, and
 * ReserveSvcRequest passes a response string.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

public interface ValueCallback2 {
    void onResult(Object obj);
}
