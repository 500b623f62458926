/*
 * Starts itself from the constructor on THREAD_POOL_EXECUTOR, so creating an instance is enough to
 * run it. The background step calls doWork, which returns an empty string unless a subclass
 * overrides it.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import app.http.QueryParams;

public class WarmUpTask extends AsyncTask<Void, Void, String> {
    Context context;
    QueryParams queryParams = new QueryParams();
    public WarmUpTask(Context context) {
        this.context = context;
        start();
    }
    private void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
    protected String doWork(Void... voids) {
        return "";
    }

    @Override
    protected String doInBackground(Void... voids) {
        return doWork(voids);
    }
}
