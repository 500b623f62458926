/*
 * Base class for one-shot HTTP GET calls run off the main thread. start queues runTask on a
 * private single-thread executor. runTask times fetch, logs the duration, calls the subclass's
 * onComplete on that worker thread, then shuts the executor down. fetch stores the status code and
 * body in fields that onComplete reads, and logs gathers the URL, code and body for crash
 * reporting.
 */
package app.request;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import crashlog.Logger;

abstract public class HttpGetRequest {
	static String TAG = "e";
	protected final ExecutorService executor = Executors.newSingleThreadExecutor();
	protected final Handler handler = new Handler(Looper.getMainLooper());

	String url;
	/**
	 * Both fields default to the empty string, which is what onComplete sees if fetch fails before
	 * a response arrives. Subclasses compare the code against "200", so "" falls on their failure
	 * path.
	 */
	String responseBody = "";
	String responseCode = "";

	ArrayList logs = new ArrayList();

	protected HttpGetRequest(String url) {
		this.url = url;
		logs.add(url);
	}

	private void runTask() {
		long startTime = System.currentTimeMillis();
		fetch();
		long endTime = System.currentTimeMillis();
		long duration = endTime - startTime;

		Log.d(TAG, url + "\n"  +"spend time: " + duration + " ms.");

		onComplete();
		// Shutting down after the first run makes each instance single-use; a second start would
		// be rejected by the executor.
		shutdownExecutor();
	}


	public void start() {
		executor.execute(() -> runTask());
	}

	/**
	 * This runs on the executor thread, so subclasses must post to a main-looper Handler before
	 * touching views.
	 */
	protected abstract void onComplete();

	private void shutdownExecutor() {
		executor.shutdownNow();
	}


	protected void fetch() {
		try {
			// Only the connect timeout is set, to 3 seconds; read and write timeouts keep OkHttp's
			// defaults.
			OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(3, TimeUnit.SECONDS)
				.build();

			Request request = new Request.Builder()
				.url(url)
				.get()
				.build();

			Response response = client.newCall(request).execute();

			responseCode = String.valueOf(response.code());
			logs.add(responseCode);

			responseBody = response.body().string();
			logs.add(responseBody);

			client.connectionPool().evictAll();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e , logs);
		}
	}
}
