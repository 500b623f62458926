package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import ah.b0_2;
import ah.c0_2;
import ah.d0_2;
import ah.x_2;
import ah.z_2;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONObject;

/**
 * POSTs a JSON body to a URL and hands the raw text reply to the callback.
 */
public class PostJsonTask extends AsyncTask<String,Void,String> {

    ResponseCallback callback;
    String response;
    String body;
    String url;
    public PostJsonTask(String url,JSONObject jsonObject,ResponseCallback callback){
        super();
        this.url = url;
        this.body = jsonObject.toString();
        this.callback = callback;
    }
    protected String doInBackground(String... params) {
        response = "";
        // A new client is built for every run.
        z_2 client =  new z_2()
                        .C()
                        .b();
        try {
            if(false) throw new IOException();
            c0_2 requestBody = c0_2.d(x_2.f("application/json"), this.body);
            d0_2 httpResponse =
                    client.D(new b0_2.a_2().n(url).h(requestBody).a("Content-Type","application/json").b()).b();
            // After the request has been sent, url holds the address plus body text for logging.
            url = url +"\nbody:"+requestBody.toString();
            response = httpResponse.b().A();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
    protected void onPostExecute(String response) {

        super.onPostExecute(response);
        // Receives "" when the request failed.
        if(callback!=null)callback.onResult(response);
    }
}
