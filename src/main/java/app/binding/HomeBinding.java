/*
 * Resolves the home screen's view tree into typed fields: icon buttons, side and top panels, a
 * fragment container, an update banner and several status texts. There is no inflate method, so
 * callers must inflate the layout elsewhere and pass its root to bind. bind looks up 22 children
 * in a fixed order and treats the root itself as rootLayout. It constructs the binding only once
 * every lookup has returned a view; the first absent child aborts the whole bind with a
 * NullPointerException naming that child.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class HomeBinding {
  /**
   * Returned by getRoot; holds the very same object as the public rootLayout field.
   */
  private final RelativeLayout rootView;

  public final ImageView ivAddIncome;

  public final ImageView ivAddValue;

  public final ImageView ivAutoAnswer;

  public final ImageView ivChatRoomIcon;

  public final ImageView ivDistanceFilter;

  public final ImageView ivLocation;

  public final ImageView ivMeterIcon;

  public final ImageView ivMsgIcon;

  public final ImageView ivRecommend;

  public final LinearLayout llBottomView;

  public final LinearLayout llLeftList;

  public final LinearLayout llMessageView;

  public final LinearLayout llRecommend;

  public final LinearLayout llTopView;

  /**
   * Declared as LinearLayoutCompat, unlike the other ll fields, so the view with id ll_update must
   * be of that class for bind to succeed.
   */
  public final LinearLayoutCompat llUpdate;

  /**
   * Holds a FragmentContainerView; the binding only references the container and places no
   * fragment in it.
   */
  public final FragmentContainerView mapView;

  public final LinearLayout predictLayout;

  /**
   * Not a child lookup: bind fills it by casting the root, so it aliases rootView.
   */
  public final RelativeLayout rootLayout;

  public final CornerButton tvArriveNotify;

  public final TextView tvHeatAlert;

  public final TextView tvHotspotUpdateTime;

  public final TextView tvIgnore;

  public final TextView tvUpdate;

  private HomeBinding(RelativeLayout rootView, ImageView ivAddIncome,
      ImageView ivAddValue, ImageView ivAutoAnswer,
      ImageView ivChatRoomIcon, ImageView ivDistanceFilter,
      ImageView ivLocation, ImageView ivMeterIcon, ImageView ivMsgIcon,
      ImageView ivRecommend, LinearLayout llBottomView,
      LinearLayout llLeftList, LinearLayout llMessageView,
      LinearLayout llRecommend, LinearLayout llTopView,
      LinearLayoutCompat llUpdate, FragmentContainerView mapView,
      LinearLayout predictLayout, RelativeLayout rootLayout,
      CornerButton tvArriveNotify, TextView tvHeatAlert,
      TextView tvHotspotUpdateTime, TextView tvIgnore,
      TextView tvUpdate) {
    this.rootView = rootView;
    this.ivAddIncome = ivAddIncome;
    this.ivAddValue = ivAddValue;
    this.ivAutoAnswer = ivAutoAnswer;
    this.ivChatRoomIcon = ivChatRoomIcon;
    this.ivDistanceFilter = ivDistanceFilter;
    this.ivLocation = ivLocation;
    this.ivMeterIcon = ivMeterIcon;
    this.ivMsgIcon = ivMsgIcon;
    this.ivRecommend = ivRecommend;
    this.llBottomView = llBottomView;
    this.llLeftList = llLeftList;
    this.llMessageView = llMessageView;
    this.llRecommend = llRecommend;
    this.llTopView = llTopView;
    this.llUpdate = llUpdate;
    this.mapView = mapView;
    this.predictLayout = predictLayout;
    this.rootLayout = rootLayout;
    this.tvArriveNotify = tvArriveNotify;
    this.tvHeatAlert = tvHeatAlert;
    this.tvHotspotUpdateTime = tvHotspotUpdateTime;
    this.tvIgnore = tvIgnore;
    this.tvUpdate = tvUpdate;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a RelativeLayout with every listed id somewhere beneath it. For example, if
   * both iv_location and tv_ignore are absent, the exception names iv_location, because lookups
   * run in declaration order and stop at the first miss.
   */
  public static HomeBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    // Any break leaves this block with id still holding the identifier that was just tried, and
    // the code after the block turns it into a resource name.
    missingId: {
      id = R.id.iv_add_income;
      // findChildViewById returns a generic type, so the result is cast to ImageView on
      // assignment. A view of another class with this id throws ClassCastException instead of the
      // missing-view error.
      ImageView ivAddIncome = ViewBindings.findChildViewById(rootView, id);
      if (ivAddIncome == null) {
        break missingId;
      }

      id = R.id.iv_add_value;
      ImageView ivAddValue = ViewBindings.findChildViewById(rootView, id);
      if (ivAddValue == null) {
        break missingId;
      }

      id = R.id.iv_auto_answer;
      ImageView ivAutoAnswer = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoAnswer == null) {
        break missingId;
      }

      id = R.id.iv_chat_room_icon;
      ImageView ivChatRoomIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChatRoomIcon == null) {
        break missingId;
      }

      id = R.id.iv_distance_filter;
      ImageView ivDistanceFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivDistanceFilter == null) {
        break missingId;
      }

      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.iv_meter_icon;
      ImageView ivMeterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMeterIcon == null) {
        break missingId;
      }

      id = R.id.iv_msg_icon;
      ImageView ivMsgIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMsgIcon == null) {
        break missingId;
      }

      id = R.id.iv_recommend;
      ImageView ivRecommend = ViewBindings.findChildViewById(rootView, id);
      if (ivRecommend == null) {
        break missingId;
      }

      id = R.id.ll_bottom_view;
      LinearLayout llBottomView = ViewBindings.findChildViewById(rootView, id);
      if (llBottomView == null) {
        break missingId;
      }

      id = R.id.ll_left_list;
      LinearLayout llLeftList = ViewBindings.findChildViewById(rootView, id);
      if (llLeftList == null) {
        break missingId;
      }

      id = R.id.ll_message_view;
      LinearLayout llMessageView = ViewBindings.findChildViewById(rootView, id);
      if (llMessageView == null) {
        break missingId;
      }

      id = R.id.ll_recommend;
      LinearLayout llRecommend = ViewBindings.findChildViewById(rootView, id);
      if (llRecommend == null) {
        break missingId;
      }

      id = R.id.ll_top_view;
      LinearLayout llTopView = ViewBindings.findChildViewById(rootView, id);
      if (llTopView == null) {
        break missingId;
      }

      id = R.id.ll_update;
      LinearLayoutCompat llUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llUpdate == null) {
        break missingId;
      }

      id = R.id.mapView;
      FragmentContainerView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.predict_layout;
      LinearLayout predictLayout = ViewBindings.findChildViewById(rootView, id);
      if (predictLayout == null) {
        break missingId;
      }

      // The root is cast rather than searched, since findChildViewById only scans the root's
      // children. Because this cast sits mid-sequence, a root of the wrong type fails with
      // ClassCastException before the remaining five ids are checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.tv_arrive_notify;
      // Typed as CornerButton, so the tv_arrive_notify view must be that class or a subclass for
      // the cast on assignment to succeed.
      CornerButton tvArriveNotify = ViewBindings.findChildViewById(rootView, id);
      if (tvArriveNotify == null) {
        break missingId;
      }

      id = R.id.tv_heat_alert;
      TextView tvHeatAlert = ViewBindings.findChildViewById(rootView, id);
      if (tvHeatAlert == null) {
        break missingId;
      }

      id = R.id.tv_hotspot_update_time;
      TextView tvHotspotUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvHotspotUpdateTime == null) {
        break missingId;
      }

      id = R.id.tv_ignore;
      TextView tvIgnore = ViewBindings.findChildViewById(rootView, id);
      if (tvIgnore == null) {
        break missingId;
      }

      id = R.id.tv_update;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded, so each of the 23 public fields is non-null.
      // rootLayout and the first argument are the same root object.
      return new HomeBinding((RelativeLayout) rootView, ivAddIncome, ivAddValue, ivAutoAnswer,
          ivChatRoomIcon, ivDistanceFilter, ivLocation, ivMeterIcon, ivMsgIcon, ivRecommend,
          llBottomView, llLeftList, llMessageView, llRecommend, llTopView, llUpdate, mapView,
          predictLayout, rootLayout, tvArriveNotify, tvHeatAlert, tvHotspotUpdateTime, tvIgnore,
          tvUpdate);
    }
    // getResourceName yields the full package:type/entry form of the failing id, so the message
    // identifies the exact layout child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
