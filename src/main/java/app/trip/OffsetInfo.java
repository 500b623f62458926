/*
 * Reads offset settings from JSON; offsetEnabled is always read, but when abort_flag is "1" the
 * name and offset text keep their empty defaults.
 */
package app.trip;

import org.json.JSONObject;

public class OffsetInfo {

  private boolean offsetEnabled = false;

  private String offsetName = "";
  private String offset = "";

  public OffsetInfo(JSONObject json) {
    this.offsetEnabled = json.optString("offsetEnable", "").equals("1");
    if (json.optString("abort_flag", "").equals("1")) {
      return;
    }
    this.offsetName = json.optString("offsetName");
    this.offset = json.optString("offset");
  }

  public String getOffset() {
    return this.offset;
  }

  public boolean isOffsetEnabled() {
    return this.offsetEnabled;
  }

}
