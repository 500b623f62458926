/*
 * Binds the fragment_reserve2 layout so its twelve child views are available as typed, final
 * fields. inflate builds the tree without attaching it, optionally adds it to parent, then calls
 * bind. bind looks up the children one by one in a fixed order, casts each to its field type and
 * returns a new instance from the private constructor. If any ID is absent, bind throws a
 * NullPointerException naming the first such ID. A view of the wrong class fails its cast with
 * ClassCastException, so a caller never gets a binding with gaps.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.FlycoTabLayout.SlidingTabLayout;

public final class FragmentReserve2Binding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind casts bt_book_setting to TextView, so any TextView subclass such as Button satisfies it,
   * but another view type does not.
   */
  @NonNull
  public final TextView btBookSetting;

  @NonNull
  public final ImageView ivSvcIdMenu;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final LinearLayout llReserve;

  @NonNull
  public final LinearLayout llReserveNoData;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RecyclerView recycleList;

  /**
   * slRecycleList and recycleList are found by separate lookups; the binding does not check that
   * one contains the other.
   */
  @NonNull
  public final SwipeRefreshLayout slRecycleList;

  @NonNull
  public final TextView textView;

  /**
   * The layout must declare SlidingTabLayout or a subclass at tl_title2, or the cast in bind
   * fails.
   */
  @NonNull
  public final SlidingTabLayout tlTitle2;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final TextView tvRefreshInfo;

  private FragmentReserve2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView btBookSetting, @NonNull ImageView ivSvcIdMenu,
      @NonNull LinearLayout llButton, @NonNull LinearLayout llReserve,
      @NonNull LinearLayout llReserveNoData, @NonNull LinearLayout llTitle,
      @NonNull RecyclerView recycleList, @NonNull SwipeRefreshLayout slRecycleList,
      @NonNull TextView textView, @NonNull SlidingTabLayout tlTitle2,
      @NonNull TextView tvNoData, @NonNull TextView tvRefreshInfo) {
    this.rootView = rootView;
    this.btBookSetting = btBookSetting;
    this.ivSvcIdMenu = ivSvcIdMenu;
    this.llButton = llButton;
    this.llReserve = llReserve;
    this.llReserveNoData = llReserveNoData;
    this.llTitle = llTitle;
    this.recycleList = recycleList;
    this.slRecycleList = slRecycleList;
    this.textView = textView;
    this.tlTitle2 = tlTitle2;
    this.tvNoData = tvNoData;
    this.tvRefreshInfo = tvRefreshInfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReserve2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new root rather than parent, which is what
    // bind expects; parent still supplies layout params. Attaching is left to the check below.
    View root = inflater.inflate(R.layout.fragment_reserve2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReserve2Binding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; when a view is missing, the break leaves the block and the
    // code after it reads id. For example, if only recycle_list is absent, the six earlier lookups
    // succeed and the message names recycle_list.
    missingId: {
      id = R.id.bt_book_setting;
      TextView btBookSetting = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btBookSetting == null) {
        break missingId;
      }

      id = R.id.iv_svc_id_menu;
      ImageView ivSvcIdMenu = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSvcIdMenu == null) {
        break missingId;
      }

      id = R.id.ll_button;
      LinearLayout llButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.ll_reserve;
      LinearLayout llReserve = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llReserve == null) {
        break missingId;
      }

      id = R.id.ll_reserve_no_data;
      LinearLayout llReserveNoData = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llReserveNoData == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.recycle_list;
      RecyclerView recycleList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycleList == null) {
        break missingId;
      }

      id = R.id.sl_recycle_list;
      SwipeRefreshLayout slRecycleList = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (slRecycleList == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tl_title2;
      SlidingTabLayout tlTitle2 = (SlidingTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tlTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tv_refresh_info;
      TextView tvRefreshInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRefreshInfo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; any other root class throws ClassCastException
      // after all lookups have passed.
      return new FragmentReserve2Binding((LinearLayout) rootView, btBookSetting, ivSvcIdMenu,
          llButton, llReserve, llReserveNoData, llTitle, recycleList, slRecycleList, textView,
          tlTitle2, tvNoData, tvRefreshInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
