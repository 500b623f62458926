/*
 * Binds a navigation header layout: a horizontal scroller, two nav containers, and three texts for
 * account, setting and a title. It has only bind, with no inflate or getRoot, so callers inflate
 * the layout themselves and reach the root through the public rootLayout field. bind resolves six
 * children in order and treats the root itself as rootLayout.
 */
package app.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class TitleNavBinding {
  /**
   * Private and without a getter; rootLayout exposes the same object.
   */
  private final LinearLayout rootView;

  public final HorizontalScrollView hsvTitle;

  public final LinearLayout llNavRoot;

  public final LinearLayout llNavTag;

  /**
   * Filled by casting the root in bind, not by a child lookup.
   */
  public final LinearLayout rootLayout;

  public final TextView tvNavAccount;

  public final TextView tvNavSetting;

  public final TextView tvSettingTitle;

  private TitleNavBinding(LinearLayout rootView, HorizontalScrollView hsvTitle,
      LinearLayout llNavRoot, LinearLayout llNavTag,
      LinearLayout rootLayout, TextView tvNavAccount,
      TextView tvNavSetting, TextView tvSettingTitle) {
    this.rootView = rootView;
    this.hsvTitle = hsvTitle;
    this.llNavRoot = llNavRoot;
    this.llNavTag = llNavTag;
    this.rootLayout = rootLayout;
    this.tvNavAccount = tvNavAccount;
    this.tvNavSetting = tvNavSetting;
    this.tvSettingTitle = tvSettingTitle;
  }

  public static TitleNavBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.hsv_title;
      HorizontalScrollView hsvTitle = ViewBindings.findChildViewById(rootView, id);
      if (hsvTitle == null) {
        break missingId;
      }

      id = R.id.ll_nav_root;
      LinearLayout llNavRoot = ViewBindings.findChildViewById(rootView, id);
      if (llNavRoot == null) {
        break missingId;
      }

      id = R.id.ll_nav_tag;
      LinearLayout llNavTag = ViewBindings.findChildViewById(rootView, id);
      if (llNavTag == null) {
        break missingId;
      }

      // The root is cast, not searched, because findChildViewById only scans beneath the root.
      // Since this cast comes before the three text lookups, a non-LinearLayout root throws
      // ClassCastException before they run.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.tv_nav_account;
      TextView tvNavAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvNavAccount == null) {
        break missingId;
      }

      id = R.id.tv_nav_setting;
      TextView tvNavSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvNavSetting == null) {
        break missingId;
      }

      id = R.id.tv_setting_title;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      // The same root is passed twice, as rootView and as rootLayout.
      return new TitleNavBinding((LinearLayout) rootView, hsvTitle, llNavRoot, llNavTag,
          rootLayout, tvNavAccount, tvNavSetting, tvSettingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
