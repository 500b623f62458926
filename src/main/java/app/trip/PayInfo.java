/*
 * Reads payment details from JSON: both pay method strings come from optString, and the guest
 * location defaults to on-car and switches to not-on-car only when app_not_in_car is exactly "1".
 */
package app.trip;

import org.json.JSONObject;

public class PayInfo {

  private GuestLocation guestLocation = GuestLocation.GUEST_IS_ON_CAR;

  private String payMethod;

  private String payMethodV2;

  public GuestLocation getGuestLocation() {
    return this.guestLocation;
  }

  public String getPayMethod() {
    return this.payMethod;
  }

  public String getPayMethodV2() {
    return this.payMethodV2;
  }

  public PayInfo(JSONObject json) {
    if (json.optString("app_not_in_car", "").equals("1")) {
      this.guestLocation = GuestLocation.GUEST_IS_NOT_ON_CAR;
    }
    this.payMethod = json.optString("pay_method");
    this.payMethodV2 = json.optString("pay_method_v2");
  }

  public enum GuestLocation {
    GUEST_IS_ON_CAR,
    GUEST_IS_NOT_ON_CAR,
  }

}
