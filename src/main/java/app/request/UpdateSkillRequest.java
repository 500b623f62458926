/*
 * Posts one updated skill object with the driver's identifiers and AppState values, then passes a
 * fixed text chosen by the status code to the callback on the main thread.
 */
package app.request;

import config.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSkillRequest extends JsonPostRequest{

	ResultCallback callback;

	public UpdateSkillRequest( String opentarget, String mid, JSONObject skill, ResultCallback callback) {
		super( "https://api.example/api/v1.2/drvskill/upddrvskill");
		this.callback = callback;

		try {
			params.put("opentarget", opentarget);
			params.put("mid", mid);
			params.put("skill", skill);
			params.put("virtualopentarget", AppState.trackingMode);
			params.put("virtualappid", AppState.uniqueKey);
			params.put("fleetId", AppState.extraInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void deliverMessage(String message) {
		callback.onResult(message);
	}

	@Override
	protected void onComplete() {

		// Only the status code decides the text; the body is never read. A code of "" after a
		// network error gives the second text.
		String message = "200".equals(responseCode) ? "儲存成功" : "更新失敗";

		if (callback != null) {
			handler.post(() -> deliverMessage(message) );
		}

	}
}
