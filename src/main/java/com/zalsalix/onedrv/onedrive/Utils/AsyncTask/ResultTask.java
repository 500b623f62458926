package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Runs run() off the main thread and reports to the listener on the main thread. Each start()
 * creates a new single-thread executor.
 * P names the input a subclass works on (Void for none); T is the result run() returns.
 */
public abstract class ResultTask<P, T> extends android.os.AsyncTask<Void, Void, String> {

    public interface ResultListener<T> {
        /**
         * Listeners implement either this or onSuccess; by default the result goes on to
         * onSuccess.
         */
        default void onResult(T obj) {
            onSuccess(obj);
        }

        default void onSuccess(T obj) {
        }

        void onFail(String str);
    }

    private final ResultListener<? super T> listener;
    private T result = null;

    public ResultTask(ResultListener<? super T> listener2) {
        this.listener = listener2;
    }

    public abstract T run() throws JSONException;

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
