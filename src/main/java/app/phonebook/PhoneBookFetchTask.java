package app.phonebook;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import app.common.HttpUtils;
import app.common.PrefStore;

/**
 * Fetches the driver phone book and caches the raw JSON under "PhoneBookList" in dphPrefs; the
 * listener hears only that the task finished, never whether it succeeded.
 */
public class PhoneBookFetchTask extends AsyncTask {
    private String url  = "";
    private Context context;
    private LoadServiceActivity.TaskListener callback;
    private boolean succeeded = false;
    private String errorMessage = "";
    public PhoneBookFetchTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
        // The URL is built once here, so AppState values changed after construction are not sent.
        url = buildUrl();
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse("https://driverapi.dispatch.example/api/v1/driverphonebook").buildUpon();
        builder.appendQueryParameter("Mvpn", AppState.queryText);
        builder.appendQueryParameter("Mid", AppState.ipAddress);
        builder.appendQueryParameter("Fleet", AppState.extraInfo);
        builder.appendQueryParameter("Pin10", AppState.region);
        builder.appendQueryParameter("Pin12", AppState.sourceName);
        return builder.build().toString();
    }

    /**
     * The urls argument is ignored; the request always goes to the URL built in the constructor.
     */
    protected String runInBackground(String... urls) {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.buildGetRequest(url);

        try {
            Response response = client.newCall(request).execute(); // Synchronous execute
            // The cache is overwritten only on status 200; on any other status or an exception the
            // previously stored list stays in place.
            if (response.code() == 200) {
                succeeded = true;
                String json = response.body().string();
                PrefStore.putString(context, PrefStore.dphPrefs, "PhoneBookList", json);
            } else {
                // The status code and response body are kept here for inspection and are not
                // passed to the listener.
                errorMessage = response.code() + "\n" + response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.toString();
        }
        return null;
    }

    protected void handleResult(String result) {
        // Runs on the main thread, so the listener may touch views.
        super.onPostExecute(result);
        if (callback != null) callback.onTaskDone();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String)o);
    }
}
