package com.zalsalix.onedrv.onedrive;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * One row of the work-state menu: its label (android:text) with a check mark
 * (android:checkMark) that shows the state in force.
 */
public class UtilsDphWorkState extends AppCompatCheckedTextView {
    public UtilsDphWorkState(Context context) {
        super(context);
    }

    public UtilsDphWorkState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheck(boolean checked) {
        setChecked(checked);
    }
}
