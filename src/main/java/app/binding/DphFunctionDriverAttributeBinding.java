/*
 * Binds the fragment_dph_function_driver_attribute layout. inflate builds the tree and bind finds
 * the content LinearLayout and the included title bar beneath the root. The title bar is wrapped
 * with HelpTitleBarBinding.bind, and an instance exposing both is returned. A missing view stops
 * bind with an exception that names its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphFunctionDriverAttributeBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final LinearLayout llContent;

   @NonNull
   public final HelpTitleBarBinding llTitle;

   private DphFunctionDriverAttributeBinding(@NonNull LinearLayout rootView,
       @NonNull LinearLayout llContent, @NonNull HelpTitleBarBinding llTitle) {
     this.rootView = rootView;
     this.llContent = llContent;
     this.llTitle = llTitle;
   }

   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static DphFunctionDriverAttributeBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false so the returned view is the layout root, not the parent, which is
     // what bind and getRoot expect.
     View root = inflater.inflate(R.layout.fragment_dph_function_driver_attribute, parent, false);
     if (attachToParent) {
       // attachToParent true with a null parent throws NullPointerException here.
       parent.addView(root);
     }
     return bind(root);
   }

   @NonNull
   public static DphFunctionDriverAttributeBinding bind(@NonNull View rootView) {
     // The id being looked up is kept so a missing view can be named in the error.
     int id;
     missingId: {
       id = R.id.ll_content;
       LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
       if (llContent == null) {
         // Leaving the block with id still set to R.id.ll_content makes the error name this view.
         break missingId;
       }

       id = R.id.ll_title;
       View llTitle = ViewBindings.findChildViewById(rootView, id);
       if (llTitle == null) {
         break missingId;
       }
       // Runs only once ll_title has been found, so HelpTitleBarBinding.bind never receives null
       // from this path.
       HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

       // The root must itself be a LinearLayout or this cast throws ClassCastException.
       return new DphFunctionDriverAttributeBinding((LinearLayout) rootView, llContent,
           binding_llTitle);
     }
     // For example, if ll_content exists but ll_title does not, id equals R.id.ll_title and the
     // message reads "Missing required view with ID: " followed by the full package:id/ll_title
     // name.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
