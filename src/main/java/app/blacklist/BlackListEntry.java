/*
 * Holds one blacklist row read from a JSON object: four required string fields, plus blackSet,
 * which defaults to "1" when the "blackset" key is absent.
 */
package app.blacklist;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListEntry implements Cloneable{

    public String wid;
    public String date;
    public String location;
    public String custId;
    public String blackSet;

    /**
     * Throws JSONException if wid, date, location or custid is missing, which lets callers skip
     * that row.
     */
    public BlackListEntry(JSONObject obj) throws JSONException {

        wid = obj.getString("wid");
        date = obj.getString("date");
        location = obj.getString("location");
        custId = obj.getString("custid");
        blackSet = obj.optString("blackset", "1");
    }

    @Override
    public BlackListEntry clone() {

        try {
            return (BlackListEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }
}
