/*
 * A DialogFragment that shows a title, a message and a row or column of options the user can tap.
 * The constructors set the title and message and add a first option, labelled 關閉 with no callback
 * by default. onCreateView inflates the binding, onViewCreated fills in the texts and builds one
 * TextView per option, and onResume sizes the window. Tapping any option dismisses the fragment
 * and then runs that option's callback, if it has one.
 */
package dialogs;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.binding.DialogIosVersionBinding;
import app.common.ThemeColors;

import java.util.ArrayList;

public class OptionDialogFragment extends DialogFragment {
    private DialogIosVersionBinding binding;
    private String title;
    private String message;

    /**
     * Options in display order; the constructor adds the cancel option first.
     */
    private ArrayList<OptionItem> options = new ArrayList<OptionItem>();
    /**
     * With ORIENTATION_DEFAULT, the layout depends on the number of options; see addOptionViews.
     */
    private Orientation orientation = Orientation.ORIENTATION_DEFAULT;

    /**
     * Empty title and message make onViewCreated hide both.
     */
    public OptionDialogFragment() {
        this("", "");
    }

    public OptionDialogFragment(String title, String message) {
        this(title, message, "關閉", null);
    }

    public OptionDialogFragment(String title, String message, String cancel, DialogStyles.DismissCallback callback) {
        this.title = title;
        this.message = message;
        options.add(new OptionItem(cancel,callback));
    }

    /**
     * Runs once per view creation, after the binding exists. The test reads as (DEFAULT and at
     * most two options) or HORIZONTAL, because && binds tighter than ||. With DEFAULT, two options
     * sit side by side and three are stacked.
     */
    private void addOptionViews() {
        for(int i=0;i<options.size();i++) {
            if (orientation == Orientation.ORIENTATION_DEFAULT && options.size() <= 2 || orientation == Orientation.ORIENTATION_HORIZONTAL) {
                var optionItem = options.get(i);
                // Width 0 with weight 1 splits the row evenly, so each of two options takes half
                // of it.
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvParams.weight = 1.0f;
                TextView optionView = new TextView(getContext());
                optionView.setLayoutParams(tvParams);
                optionView.setGravity(Gravity.CENTER);
                optionView.setBackgroundColor(Color.parseColor("#00000000"));
                optionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // Multiplying 20 by the density turns 20dp into pixels, for example 40px at
                // density 2.0.
                optionView.setPadding(0, (int) (20 * ThemeColors.getDensity()), 0, (int) (20 * ThemeColors.getDensity()));
                optionView.setText(optionItem.text);
                optionView.setTextColor(optionItem.textColor);
                optionView.setOnClickListener((v) -> {
                    onHorizontalOptionClick(optionItem, v);
                });
                binding.llButton.addView(optionView);

                if (i != options.size() -1) {
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams((int) (1 * ThemeColors.getDensity()), -1);
                    dividerParams.setMargins(0, 0, 0, (int) (1 * ThemeColors.getDensity()));
                    View divider = new View(getContext());
                    divider.setBackgroundColor(Color.parseColor("#F3F3F3"));
                    divider.setLayoutParams(dividerParams);
                }
            }
            else {
                OptionItem optionItem = options.get(i);
                // Stacked options fill the width, and each is only as tall as its text.
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView optionView = new TextView(getContext());
                optionView.setLayoutParams(tvParams);
                optionView.setGravity(Gravity.CENTER);
                optionView.setBackgroundColor(Color.parseColor("#00000000"));
                optionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                optionView.setPadding(0, (int) (20 * ThemeColors.getDensity()), 0, (int) (20 * ThemeColors.getDensity()));
                optionView.setText(optionItem.text);
                optionView.setTextColor(optionItem.textColor);
                optionView.setOnClickListener((v) -> {
                    onVerticalOptionClick(optionItem, v);
                });
                binding.llButton.addView(optionView);
                if (i != options.size() -1) {
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * ThemeColors.getDensity()));
                    dividerParams.setMargins((int) (1 * ThemeColors.getDensity()), 0, (int) (1 * ThemeColors.getDensity()), 0);
                    View divider = new View(getContext());
                    divider.setBackgroundColor(Color.parseColor("#F3F3F3"));
                    divider.setLayoutParams(dividerParams);
                }
            }
        }
    }

    /**
     * Dismiss comes first, and a null listener makes the tap a plain close. onVerticalOptionClick
     * below does the same.
     */
    private void onHorizontalOptionClick(OptionItem optionItem,View view) {
        dismiss();
        if (optionItem.listener != null) {
            optionItem.listener.onAction();
        }
    }

    private void onVerticalOptionClick(OptionItem optionItem,View view) {
        dismiss();
        if (optionItem.listener != null) {
            optionItem.listener.onAction();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh tree is inflated for every view, so a recreated view starts empty.
        binding = DialogIosVersionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width is 85% of the whole screen, taken from the system display metrics. For
        // example, a screen 1080px wide gives 918px. The height wraps the content.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(
                        (int) (displayMetrics.widthPixels * 0.85),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // A transparent window background lets the inflated layout's own background show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty title hides the whole title container, not just the text.
        if (this.title.length() != 0) {
            binding.tvTitle.setText(this.title);
        }
        else {
            binding.rootTitle.setVisibility(View.GONE);
        }
        if (this.message.length() != 0) {
            binding.tvContent.setText(this.message);
        }
        else {
            binding.tvContent.setVisibility(View.GONE);
        }
        // With no options, the divider above the buttons is hidden.
        if (options.size() == 0) {
            binding.divideButtons.setVisibility(View.GONE);
        }
        addOptionViews();
    }

    /**
     * One option: a label, a fixed blue text colour and an optional callback.
     */
    class OptionItem {
        public int textColor;
        public DialogStyles.DismissCallback listener;
        public String text;

        OptionItem(String text, DialogStyles.DismissCallback listener) {
            this.text = text;
            this.textColor = Color.parseColor("#007AFF");
            this.listener = listener;
        }
    }

    /**
     * DEFAULT chooses by option count. Only HORIZONTAL and DEFAULT are tested by name, so VERTICAL
     * falls through to the stacked branch.
     */
    enum Orientation {
        ORIENTATION_DEFAULT,
        ORIENTATION_VERTICAL,
        ORIENTATION_HORIZONTAL
    }
}
