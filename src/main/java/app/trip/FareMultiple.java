package app.trip;

import config.AppState;

import org.json.JSONObject;

public class FareMultiple {

  private String type;
  private String drvShowMsg;
  private double fareMultiple;

  // Only shown for the current serial number and when the fare is actually multiplied.
  public String getMultipleMsg() {
    // A multiple of exactly 1.0, such as the default for a missing field, shows no message.
    return (this.type.equals(AppState.serialNo) && this.fareMultiple > 1.0) ? this.drvShowMsg : "";
  }

  public FareMultiple(String type, JSONObject json) {
    this.type = type;
    this.drvShowMsg = json.optString("drv_show_msg");
    // A missing fare_multiple defaults to 1.0, meaning no multiplication.
    this.fareMultiple = json.optDouble("fare_multiple", 1.0D);
  }
}
