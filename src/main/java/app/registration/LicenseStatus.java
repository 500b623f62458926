/*
 * Records whether each of three licenses (driver, car and professional) has been provided, taken
 * from booleans or from a JSON object.
 */
package app.registration;

import java.io.Serializable;

import org.json.JSONObject;

public class LicenseStatus implements Serializable {

    private boolean driverLicense;
    private boolean carLicense;
    private boolean profLicense;

    public LicenseStatus(boolean drv, boolean car, boolean prof) {
        this.driverLicense = drv;
        this.carLicense = car;
        this.profLicense = prof;
    }

    public boolean getCarLicense() {
        return carLicense;
    }

    public boolean getDriverLicense() {
        return driverLicense;
    }

    public boolean getProfLicense() {
        return profLicense;
    }

    public LicenseStatus(JSONObject obj) {
        // A flag is true only for the exact string "Y"; "y", "N" or a missing key give false.
        driverLicense = obj.optString("drvLicense").equals("Y");
        carLicense = obj.optString("carLicense").equals("Y");
        profLicense = obj.optString("profLicense").equals("Y");
    }
}
