/*
 * Fetches the list of service area names with a GET request and passes them, or an error message,
 * to the callback. doInBackground fills areas, loaded and errorMessage, which onPostExecute reads
 * afterwards.
 */
package app.registration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import java.util.ArrayList;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.HttpUtils;

public class ServiceAreaTask extends BaseApiTask  {
    private ArrayList areas = new ArrayList();
    private String errorMessage;
    private final ResultCallback callback;
    private boolean loaded = false;

    public ServiceAreaTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void cancel() {
        // 未實作
    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            Request request = HttpUtils.buildGetRequest("https://wallet.dispatch.example/api/v1/driver/join/service-area-list");
            Response response = client.newCall(request).execute();
            JSONObject json = new JSONObject(response.body().string());
            if (response.code()==200) {
                JSONArray array = json.optJSONArray("areas");
                for (int i=0; i<array.length(); i++) {
                    String area = array.optString(i);
                    // Empty entries are dropped, and optString turns non-string entries into their
                    // string form, so ["A","",3] gives ["A","3"].
                    if (!area.isEmpty())
                        areas.add(area);
                }
                // Set only after the whole loop, so an exception partway through leaves loaded
                // false and the partial areas are never delivered.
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
        if (callback!=null && loaded) {
            callback.onSuccess(areas);
        } else if (callback!=null) {
            callback.onFail(errorMessage);
        }
    }

}
