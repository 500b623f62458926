package app.request;

/**
 * Single-method callback used for both success and failure results.
 */
public  interface ResultCallback {
		void onResult(Object object);
	}
