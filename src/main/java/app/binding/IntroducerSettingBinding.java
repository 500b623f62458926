/*
 * Maps the fragment_introducer_settting layout onto 36 typed, final view fields plus a private
 * root, so settings code can work with these views directly. inflate builds the tree under an
 * optional parent and passes the root to bind. bind looks up every required child in a fixed
 * order, stops at the first one that is absent, and throws with that child's resource name. The
 * private constructor is reached only after every lookup succeeds, so each field of a returned
 * binding is non-null. There is no single-argument inflate here, so callers always state the
 * parent and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class IntroducerSettingBinding {
  /**
   * This is the layout root. bind casts the given view to LinearLayoutCompat, so a root of another
   * type throws ClassCastException before any field is set.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * The view under bt_update must be a TextView or a subclass of it; any other type fails the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TextView btUpdate;

  /**
   * The twelve LinearLayout fields from here to llVersion are all required. bind throws if any of
   * their IDs is absent below the root.
   */
  @NonNull
  public final LinearLayout llAdminMode;

  @NonNull
  public final LinearLayout llDeveloperTools;

  @NonNull
  public final LinearLayout llFakeFleetId;

  @NonNull
  public final LinearLayout llGpsCoordinate;

  @NonNull
  public final LinearLayout llLicensePlate;

  @NonNull
  public final LinearLayout llMid;

  @NonNull
  public final LinearLayout llPingPong;

  @NonNull
  public final LinearLayout llRegister;

  @NonNull
  public final LinearLayout llTestGps;

  @NonNull
  public final LinearLayout llTestMode;

  @NonNull
  public final LinearLayout llUuid;

  @NonNull
  public final LinearLayout llVersion;

  /**
   * The ScrollView is bound like any other child. Lookups by ID search the whole subtree below the
   * root, so views nested inside the ScrollView are still found by the root-level calls in bind.
   */
  @NonNull
  public final ScrollView svSetting;

  /**
   * The four Switch fields use android.widget.Switch, so the views under their IDs must be that
   * class or a subclass. Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Switch swBrightnessWithSystem;

  @NonNull
  public final Switch swNightMode;

  @NonNull
  public final Switch swPingPong;

  @NonNull
  public final Switch swTestGps;

  /**
   * Eighteen TextView fields follow, from tvBrightness to tvVersionTitle. Together with btUpdate,
   * they make nineteen text views that bind must find.
   */
  @NonNull
  public final TextView tvBrightness;

  @NonNull
  public final TextView tvCarInfo;

  @NonNull
  public final TextView tvDeveloperTools;

  @NonNull
  public final TextView tvDisplaySetting;

  @NonNull
  public final TextView tvFakeFleetId;

  @NonNull
  public final TextView tvFakeFleetIdSummary;

  @NonNull
  public final TextView tvGpsCoordinateSummary;

  @NonNull
  public final TextView tvGpsCoordinateTitle;

  @NonNull
  public final TextView tvLicensePlate;

  @NonNull
  public final TextView tvMachineSetting;

  @NonNull
  public final TextView tvMidSummary;

  @NonNull
  public final TextView tvMidTitle;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvSettingTitle;

  @NonNull
  public final TextView tvUuid;

  @NonNull
  public final TextView tvUuidTitle;

  @NonNull
  public final TextView tvVersionTitle;

  /**
   * The constructor is private so that only bind can create an instance, and only after checking
   * every lookup. Arguments arrive in the same order as the lookups in bind.
   */
  private IntroducerSettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView btUpdate, @NonNull LinearLayout llAdminMode,
      @NonNull LinearLayout llDeveloperTools, @NonNull LinearLayout llFakeFleetId,
      @NonNull LinearLayout llGpsCoordinate, @NonNull LinearLayout llLicensePlate,
      @NonNull LinearLayout llMid, @NonNull LinearLayout llPingPong,
      @NonNull LinearLayout llRegister, @NonNull LinearLayout llTestGps,
      @NonNull LinearLayout llTestMode, @NonNull LinearLayout llUuid,
      @NonNull LinearLayout llVersion, @NonNull ScrollView svSetting,
      @NonNull Switch swBrightnessWithSystem, @NonNull Switch swNightMode,
      @NonNull Switch swPingPong, @NonNull Switch swTestGps, @NonNull TextView tvBrightness,
      @NonNull TextView tvCarInfo, @NonNull TextView tvDeveloperTools,
      @NonNull TextView tvDisplaySetting, @NonNull TextView tvFakeFleetId,
      @NonNull TextView tvFakeFleetIdSummary, @NonNull TextView tvGpsCoordinateSummary,
      @NonNull TextView tvGpsCoordinateTitle, @NonNull TextView tvLicensePlate,
      @NonNull TextView tvMachineSetting, @NonNull TextView tvMidSummary,
      @NonNull TextView tvMidTitle, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvRegister, @NonNull TextView tvSettingTitle, @NonNull TextView tvUuid,
      @NonNull TextView tvUuidTitle, @NonNull TextView tvVersionTitle) {
    this.rootView = rootView;
    this.btUpdate = btUpdate;
    this.llAdminMode = llAdminMode;
    this.llDeveloperTools = llDeveloperTools;
    this.llFakeFleetId = llFakeFleetId;
    this.llGpsCoordinate = llGpsCoordinate;
    this.llLicensePlate = llLicensePlate;
    this.llMid = llMid;
    this.llPingPong = llPingPong;
    this.llRegister = llRegister;
    this.llTestGps = llTestGps;
    this.llTestMode = llTestMode;
    this.llUuid = llUuid;
    this.llVersion = llVersion;
    this.svSetting = svSetting;
    this.swBrightnessWithSystem = swBrightnessWithSystem;
    this.swNightMode = swNightMode;
    this.swPingPong = swPingPong;
    this.swTestGps = swTestGps;
    this.tvBrightness = tvBrightness;
    this.tvCarInfo = tvCarInfo;
    this.tvDeveloperTools = tvDeveloperTools;
    this.tvDisplaySetting = tvDisplaySetting;
    this.tvFakeFleetId = tvFakeFleetId;
    this.tvFakeFleetIdSummary = tvFakeFleetIdSummary;
    this.tvGpsCoordinateSummary = tvGpsCoordinateSummary;
    this.tvGpsCoordinateTitle = tvGpsCoordinateTitle;
    this.tvLicensePlate = tvLicensePlate;
    this.tvMachineSetting = tvMachineSetting;
    this.tvMidSummary = tvMidSummary;
    this.tvMidTitle = tvMidTitle;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvRegister = tvRegister;
    this.tvSettingTitle = tvSettingTitle;
    this.tvUuid = tvUuid;
    this.tvUuidTitle = tvUuidTitle;
    this.tvVersionTitle = tvVersionTitle;
  }

  /**
   * Returns the same object bind received as rootView, now typed as LinearLayoutCompat.
   */
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroducerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root. A non-null parent still
    // lends its layout parameters to that root.
    View root = inflater.inflate(R.layout.fragment_introducer_settting, parent, false);
    // Attaching happens separately so that bind always gets the layout root. If attachToParent is
    // true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroducerSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in ascending ID-name order, from bt_update to tv_version_title. When several
      // views are missing, only the earliest in this order is reported.
      id = R.id.bt_update;
      // If a view exists under this ID but has another type, this assignment fails with
      // ClassCastException rather than the missing-view exception.
      TextView btUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btUpdate == null) {
        break missingId;
      }

      // The LinearLayout lookups start here. Any lookup that returns null jumps straight to the
      // throw below and skips all later lookups.
      id = R.id.ll_admin_mode;
      LinearLayout llAdminMode = ViewBindings.findChildViewById(rootView, id);
      if (llAdminMode == null) {
        break missingId;
      }

      id = R.id.ll_developer_tools;
      LinearLayout llDeveloperTools = ViewBindings.findChildViewById(rootView, id);
      if (llDeveloperTools == null) {
        break missingId;
      }

      id = R.id.ll_fake_fleet_id;
      LinearLayout llFakeFleetId = ViewBindings.findChildViewById(rootView, id);
      if (llFakeFleetId == null) {
        break missingId;
      }

      id = R.id.ll_gps_coordinate;
      LinearLayout llGpsCoordinate = ViewBindings.findChildViewById(rootView, id);
      if (llGpsCoordinate == null) {
        break missingId;
      }

      id = R.id.ll_license_plate;
      LinearLayout llLicensePlate = ViewBindings.findChildViewById(rootView, id);
      if (llLicensePlate == null) {
        break missingId;
      }

      id = R.id.ll_mid;
      LinearLayout llMid = ViewBindings.findChildViewById(rootView, id);
      if (llMid == null) {
        break missingId;
      }

      id = R.id.ll_ping_pong;
      LinearLayout llPingPong = ViewBindings.findChildViewById(rootView, id);
      if (llPingPong == null) {
        break missingId;
      }

      id = R.id.ll_register;
      LinearLayout llRegister = ViewBindings.findChildViewById(rootView, id);
      if (llRegister == null) {
        break missingId;
      }

      id = R.id.ll_test_gps;
      LinearLayout llTestGps = ViewBindings.findChildViewById(rootView, id);
      if (llTestGps == null) {
        break missingId;
      }

      id = R.id.ll_test_mode;
      LinearLayout llTestMode = ViewBindings.findChildViewById(rootView, id);
      if (llTestMode == null) {
        break missingId;
      }

      id = R.id.ll_uuid;
      LinearLayout llUuid = ViewBindings.findChildViewById(rootView, id);
      if (llUuid == null) {
        break missingId;
      }

      id = R.id.ll_version;
      LinearLayout llVersion = ViewBindings.findChildViewById(rootView, id);
      if (llVersion == null) {
        break missingId;
      }

      id = R.id.sv_setting;
      ScrollView svSetting = ViewBindings.findChildViewById(rootView, id);
      if (svSetting == null) {
        break missingId;
      }

      // The four switch lookups come after the ScrollView. Their order only decides which ID is
      // reported when more than one is absent.
      id = R.id.sw_brightness_with_system;
      Switch swBrightnessWithSystem = ViewBindings.findChildViewById(rootView, id);
      if (swBrightnessWithSystem == null) {
        break missingId;
      }

      id = R.id.sw_night_mode;
      Switch swNightMode = ViewBindings.findChildViewById(rootView, id);
      if (swNightMode == null) {
        break missingId;
      }

      id = R.id.sw_ping_pong;
      Switch swPingPong = ViewBindings.findChildViewById(rootView, id);
      if (swPingPong == null) {
        break missingId;
      }

      id = R.id.sw_test_gps;
      Switch swTestGps = ViewBindings.findChildViewById(rootView, id);
      if (swTestGps == null) {
        break missingId;
      }

      // The text-view lookups fill the rest of the block. tv_version_title is last, so reaching
      // the constructor means all 36 lookups succeeded.
      id = R.id.tv_brightness;
      TextView tvBrightness = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightness == null) {
        break missingId;
      }

      id = R.id.tv_car_info;
      TextView tvCarInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCarInfo == null) {
        break missingId;
      }

      id = R.id.tv_developer_tools;
      TextView tvDeveloperTools = ViewBindings.findChildViewById(rootView, id);
      if (tvDeveloperTools == null) {
        break missingId;
      }

      id = R.id.tv_display_setting;
      TextView tvDisplaySetting = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplaySetting == null) {
        break missingId;
      }

      // tv_fake_fleet_id and tv_fake_fleet_id_summary are separate required IDs. Removing either
      // one from the layout makes bind throw, even if the other is present.
      id = R.id.tv_fake_fleet_id;
      TextView tvFakeFleetId = ViewBindings.findChildViewById(rootView, id);
      if (tvFakeFleetId == null) {
        break missingId;
      }

      id = R.id.tv_fake_fleet_id_summary;
      TextView tvFakeFleetIdSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvFakeFleetIdSummary == null) {
        break missingId;
      }

      id = R.id.tv_gps_coordinate_summary;
      TextView tvGpsCoordinateSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsCoordinateSummary == null) {
        break missingId;
      }

      id = R.id.tv_gps_coordinate_title;
      TextView tvGpsCoordinateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsCoordinateTitle == null) {
        break missingId;
      }

      id = R.id.tv_license_plate;
      TextView tvLicensePlate = ViewBindings.findChildViewById(rootView, id);
      if (tvLicensePlate == null) {
        break missingId;
      }

      id = R.id.tv_machine_setting;
      TextView tvMachineSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvMachineSetting == null) {
        break missingId;
      }

      id = R.id.tv_mid_summary;
      TextView tvMidSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvMidSummary == null) {
        break missingId;
      }

      id = R.id.tv_mid_title;
      TextView tvMidTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMidTitle == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_setting_title;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      id = R.id.tv_uuid;
      TextView tvUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvUuid == null) {
        break missingId;
      }

      id = R.id.tv_uuid_title;
      TextView tvUuidTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUuidTitle == null) {
        break missingId;
      }

      id = R.id.tv_version_title;
      TextView tvVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionTitle == null) {
        break missingId;
      }

      // Runs only when no break fired. The root cast here is where a root that is not a
      // LinearLayoutCompat fails.
      return new IntroducerSettingBinding((LinearLayoutCompat) rootView, btUpdate, llAdminMode,
          llDeveloperTools, llFakeFleetId, llGpsCoordinate, llLicensePlate, llMid, llPingPong,
          llRegister, llTestGps, llTestMode, llUuid, llVersion, svSetting, swBrightnessWithSystem,
          swNightMode, swPingPong, swTestGps, tvBrightness, tvCarInfo, tvDeveloperTools,
          tvDisplaySetting, tvFakeFleetId, tvFakeFleetIdSummary, tvGpsCoordinateSummary,
          tvGpsCoordinateTitle, tvLicensePlate, tvMachineSetting, tvMidSummary, tvMidTitle,
          tvPrivacyPolicy, tvRegister, tvSettingTitle, tvUuid, tvUuidTitle, tvVersionTitle);
    }
    // Reached only through a break, with id still set to the lookup that returned null. For
    // example, if every view up to tv_register is found but tv_setting_title is not, the message
    // names tv_setting_title, and tv_uuid onward are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, so the failing ID can be matched against the
    // layout without working from raw numbers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
