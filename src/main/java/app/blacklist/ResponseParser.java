/*
 * Turns server JSON replies into lists of BlackListEntry and extracts error codes. Both list
 * parsers read a named array and build entries one at a time, so a malformed element is skipped,
 * while a missing array throws JSONException to the caller.
 */
package app.blacklist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {

    static String getErrorCode(JSONObject response) {
        // Returns "-1" when the reply has no Error_code key.
        String res = response.optString("Error_code",  "-1");
        return res;
    }


    static ArrayList parseBlackList(JSONObject response) throws JSONException {

        ArrayList list = new ArrayList();

        JSONArray array = response.getJSONArray("BlackList");

        for (int i = 0 ; i < array.length(); i++) {

            try {

                JSONObject obj = array.getJSONObject(i);
                list.add(new BlackListEntry(obj));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return list;


    }

    /**
     * Works like parseBlackList but reads the "WorkList" array, and its elements need the same
     * keys as blacklist entries.
     */
    static ArrayList parseWorkList(JSONObject response) throws JSONException {

        ArrayList list = new ArrayList();

        JSONArray array = response.getJSONArray("WorkList");

        for (int i = 0 ; i < array.length(); i++) {

            try {

                JSONObject obj = array.getJSONObject(i);
                list.add(new BlackListEntry(obj));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return list;


    }

}
