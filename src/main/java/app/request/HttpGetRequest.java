package app.request;

import ah.b0_2;
import ah.d0_2;
import ah.z_2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.Logger;

abstract public class HttpGetRequest {
	static String TAG = "e";
	/**
	 * One executor per request: start() can run only once, since the executor is shut down after
	 * the first task.
	 */
	protected final ExecutorService executor = Executors.newSingleThreadExecutor();
	protected final Handler handler = new Handler(Looper.getMainLooper());

	String url;
	/**
	 * Empty strings mean no response; subclasses compare responseCode to "200", so a failed fetch
	 * reads as failure.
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

		// Runs on the executor thread; subclasses must post to a handler for UI work.
		onComplete();
		// shutdownNow interrupts the worker, which is the thread running this call.
		shutdownExecutor();
	}


	public void start() {
		executor.execute(() -> runTask());
	}

	protected abstract void onComplete();

	private void shutdownExecutor() {
		executor.shutdownNow();
	}


	protected void fetch() {
		try {
			// Builds a new client per call with a three-second timeout.
			z_2 client = new z_2().C()
				.d(3, TimeUnit.SECONDS)
				.b();

			b0_2 request = new b0_2.a_2()
				.n(url)
				.d()
				.b();

			d0_2 response = client.D(request).b();

			responseCode = String.valueOf(response.y());
			logs.add(responseCode);

			responseBody = response.b().A();
			logs.add(responseBody);

			// Exceptions are caught here, leaving responseCode and responseBody unchanged.
			client.m().a();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e , logs);
		}
	}
}
