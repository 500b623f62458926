/*
 * Base class for one-shot JSON POST calls run off the main thread. Subclasses fill params before
 * start. start runs post and then onComplete on a private single-thread executor, then shuts the
 * executor down, so each instance serves one request. post serializes params as the body, sends it
 * as application/json, and stores the status code and body for onComplete, adding each to logs.
 * The main-looper handler lets subclasses deliver results on the UI thread.
 */
package app.request;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import crashlog.Logger;

public abstract class JsonPostRequest {

    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected final Handler handler = new Handler(Looper.getMainLooper());

    String url;
    String responseBody = "";
    String responseCode = "";

    ArrayList logs = new ArrayList();
    String requestBody;
    /**
     * params must be fully populated before start, because post serializes it once on the worker
     * thread.
     */
    JSONObject params = new JSONObject();

    protected JsonPostRequest( String url) {
        this.url = url;
        logs.add(url);
    }

    private void runTask() {
        post();
        onComplete();
        shutdownExecutor();
    }

    protected abstract void onComplete() ;

    public void start() {
        executor.execute(() -> runTask());
    }

    private void shutdownExecutor() {
        // After shutdown the executor accepts no new tasks, so calling start a second time is
        // rejected.
        executor.shutdown();
    }

    protected void post() {
        try {
            OkHttpClient client = new OkHttpClient().newBuilder().build();

            MediaType JSON = MediaType.parse("application/json");
            requestBody = params.toString();
            logs.add(requestBody);

            RequestBody body = RequestBody.create(JSON, requestBody);

            Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

            Response response = client.newCall(request).execute();

            responseCode = String.valueOf(response.code());
            logs.add(responseCode);

            responseBody = response.body().string();
            logs.add(responseBody);


        } catch (IOException e) {
            e.printStackTrace();
            Logger.e( e, logs );
        }
    }

}
