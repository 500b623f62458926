/*
 * GET request that reports success only when the reply has status code 200 and a JSON body whose
 * status field is "OK". onComplete hops to the main looper of the given context, and checkStatus
 * then calls exactly one of the two callbacks, so both must be non-null.
 */
package app.request;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

public class StatusCheckRequest extends HttpGetRequest{

	Context context;
	ResultCallback successCallback;
    ResultCallback failCallback;
    Handler handler2;

	public StatusCheckRequest(Context context, String url, ResultCallback<JSONObject> successCallback, ResultCallback<JSONObject> failCallback) {
		super(url);
		this.context = context;
		this. successCallback = successCallback;
		this.  failCallback = failCallback;
		handler2 = new Handler(context.getMainLooper());
	}

	private void  checkStatus () {
		JSONObject json = new JSONObject();
		try {
			 // An unparseable body leaves json empty, so optString returns "" and the fail
			 // callback runs.
			 json = new JSONObject(responseBody);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if("200".equals(responseCode) && "OK".equals(json.optString("status"))) {
			successCallback.onResult(json);
		} else {
			// The fail callback always receives a fresh empty object, not the parsed reply.
			failCallback.onResult(new JSONObject());
		}


	}

	@Override
	protected void onComplete() {
		handler2.post(() -> checkStatus());
	}
}
