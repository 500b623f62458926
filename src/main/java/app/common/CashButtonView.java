/*
 * Inflates the cash payment button layout and sets the description to the PayButton's content, in
 * white when debug mode is on and in black otherwise; buttonView is left for the caller to set up.
 */
package app.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cashpay.PayButton;
import com.energyworldlimited.onetaxi.R;

public class CashButtonView {
    public TextView descriptionView;
    public TextView buttonView;
    public View view;

    public CashButtonView(Activity activity, PayButton data) {
        this.view = View.inflate(activity, R.layout.utils_payment_cash_button_view, null);
        this.descriptionView = (TextView) this.view.findViewById(R.id.tv_pay_desc);
        this.buttonView = (TextView) this.view.findViewById(R.id.tv_button);
        descriptionView.setText(data.content);
        descriptionView.setTextColor(Color.parseColor(config.AppState.debugMode ? "#FFFFFF" : "#000000"));

    }
}
