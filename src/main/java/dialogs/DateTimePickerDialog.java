/*
 * Shows a date-and-time picker dialog whose confirm button passes the chosen moment to a
 * TextInputListener as a text timestamp. Three NumberPickers are inflated into the content area: a
 * date wheel listing today and the 59 days before it, and hour and minute wheels preset to the
 * current time. On confirm, the displayed labels of the three wheels are read back and joined into
 * the form "yyyy-MM-dd HH:mm:00". Cancel only closes the dialog. The pickers hold all of the
 * state, and nothing is kept from one dialog to the next.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import revenue.AmountInputFragment;

public abstract class DateTimePickerDialog extends DialogStyles {

    public static Dialog createDateTimeDialog(Context context, AmountInputFragment.TextInputListener listener) {
        Dialog dialog = createPlainDialog(context);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.ll_content);


        int orientation = LinearLayout.HORIZONTAL;
        setLayoutOrientation(llButton, orientation);


        int numButtons = 2;
        ArrayList buttons = new ArrayList();
        createButtonViews(context, buttons, numButtons, llButton.getOrientation());

        addButtonsWithDividers(context, llButton, buttons, llButton.getOrientation());

        llButton.setGravity(Gravity.CENTER);
        String title = "選擇時間";
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor(blueColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // The usual message view is hidden because the pickers are placed in ll_content instead.
        tvContent.setVisibility(View.GONE);

        View contentView = View.inflate(context, R.layout.dialog_revenue_time_picker, null);
        NumberPicker npDate = (NumberPicker) contentView.findViewById(R.id.np_date);
        NumberPicker npHour = (NumberPicker) contentView.findViewById(R.id.np_hour);
        NumberPicker npMinute = (NumberPicker) contentView.findViewById(R.id.np_minute);
        setupDatePicker(npDate);
        setupHourPicker(npHour);
        setupMinutePicker(npMinute);
        llContent.addView(contentView);
        llContent.setVisibility(View.VISIBLE);

        // Index 0 of the created buttons becomes confirm and index 1 becomes cancel.
        setupConfirmButton(dialog, (TextView) buttons.get(0), listener, npDate, npHour, npMinute);
        setupCancelButton(dialog, (TextView) buttons.get(1));
        return dialog;
    }

    /**
     * The wheel's value is an index into displayedDate. Index 0 is today and index 59 is 59 days
     * ago. The value keeps its default of 0, so the dialog opens on today.
     */
    private static void setupDatePicker(android.widget.NumberPicker numberPicker){
        // use static values
        int numDateShown = 60;
        String[] displayedDate = new String[numDateShown];
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        DateFormat sdfPreview = new SimpleDateFormat("yyyy-MM-dd");
        for(int i=0; i<numDateShown; i++) {
            Date d = calendar.getTime();
            String wkDay = weekdayName(calendar);
            // Each label is the formatted date followed by a one-character weekday in parentheses,
            // 13 characters in all. The confirm handler's three-character trim relies on exactly
            // this suffix.
            displayedDate[i] = sdfPreview.format(d) + "(" + wkDay + ")";
            // Stepping back one day per entry means only today and past days can be picked, never
            // future ones.
            calendar.add(Calendar.DATE, -1);
        }
        // With wrapping off, scrolling stops at both ends instead of jumping from today to the
        // oldest day.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(displayedDate);
        numberPicker.setMaxValue(numDateShown-1);
    }

    /**
     * Maps Calendar's day-of-week to a single character. The default branch covers Sunday, the one
     * day not listed. Every result is exactly one character long.
     */
    private static String weekdayName(Calendar calendar) {
        switch(calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
            default:
                return "日";
        }
    }

    private static void setupHourPicker(android.widget.NumberPicker numberPicker){
        // use static values
        int numHourShown = 24;
        String[] displayedHour = new String[numHourShown];
        for(int h=0; h<numHourShown; h++){
            // Zero-padding turns index 7 into "07", so the label can be copied straight into the
            // timestamp.
            String hourDisplayed = String.format("%02d", h);
            displayedHour[h] = hourDisplayed;
        }
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setDisplayedValues(displayedHour);

        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        // The maximum is set before setValue so that the current hour, 0 to 23, already lies
        // inside the picker's range when it is selected.
        numberPicker.setMaxValue(numHourShown-1);
        numberPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
    }

    private static void setupMinutePicker(android.widget.NumberPicker numberPicker){
        // use static values
        int numMinuteShown = 60;
        String[] displayedMinute = new String[numMinuteShown];
        for(int m=0; m<numMinuteShown; m++){
            String minuteDisplayed = String.format("%02d", m);
            displayedMinute[m] = minuteDisplayed;
        }
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setDisplayedValues(displayedMinute);
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        numberPicker.setMaxValue(numMinuteShown-1);
        // Preselects the current minute. With a maximum of 59, every minute value fits.
        numberPicker.setValue(calendar.get(Calendar.MINUTE));
    }

    private static void setupCancelButton(Dialog dialog, TextView cancelButton) {
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor(redColor));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dialog.dismiss();
            }
        });
    }

    private static void setupConfirmButton(Dialog dialog, TextView confirmButton,
                                           AmountInputFragment.TextInputListener listener, NumberPicker npDate,
                                           NumberPicker npHour, NumberPicker npMinute) {
        confirmButton.setText("確定");
        confirmButton.setTextColor(Color.parseColor(blueColor));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getValue is an index into the displayed array, so this reads back the selected
                // row's label. Cutting three characters below removes the parentheses and the
                // weekday and leaves the ten-character yyyy-MM-dd part.
                String date = npDate.getDisplayedValues()[npDate.getValue()];
                // remove weekday in date string
                String finalDate = date.substring(0, date.length() - 3);
                String finalHour = npHour.getDisplayedValues()[npHour.getValue()];
                String finalMinute = npMinute.getDisplayedValues()[npMinute.getValue()];
                // Example: hour index 9 and minute index 5 give "09" and "05", so the result is
                // the date followed by " 09:05:00". Seconds are always zero.
                String finalService = finalDate +" "+finalHour+":"+finalMinute+":00";
                // The listener must be non-null. It is called before the dialog is dismissed.
                listener.onValue(finalService);
                dialog.dismiss();
            }
        });
    }
}
