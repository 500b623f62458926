/*
 * Holds the scoring settings read from a busy-map reply: weights for current and weekly success
 * and fail counts, a multiplier, an optional log mode, the deltax and deltay used for point size,
 * and the ordered heat levels. The no-argument constructor gives the all-zero fallback used when
 * parsing fails.
 */
package galleza;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightConfig
{
    private ArrayList<HeatLevel> levels;
    private double weekSuccess;
    private double weekFail;
    private double nowSuccess;
    private double nowFail;
    private double factor;
    private String math;
    private int deltaX;
    private int deltaY;

    public WeightConfig()
    {
        levels = new ArrayList<HeatLevel>();
        weekSuccess = 0d;
        weekFail = 0d;
        nowSuccess = 0d;
        nowFail = 0d;
        factor = 0d;
        math = "";
        deltaX = 0;
        deltaY = 0;
    }

    public ArrayList<HeatLevel> getLevels()
    {
        return levels;
    }

    public int getDeltaX()
    {
        return deltaX;
    }

    public int getDeltaY()
    {
        return deltaY;
    }

    public double getFactor()
    {
        return factor;
    }

    public String getMath()
    {
        return math;
    }

    public double getNowFail()
    {
        return nowFail;
    }

    public double getNowSuccess()
    {
        return nowSuccess;
    }

    public double getWeekFail()
    {
        return weekFail;
    }

    public double getWeekSuccess()
    {
        return weekSuccess;
    }

    /**
     * Any missing key throws JSONException out of the constructor, so callers get a fully filled
     * object or none at all. Weights and levels come from the nested weight object, while deltax
     * and deltay are read from the top level of the reply.
     */
    public WeightConfig(JSONObject jsonObject) throws JSONException
    {
        levels = new ArrayList<HeatLevel>();
        JSONObject weight = jsonObject.getJSONObject("weight");
        JSONArray heatLevel = weight.getJSONArray("heat_level");
        weekSuccess = weight.getJSONObject("week").getDouble("success");
        weekFail = weight.getJSONObject("week").getDouble("fail");
        nowSuccess = weight.getJSONObject("now").getDouble("success");
        nowFail = weight.getJSONObject("now").getDouble("fail");
        factor = weight.getDouble("factor");
        math = weight.getString("math");
        deltaX = jsonObject.getInt("deltax");
        deltaY = jsonObject.getInt("deltay");
        // Levels keep the reply's order, and findLevelIndex takes the first whose heat exceeds the
        // score, so this order decides the bucket.
        for(int i = 0; i < heatLevel.length();i++)
        {
            String color_ = heatLevel.getJSONObject(i).getString("color");
            double heat_ = heatLevel.getJSONObject(i).getDouble("heat");
            levels.add(new HeatLevel(color_,heat_));

        }


    }

}
