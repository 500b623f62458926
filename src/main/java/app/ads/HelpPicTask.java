/*
 * Requests the payment-help pictures with fixed version and app_id values plus drv_role and
 * fleet_id from AppState, and reports them to an ActionCallback. fetch runs in doInBackground and
 * keeps both the request URL and the raw response in fields, so parseResult, run from
 * onPostExecute, can pass them to onError. Success delivers a list of AdItem built from pay_help;
 * any parse failure delivers an empty list instead.
 */
package app.ads;

import android.os.AsyncTask;

import config.AppState;

import app.http.HttpGetRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpPicTask extends AsyncTask {

    String requestUrl;
    String response;

    private final String url = "https://adhelp.ridefleet.example/oneLoginAdAndHelp/cgi/get.do/oneDrvJsonGetHelpPic";
    com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback callback;

    public HelpPicTask(com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    /**
     * Wraps each element in an AdItem in order; a single non-object element throws and sends the
     * whole result to onError.
     */
    private ArrayList parseHelpList(JSONArray dataArray) throws JSONException {
        ArrayList dataList = new ArrayList();
        for (int i = 0 ; i < dataArray.length() ; i++) {
            JSONObject adObj = dataArray.getJSONObject(i);
            app.download.AdItem adItem = new app.download.AdItem(adObj);
            dataList.add(adItem);
        }
        return dataList;
    }

    /**
     * An IOException is printed and leaves the response empty, which parseResult then fails to
     * parse, so the caller sees onError.
     */
    protected String fetch(String... strings) {
        HttpGetRequest httpGetRequest = new HttpGetRequest(url);
        httpGetRequest.addParam("version", "");
        httpGetRequest.addParam("drv_role", AppState.gatewayAddress);
        httpGetRequest.addParam("app_id", "YOUR_APP_ID");
        httpGetRequest.addParam("fleet_id", AppState.extraInfo);
        requestUrl = httpGetRequest.getUrlWithParams();
        String response = "";

        try {
            response = httpGetRequest.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.response = response;
        return response;
    }

    protected void parseResult(String response) {
        super.onPostExecute(response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing status counts as "ERR"; in that case the error is sent to onError.
            String status = jsonObject.optString("status", "ERR");
            // Turning ERR into a JSONException routes it to onError along the same path as
            // malformed JSON or a missing pay_help array.
            if (status.equals("ERR")) {
                throw new JSONException("status: " + status);
            }
            JSONArray payHelpArray = jsonObject.getJSONArray("pay_help");
            ArrayList dataList = new ArrayList();
            ArrayList adList = parseHelpList(payHelpArray);
            dataList.addAll(adList);
            callback.onSuccess(dataList);
        } catch (JSONException e) {
            ArrayList dataList = new ArrayList();
            e.printStackTrace();
            callback.onError(dataList, requestUrl, this.response, e);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetch();
    }

    @Override
    protected void onPostExecute(Object result) {
        parseResult((String) result);
    }
}
