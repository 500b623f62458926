package com.zalsalix.onedrv.onedrive;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.binding.DphWorkStateBinding;

/**
 * One row of the work-state menu, laid out by utils_dph_work_state: a check mark that shows the
 * state in force, the state's circle, its label (android:text) and a sub text.
 */
public class UtilsDphWorkState extends FrameLayout {
    private DphWorkStateBinding binding;

    public UtilsDphWorkState(Context context) {
        this(context, null);
    }

    public UtilsDphWorkState(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DphWorkStateBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        binding.tvMainText.setText(text);
        binding.tvSubText.setVisibility(View.GONE);
        setCheck(false);
    }

    public void setCheck(boolean checked) {
        binding.ivCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
