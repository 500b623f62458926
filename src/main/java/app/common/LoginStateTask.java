package app.common;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import config.AppState;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one notice of a named server JSON (the same JSON service that serves "login_json"): the
 * object under key, with its title and content, goes to onSuccess as a NoticeItem.
 */
public class LoginStateTask extends BaseApiTask {
    private static final String URL = "https://oneapi.dispatch-svc.example/oneWeb/cgi/get.do/oneDrvJsonGet";

    private final ResultCallback callback;
    private final JSONObject request;
    private final String key;
    private NoticeItem item;
    private String errorMessage = "";

    public LoginStateTask(Context context, String name, String key, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.key = key;
        this.request = buildRequest(name);
    }

    private JSONObject buildRequest(String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", "");
            json.put("open_target", "1");
            json.put("appId", "173driver");
            json.put("os_type", "android");
            json.put("name", name);
            json.put("virtualOpenTarget", AppState.trackingMode);
            json.put("virtualAppId", AppState.uniqueKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void cancel() {
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.getClient();
        try (Response response = client.newCall(HttpUtils.postRequest(URL, HttpUtils.jsonBody(request))).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // A name without this key fails, so the caller shows its own text.
            item = new NoticeItem(json.getJSONObject(key));
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (callback == null) {
            return;
        }
        if (item != null) {
            callback.onSuccess(item);
        } else {
            callback.onFail(errorMessage);
        }
    }
}
