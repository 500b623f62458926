/*
 * Posts the driver's identifiers and several AppState values to the skill options endpoint, then
 * turns the skill_list array of the reply into LorraNoGroup objects. The constructor fills params.
 * After start, onComplete runs on the worker thread, parses the reply, and posts either the list
 * or an error text to the main thread.
 */
package app.request;

import config.AppState;
import app.lorrano.LorraNoGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

public class SkillListRequest extends JsonPostRequest{

	ResultCallback listCallback;
	ResultCallback errorCallback;

	public SkillListRequest(String mid, String opentarget, ResultCallback listCallback, ResultCallback errorCallback) {
		super("https://api.example/api/v1.3/drvskill/getdrvskilloptions");
		init(mid, opentarget, listCallback, errorCallback);

	}

	/**
	 * Either callback may be null; onComplete checks each before posting. If a put throws, the
	 * error is only printed and the remaining keys are not added.
	 */
	private void init(String mid, String opentarget, ResultCallback listCallback, ResultCallback errorCallback) {
		this.listCallback = listCallback;
		this.errorCallback = errorCallback;

		try {
			params.put("opentarget", opentarget);
			params.put("mid", mid);
			params.put("dphtype", "");
			params.put("language", "zh-TW");
			params.put("virtualopentarget", AppState.trackingMode);
			params.put("virtulappid", AppState.uniqueKey);
			params.put("appId", "YOUR_APP_ID");
			params.put("fleetId", AppState.extraInfo);
			params.put("drvRole", AppState.gatewayAddress);
			params.put("drv_param", AppState.extraJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void deliverSkills(ArrayList list) {
		listCallback.onResult(list);
	}

	private void notifyParseError() {
		errorCallback.onResult("網路問題，請稍後再試");
	}

	private void notifyStatusError() {
		errorCallback.onResult("網路問題，請稍後再試");
	}

	@Override
	protected void onComplete() {

		// Any code other than "200", including "" after a network failure, takes the status-error
		// path without reading the body.
		if ("200".equals(responseCode)) {
			try {
				 // For example, a body whose skill_list holds two objects yields a two-element
				 // list, one LorraNoGroup per object in order. A missing skill_list or a non-JSON
				 // body throws JSONException and takes the parse-error path.
				 JSONArray skillArray = new JSONObject(responseBody).getJSONArray("skill_list");
				 ArrayList list = new ArrayList();
				 for (int i = 0; i < skillArray.length(); i++) {
					 JSONObject group = skillArray.getJSONObject(i);
					 list.add(new LorraNoGroup(group));
				 }

				if (listCallback != null) {
					// The list is fully built before posting, and the handler delivers it on the
					// main thread.
					handler.post(() -> deliverSkills(list));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e, logs);
				if (errorCallback != null) {
					handler.post(() -> notifyParseError());
				}
			}
		} else {
			if (errorCallback != null) {
				handler.post(() -> notifyStatusError());
			}
		}


	}
}
