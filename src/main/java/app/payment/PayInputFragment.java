/*
 * Screen shown when payment data is incomplete, offering a retry or a manual cash entry. The retry
 * button pops the screen and restarts collection. The manual button pops it and hands the task
 * manager a JSON message that opens the edit-cash dialog for the current trip. The manual button's
 * label depends on a stored fixed-route preference and the driver's upload setting. Click handlers
 * use the activity captured in onAttach.
 */
package app.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.PayCashNoResponseBinding;
import app.common.BackgroundStyles;
import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;
import app.fragments.MainActivityFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInputFragment extends MainActivityFragment {

    /**
     * Set in onAttach; every click handler depends on it.
     */
    private MainActivity activity;
    /**
     * Kept across view recreation so the layout, styling and listeners are built only once.
     */
    private PayCashNoResponseBinding binding;


    private void onCloseClick(View view) {
        activity.popFragment();
    }

    private void onRetryClick(View view) {
        // The screen is popped before collection restarts.
        activity.popFragment();
        activity.getTaskManager().startCollectPaymentRetry();
    }

    private void onEditCashClick(View view) {

        // workId comes from AppState.tripId, dialog "editCash" chooses the dialog, and the fields
        // left empty are sent as empty strings rather than omitted.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg1", "");
            jsonObject.put("msg2", "");
            jsonObject.put("workId", AppState.tripId);
            jsonObject.put("ctype", "");
            jsonObject.put("digits", "9999");
            //timout 90秒
            jsonObject.put("timeout", 90);
            jsonObject.put("payMode", "");
            jsonObject.put("dFlag", "");
            //顯示輸入金額或無回應
            jsonObject.put("cal", "noResponse");
            jsonObject.put("amt", "");
            jsonObject.put("add", "");
            jsonObject.put("dialog", "editCash");
            jsonObject.put("showMode", "");
            jsonObject.put("qrCodeId", "");
            jsonObject.put("authMode", "");

            // Runs only after every put succeeds; a JSONException becomes a RuntimeException and
            // the screen stays.
            activity.popFragment();
            activity.getTaskManager().handleServerMessage(jsonObject);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    private void bindTitle() {
        // Defaults to "" when unset, which never equals "Y".
        String fixRoute = PrefStore.getString2(activity,PrefStore.dphPrefs,"fixRoute","");
        // The fixed-route label wins over needsUpload; with fixRoute "N" and needsUpload true the
        // trip-amount label is shown.
        if(fixRoute.equals("Y")){
            binding.tvPay.setText("固定路線算車資");
        }else if(AppState.driverInfo.needsUpload){
            binding.tvPay.setText("行程金額收款");
        }else{
            binding.tvPay.setText("以人工算車資");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A second onCreateView returns the same root view without rebuilding it.
        if (binding == null) {
            binding = PayCashNoResponseBinding.inflate(inflater, container,false);

            binding.titleBar.tvTitle.setText("收款資料不全");
            binding.titleBar.tvBack.setOnClickListener(this::onCloseClick);

            // Both buttons share the stroke colour and the value 6, differing in fill colour.
            BackgroundStyles.setFullRoundedStrokeBackground(
                    binding.tvRetry,
                    ResourceUtils.getColor(activity, R.color.PayBlueViewStroke),
                    6,
                    ResourceUtils.getColor(activity, R.color.PayBlueViewBg));
            binding.tvRetry.setTextColor(ResourceUtils.getColor(activity,R.color.PayBlueViewText));
            binding.tvRetry.setOnClickListener(this::onRetryClick);

            BackgroundStyles.setFullRoundedStrokeBackground(
                    binding.tvPay,
                    ResourceUtils.getColor(activity, R.color.PayBlueViewStroke),
                    6,
                    ResourceUtils.getColor(activity, R.color.PaySkyViewBg));
            // The pay button's text uses the stroke colour.
            binding.tvPay.setTextColor(ResourceUtils.getColor(activity,R.color.PayBlueViewStroke));
            // Runs after styling, so the label reflects the preference at first creation only.
            bindTitle();

            binding.tvPay.setOnClickListener(this::onEditCashClick);
        }

        return binding.getRoot();
    }
}
