/*
 * HTTP callback: success carries a result; error carries a value, reference, message and
 * exception.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

/**
 * Http Action Callback
 */

public interface ActionCallback<T> {

    void onSuccess(T result);

    void onError(T obj, String ref, String errMessage, Exception ex);

}
