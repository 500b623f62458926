package com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask;

/**
 * task 結果
 */

public interface ResultCallback {
    void onSuccess(Object message);

    void onFail(String errorMessage);
}
