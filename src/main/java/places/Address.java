/*
 * Builds an address from a JSON item plus GPS strings passed in by the caller, with empty-string
 * defaults for the optional text fields. It offers two text forms: getDisplayAddress prefers the
 * full form and toString the short one. Both fall back to joining city, area, street and number.
 * Coordinates are kept in a LatLng that is not serialized.
 */
package places;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Address
        implements Serializable
{
    private String address;
    private String city;
    private String cityArea;
    private String postalCode;
    /**
     * Transient, so an instance restored from serialization has it null and getLongitude and
     * getLatitude cannot be used on it.
     */
    private transient LatLng latLng;
    private String fullAddress;
    private String name;
    private String navi;
    private String street;
    private String streetNumber;
    private String gpsX;
    private String gpsY;

    private boolean enabled;

    private String sourceText;

    public Address(JSONObject json, String gpsX_, String gpsY_)
            throws JSONException
    {
        // Defaults are set first so that each optString call below falls back to them when a key
        // is absent.
        postalCode = "";
        city = "";
        cityArea = "";
        street = "";
        streetNumber = "";
        latLng = null;
        address = "";
        sourceText = "";
        fullAddress = "";
        enabled = true;
        name = "";
        navi = "address";
        gpsX = "";
        gpsY = "";

        // AddressComponent, Location and its Lat and Lng are required; if any is missing,
        // JSONException aborts the whole construction.
        JSONObject component = json.getJSONObject("AddressComponent");
        JSONObject location = json.getJSONObject("Location");
        postalCode = component.optString("PostalCode", postalCode);
        city = component.optString("City", city);
        cityArea = component.optString("CityArea", cityArea);
        street = component.optString("Street", street);
        streetNumber = component.optString("StreetNumber", streetNumber);

        latLng = new LatLng(location.getDouble("Lat"), location.getDouble("Lng"));

        address = json.optString("Address", address);
        fullAddress = json.optString("Full", fullAddress);
        name = json.optString("Name", name);
        navi = json.optString("Navi", navi);
        gpsX = gpsX_;
        gpsY = gpsY_;
    }

    public String getAddress()
    {
        return address;
    }

    public String getCity()
    {
        return city;
    }

    public String getDisplayAddress()
    {
        if (fullAddress.length() != 0) {
            return fullAddress;
        }
        if (address.length() != 0) {
            return address;
        }
        // Joins the parts with no separators, e.g. city A, area B, street C and number 5 give
        // ABC5.
        return String.format("%s%s%s%s", city, cityArea, street, streetNumber);
    }

    public double getLongitude() {
        return latLng.longitude;
    }

    public double getLatitude() {
        return latLng.latitude;
    }

    public String getNavi() {
        return navi;
    }

    public String getGpsX()
    {
        // A null value passed to the constructor is reported as an empty string.
        if (gpsX == null) {
            return "";
        }
        return gpsX;
    }

    public String getGpsY() {
        if (gpsY == null) {
            return "";
        }
        return gpsY;
    }

    @Override
    public String toString() {
        if (address.length() != 0) {
            return address;
        }
        if (fullAddress.length() != 0) {
            return fullAddress;
        }
        return String.format("%s%s%s%s", new Object[] { city, cityArea, street, streetNumber });
    }
}
