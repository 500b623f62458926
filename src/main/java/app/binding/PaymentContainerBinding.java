/*
 * Binds the fragment_payment_container layout, a LinearLayoutCompat root holding one
 * FragmentContainerView under nav_host_fragment. inflate creates the tree and calls bind, which
 * throws if that view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class PaymentContainerBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Exposed as found. This binding does not create or attach any fragment to it.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  private PaymentContainerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static PaymentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. addView attaches the tree when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      return new PaymentContainerBinding((LinearLayoutCompat) rootView, navHostFragment);
    }
    // Reached only when nav_host_fragment is absent, since that is the single id checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
