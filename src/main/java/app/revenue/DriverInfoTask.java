/*
 * Looks up driver information for an mvpn value with a GET request and reports either a
 * Credentials object or an error text to a ResultCallback. The request URL is built once, in the
 * constructor. doInBackground fills driverInfo on success or errorMessage otherwise. onPostExecute
 * chooses onSuccess or onFail by whether errorMessage is still empty, so it must run after
 * doInBackground.
 */
package app.revenue;

import android.content.Context;
import android.net.Uri;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.common.HttpUtils;
import app.model2.Credentials;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONObject;

public class DriverInfoTask extends BaseApiTask {
    private String url = "https://driver-api.example/api/v1/driverinformation";
    private String requestUrl = "";
    private String mvpn;
    private Credentials driverInfo;
    private ResultCallback callback;
    private String errorMessage = "";

    public DriverInfoTask (Context context, String mvpn, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.mvpn = mvpn;
        this.requestUrl = this.buildUrl();
    }

    /**
     * appendQueryParameter percent-encodes mvpn, so a space in it is sent as %20.
     */
    private String buildUrl() {
        Uri.Builder uriBuilder = Uri.parse(this.url).buildUpon();
        uriBuilder.appendQueryParameter("mvpn", this.mvpn);
        return uriBuilder.toString();
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.createGetRequest(this.requestUrl);
        try {
            Response response = client.newCall(request).execute();
            if (response.code() == 200) {
                JSONObject json = new JSONObject(response.body().string());
                this.driverInfo = new Credentials(this.mvpn, json);
            } else if (response.code() == 400) {
                JSONObject json = new JSONObject(response.body().string());
                this.errorMessage = json.getString("Message");
            } else {
                // Any code other than 200 and 400 is reported as a server response error,
                // so onFail fires instead of onSuccess.
                this.errorMessage = "伺服器回應錯誤";
            }
        } catch (Exception e) {
            // Network errors, JSON errors and failures inside the Credentials constructor all end
            // here. parserException turns each into the text later passed to onFail.
            this.errorMessage = this.parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        if (this.callback != null) {
            // Success means no branch set errorMessage, which happens only after a 200 reply was
            // parsed into driverInfo.
            if (this.errorMessage.length() == 0) {
                this.callback.onSuccess(driverInfo);
            } else {
                this.callback.onFail(this.errorMessage);
            }
        }
    }
}
