/*
 * Binds a view tree the caller already has to typed fields. The fields are three TextViews under
 * bt_ IDs, two LinearLayout containers, four more TextViews, and an included layout under
 * zone_info. There is no inflate method, so the view must come from elsewhere and be passed to
 * bind. bind resolves ten IDs in a fixed order, wraps the zone_info view in a
 * QueryZoneInfoBinding, and returns a binding only when all ten are found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class ZoneInfoPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btCarList, btMap and btNearZone are typed as TextView, so only TextView methods are available
   * on them without a cast.
   */
  @NonNull
  public final TextView btCarList;

  @NonNull
  public final TextView btMap;

  @NonNull
  public final TextView btNearZone;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llMapView;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvMapMsg;

  @NonNull
  public final TextView tvTitle;

  /**
   * The binding of the layout included under zone_info, created by QueryZoneInfoBinding.bind. Its
   * inner views are reached through this object.
   */
  @NonNull
  public final QueryZoneInfoBinding zoneInfo;

  private ZoneInfoPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView btCarList,
      @NonNull TextView btMap, @NonNull TextView btNearZone, @NonNull LinearLayout llContent,
      @NonNull LinearLayout llMapView, @NonNull TextView tvClose, @NonNull TextView tvHelp,
      @NonNull TextView tvMapMsg, @NonNull TextView tvTitle, @NonNull QueryZoneInfoBinding zoneInfo) {
    this.rootView = rootView;
    this.btCarList = btCarList;
    this.btMap = btMap;
    this.btNearZone = btNearZone;
    this.llContent = llContent;
    this.llMapView = llMapView;
    this.tvClose = tvClose;
    this.tvHelp = tvHelp;
    this.tvMapMsg = tvMapMsg;
    this.tvTitle = tvTitle;
    this.zoneInfo = zoneInfo;
  }

  /**
   * rootView must be a LinearLayout because the final cast assumes it. No inflation happens here,
   * only lookups under the given view.
   */
  @NonNull
  public static ZoneInfoPanelBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    missingId: {
      id = R.id.bt_car_list;
      TextView btCarList = ViewBindings.findChildViewById(rootView, id);
      if (btCarList == null) {
        break missingId;
      }

      id = R.id.bt_map;
      TextView btMap = ViewBindings.findChildViewById(rootView, id);
      if (btMap == null) {
        break missingId;
      }

      id = R.id.bt_near_zone;
      TextView btNearZone = ViewBindings.findChildViewById(rootView, id);
      if (btNearZone == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.ll_map_view;
      LinearLayout llMapView = ViewBindings.findChildViewById(rootView, id);
      if (llMapView == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_map_msg;
      TextView tvMapMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMapMsg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.zone_info;
      // Fetched as a plain View because the ID marks an included layout, and wrapped only after
      // the null check.
      View zoneInfo = ViewBindings.findChildViewById(rootView, id);
      if (zoneInfo == null) {
        break missingId;
      }
      QueryZoneInfoBinding binding_zoneInfo = QueryZoneInfoBinding.bind(zoneInfo);

      return new ZoneInfoPanelBinding((LinearLayout) rootView, btCarList, btMap, btNearZone,
          llContent, llMapView, tvClose, tvHelp, tvMapMsg, tvTitle, binding_zoneInfo);
    }
    // Reached only through a break, with id set to the ID that failed. zone_info is checked last,
    // so it is reported only when the other nine views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
