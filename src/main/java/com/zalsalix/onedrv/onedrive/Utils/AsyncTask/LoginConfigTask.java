/*
 * Fetches login configuration from a server and saves three of its values in the login-help
 * SharedPreferences. The request JSON is built in the constructor from constants and AppState
 * fields. doInBackground posts it and returns the body text. onPostExecute, on the main thread,
 * parses that text, stores the values and then reports to the callback. A network failure leaves
 * the response empty, which fails parsing and leads to onError.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfigTask extends AsyncTask<String,Void,String> {

    Context context;
    /**
     * Starts empty, so a failed request hands "" to onPostExecute rather than null.
     */
    String response="";
    String error;


    ActionCallback callback;
    JSONObject requestJson;
    public LoginConfigTask(Context context,ActionCallback callback){
        super();
        this.callback = callback;
        this.context = context;
        // Built here, so the AppState values sent are the ones current when the task is created,
        // not when it runs.
        requestJson = buildLoginJson();
    }
    private JSONObject buildLoginJson(){
        JSONObject loginJSONObject = new JSONObject();
        try {
            loginJSONObject.put("version","");
            loginJSONObject.put("open_target","1");
            loginJSONObject.put("appId", "173driver");
            loginJSONObject.put("os_type", "android");
            loginJSONObject.put("name", "login_json");
            loginJSONObject.put("virtualOpenTarget", AppState.trackingMode);
            loginJSONObject.put("virtualAppId", AppState.uniqueKey);
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whichever keys were put
            // before the failure.
            e.printStackTrace();
        }
        return loginJSONObject;
    }


    protected String doInBackground(String... params) {
        OkHttpClient client= HttpUtils.getClient();
        try {
            if(false) throw new IOException();
                // The body string becomes the result passed to onPostExecute. An IOException
                // leaves the empty initial value.
                response =client.
                    newCall(
                            HttpUtils.postRequest("https://oneapi.dispatch-svc.example/oneWeb/cgi/get.do/oneDrvJsonGet",
                            RequestBody.create(MediaType.parse("application/json"), requestJson.toString()))
                    ).execute().
                    body().string();

        }catch (IOException e){
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String str) {

        super.onPostExecute(str);
        JSONObject resultJSON = null;
        try {
            // All three keys are read before anything is written. A missing key, or an empty or
            // non-JSON body, throws here, so the stored preferences keep their earlier values and
            // onError is called instead of onSuccess.
            resultJSON = new JSONObject(str);
            String version = resultJSON.getString("version");
            String help_url = resultJSON.getString("HelpUrl");
            String service_url= resultJSON.getString("ServiceTermsUrl");

            //SharedPreference，存放登入幫助事項的網址
            SharedPreferences prefs = context.getSharedPreferences(PrefStore.loginHelpPrefs,0);
            //利用SharedPreference Editor來編輯，並且儲存，字串使用putString()
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("version", version);
            editor.putString("helpUrl", help_url);
            // The server's ServiceTermsUrl value is stored under the key privacyPolicyUrl. Readers
            // must use this key.
            editor.putString("privacyPolicyUrl", service_url);
            // commit writes synchronously, so the values are saved before onSuccess runs.
            editor.commit();
            if(callback !=null) callback.onSuccess(null);
        } catch (JSONException e) {
            e.printStackTrace();
            if(callback !=null) callback.onError(null, response, error, e);
        }
    }
}
