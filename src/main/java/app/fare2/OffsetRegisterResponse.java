/*
 * Turns the success reply of the offset-register call into a message, a remaining amount, an
 * optional pay object and a list of OffsetRecord entries. Missing or malformed parts fall back to
 * defaults instead of throwing. An absent number becomes 0 and an absent pay becomes null. A
 * broken list keeps the records parsed before the error.
 */
package app.fare2;

import java.util.ArrayList;

import app.trip.OffsetInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffsetRegisterResponse
{
    private String message ;
    private int remainAmount ;
    private OffsetInfo pay ;
    private ArrayList offsetList;

    public OffsetRegisterResponse(JSONObject obj)
    {
        message = obj.optString("msg");
        remainAmount = obj.optInt("remain_amt");
        offsetList = parseOffsetList(obj);
        pay = parsePay(obj);
    }

    private OffsetInfo parsePay(JSONObject obj)
    {
        try
        {
            // Reassigns only the local parameter; getJSONObject throws when "pay" is absent or not
            // an object, and that case returns null.
            obj = obj.getJSONObject("pay");
            return new OffsetInfo(obj);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private ArrayList parseOffsetList(JSONObject obj)
    {
        ArrayList result = new ArrayList();

        try
        {
            // A missing already_offset_list throws here and leaves the list empty.
            JSONArray array = obj.getJSONArray("already_offset_list");
            for (int i = 0; i < array.length(); i++)
            {
                obj = array.getJSONObject(i);
                result.add(new OffsetRecord(obj));
            }
        }
        catch (Exception ex)
        {
            // Records added before the failing element stay in the returned list.
            ex.printStackTrace();
        }
        return result;
    }

    public String getMessage()
    {
        return message;
    }

    public OffsetInfo getPay()
    {
        return pay;
    }

    public ArrayList getOffsetList()
    {
        return offsetList;
    }

    public int getRemainAmount()
    {
        return remainAmount;
    }
}
