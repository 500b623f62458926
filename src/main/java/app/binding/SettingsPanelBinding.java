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
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * Holds the rows of utils_settings_panel that SettingsPanel reaches through the binding; the other rows it looks up by id.
 */
public final class SettingsPanelBinding {
   @NonNull
   private final ScrollView rootView;
   @NonNull
   public final TextView vipButton;
   @NonNull
   public final LinearLayout secondPhoneRow;
   @NonNull
   public final TextView secondPhoneButton;
   @NonNull
   public final LinearLayout driverRow;
   @NonNull
   public final LinearLayout switchTestRow;
   @NonNull
   public final LinearLayout lwidRow;
   @NonNull
   public final Switch lwidSwitch;
   @NonNull
   public final TextView plateText;
   @NonNull
   public final View plateWarningView;
   @NonNull
   public final View brightnessValueView;
   @NonNull
   public final Switch brightnessSwitch;

   private SettingsPanelBinding(@NonNull ScrollView rootView, @NonNull TextView vipButton,
      @NonNull LinearLayout secondPhoneRow, @NonNull TextView secondPhoneButton,
      @NonNull LinearLayout driverRow, @NonNull LinearLayout switchTestRow,
      @NonNull LinearLayout lwidRow, @NonNull Switch lwidSwitch, @NonNull TextView plateText,
      @NonNull View plateWarningView, @NonNull View brightnessValueView,
      @NonNull Switch brightnessSwitch) {
      this.rootView = rootView;
      this.vipButton = vipButton;
      this.secondPhoneRow = secondPhoneRow;
      this.secondPhoneButton = secondPhoneButton;
      this.driverRow = driverRow;
      this.switchTestRow = switchTestRow;
      this.lwidRow = lwidRow;
      this.lwidSwitch = lwidSwitch;
      this.plateText = plateText;
      this.plateWarningView = plateWarningView;
      this.brightnessValueView = brightnessValueView;
      this.brightnessSwitch = brightnessSwitch;
   }

   @NonNull
   public ScrollView getRoot() {
      return rootView;
   }

   @NonNull
   public static SettingsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
      // Inflated detached; attachToParent true with a null parent throws in addView.
      View root = inflater.inflate(R.layout.utils_settings_panel, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static SettingsPanelBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      // Stops at the first missing view and reports its id; later ids are not checked.
      missingId: {
         id = R.id.tv_vip;
         TextView vipButton = ViewBindings.findChildViewById(rootView, id);
         if (vipButton == null) {
            break missingId;
         }

         id = R.id.ll_second_phone;
         LinearLayout secondPhoneRow = ViewBindings.findChildViewById(rootView, id);
         if (secondPhoneRow == null) {
            break missingId;
         }

         id = R.id.tv_second_phone;
         TextView secondPhoneButton = ViewBindings.findChildViewById(rootView, id);
         if (secondPhoneButton == null) {
            break missingId;
         }

         id = R.id.ll_driver;
         LinearLayout driverRow = ViewBindings.findChildViewById(rootView, id);
         if (driverRow == null) {
            break missingId;
         }

         id = R.id.ll_switch_test;
         LinearLayout switchTestRow = ViewBindings.findChildViewById(rootView, id);
         if (switchTestRow == null) {
            break missingId;
         }

         id = R.id.ll_lwid;
         LinearLayout lwidRow = ViewBindings.findChildViewById(rootView, id);
         if (lwidRow == null) {
            break missingId;
         }

         id = R.id.sw_lwid;
         Switch lwidSwitch = ViewBindings.findChildViewById(rootView, id);
         if (lwidSwitch == null) {
            break missingId;
         }

         id = R.id.tv_plate;
         TextView plateText = ViewBindings.findChildViewById(rootView, id);
         if (plateText == null) {
            break missingId;
         }

         id = R.id.iv_plate_warning;
         View plateWarningView = ViewBindings.findChildViewById(rootView, id);
         if (plateWarningView == null) {
            break missingId;
         }

         id = R.id.ll_brightness_value;
         View brightnessValueView = ViewBindings.findChildViewById(rootView, id);
         if (brightnessValueView == null) {
            break missingId;
         }

         id = R.id.sw_brightness;
         Switch brightnessSwitch = ViewBindings.findChildViewById(rootView, id);
         if (brightnessSwitch == null) {
            break missingId;
         }

         // The root must be a ScrollView or this cast throws.
         return new SettingsPanelBinding((ScrollView) rootView, vipButton, secondPhoneRow,
             secondPhoneButton, driverRow, switchTestRow, lwidRow, lwidSwitch, plateText,
             plateWarningView, brightnessValueView, brightnessSwitch);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
