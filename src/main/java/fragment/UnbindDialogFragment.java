/*
 * Shows a confirmation dialog for releasing an offset. The cancel button dismisses it, and the
 * confirm button calls the callback given to setCallback without dismissing. The binding's back
 * and help buttons are hidden. The two text buttons are built in code and added to llButton as a
 * horizontal row with a light divider between them. setFullWidth widens the window and makes its
 * background transparent so the layout's own shape shows.
 */
package fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.binding.DialogIosVersionBinding;
import com.energyworldlimited.onetaxi.R;
import config.AppState;
import dialogs.DialogStyles;
import app.common.ThemeColors;
import app.common.ResourceUtils;

public class UnbindDialogFragment extends DialogFragment {
    /**
     * Stays null until setCallback is called, and confirm taps then do nothing.
     */
    private DialogStyles.DismissCallback callback = null;
    private DialogIosVersionBinding binding;

    private TextView createButton() {
        // Reads the row's orientation at creation time, so setupDividers must run first. A
        // horizontal row gives each button weight 1 for equal halves, and a vertical one makes
        // each span full width.
        LinearLayout.LayoutParams params = binding.llButton.getOrientation() == LinearLayout.HORIZONTAL ?
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.parseColor("#00000000"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        // Twenty density-independent pixels above and below, converted with the screen density, so
        // density 3 gives 60 pixels each.
        textView.setPadding(0, (int)(20f * ThemeColors.getDensity()),0, (int)(20f * ThemeColors.getDensity()));
        return textView;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        if(callback != null) {
            callback.onAction();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogIosVersionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Needs a dialog that already exists, which holds in onViewCreated. horizontalMargin is a
     * fraction of the container width, so 0.2 leaves a side margin even with MATCH_PARENT.
     */
    protected static void setFullWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0.2F;
        window.setAttributes(layoutParams);
    }

    /**
     * Orientation 0 and 1 match LinearLayout.HORIZONTAL and VERTICAL, and any other value leaves
     * the layout untouched. The divider thickness is scaleFactor truncated to int, so 2.5 gives 2
     * pixels. A size of -1 leaves the other dimension to the layout.
     */
    private static void setupDividers(LinearLayout linearLayout, int orientation) {
        if (orientation == 0) {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setSize((int) (AppState.scaleFactor * 1.0F), -1);
            gradientDrawable.setColor(Color.parseColor("#F3F3F3"));
            linearLayout.setDividerDrawable(gradientDrawable);
        } else if (orientation == 1) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#F3F3F3"));
            gradientDrawable.setSize(-1, (int) (AppState.scaleFactor * 1.0F));
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFullWidth(getDialog());
        binding.tvTitle.setText("解除折抵");
        binding.tvContent.setText("確定要解除折抵嗎? 請注意強迫乘客解除折抵會被投訴。解除後，如要再折抵，需重新選擇。");
        binding.btBack.setVisibility(View.INVISIBLE);
        binding.btHelp.setVisibility(View.INVISIBLE);
        // Must come before createButton, which reads this orientation to choose each button's
        // layout params.
        setupDividers(binding.llButton, LinearLayout.HORIZONTAL);
        TextView btLeft = createButton();
        btLeft.setText("不解除了");
        btLeft.setOnClickListener(v -> onCancelClick(v));
        btLeft.setTextColor(ResourceUtils.getColor(getContext(),  R.color.NormalColorBlue));
        TextView btRight = createButton();
        btRight.setText("確認解除折抵");
        btRight.setTextColor(ResourceUtils.getColor(getContext(),  R.color.NormalColorBlue));
        btRight.setOnClickListener(v -> onConfirmClick(v));
        // Added in this order, so cancel sits on the left and confirm on the right.
        binding.llButton.addView(btLeft);
        binding.llButton.addView(btRight);
    }

    public void setCallback(DialogStyles.DismissCallback callback) {
        this.callback = callback;
    }

}
