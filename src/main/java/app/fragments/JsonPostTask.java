package app.fragments;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * POSTs a JSON body in the background and reports the raw response text to the callback, but only
 * on success.
 */
public class JsonPostTask extends BaseApiTask {

    /**
     * The target URL is read once when the task is constructed. If it is empty, nothing is sent
     * and the callback is never called.
     */
    private final String url = AppState.currentLabel;

    private JSONObject requestJson;

    private static final String TAG = "g3";

    private ResultCallback callback;

    private String result = "";

    private boolean success = false;

    public JsonPostTask(final Context context, JSONObject json, ResultCallback callback) {

        super(context);

        this.requestJson = json;
        this.callback = callback;
    }


    @Override
    protected void onPostExecute() {

        super.onPostExecute();

        if (callback != null && success)
            callback.onSuccess(result);
    }


    @Override
    protected void doInBackground() {

        if (url == null || url.length() == 0) return;


        OkHttpClient client;
        RequestBody body;

        try {

            client = HttpUtils.getClient();

            body = HttpUtils.toJsonBody(requestJson);

            // Any exception, including a null body, leaves success false, so the callback is
            // silently skipped.
            result = client.newCall(HttpUtils.buildPostRequest(url, body, TAG)).execute().body().string();

            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logMessage(e.getMessage());

        }
    }


    @Override
    public void cancel() {

    }
}
