/*
 * A small task runner. execute() runs doInBackground on this task's own single-thread executor,
 * then posts onPostExecute to the main looper of the given context. Each instance runs at most
 * once.
 */
package com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseAsyncTask<T> {
    protected ExecutorService executors;
    protected Handler handler;
    protected Context context;
    /**
     * Set by the first execute(). Later calls return without doing anything.
     */
    boolean isExecuted = false;

    public BaseAsyncTask(Context context) {
        this.context = context;
        this.executors = Executors.newSingleThreadExecutor();
        this.handler = new Handler(context.getMainLooper());
    }

    protected abstract void doInBackground();

    protected void onPostExecute() {
    }

    private void notifyPostExecute() {
        onPostExecute();
    }

    private void runInBackground() {
        doInBackground();
        // Posted only after doInBackground returns, so onPostExecute runs on the main thread and
        // sees the fields the background step wrote.
        handler.post(this::notifyPostExecute);
    }

    public void execute() {
        if (isExecuted) {
            return;
        }
        isExecuted = true;
        executors.execute(this::runInBackground);
    }
}
