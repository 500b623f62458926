/*
 * Holds one dispatch message parsed from JSON and converts its fields for callers. The constructor
 * needs all seven keys and throws JSONException if any is missing or mistyped. The getters then
 * turn the arrival text into epoch milliseconds and x/y into a LatLng.
 */
package settings2;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatchModel {
	
	private static SimpleDateFormat dateFormat = 
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	private String arrivalTime;
	private int subCmd;
	private int radius;
	private double longitude;
	private double latitude;
	private String workId;
	private String message;
	
	public DispatchModel(JSONObject json) throws JSONException {
		arrivalTime = json.getString("arr_dt");
		subCmd = json.getInt("sub_cmd");
		radius = json.getInt("radius");
		longitude = json.getDouble("x");
		latitude = json.getDouble("y");
		workId = json.getString("work_id");
		message = json.getString("msg");
	}
	
	public long getArrivalTimeMillis() {
		// Fallback is fifteen minutes from now; it is used when arr_dt fails to parse as
		// yyyy-MM-dd HH:mm:ss in the default time zone.
		long now = System.currentTimeMillis() + 15 * 60 * 1000;
		
		try {
			Date date = dateFormat.parse(arrivalTime);
			now = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return now;
	}
	
	public LatLng getLatLng() {
		// LatLng takes latitude first, so y goes before x.
		return new LatLng(latitude, longitude);
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getRadius() {
		return radius;
	}
	
	public String getWorkId() {
		return workId;
	}
}
