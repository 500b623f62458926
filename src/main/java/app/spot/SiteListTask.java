/*
 * Fetches one site's details on a background thread and returns them as a SiteInfo. The request
 * carries the site id, the known version, the device id and a meter flag. Only a reply with status
 * OK produces a SiteInfo; anything else sets error. deliverResult passes the SiteInfo to
 * onSuccess, or on failure passes an empty SiteInfo with the request log, raw reply and error.
 * Once clearCallback has run, deliverResult does nothing.
 */
package app.spot;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteListTask extends AsyncTask<Void, Void, Boolean> {
    String site;
    ActionCallback callback;

    String version;
    SiteInfo result;
    Exception error;
    String debugInfo;
    String responseBody;

    public SiteListTask(String site, String version, ActionCallback callback) {
        this.site = site;
        this.callback = callback;
        this.version = version;
    }

    private String buildDebugLog(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }

    private JSONObject buildParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("mid", AppState.ipAddress);
        // Sends "1" when AppState reports login mode 1 or 9, otherwise "0".
        params.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
        params.put("site", this.site);
        params.put("version", this.version);
        return params;
    }

    /**
     * Returns null instead of throwing when status is not OK, so fetchSiteList has to check for
     * null separately from exceptions.
     */
    private SiteInfo parseSite(String response) throws JSONException {
        JSONObject result = new JSONObject(response);
        String status = result.optString("status", "ERR");
        SiteInfo info = null;
        if (status.equals("OK")) {
            info = new SiteInfo(result);
        }
        return info;
    }

    public void clearCallback() {
        this.callback = null;
    }

    protected Boolean fetchSiteList(Void... params) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json");
            JSONObject jsonObject = buildParams();
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            // The request is logged before the call, so the error callback can show what was sent
            // even if the request fails.
            this.debugInfo = buildDebugLog("https://spot.dispatch.example/spotApi/cgi/get.do/siteMvpnListGet", jsonObject.toString());
            Request request = new Request.Builder()
                    .url("https://spot.dispatch.example/spotApi/cgi/get.do/siteMvpnListGet")
                    .post(body)
                    .header("Content-Type", "application/json")
                    .build();

            Response resp = client.newCall(request).execute();
            this.responseBody = resp.body().string();
            this.result = parseSite(responseBody);
            // A reply that parses but is not OK gets a made-up exception, so error is never null
            // on this path.
            if (this.result == null) {
                this.error = new Exception("Parser Error");
                return false;
            }

            return true;

        } catch (Exception e) {
            this.error = e;
            e.printStackTrace();
        }
        return false;
    }

    protected void deliverResult(Boolean success) {
        super.onPostExecute(success);
        if (this.callback == null)
            return;

        if (success) {
            this.callback.onSuccess(this.result);
        } else {
            // Passes an empty SiteInfo instead of null; its status is ERR and its table and list
            // are empty.
            this.callback.onError(new SiteInfo(new JSONObject()), this.debugInfo, this.responseBody, this.error);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return fetchSiteList(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }
}
