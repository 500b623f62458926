package app.pickup;

import android.content.Context;
import android.net.Uri;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONObject;

/**
 * Fetches the pickup address for one work id and hands it to the callback on the main thread;
 * onFail always gets the error text, which stays empty unless an exception was caught.
 */
public class PickupInfoTask extends BaseApiTask {

    private final ResultCallback listener;
    private String pickAddress = "";
    private String errorMessage = "";
    private boolean success = false;
    private final String workId;

    public PickupInfoTask(Context context, String workId, ResultCallback listener) {
        super(context);
        this.listener = listener;
        this.workId = workId;
    }

    @Override
    protected void doInBackground() {
        String url = "https://driver.frontend.example/api/Driver/v1/GetPickupInfo";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("mid", AppState.ipAddress);
        builder.appendQueryParameter("workId", workId);

        try {
            // Any failure here, including a missing "pickAddr" key or a non-JSON body, lands in
            // the catch, so success stays false.
            String responseText = HttpUtils.getClient().newCall(HttpUtils.buildGetRequest(builder.toString())).execute().body().string();
            JSONObject json = new JSONObject(responseText);
            pickAddress = json.getString("pickAddr");
            success = true;
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // A null listener silently drops the result.
        if (success && listener != null) {
            listener.onSuccess(pickAddress);
        } else if (listener != null) {
            listener.onFail(errorMessage);
        }
    }
}
