package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

/**
 * Http Action Callback
 */

public interface ActionCallback {

    void onSuccess(Object result);

    void onError(Object obj, String ref, String errMessage, Exception ex);

}
