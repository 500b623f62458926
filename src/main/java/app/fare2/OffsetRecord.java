/*
 * Holds one entry of an already-offset list: its ID, its amount, and whether its already_offset
 * field is exactly the string "1".
 */
package app.fare2;

import org.json.JSONObject;

public class OffsetRecord
{
    private String offsetId;
    private boolean alreadyOffset;
    private int amount;

    public OffsetRecord(JSONObject obj)
    {
        alreadyOffset = obj.optString("already_offset").equals("1");
        offsetId = obj.optString("ID");
        amount = obj.optInt("amt");
    }
}
