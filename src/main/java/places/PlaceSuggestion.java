/*
 * Holds one place suggestion, built either from a title plus a detail-next string or from a JSON
 * item with Display and PlaceInfo parts; parseList turns a JSON array into a list of them.
 */
package places;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSuggestion
{
    private String detailNext;
    private String desc;
    private boolean complete;
    private String major;
    private String minor;
    private String placeId;
    private String property;

    /**
     * In this title-only form, minor carries the title, the other text fields are empty and
     * complete is true.
     */
    public PlaceSuggestion(String title, String detailNext_)
    {
        major = "";
        desc = "";
        minor = title;
        placeId = "";
        property = "";
        detailNext = detailNext_;
        complete = true;
    }

    /**
     * Items that are not objects or that lack a required field are dropped without notice, so the
     * list can be shorter than the array.
     */
    public static ArrayList parseList(JSONArray list)
    {
        int count = list.length();
        ArrayList result = new ArrayList(count + 1);
        for (int i = 0; i < count; i++)
        {
            try
            {
                JSONObject item = list.getJSONObject(i);
                result.add(new PlaceSuggestion(item));
            }
            catch (Exception e)
            {

            }
        }
        return result;
    }

    public String getMinor()
    {
        return minor;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getMajor()
    {
        return major;
    }

    public String getDetailNext()
    {
        return detailNext;
    }

    public String getPlaceId()
    {
        return placeId;
    }

    public String getProperty()
    {
        return property;
    }

    @Override
    public String toString()
    {
        return minor;
    }

    /**
     * Major, Minor, PlaceId, Property and DetailNext are required and throw JSONException when
     * absent; Desc defaults to an empty string and IsComplete to false.
     */
    public PlaceSuggestion(JSONObject json)
            throws JSONException
    {
        JSONObject display = json.getJSONObject("Display");
        JSONObject placeInfo = json.getJSONObject("PlaceInfo");
        major = display.getString("Major");
        desc = display.optString("Desc", "");
        minor = display.getString("Minor");
        placeId = placeInfo.getString("PlaceId");
        property = placeInfo.getString("Property");
        detailNext = placeInfo.getString("DetailNext");
        complete = json.optBoolean("IsComplete", false);
    }
}
