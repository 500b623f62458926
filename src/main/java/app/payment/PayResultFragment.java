/*
 * Shows the outcome of a payment collection. newInstance stores a state code and a message in the
 * arguments bundle. onCreateView inflates a new layout, reads them and renders a success screen
 * for "1" or a failure screen for "0". Any other state pops the screen at once. A single done
 * button closes it.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.PayResultBinding;
import app.common.BackgroundStyles;
import app.fragments.MainActivityFragment;

import com.zalsalix.onedrv.onedrive.MainActivity;

public class PayResultFragment extends MainActivityFragment {

    private static final String STATE = "state";
    private static final String MESSAGE = "msg";

    /**
     * The empty defaults remain when no arguments are set and lead to the pop branch.
     */
    private String state = "";
    private String message = "";

    private MainActivity activity;
    private PayResultBinding binding;


    private void onCloseClick(View view) {
        activity.popFragment();
    }


    public static PayResultFragment newInstance(String state, String message) {

        Bundle args = new Bundle();
        args.putString(STATE, state);
        args.putString(MESSAGE, message);

        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;

    }

    private void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            // newInstance always sets both keys.
            state = args.getString(STATE);
            message = args.getString(MESSAGE);
        }

    }

    private void showResult() {

        binding.titleBar.tvTitle.setText("收款結果");
        // The back control is hidden, so the done button is the only way out.
        binding.titleBar.tvBack.setVisibility(View.GONE);

        binding.paymentButton1.setOnClickListener(this::onCloseClick);
        binding.paymentButton1.setText("完成");
        binding.paymentButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        binding.paymentButton1.setTextColor(Color.parseColor("#FFFFFF"));
        // The cast truncates density before multiplying, so density 2.75 gives 2 * 17 = 34 pixels.
        int r = (int) activity.getResources().getDisplayMetrics().density * 17; // 半径（像素）
        BackgroundStyles.setSolidBackground(binding.paymentButton1, Color.parseColor("#007AFF"), r);

        if (this.state.equals("1")) {

            //收款成功
            binding.tvPaymentResultTitle.setText("收款成功");
            binding.tvPaymentResultContent.setText(message);

        } else if (this.state.equals("0")) {
            //收款失敗
            binding.tvPaymentResultTitle.setText("收款失敗");
            binding.tvPaymentResultContent.setText(message);

        } else {

            // Popping here still returns the view from onCreateView.
            activity.popFragment();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new binding is inflated on every call, so the view is rebuilt each time.
        binding = PayResultBinding.inflate(inflater, container,false);
        readArguments();
        showResult();

        return binding.getRoot();
    }
}
