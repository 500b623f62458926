/*
 * Carries referral and package identifiers for a driver. It is built from a cut-in JSON object,
 * from a package JSON object with different key names, or from explicit values.
 */
package app.registration;

import java.io.Serializable;

import org.json.JSONObject;

public class DriverReferral implements Serializable {
    private String mid = "";
    private String recommender = "";
    private String pakId = "";
    private String pakFleetId = "";
    private String label = "";

    /**
     * Reads recommender, pkgcode and pkggroup; mid and label stay "", and optString gives "" for
     * any missing key.
     */
    public DriverReferral(JSONObject cutinObj) {
        recommender = cutinObj.optString("recommender");
        pakId = cutinObj.optString("pkgcode");
        pakFleetId = cutinObj.optString("pkggroup");
    }

    /**
     * Fills the same three fields as the JSON constructor, but from midRef, pakid and pakfleetid;
     * mid and label also stay "".
     */
    public static DriverReferral fromPakJson(JSONObject json) {
        DriverReferral packageObj = new DriverReferral();
        packageObj.recommender = json.optString("midRef");
        packageObj.pakId = json.optString("pakid");
        packageObj.pakFleetId = json.optString("pakfleetid");
        return packageObj;
    }

    public String getLabel() {
        return label;
    }

    public String getMid() {
        return mid;
    }


    public String getPakId() {
        return pakId;
    }

    public String getPakFleetId() {
        return pakFleetId;
    }

    public String getRecommender() {
        return recommender;
    }

    public DriverReferral(String mid, String recommender, String pakId, String pakFleetId, String label) {
        this.mid = mid;
        this.label = label;
        this.recommender = recommender;
        this.pakId = pakId;
        this.pakFleetId = pakFleetId;
    }

    public DriverReferral() {
    }

}
