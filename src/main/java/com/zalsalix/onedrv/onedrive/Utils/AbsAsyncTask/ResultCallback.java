/*
 * Result contract for BaseApiTask subclasses: a typed success value or an error message.
 */
package com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask;

/**
 * task 結果
 */

public interface ResultCallback<T> {
    void onSuccess(T message);

    void onFail(String errorMessage);
}
