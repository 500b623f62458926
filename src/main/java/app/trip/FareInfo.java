/*
 * Holds one fare option read from a JSON object and tagged with the key it was stored under, which
 * matchesType compares by exact string equality. The JSON constructor reads each value with
 * optString or optInt, so a missing key yields an empty string or zero instead of throwing.
 */
package app.trip;

import org.json.JSONObject;

public class FareInfo {

  private String type = "";
  private String title = "";
  private String callFlag = "";
  private int svcFee = 0;
  private int svcFeeFail = 0;
  private int drvFee = 0;
  private String svcMsg = "";
  private String torteVio = "";
  private boolean meterAdd = false;


  public boolean matchesType(String uuid) {
    return this.type.equals(uuid);
  }

  public String getTorteVio() {
    return this.torteVio;
  }

  public int getSvcFeeFail() {
    return this.svcFeeFail;
  }

  public String getTitle() {
    return this.title;
  }

  public int getSvcFee() {
    return this.svcFee;
  }

  public boolean hasCallFlag() {
    return this.callFlag.length() != 0;
  }

  public boolean isMeterAdd() {
    return this.meterAdd;
  }

  public FareInfo() {
  }

  public FareInfo(String uuid, JSONObject json) {
    this.type = uuid;
    this.title = json.optString("title");
    this.callFlag = json.optString("callflag");
    this.svcFee = json.optInt("svc_fee");
    this.svcFeeFail = json.optInt("svc_fee_fail");
    this.drvFee = json.optInt("drv_fee");
    this.svcMsg = json.optString("svc_msg");
    this.torteVio = json.optString("drv_msg");
    // Only the exact string "1" turns meterAdd on; "true", "0" or a missing key leave it false.
    this.meterAdd = json.optString("meter_add").equals("1");
  }
}
