/*
 * Single-method callback through which the request classes hand one result back to their caller.
 */
package app.request;

public  interface ResultCallback<T> {
		void onResult(T object);
	}
