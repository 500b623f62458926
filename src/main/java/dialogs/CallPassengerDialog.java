/*
 * Shows a dialog that lists one tappable entry per phone number in a DialNumberTask.DialNumberList
 * and opens the phone dialer for the chosen number. The constructor builds the whole dialog at
 * once from the shared plain layout of DialogStyles, so getDialog returns a finished dialog that
 * the caller still has to show. The standard button row is hidden and the numbers appear as text
 * options in the content list. Both a tapped option and the X back button dismiss the dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.DialNumberTask;

import java.util.ArrayList;

public class CallPassengerDialog extends DialogStyles {
    private Activity activity;
    /**
     * Source of the hint text and the numbers. It is read only while the dialog is being built.
     */
    private DialNumberTask.DialNumberList info;
    private Dialog dialog;
    /**
     * Container that receives the option views. It is assigned in buildDialog before addOptions
     * runs, which needs it.
     */
    private LinearLayout listLayout;

    public CallPassengerDialog(Activity activity, DialNumberTask.DialNumberList info) {
        this.activity = activity;
        this.info = info;
        this.buildDialog();
    }

    private Dialog buildDialog() {
        this.dialog = createPlainDialog(this.activity);
        TextView tvTitle = this.dialog.findViewById(R.id.tv_title);
        TextView tvContent = this.dialog.findViewById(R.id.tv_content);
        TextView btHelp = this.dialog.findViewById(R.id.bt_help);
        TextView btBack = this.dialog.findViewById(R.id.bt_back);
        View lineButtons = this.dialog.findViewById(R.id.divide_buttons);
        LinearLayout llButton = this.dialog.findViewById(R.id.ll_button);
        this.listLayout = this.dialog.findViewById(R.id.ll_content);
        String hintMsg = this.info.getHint();
        tvTitle.setText("撥給乘客");
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(2, 24.0F);
        tvContent.setText(hintMsg);
        tvContent.setTextColor(Color.parseColor(blackColor));
        tvContent.setTextSize(2, 16.0F);
        btHelp.setVisibility(View.INVISIBLE);
        btBack.setOnClickListener(v -> this.onCloseClick(v));
        btBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x_blue, 0, 0, 0);
        btBack.setText("");
        btBack.setVisibility(View.VISIBLE);
        setLayoutOrientation(llButton, 1);
        ScrollView contentWrapper = dialog.findViewById(R.id.sc_content);
        // Height 0 with weight 1 makes the content ScrollView fill whatever vertical space is left
        // in its LinearLayout parent, so the list of numbers scrolls inside that area.
        LinearLayout.LayoutParams scrLayoutParams = (LinearLayout.LayoutParams) contentWrapper.getLayoutParams();
        scrLayoutParams.height = 0;
        scrLayoutParams.weight = 1.0F;
        ScrollView buttonWrapper = this.dialog.findViewById(R.id.sc_button);
        buttonWrapper.setVisibility(View.GONE);
        this.addOptions();
        llButton.setVisibility(View.GONE);
        lineButtons.setVisibility(View.GONE);
        setBackKeyListener(this.dialog);
        return this.dialog;
    }

    private TextView createOptionView(String name, View.OnClickListener listener) {
        TextView option = new TextView(this.activity);
        option.setText(name);
        // Padding is in raw pixels (left 0, top 20, right 30, bottom 20). Text size unit 1 is dp,
        // and gravity 17 centres the label.
        option.setPadding(0, 20, 30, 20);
        option.setTextColor(Color.parseColor("#007AFF"));
        option.setTextSize(1, 22.0F);
        option.setGravity(17);
        option.setOnClickListener(listener);
        return option;
    }

    private void addOptions() {
        this.listLayout.setVisibility(View.VISIBLE);
        ArrayList options = this.createOptionViews(this.info);

        for (int i = 0; i < options.size(); ++i) {
            this.listLayout.addView((View) options.get(i));
        }

    }

    private ArrayList createOptionViews(DialNumberTask.DialNumberList info) {
        ArrayList<TextView> options = new ArrayList();
        ArrayList<DialNumberTask.DialNumber> numbers = info.getNumbers();

        for (int i = 0; i < numbers.size(); ++i) {
            DialNumberTask.DialNumber currentNumber = numbers.get(i);
            // currentNumber is a new local on each loop pass, so each lambda keeps its own number:
            // with three numbers, the second option dials the second one. An empty number list
            // leaves only the title, hint and X button.
            options.add(this.createOptionView(currentNumber.getButtonTitle(), (l) -> this.onCallClick(currentNumber, l)));
        }

        return options;
    }

    private void onCloseClick(View v) {
        this.dialog.dismiss();
    }

    private void onCallClick(DialNumberTask.DialNumber number, View v) {
        // ACTION_DIAL opens the dialer with the number from the tel: URI filled in; the user still
        // has to place the call. The dialog is closed after the dialer is started.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + number.getPhone()));
        this.activity.startActivity(intent);
        this.dialog.dismiss();
    }

    public Dialog getDialog() {
        return this.dialog;
    }
}
