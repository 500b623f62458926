/*
 * Holds one driver fare record read from a JSON object: the constructor copies fare amounts as
 * integers and the other values as strings, and leaves the UI and upload flags at false.
 * uploadFixFareIfNeeded then uses fixFareUpdate, fareId and fare to set needsUpload and, when any
 * of them is set, posts an upload command on the default EventBus.
 */
package app.fare3;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

import protocol.CommandRequest;

public class DriverInfo {
    public int  tollFare=0;
    public int  oldFare=0;
    public int fare = 0;
    public String drvEnterMax="";
    public String drvIncome = "";
    public String fareId = "";
    public String torteVio="";
    public String drvFare="";
    public String fareLock ="";
    public String fareCheck="";
    public String nometerHint="";
    public boolean isSelected=false;
    public String fixFareUpdate = "";
    public boolean needsUpload = false;
    public boolean isLocked = false;
    public boolean enabled = false;
    public boolean appFare = false;
    public boolean drvUpd = false;
    public boolean dialogShown = false;
    public boolean hideEditHint = false;
    public boolean hideQrAlert = false;
    public boolean hasMeter = false;
    public String tipText = "";
    public String meter = "";
    public String meterText = "";

    public DriverInfo() {}

    /**
     * Any one condition is enough. For example, fare 0 and fareId "" with fixFareUpdate "x" still
     * uploads. On a default-constructed instance, where every value is empty or zero, it only
     * clears needsUpload.
     */
    public void uploadFixFareIfNeeded() throws JSONException {
        // 檢查 fixFareUpdate 是否有變更或有任何非標準狀態
        if (fixFareUpdate.length() > 0 || fareId.length() > 0 || fare != 0) {
            // The flag is set before posting, and nothing here clears it after the request is
            // handled.
            needsUpload = true;
            // 使用 EventBus 進行上傳
            CommandRequest cmdRequest = new CommandRequest();
            cmdRequest.setCmd("Upload_APAYWidIsAFix");
            cmdRequest.setSvcId("system");
            // The request's root object goes out wrapped in an EventMessage to whatever
            // subscribers are registered, so this method neither waits for nor sees the result.
            EventBus.getDefault().post(new EventMessage(cmdRequest.getRoot()));
        } else {
            needsUpload = false;
        }
    }

    /**
     * optString gives an empty string and optInt gives 0 for a missing key, so a sparse object
     * leaves those fields at the same values as the no-arg constructor.
     */
    public DriverInfo(JSONObject driverInfoJson) {
        // Turns each backslash followed by n into a real line break, so text sent with that escape
        // displays on two lines.
        torteVio  = driverInfoJson.optString("drv_msg").replaceAll("\\\\n", "\n");
        drvFare = driverInfoJson.optString("drv_fare");
        fareId  = driverInfoJson.optString("fareid");

        tollFare  = driverInfoJson.optInt("toll_fare");
        fare      = driverInfoJson.optInt("fare");
        oldFare   = driverInfoJson.optInt("old_fare");

        drvEnterMax = driverInfoJson.optString("drv_enter_max");
        drvIncome   = driverInfoJson.optString("drv_income");
        fareCheck   = driverInfoJson.optString("fare_check");
        fareLock    = driverInfoJson.optString("fare_lock");

        nometerHint = driverInfoJson.optString("nometer_hint");
        fixFareUpdate = driverInfoJson.optString("fixFare_udt");
    }
}
