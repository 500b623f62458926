/*
 * Shows one revenue record for viewing or editing, with a date, an amount typed on an on-screen
 * keypad, and an optional address and memo. onCreate reads the record and two edit permissions
 * from the argument bundle. onCreateView then builds either the keypad or the memo line from those
 * permissions, wires the listeners and calls populateFields. Keypad presses change the amount
 * field and refresh the cash text, and the date picker writes straight into the date text. Saving
 * disables the inputs and hands the shown date and amount to a background task whose SaveCallback
 * re-enables them, reports the result and closes the screen.
 */
package revenue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.binding.DphRevenueEditBinding;
import app.common.BackgroundStyles;
import config.AppState;
import app.fragments.BaseJsonFragment;
import app.model.StringCallback;

import com.zalsalix.onedrv.onedrive.MainActivity;

import dialogs.DateTimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

import app.revenue.SetCustomBillTask;

public class AmountInputFragment extends BaseJsonFragment {
    /**
     * Set in onAttach; used to build views, show dialogs and pop this screen, and also read by
     * SaveCallback.
     */
    MainActivity activity;
    private String recordId;
    private String recordName;
    /**
     * Original record time from the arguments; null means populateFields shows the current time
     * instead, and SaveCallback compares it with the edited date text.
     */
    String date;
    /**
     * Receives the date part of saved dates from SaveCallback; it may stay null, and the callback
     * checks for that.
     */
    StringCallback resultListener;
    private String address;
    private String memo;

    DphRevenueEditBinding binding;
    /**
     * Twelve keys filled by buildKeypad in the order 1 to 9, C, 0, backspace; entries stay null
     * when the keypad is not built, which setInputsEnabled allows for.
     */
    private Button[] keypadButtons = new Button[12];
    private LinearLayout[] rows = new LinearLayout[4];
    /**
     * Whole amount shown in tvCash and sent as the cash value when saving.
     */
    private int amount = 0;
    private boolean canEditDate = false;
    private boolean canEditCash = false;
    boolean isNew = false;

    private void appendDigit(int digit, View v) {
        // Caps the entry: a digit is accepted only while amount is at most 10000, so 10000
        // followed by 9 gives 100009, while from 10001 on further digits are ignored.
        if (amount * 10 > 100000) {
            return;
        }
        amount = (amount * 10) + digit;
        binding.tvCash.setText(String.valueOf(amount));
    }

    private void onSaveClick(View v) {
        // Inputs stay disabled until SaveCallback re-enables them on success or failure, which
        // blocks a second save while the task runs.
        setInputsEnabled(false);
        // The date is taken from the shown text rather than the date field, so a date picked in
        // the dialog is the one saved.
        SetCustomBillTask task = new SetCustomBillTask(recordId, recordName, binding.tvDate.getText().toString(), String.valueOf(amount), isNew, new SaveCallback(this));
        // Each save runs on its own newly created single-thread executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    final void setInputsEnabled(boolean enabled) {
        for (int i = 0; i < keypadButtons.length; ++i) {
            if (keypadButtons[i] != null) {
                setViewEnabled(enabled, keypadButtons[i]);
            }
        }

        // The date field and save button also depend on the edit permissions, so re-enabling after
        // a save never unlocks a field that was read-only from the start; save stays usable when
        // either date or amount is editable.
        setViewEnabled(enabled && canEditDate, binding.tvDate);
        setViewEnabled(enabled && (canEditCash || canEditDate) ? true : false, binding.tvSave);
    }

    private void setViewEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
        // Disabled views are dimmed to 20 percent opacity as well as made unclickable.
        view.setAlpha(enabled ? 1.0F : 0.2F);
    }

    private void populateFields() {
        if (date == null) {
            // The seconds are written as a literal 00, so a new record's time is cut to the
            // minute.
            DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            binding.tvDate.setText(timeFormat.format(new Date()));
        } else {
            binding.tvDate.setText(date);
        }

        binding.tvCash.setText(String.valueOf(amount));

        // Removes the picker icon beside a date that cannot be edited.
        if (!canEditDate) {
            binding.tvDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // New records get a fixed title, fully read-only records are titled with the record name,
        // and editable existing records keep the layout's title.
        if (isNew) {
            binding.tvTitle.setText("新增現金");
        } else if (!canEditCash && !canEditDate) {
            binding.tvTitle.setText(recordName);
        }

        // An empty address hides the address line, and the early return skips setting its text.
        if (address.length() == 0) {
            binding.tvAddress.setVisibility(View.GONE);
            return;
        }
        binding.tvAddress.setText(address);
    }

    private View.OnClickListener makeClearListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                AmountInputFragment.this.clearAmount(view);
            }
        };

        return listener;
    }

    // Builds a 4x3 numeric keypad inside the buttons layout
    private void buildKeypad() {
        // Four rows with zero height and weight 1 share the keypad height equally.
        for (int i = 0; i < rows.length; ++i) {
            LinearLayout row = new LinearLayout(activity);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, 0);
            rowParams.weight = 1.0F;
            row.setLayoutParams(rowParams);
            rows[i] = row;
            binding.buttonsLayout.addView(row);
        }

        for (int i = 0; i < keypadButtons.length; ++i) {
            Button button = new Button(activity);
            // Zero width and weight 1 give three equal keys per row; key i goes into row i / 3, so
            // keys 0 to 2 fill row 0 and key 11 lands in row 3.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
            params.setMargins(5, 5, 5, 5);
            params.weight = 1.0F;
            button.setLayoutParams(params);
            // 17 is center gravity.
            button.setGravity(17);
            LinearLayout row = rows[i / 3];
            row.addView(button);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0F);
            button.setTypeface(null, Typeface.BOLD);
            // Key colors switch with the global debugMode flag.
            button.setBackgroundColor(Color.parseColor(AppState.debugMode ? "#6B6B6B" : "#CBCBCB"));
            button.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
            keypadButtons[i] = button;
        }

        keypadButtons[0].setText("1");
        keypadButtons[0].setOnClickListener(makeDigitListener(1));
        keypadButtons[1].setText("2");
        keypadButtons[1].setOnClickListener(makeDigitListener(2));
        keypadButtons[2].setText("3");
        keypadButtons[2].setOnClickListener(makeDigitListener(3));
        keypadButtons[3].setText("4");
        keypadButtons[3].setOnClickListener(makeDigitListener(4));
        keypadButtons[4].setText("5");
        keypadButtons[4].setOnClickListener(makeDigitListener(5));
        keypadButtons[5].setText("6");
        keypadButtons[5].setOnClickListener(makeDigitListener(6));
        keypadButtons[6].setText("7");
        keypadButtons[6].setOnClickListener(makeDigitListener(7));
        keypadButtons[7].setText("8");
        keypadButtons[7].setOnClickListener(makeDigitListener(8));
        keypadButtons[8].setText("9");
        keypadButtons[8].setOnClickListener(makeDigitListener(9));
        // The bottom row holds clear, zero and backspace, so from here on the array index no
        // longer matches the digit.
        keypadButtons[9].setText("C");
        keypadButtons[9].setOnClickListener(makeClearListener());
        keypadButtons[10].setText("0");
        keypadButtons[10].setOnClickListener(makeDigitListener(0));
        keypadButtons[11].setText("←");
        keypadButtons[11].setOnClickListener(makeBackspaceListener());
    }

    private View.OnClickListener makeDateListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                AmountInputFragment.this.showDatePicker(view);
            }
        };

        return listener;
    }

    private View.OnClickListener makeBackspaceListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                AmountInputFragment.this.deleteDigit(view);
            }
        };

        return listener;
    }

    /**
     * Adapts the date picker's result to setDateText.
     */
    private TextInputListener makeTextListener() {
        TextInputListener listener = new TextInputListener() {
            public void onValue(String text) {
                AmountInputFragment.this.setDateText(text);
            }
        };

        return listener;
    }

    private View.OnClickListener makeCloseListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                AmountInputFragment.this.closeScreen(view);
            }
        };

        return listener;
    }

    /**
     * Each key's listener captures its own digit.
     */
    private View.OnClickListener makeDigitListener(int digit) {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                AmountInputFragment.this.appendDigit(digit, view);
            }
        };

        return listener;
    }

    private View.OnClickListener makeSaveListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                AmountInputFragment.this.onSaveClick(view);
            }
        };

        return listener;
    }

    /**
     * Returns the text before the first space, so a value "D T" yields "D"; text without a space,
     * including an empty string, comes back unchanged.
     */
    final String extractDatePart(String text) {
        String[] parts = text.split(" ");
        if (parts.length < 2) {
            return text;
        }

        return parts[0];
    }

    private void clearAmount(View v) {
        amount = 0;
        binding.tvCash.setText(String.valueOf(amount));
    }

    private void showDatePicker(View v) {
        DateTimePickerDialog.createDateTimeDialog(activity, makeTextListener()).show();
    }

    private void deleteDigit(View v) {
        // Integer division drops the last digit: 1234 becomes 123, and 0 stays 0.
        amount /= 10;
        binding.tvCash.setText(String.valueOf(amount));
    }

    private void setDateText(String text) {
        binding.tvDate.setText(text);
    }

    private void closeScreen(View v) {
        activity.popFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Without arguments every field keeps its initial value.
        Bundle args = getArguments();

        if (args != null) {
            recordName = args.getString("name");
            // Missing keys fall back to these defaults; isNew falls back to true here, while the
            // field itself starts out false.
            recordId = args.getString("id", "0");
            date = args.getString("date");
            amount = args.getInt("cash", 0);
            canEditDate = args.getBoolean("canEditDate", false);
            canEditCash = args.getBoolean("canEditCash", false);
            isNew = args.getBoolean("isNew", true);
            address = args.getString("address", "");
            memo = args.getString("memo", "");
        }
    }

    /**
     * Must be set before a save completes for the callback to receive the saved date;
     * RevenueAdapter sets it before showing this screen.
     */
    public void setResultListener(StringCallback listener) {
        resultListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = DphRevenueEditBinding.inflate(inflater, container, false);
        BackgroundStyles.setRectBackgroundHex(binding.llCash, "#FFFFFF", 3, "#979797");
        // 0 and 8 are VISIBLE and GONE: an editable amount shows the keypad, a read-only one shows
        // the memo instead.
        binding.buttonsLayout.setVisibility(canEditCash ? 0 : 8);
        binding.tvMemo.setVisibility(canEditCash ? 8 : 0);

        if (canEditCash) {
            buildKeypad();
        } else {
            binding.tvMemo.setText(memo);
        }

        binding.ivBack.setOnClickListener(makeCloseListener());
        // With nothing editable the save button is made invisible (4), so it still takes its
        // space, and no save listener is attached.
        if (!canEditDate && !canEditCash) {
            binding.tvSave.setVisibility(4);
        } else {
            binding.tvSave.setOnClickListener(makeSaveListener());
        }

        if (canEditDate) {
            binding.tvDate.setOnClickListener(makeDateListener());
        }

        // Runs last because it fills views that must already be inflated and reads permissions set
        // in onCreate.
        populateFields();
        return binding.getRoot();
    }

    /**
     * Callback type through which the date picker dialog returns the picked text.
     */
    public interface TextInputListener {
        void onValue(String text);
    }
}
