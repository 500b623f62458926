package app.request;

import ah.b0_2;
import ah.c0_2;
import ah.d0_2;
import ah.x_2;
import ah.z_2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import logging.Logger;

public abstract class JsonPostRequest {

    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected final Handler handler = new Handler(Looper.getMainLooper());

    String url;
    String responseBody = "";
    String responseCode = "";

    /**
     * Collects url, request body, status and response body in order, passed to Logger on failure.
     */
    ArrayList logs = new ArrayList();
    String requestBody;
    /**
     * Subclasses fill params before start(); it is serialized once in post().
     */
    JSONObject params = new JSONObject();

    protected JsonPostRequest( String url) {
        this.url = url;
        logs.add(url);
    }

    private void runTask() {
        post();
        // onComplete runs on the worker thread even when post() failed, with empty response
        // fields.
        onComplete();
        // Plain shutdown lets the running task finish, and any later start() is rejected.
        shutdownExecutor();
    }

    protected abstract void onComplete() ;

    public void start() {
        executor.execute(() -> runTask());
    }

    private void shutdownExecutor() {
        executor.shutdown();
    }

    protected void post() {
        try {
            z_2 client = new z_2().C().b();

            // Content type also set explicitly as a header below.
            x_2 JSON = x_2.f("application/json");
            requestBody = params.toString();
            logs.add(requestBody);

            c0_2 body = c0_2.d(JSON, requestBody);

            b0_2 request = new b0_2.a_2()
                .n(url)
                .h(body)
                .a("Content-Type", "application/json")
                .b();

            d0_2 response = client.D(request).b();

            responseCode = String.valueOf(response.y());
            logs.add(responseCode);

            responseBody = response.b().A();
            logs.add(responseBody);


        } catch (IOException e) {
            e.printStackTrace();
            Logger.e( e, logs );
        }
    }

}
