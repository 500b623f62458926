package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.os.AsyncTask;

import ah.b0_2;

import app.common.HttpUtils;

import logging.Logger;

public class UrlGetTask extends AsyncTask<String, Void, String> {
    String url;
    String response="";

    public UrlGetTask(String url){
        super();
        this.url = url;
    }
    /**
     * The params are ignored. On failure this returns "", or the previous response if this
     * instance has run before.
     */
    protected String doInBackground(String... params) {
        try{
            response =
                    HttpUtils.getDefaultClient().
                            D(new b0_2.a_2().n(url).d().b()).
                            b().
                            b().
                            A();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return response;
    }
}
