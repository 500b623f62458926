/*
 * Reads the DesignateRentCar flag from JSON, false when the key is missing.
 */
package app.trip;

import org.json.JSONObject;

public class RentCarOption {
    private boolean designateRentCar = false;

    public RentCarOption(JSONObject json) {
        this.designateRentCar = json.optBoolean("DesignateRentCar");
    }
}
