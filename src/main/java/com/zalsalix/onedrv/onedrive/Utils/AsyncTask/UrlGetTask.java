/*
 * Performs a GET on one URL on a worker thread and returns the body text. On any failure it
 * returns "" and passes the exception to the crash Logger. It defines no onPostExecute, so the
 * result is reachable only through the AsyncTask result itself.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.os.AsyncTask;

import okhttp3.Request;

import app.common.HttpUtils;

import crashlog.Logger;

public class UrlGetTask extends AsyncTask<String, Void, String> {
    String url;
    String response="";

    public UrlGetTask(String url){
        super();
        this.url = url;
    }
    protected String doInBackground(String... params) {
        try{
            // Any exception, including one from reading the body, leaves response as "".
            response =
                    HttpUtils.getDefaultClient().
                            newCall(new Request.Builder().url(url).get().build()).
                            execute().
                            body().
                            string();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return response;
    }
}
