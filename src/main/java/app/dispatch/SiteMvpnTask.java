package app.dispatch;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of drivers at a site for the given version; the parsed result goes to the
 * callback.
 */
public class SiteMvpnTask extends AsyncTask {
    String url = "https://hsrail.dispatch.example/hsrail/cgi/get.do/siteMvpnListGet";
    ActionCallback callback;
    String version;

    DispatchResponse result;

    Exception error;

    String response, debugInfo;

    public SiteMvpnTask(String version, ActionCallback callback) {
        this.callback = callback;
        this.version = version;
    }

    private JSONObject buildBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mid", AppState.ipAddress);
        // "1" when AppState reports logged-out mode, otherwise "0".
        body.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
        body.put("version", version);
        return body;
    }

    private String describeRequest(String url, String body) {
        return "url: " + url + "\nbody: " + body;
    }


    private DispatchResponse parseResult(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        String status = obj.optString("status", "ERR");
        // Any status other than OK gives null, which the caller treats as a parse failure.
        return status.equals("OK") ? new DispatchResponse(obj) : null;
    }

    /**
     * Call this when the screen goes away, so that a late result is dropped instead of being
     * delivered.
     */
    public void clearCallback() {
        callback = null;
    }

    protected Boolean runInBackground(Void... voids) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            MediaType JSON = MediaType.parse("application/json");
            JSONObject body = buildBody();
            RequestBody rb = RequestBody.create(JSON, body.toString());
            debugInfo = describeRequest(url, body.toString());

            Response response = client.newCall(new Request.Builder()
                    .url(url)
                    .post(rb)
                    .addHeader("Content-Type", "application/json")
                    .build()).execute();

            this.response = response.body().string();
            result = parseResult(this.response);
            if (result == null) {
                error = new Exception("Parser Error");
                return false;
            }
            return true;

        } catch (Exception e) {
            error = e;
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground();
    }

    protected void handleResult(Boolean ok) {
        super.onPostExecute(ok);
        if (callback == null) return;
        if (ok)
            callback.onSuccess(result);
        else
            callback.onError(new DispatchResponse(new JSONObject()), debugInfo, response, error);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Boolean)o);
    }
}
