/*
 * Binds a small two-text layout, a title and a value, under a LinearLayout root. Unlike the other
 * inflate paths, it also offers a one-argument inflate for when no parent is known. bind finds
 * both text views by id and throws, naming the first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * 视图绑定（layout文件：utils_skill_contract.xml）
 */
public final class UtilsSkillContractBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contractTitleText;

  @NonNull
  public final TextView contractValueText;

  private UtilsSkillContractBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contractTitleText, @NonNull TextView contractValueText) {
    this.rootView = rootView;
    this.contractTitleText = contractTitleText;
    this.contractValueText = contractValueText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a parent and the
   * null-parent addView case cannot arise. The caller must attach the root and give it layout
   * params itself.
   */
  @NonNull
  public static UtilsSkillContractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UtilsSkillContractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.utils_skill_contract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks tv_contract_title before tv_contract_value, so when both are missing the message names
   * the title.
   */
  @NonNull
  public static UtilsSkillContractBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_contract_title;
      TextView contractTitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_contract_title);
      if (contractTitleText == null) {
        break missingId;
      }

      id = R.id.tv_contract_value;
      TextView contractValueText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_contract_value);
      if (contractValueText == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other type throws ClassCastException here, after both
      // lookups have passed.
      return new UtilsSkillContractBinding((LinearLayout) rootView, contractTitleText,
          contractValueText);
    }
    // Reached only when a lookup returned null. id then holds that view's id, which is turned into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
