/*
 * Fetches the team's license information from the gateway in the background and passes a License
 * to the callback. It uses the same request, status check and callback flow as the other redirect
 * tasks. The whole response object is handed to License to parse.
 */
package app.redir;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseTask extends BaseApiTask {
    private final String apiUrl = "https://api.dispatch.example/oneApi/cgi/get.do/redirdbgw";

    private ResultCallback listener;

    public LicenseTask(Context context, ResultCallback listener) {
        super(context);

        this.request = buildRequest();
        this.listener = listener;
    }

    private boolean succeeded = false;
    private String errorMessage = "";

    private JSONObject request;
    private License license;

    /**
     * Sends the license stored procedure id with the same AppState fields as the contract calls. A
     * JSON error leaves the request partly filled.
     */
    private JSONObject buildRequest() {
        JSONObject REQ = new JSONObject();
        JSONObject D = new JSONObject();
        try {
            REQ.put("sqlid", "sp_redir_team_get_license");
            D.put("pin12", AppState.sourceName);

            D.put("mid", AppState.ipAddress);
            D.put("opentarget", "1");
            D.put("virtual_opentarget", AppState.trackingMode);
            REQ.put("data", D);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return REQ;
    }

    @Override
    public void cancel() {
        // With the listener null, onPostExecute skips both callbacks.
        listener = null;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.createRequest(apiUrl, RequestBody.create(MediaType.parse("application/json"), this.request.toString()));

        try {
            String data = client.newCall(request).execute().body().string();
            JSONObject response = new JSONObject(data);
            if (response.getString("status").equals("OK")) {
                // License reads the memo and detail from the top level of the response. If either
                // is missing, the exception goes to the catch and succeeded stays false.
                license = new License(response);
                succeeded = true;
            } else {
                errorMessage = response.getString("msg");
            }
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (listener != null) {
            if (succeeded) {
                // license is non-null here, because succeeded is set only after the License
                // constructor returns.
                listener.onSuccess(license);
            } else {
                listener.onFail(errorMessage);
            }
        }
    }

}
