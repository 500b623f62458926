/*
 * Holds the pieces of the current trip, each supplied by a setter that takes a session key and
 * stores the value only when it equals the key last given to setSessionKey, so data for an older
 * session is dropped. The fare, multiplier, driver fare and route setters also post a debug
 * command on the default EventBus summarizing what was stored. Getters mostly return an empty
 * string, zero, false or the on-car location when a piece is absent.
 */
package app.trip;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import app.fare3.DriverInfo;
import protocol.CommandFactory;

import org.json.JSONObject;

public class TripState {

  /**
   * Starts empty, so before setSessionKey is called only setters passed an empty key are accepted.
   */
  private String sessionKey = "";

  private RoutePoints routePoints;
  private FareInfo fareInfo;
  private FareMultiple fareMultiple;
  private DriverInfo driverInfo;
  private OffsetInfo offset;
  private PayInfo payInfo;
  private JSONObject json;
  private RentCarOption rentCarOption;

  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  public void clear() {
    // After this, setters still carrying the previous session's key no longer match and are
    // ignored.
    sessionKey = "";
    routePoints = null;
    fareInfo = null;
    fareMultiple = null;
    driverInfo = null;
    offset = null;
    payInfo = null;
    json = null;
  }

  public RentCarOption getRentCarOption() {
    return this.rentCarOption;
  }

  /**
   * Fare text, fare value, fare id and old fare all come from the driver fare set by setFixFare,
   * not from fareInfo.
   */
  public String getFixFareMessage() {
    return (driverInfo != null) ? driverInfo.torteVio : "";
  }

  public int getFareValue() {
    if (driverInfo != null) {
      return driverInfo.fare;
    } else {
      return 0;
    }
  }

  public FareMultiple getFareMultiple() {
    return this.fareMultiple;
  }

  public DriverInfo getFixFare() {
    return this.driverInfo;
  }

  public RoutePoints getRoutePoints() {
    return this.routePoints;
  }

  public OffsetInfo getOffset() {
    return this.offset;
  }

  public boolean hasOffset() {
    return (offset != null && offset.isOffsetEnabled());
  }

  public String getOffsetText() {
    return offset == null ? "" : offset.getOffset();
  }

  public String getFareId() {
    return driverInfo == null ? "" : driverInfo.fareId;
  }

  public int getOldFare() {
    return driverInfo == null ? 0 : driverInfo.oldFare;
  }

  public String getPayMethod() {
    return this.payInfo == null ? "" : this.payInfo.getPayMethod();
  }

  public String getPayMethodV2() {
    return this.payInfo == null ? "" : this.payInfo.getPayMethodV2();
  }

  public ArrayList getRoutePointList() {
    if (this.routePoints == null) {
      // Unlike most getters here, this returns null rather than an empty default when no route is
      // stored.
      return null;
    } else {
      return this.routePoints.getPoints();
    }
  }

  public JSONObject getJson() {
    return this.json;
  }


  public boolean isAppFare() {
    return driverInfo == null ? false : driverInfo.appFare;
  }

  public boolean isFixFareOn() {
    return driverInfo == null ? false : driverInfo.needsUpload;
  }

  public PayInfo.GuestLocation getGuestLocation() {
    return this.payInfo == null ? PayInfo.GuestLocation.GUEST_IS_ON_CAR : this.payInfo.getGuestLocation();
  }

  // Setters below ignore data that belongs to another session.
  public void setFareInfo(String sessionKey, FareInfo fareInfo) {
    if (this.sessionKey.equals(sessionKey)) {
      this.fareInfo = fareInfo;
      JSONObject j = new JSONObject();
      // An exception while filling the debug JSON, including a null argument, is only printed; the
      // command is still posted with the keys added so far.
      try {
        j.put("enabled", fareInfo.hasCallFlag());
        j.put("name", fareInfo.getTitle());
        j.put("needMeter", fareInfo.isMeterAdd());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Posted only inside the session check, so ignored data produces no debug command.
      EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson(
          "dbg", "ggs", "DBG_TRIP_ADDITION_SERVICE", j, false, false));
    }
  }

  public void setRentCarOption(String sessionKey, RentCarOption rentCarOption) {
    if (this.sessionKey.equals(sessionKey)) {
      this.rentCarOption = rentCarOption;
    }
  }

  public void setFareMultiple(String sessionKey, FareMultiple fareMultiple) {
    if (this.sessionKey.equals(sessionKey)) {
      this.fareMultiple = fareMultiple;
      JSONObject j = new JSONObject();
      try {
        j.put("multipleMsg", fareMultiple.getMultipleMsg());
      } catch (Exception e) {
        e.printStackTrace();
      }
      EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson(
          "dbg", "ggs", "DBG_TRIP_MULTIPLE_DATA", j, false, false));
    }
  }

  public void setFixFare(String sessionKey, DriverInfo driverInfo) {
    if (this.sessionKey.equals(sessionKey)) {
      this.driverInfo = driverInfo;
      JSONObject j = new JSONObject();
      try {
        // needsUpload is reported as isFixFare, the same flag isFixFareOn returns.
        j.put("isFixFare", driverInfo.needsUpload);
        j.put("isDrvUpd", driverInfo.drvUpd);
        j.put("isApp", driverInfo.appFare);
        j.put("fare", driverInfo.fare);
        j.put("oldFare", driverInfo.oldFare);
        // torteVio is URL-encoded with the platform default charset before being added to the debug
        // payload.
        j.put("torteVio", URLEncoder.encode(driverInfo.torteVio));
      } catch (Exception e) {
        e.printStackTrace();
      }
      EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson(
          "dbg", "ggs", "DBG_TRIP_FARE_DATA", j, false, false));
    }
  }

  public void setRoutePoints(String sessionKey, RoutePoints points) {
    // Only a ready route with status 0 is stored; when the key matches, points must not be null,
    // since isReady runs outside any try.
    if (this.sessionKey.equals(sessionKey) && points.isReady()) {
      this.routePoints = points;
      JSONObject j = new JSONObject();
      try {
        j.put("length", points.points.size());
        // The debug payload reports dropIndex, the list position of the next stop, under the name
        // seq.
        j.put("seq", points.dropIndex);
      } catch (Exception e) {
        e.printStackTrace();
      }
      EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson(
          "dbg", "ggs", "DBG_TRIP_MULTI_POINT", j, false, false));
    }
  }

  public void setOffset(String sessionKey, OffsetInfo offsetInfo) {
    if (this.sessionKey.equals(sessionKey)) {
      this.offset = offsetInfo;
    }
  }

  public void setPayInfo(String sessionKey, PayInfo payInfo) {
    if (this.sessionKey.equals(sessionKey)) {
      this.payInfo = payInfo;
    }
  }

  public void setJson(String sessionKey, JSONObject json) {
    if (this.sessionKey.equals(sessionKey)) {
      this.json = json;
    }
  }

}
