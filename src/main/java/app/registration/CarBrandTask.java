/*
 * Fetches the car brand list with a GET request and hands a parsed CarBrands object, or an error
 * message, to the callback. doInBackground fills brands, loaded and errorMessage, and
 * onPostExecute reads them afterwards.
 */
package app.registration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONObject;

import app.common.HttpUtils;

public class CarBrandTask extends BaseApiTask {
    private String errorMessage;
    private final ResultCallback callback;
    private boolean loaded = false;
    private CarBrands brands;

    public CarBrandTask(Context context, ResultCallback callback) {
        super (context);
        this.callback = callback;
    }

    @Override
    public void cancel() {
            // TODO 未實作
    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            Request request = HttpUtils.buildGetRequest("https://wallet.dispatch.example/api/v1/driver/join/car-brand-list");
            Response response = client.newCall(request).execute();
            // The body is parsed before the status code is checked, so an error reply that is not
            // JSON goes to the catch block rather than to the statusMessage branch.
            JSONObject json = new JSONObject(response.body().string());
            if (response.code()==200) {
                brands = new CarBrands(json);
                loaded = true;
            } else {
                // A non-200 reply reports its statusMessage, or "" when that key is absent.
                errorMessage = json.optString("statusMessage");
            }
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // loaded alone picks the branch; with a null callback nothing is reported.
        if (callback!=null && loaded) {
            callback.onSuccess(brands);
        }  else if (callback != null) {
            callback.onFail(errorMessage);
        }
    }

}
