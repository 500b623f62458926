/*
 * Binds the activity_upload_personal_doc layout: a LinearLayout root holding three upload
 * TextViews, an llSpb LinearLayout, a header bar bound through HeaderBarBinding, two plain
 * TextViews, a next TextView and a review message TextView. The one-argument inflate calls the
 * three-argument one with no parent. That form builds the view tree and hands it to bind, which
 * looks up nine ids in order and either returns the filled binding or throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class UploadPersonalDocBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvUploadCarLicense;

  @NonNull
  public final TextView tvUploadDriverLicense;

  @NonNull
  public final TextView tvUploadTaxiLicense;

  @NonNull
  public final LinearLayout llSpb;

  @NonNull
  public final HeaderBarBinding titleBar;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvReviewMsg;

  private UploadPersonalDocBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvUploadCarLicense, @NonNull TextView tvUploadDriverLicense,
      @NonNull TextView tvUploadTaxiLicense, @NonNull LinearLayout llSpb,
      @NonNull HeaderBarBinding titleBar, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView tvNext, @NonNull TextView tvReviewMsg) {
    this.rootView = rootView;
    this.tvUploadCarLicense = tvUploadCarLicense;
    this.tvUploadDriverLicense = tvUploadDriverLicense;
    this.tvUploadTaxiLicense = tvUploadTaxiLicense;
    this.llSpb = llSpb;
    this.titleBar = titleBar;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.tvNext = tvNext;
    this.tvReviewMsg = tvReviewMsg;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadPersonalDocBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot turn the root's layout_ attributes into layout params,
    // and nothing is attached. The caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadPersonalDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_upload_personal_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadPersonalDocBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      // The tvUpload fields are found under ids starting with bt_upload_ and held as TextView. The
      // cast accepts any TextView subclass carrying those ids, such as a Button.
      id = R.id.bt_upload_car_license;
      TextView tvUploadCarLicense = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUploadCarLicense == null) {
        break missingId;
      }

      id = R.id.bt_upload_driver_license;
      TextView tvUploadDriverLicense = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUploadDriverLicense == null) {
        break missingId;
      }

      id = R.id.bt_upload_taxi_license;
      TextView tvUploadTaxiLicense = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUploadTaxiLicense == null) {
        break missingId;
      }

      id = R.id.ll_spb;
      LinearLayout llSpb = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llSpb == null) {
        break missingId;
      }

      // The header bar is found under the id ll_title but stored in the field titleBar. The
      // container is passed to HeaderBarBinding.bind, and only the resulting binding is kept.
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Whatever this nested bind does runs before textView2 and the later ids are looked up.
      HeaderBarBinding titleBar = HeaderBarBinding.bind(llTitle);

      id = R.id.textView2;
      TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_review_msg;
      TextView tvReviewMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvReviewMsg == null) {
        break missingId;
      }

      return new UploadPersonalDocBinding((LinearLayout) rootView, tvUploadCarLicense,
          tvUploadDriverLicense, tvUploadTaxiLicense, llSpb, titleBar, textView2, textView3, tvNext,
          tvReviewMsg);
    }
    // Worked case: with all views present except tv_next, id was last assigned R.id.tv_next before
    // the break, so getResourceName returns that id's name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
