package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.BackgroundStyles;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.TripInfoDialog;

public class PaymentFragment extends Fragment {
    private final String tag = PaymentFragment.class.getSimpleName();

    private Activity activity;
    private PaymentFragment self;

    private View rootView;
    private LorriLinManager taskManager;

    private TextView titleView;
    private LinearLayout mainLayout;
    private TextView qrButton;
    private TextView completeButton;
    private TextView collectHint;
    private TextView qrCodeButton;

    // Small views
    private TextView backButton;
    private TextView helpButton;

    // Confirm cash views
    private View confirmView;
    private TextView confirmTitle;
    private TextView confirmCash;

    private final int hintSize = 17; // hintSize
    private final int buttonSize = 24;

    //  Listeners
    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cash payment is completed on the task manager before the fragment is popped,
            // while activity and taskManager are still set.
            taskManager.completeCashPayment();
            ((MainActivity) activity).popFragment();
        }
    };

    private View.OnClickListener qrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) activity).showQrPayment();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) activity).popFragment();
        }
    };

    // Init views
    private void initConfirmView() {
        confirmView = View.inflate(activity, R.layout.utils_payment_confirm_cash, null);
        confirmView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        confirmTitle = confirmView.findViewById(R.id.tv_payment_confirm_title);
        confirmCash = confirmView.findViewById(R.id.tv_payment_confirm_cash);
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.tv_payment_title);
        mainLayout = rootView.findViewById(R.id.payment_main_view);
        qrButton = rootView.findViewById(R.id.payment_button1);
        completeButton = rootView.findViewById(R.id.payment_button2);
        collectHint = rootView.findViewById(R.id.payment_button1_hint);
        qrCodeButton = rootView.findViewById(R.id.payment_qrcode_button);

        backButton = rootView.findViewById(R.id.tv_back);
        helpButton = rootView.findViewById(R.id.tv_help);
    }

    // Help dialog
    private void showHelpDialog(View v) {
        TripInfoDialog.showTripDialog(activity,
                AppState.tripSessionState.getRoutePoints(),
                AppState.userName,
                AppState.queueName).show();
    }

    private void showTripMode() {
        // This clears confirmView out of the main layout so collect mode can add it back without a
        // duplicate parent.
        mainLayout.removeAllViews(); // Remove the confirm view
        collectHint.setVisibility(View.GONE);
        qrButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        qrCodeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setText("行程");

        // Buttons are reset to enabled, fully opaque and without listeners, so each mode starts
        // from the same state and only sets what it needs.
        qrButton.setEnabled(true);
        qrButton.setAlpha(1.0f);
        qrButton.setOnClickListener(null);

        completeButton.setEnabled(true);
        completeButton.setAlpha(1.0f);
        completeButton.setOnClickListener(null);

        helpButton.setOnClickListener(this::showHelpDialog);
    }

    private void showCollectMode() {
        // Collect mode starts from trip mode so the main layout is emptied first; adding
        // confirmView to a layout that already holds it would fail because a view can have only
        // one parent.
        showTripMode();
        applyTitleColors();
        titleView.setText("收款");

        mainLayout.addView(confirmView);
        confirmTitle.setText(AppState.driverInfo.drvFare);
        collectHint.setText("確認金額無誤嗎？");
        collectHint.setVisibility(View.VISIBLE);

        BackgroundStyles.styleTextButton(activity, qrButton, 3, hintSize, buttonSize, "用QR碼收款");
        qrButton.setOnClickListener(qrClickListener);
        qrButton.setVisibility(View.VISIBLE);

        BackgroundStyles.styleTextButton(activity, completeButton, 3, hintSize, buttonSize, "已收款完成");
        completeButton.setOnClickListener(completeClickListener);
        completeButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(backClickListener);
        applyConfirmTextColors();
    }

    private void applyConfirmTextColors() {
    // debugMode selects the night palette: white text when it is set, black otherwise.
    boolean night = AppState.debugMode;

    confirmTitle.setTextColor(
            Color.parseColor(night ? "#FFFFFF" : "#000000")
    );

    confirmCash.setTextColor(
            Color.parseColor(night ? "#FFFFFF" : "#000000")
    );
    }

    private void applyTitleColors() {
        // isDay is the inverse of debugMode, so title and help text follow the same palette as the
        // confirm texts.
        boolean isDay = !AppState.debugMode;

        titleView.setTextColor(Color.parseColor(isDay ? "#000000" : "#FFFFFF"));
        helpButton.setTextColor(Color.parseColor(isDay ? "#000000" : "#FFFFFF"));
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0, 0, 0);
    }

    private void setupUi() {
        showCollectMode();
    }

    /**
     * Lifecycles
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called to do initial creation of a fragment
        Log.d(tag, "PAYMENT FRAGMENT CREATED");
        super.onCreate(savedInstanceState);
        self = this;
    }

    // Creates and returns the view hierarchy associated with the fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "PAYMENT CREATED VIEW");
        // rootView is kept across view re-creation, so inflating, binding and wiring run only once
        // per fragment instance; a returning fragment reuses the same views and state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment, container, false);
            taskManager = ((MainActivity) activity).getTaskManager();

            bindViews();
            initConfirmView();
            // setupUi needs every bound view and confirmView, so it must run after bindViews and
            // initConfirmView.
            setupUi(); // This is the last method
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // taskManager may already be null here after onStop, hence the check.
        if (taskManager != null) {
            taskManager.setPaymentHandler(null);
        }
        // The activity reference is dropped on detach; the casts in the listeners expect an
        // attached fragment.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The task manager is fetched again on every start, because onStop clears it; between
        // onStop and the next onStart, taskManager is null.
        taskManager = ((MainActivity) activity).getTaskManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The payment listener is cleared before the reference is dropped, so the manager keeps no
        // callback into a stopped fragment.
        taskManager.setPaymentListener(null);
        taskManager = null;
    }
}
