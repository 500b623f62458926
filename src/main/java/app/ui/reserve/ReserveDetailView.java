package app.ui.reserve;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;

public class ReserveDetailView {
    View rootView;

    TextView locationView;
    TextView timeView;
    TextView nameView;
    TextView phoneView;

    TextView nameTitleView;
    TextView phoneTitleView;

    boolean isPickup;

    final int blueColor = Color.parseColor("#007AFF");
    final int blackColor = Color.parseColor("#000000");
    final int whiteColor = Color.parseColor("#FFFFFF");
    final int grayColor = Color.parseColor("#737373");

    public ReserveDetailView(Context context, boolean isPickup) {
        // Inflated without a parent, so layout params are set here to span the full width and wrap
        // the height.
        rootView = View.inflate(context, R.layout.utils_reserve_detail, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.isPickup = isPickup;

        // Views must be bound before setDetails or applyColors use them.
        bindViews();
    }

    private void bindViews() {
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);

        nameTitleView = (TextView) rootView.findViewById(R.id.tv_name_title);
        phoneTitleView = (TextView) rootView.findViewById(R.id.tv_phone_title);
    }

    /**
     * AppState.debugMode is read on every call, so colors and icons follow the mode current when
     * setDetails runs. Time and name switch between white and black text.
     */
    private void applyColors() {
        locationView.setTextColor(blueColor);
        timeView.setTextColor(AppState.debugMode ? whiteColor : blackColor);
        nameView.setTextColor(AppState.debugMode ? whiteColor : blackColor);
        phoneView.setTextColor(blueColor);

        nameTitleView.setTextColor(grayColor);
        phoneTitleView.setTextColor(grayColor);

        // Drawable resources chosen by the display mode and the pickup flag
        int timeId = AppState.debugMode ? 2131230902 : 2131230901;
        // A 0 id leaves that side without a drawable; only the left icon is set.
        timeView.setCompoundDrawablesWithIntrinsicBounds(timeId, 0, 0, 0);

        int locationId = isPickup ? 2131230896 : 2131230897;
        locationView.setCompoundDrawablesWithIntrinsicBounds(locationId, 0, 0, 0);
    }

    public View getView() {
        return rootView;
    }

    public void setDetails(String location, String time, String name, String phone) {
        locationView.setText(location);
        timeView.setText(time);
        nameView.setText(name);
        phoneView.setText(phone);

        // Colors and icons are reapplied after every text update rather than once at construction.
        applyColors();
    }
}
