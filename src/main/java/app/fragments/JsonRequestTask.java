package app.fragments;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;

import org.json.JSONObject;

import crashlog.Logger;

public class JsonRequestTask extends BaseApiTask {
    private  ResultCallback callback;
    private final String url;
    private JSONObject body;
    private String responseBody = "";
    private boolean success = false;
    private static final String TAG = "b5";

    public JsonRequestTask(Context context, String url, JSONObject body, ResultCallback callback) {
        super(context);
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void cancel() {}

    @Override
    protected void doInBackground() {
        // An empty or missing URL ends the task without a request; success stays false, so no
        // callback fires.
        if (url == null || url.length() == 0) { return; }
        try {
            OkHttpClient client = HttpUtils.createClient();
            RequestBody requestBody = HttpUtils.createJsonBody(body);
            responseBody = client.newCall(HttpUtils.buildRequest(url, requestBody, TAG))
                    .execute().body().string();

            // success is set only after the whole body has been read; any exception leaves it
            // false.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // On failure the callback is never invoked, so callers get no failure notice.
        if (callback != null && success) {
            callback.onSuccess(responseBody);
        }
    }
}
