/*
 * Parses one prediction response into heat levels and weighted map points for a given day and
 * hour. The constructor turns each busy_data entry into a HeatPoint, looking up its color and
 * weight in the parsed heat_level list. getTimeText rebuilds the hour key that PredictController
 * uses to find cached results.
 */
package heatmap;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictData {
    private String day;
    private String hour;
    private int deltaX;
    private int deltaY;
    private String versionDt;
    private long loadedAt;

    private ArrayList heatLevels;
    private ArrayList busyPoints = new ArrayList();

    private long timeMillis;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
    /**
     * Throws ParseException if day and hour do not form a valid time. Throws JSONException if
     * heat_level is absent or a busy point lacks gpsy, gpsx or heat.
     */
    public PredictData(JSONObject json, String day, String hour) throws ParseException, JSONException {

        // hour arrives as HH:00, so appending :00 gives, for example, 14:00:00, which matches the
        // pattern's literal seconds.
        Date tDate = formatter.parse(day  + " " +  hour + ":00");

        this.day = day;
        this.hour = hour;
        // Missing deltas default to 3000.
        this.deltaX = json.optInt("deltax", 3000);
        this.deltaY = json.optInt("deltay", 3000);
        this.versionDt = json.optString("version_dt", "");
        this.loadedAt = System.currentTimeMillis();
        this.heatLevels = parseHeatLevels(json.getJSONArray("heat_level"));
        this.timeMillis = tDate.getTime();

        JSONArray busyData = json.optJSONArray("busy_data");
        for (int i = 0; i < busyData.length(); i++) {
            JSONObject point = busyData.getJSONObject(i);
            // gpsy carries the latitude and gpsx the longitude.
            double lat = point.getDouble("gpsy");
            double lng = point.getDouble("gpsx");
            int heatLevel = point.getInt("heat");
            String pointColor = colorForHeat(this.heatLevels, heatLevel);
            LatLng mylatLng = new LatLng(lat, lng);
            double heatWeight = ratioForHeat(heatLevels, heatLevel);
            busyPoints.add(new HeatPoint(mylatLng, pointColor,heatWeight));
        }
    }

    /**
     * The first level with a matching heat wins; an unknown heat gets a fixed fallback color
     * string.
     */
    private String colorForHeat(ArrayList heatLevels, int heat){

        for (int i = 0; i< heatLevels.size(); i++){
            if (  ((HeatLevel)heatLevels.get(i)).heat   == heat){
                return  ((HeatLevel)heatLevels.get(i)).color;
            }
        }

        return "#00000000";
    }

    /**
     * The weight comes from the matched level's position in the list, not from its heat value.
     * With 4 levels, a match at index 2 gives 3/5 = 0.6. Results stay between 0 and 1, no match
     * gives 0, and unlike colorForHeat the last matching entry wins.
     */
    private double ratioForHeat(ArrayList heatLevels, int heat){
        double retRatio = 0;
        for (int i = 0; i< heatLevels.size(); i++){
            if (  ((HeatLevel)heatLevels.get(i)).heat   == heat){
                retRatio =  (i+1) / (heatLevels.size()+1.0);
            }
        }

        return retRatio;
    }

    /**
     * A malformed entry stops parsing, and the levels read before it are returned.
     */
    private ArrayList<HeatLevel> parseHeatLevels(JSONArray rawData) {
        ArrayList retData = new ArrayList();
        try{
            for (int i = 0; i< rawData.length(); i++) {
                JSONObject level = rawData.getJSONObject(i);
                String color = level.getString("color");
                int heat = level.getInt("heat");

                retData.add(new HeatLevel(color, heat));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Minutes were parsed as 00, so this output equals PredictController's hour key.
     */
    public String getTimeText(){
        return formatter.format(new Date(timeMillis));
    }

    public int getDeltaX(){
        return deltaX;
    }

    public int getDeltaY(){
        return deltaY;
    }

    public ArrayList getBusyPoints(){
        return busyPoints;
    }
}
