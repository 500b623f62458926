/*
 * Binds the utils_dph_work_state_list layout, a LinearLayoutCompat root holding four
 * UtilsDphWorkState views, to typed fields. Both inflate overloads build the tree from the layout
 * and delegate to bind. bind finds the four views by ID in a fixed order and constructs the
 * binding only when all of them are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.UtilsDphWorkState;

public final class DphWorkStateListBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final UtilsDphWorkState tvOfflineWithPush;

  @NonNull
  public final UtilsDphWorkState tvOfflineWithoutPush;

  @NonNull
  public final UtilsDphWorkState tvRest;

  @NonNull
  public final UtilsDphWorkState tvWork;

  private DphWorkStateListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull UtilsDphWorkState tvOfflineWithPush,
      @NonNull UtilsDphWorkState tvOfflineWithoutPush, @NonNull UtilsDphWorkState tvRest,
      @NonNull UtilsDphWorkState tvWork) {
    this.rootView = rootView;
    this.tvOfflineWithPush = tvOfflineWithPush;
    this.tvOfflineWithoutPush = tvOfflineWithoutPush;
    this.tvRest = tvRest;
    this.tvWork = tvWork;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Use this form for a detached view. It passes a null parent and false, so the root gets no
   * layout parameters from a parent and is added nowhere.
   */
  @NonNull
  public static DphWorkStateListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DphWorkStateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. The attachToParent branch below does that with addView,
    // so one path serves both cases.
    View root = inflater.inflate(R.layout.utils_dph_work_state_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The four lookups run in field order. If several views are missing, the exception names only
   * the first of tv_offline_with_push, tv_offline_without_push, tv_Rest and tv_work.
   */
  @NonNull
  public static DphWorkStateListBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    missingId: {
      id = R.id.tv_offline_with_push;
      UtilsDphWorkState tvOfflineWithPush = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineWithPush == null) {
        break missingId;
      }

      id = R.id.tv_offline_without_push;
      UtilsDphWorkState tvOfflineWithoutPush = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineWithoutPush == null) {
        break missingId;
      }

      id = R.id.tv_Rest;
      UtilsDphWorkState tvRest = ViewBindings.findChildViewById(rootView, id);
      if (tvRest == null) {
        break missingId;
      }

      id = R.id.tv_work;
      UtilsDphWorkState tvWork = ViewBindings.findChildViewById(rootView, id);
      if (tvWork == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new DphWorkStateListBinding((LinearLayoutCompat) rootView, tvOfflineWithPush,
          tvOfflineWithoutPush, tvRest, tvWork);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
