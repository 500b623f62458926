/*
 * Posts a JSON body to a given URL on a worker thread. It passes the response text to the optional
 * callback on the main thread, or "" when the request fails.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONObject;

public class PostJsonTask extends AsyncTask<String,Void,String> {

    ResponseCallback callback;
    String response;
    String body;
    String url;
    public PostJsonTask(String url,JSONObject jsonObject,ResponseCallback callback){
        super();
        this.url = url;
        // Serialized here, so later changes to the JSONObject are not sent.
        this.body = jsonObject.toString();
        this.callback = callback;
    }
    protected String doInBackground(String... params) {
        // Reset at the start of each run, so a failure returns "" rather than null.
        response = "";
        OkHttpClient client =  new OkHttpClient()
                        .newBuilder()
                        .build();
        try {
            if(false) throw new IOException();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), this.body);
            Response httpResponse =
                    client.newCall(new Request.Builder().url(url).post(requestBody).addHeader("Content-Type","application/json").build()).execute();
            // After the call, the url field holds the URL plus a body description, not the plain
            // URL.
            url = url +"\nbody:"+requestBody.toString();
            response = httpResponse.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
    protected void onPostExecute(String response) {

        super.onPostExecute(response);
        // The callback is optional. With none, the response is dropped.
        if(callback!=null)callback.onResult(response);
    }
}
