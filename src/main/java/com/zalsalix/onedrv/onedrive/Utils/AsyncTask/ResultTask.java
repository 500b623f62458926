package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Runs run() off the main thread and reports to the listener on the main thread. Each start()
 * creates a new single-thread executor.
 */
public abstract class ResultTask extends android.os.AsyncTask<Void, Void, String> {

    public interface ResultListener {
        void onResult(Object obj);

        void onFail(String str);
    }

    private final ResultListener listener;
    private Object result = null;

    public ResultTask(ResultListener listener2) {
        this.listener = listener2;
    }

    public abstract Object run() throws JSONException;

    public void start() {
        executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    protected String doInBackground(Void... voids) {
        try {
            this.result = run();
            return null;
        } catch (Exception e2) {
            return e2.getMessage();
        }
    }

    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        if (this.listener != null) {
            // A null result counts as failure. If run() returns null without throwing, onFail
            // receives null.
            if (this.result != null) {
                this.listener.onResult(this.result);
            } else {
                this.listener.onFail(error);
            }
        }
    }
}
