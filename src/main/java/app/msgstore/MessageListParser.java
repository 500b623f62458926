/*
 * Turns the "list" array of a message into BookingOrder objects, passing each the message's
 * "format" and "svcId", or empty strings when absent. If "list" is missing or an element is not an
 * object, the orders built so far are returned.
 */
package app.msgstore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.service.BookingOrder;

public abstract class MessageListParser {

	public static ArrayList parseMessageList(JSONObject msgInfo) {
		ArrayList out = new ArrayList();
		
		String format;
		String svcId;
		JSONArray list;
		try {
			format = msgInfo.optString("format", "");
			svcId = msgInfo.optString("svcId", "");
			list = msgInfo.getJSONArray("list");
			for (int i = 0; i < list.length(); i ++) {
				out.add(new BookingOrder(list.getJSONObject(i), format, svcId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
}
