package app.revenue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import app.common.BackgroundStyles;
import app.common.ResourceUtils;

import dialogs.DialogStyles;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Builds a non-cancelable input dialog with a title, a centered EditText, a "show" CheckBox
 * (checked by default) and two buttons. The dialog is built in the constructor and exposed through
 * getDialog. Until setOnConfirmCallback is called, both buttons only dismiss. After that, the
 * second button passes the typed text to the callback and then dismisses. setOnCheckedCallback
 * forwards CheckBox changes as a Boolean, and the other setters change the CheckBox directly.
 */
public class DialogBuilder extends DialogStyles {
    // 通用的回調接口，接受一個任意類型的結果
    public interface ResultCallback {
        /**
         * The result is passed as an Object: a String for confirm and a boxed Boolean for check
         * changes, so callbacks must cast.
         */
        void onResult(Object result);
    }

    private Activity activity;
    private Dialog dialog;
    private EditText editText;
    private ArrayList<TextView> buttons = new ArrayList<>();
    private CheckBox showCheckBox;  // 顯示 MVPN 的 CheckBox

    private ResultCallback confirmCallback;
    private ResultCallback cancelCallback;

    // Builds the MVPN input dialog for the given activity
    public DialogBuilder(Activity activity) {
        this.activity = activity;
        this.confirmCallback = confirmCallback;
        this.cancelCallback = cancelCallback;
        try {
            buildDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is read before dismissing, and the callback runs before dismiss. A callback that
     * throws therefore leaves the dialog open.
     */
    private void submitInput(ResultCallback callback, View v) {
        String input = editText.getText().toString(); // 獲取輸入框的內容
        callback.onResult(input); // 執行回調，將輸入框的值作為參數傳遞
        dialog.dismiss(); // 關閉 Dialog
    }

    private Dialog buildDialog() throws JSONException {
        dialog = DialogStyles.createPlainDialog(activity);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        View divideButtons = (View) dialog.findViewById(R.id.divide_buttons);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        LinearLayout llContent = (LinearLayout) dialog.findViewById(R.id.ll_content);

        title.setVisibility(View.VISIBLE);
        title.setText("輸入MVPN");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);   // 設定文字字體大小為 24sp

        content.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        editText = new EditText(activity);
        editText.setHint("輸入MVPN"); // 設置默認提示文字
        editText.setHintTextColor(Color.parseColor("#808080")); // 設置提示文字顏色為 #808080
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24); // 設置字體大小為 24dp
        editText.setGravity(Gravity.CENTER); // 設置文字置中
        editText.setTextColor(Color.parseColor("#000000"));  // 設置文字顏色為 #000000
        editText.setPadding(20, 20, 20, 20); // 設置內邊距
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(20, 20, 20, 20); // 設置 EditText 邊距
        editText.setLayoutParams(layoutParams);
        int borderSize = 20;
        BackgroundStyles.styleTextButtonHex(activity, editText, "#F2F2F2", "#000000", 17, borderSize,"");
        llContent.addView(editText);

        // 添加 CheckBox
        showCheckBox = new CheckBox(activity);
        showCheckBox.setText("顯示MVPN");  // 設定文字
        showCheckBox.setTextColor(ResourceUtils.getColor(activity, R.color.black));  // 設置文字顏色為黑色
        showCheckBox.setChecked(true);  // 預設選中
        llContent.addView(showCheckBox);

// Set button text and actions
        setLayoutOrientation(llButton, LinearLayout.VERTICAL);

        llButton.setVisibility(View.VISIBLE);
        divideButtons.setVisibility(View.VISIBLE);

        setLayoutOrientation(llButton, LinearLayout.HORIZONTAL);
        // The rest of this method relies on the list holding buttons at indices 0 and 1.
        createButtonViews(activity, buttons,2,0);

        // Passes the layout's current orientation, which is horizontal after the call above.
        addButtonsWithDividers(activity, llButton, buttons, llButton.getOrientation());
        setTextWithColor(buttons.get(0), "返回", DialogStyles.blueColor);
        setTextWithColor(buttons.get(1), "確認", DialogStyles.blueColor);

        buttons.get(0).setOnClickListener(this::onBackClicked);
        // A placeholder that only dismisses. setOnConfirmCallback replaces this listener on the
        // same button.
        buttons.get(1).setOnClickListener(this::onCancelClicked);

        dialog.setCancelable(false);
        setBackKeyListener(dialog);

        return dialog;
    }

    private void onBackClicked(View view) {
        dialog.dismiss();  // Close the dialog
    }

    private void onCancelClicked(View view) {
        dialog.dismiss();  // Close the dialog
    }

    /**
     * Drops buttonView and reports only the new checked state.
     */
    private static void notifyChecked(ResultCallback callback, CompoundButton buttonView, boolean isChecked) {
        callback.onResult(isChecked);
    }

    public void setChecked(boolean checked) {
        showCheckBox.setChecked(checked); // 直接設置 CheckBox 狀態
    }

    public void setCheckBoxVisible(boolean shown) {
        showCheckBox.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces any earlier change listener. Calling setChecked afterwards fires this callback when
     * the state actually changes.
     */
    public void setOnCheckedCallback(ResultCallback callback) {
        showCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                notifyChecked(callback, buttonView, isChecked)
        );
    }

    /**
     * Each call replaces the previous listener, so only the last callback receives the input.
     */
    public void setOnConfirmCallback(ResultCallback callback) {
        buttons.get(1).setOnClickListener(v -> submitInput(callback, v));
    }

    public Dialog getDialog() {
        return dialog;
    }
}
