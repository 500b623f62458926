/*
 * Runs the cash-payment finish page. onAttach reads the fare amount and the task manager, and
 * onViewCreated fills a description from stored preferences. It then builds one styled button for
 * each entry of a stored JSON list of pay methods. A tapped button acts by its type: "Ad" opens a
 * dialog, "page" moves to the QR list or finishes the payment, and "API" sends a GET request to a
 * URL built from a template. Finishing clears the bid-paid state, asks for payment, sends a pay
 * log and posts a "popFragment" result. It then either records a cash bill or completes the trip.
 * replacePlaceholders fills URL templates from the shared amount and AppState values.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import config.AppState;

import app.binding.PaymentCashMethodBinding;
import app.common.BackgroundStyles;
import app.common.DateFormatter;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.revenue.SetCustomBillTask;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.UrlGetTask;
import app.download.AdItem;

import dialogs.LoginAdDialog2;
import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

/**
 * Also supplies the help info for PayResultBaseFragment, naming this page and whether the trip is
 * an app fare.
 */
public class DphPaymentCashMethod extends PayResultBaseFragment {
    private PaymentCashMethodBinding binding;
    /**
     * Taken from the application in onAttach and used only by the "finish" action.
     */
    private LorriLinManager taskManager = null;
    /**
     * The bundle the page was opened with, passed on unchanged to the QR list and back to meter
     * input.
     */
    private Bundle args = null;
    /**
     * The fare in whole units. It fills the description's %%amount%%, the URL's %%enter%% and the
     * cash bill.
     */
    private int amount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast needs the application class to be MainApplication, or onAttach throws.
        taskManager = ((MainApplication) context.getApplicationContext()).getTaskManager();
        args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent.
            amount = args.getInt("amount");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PaymentCashMethodBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @NonNull
    @Override
    protected Bundle createHelpInfo() {
        // Produces a bundle whose "helpInfo" is a JSON string, for example
        // {"pageId":"cashPayFinish","isApp":true}. If JSON building fails, the bundle is returned
        // with no key.
        JSONObject info = new JSONObject();
        Bundle b = new Bundle();
        try {
            info.put("pageId", "cashPayFinish");
            info.put("isApp", AppState.tripSessionState.isAppFare());
            b.putString("helpInfo", info.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return b;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.llTitle.tvTitle.setText("多種支付選擇");
        binding.llTitle.tvBack.setOnClickListener(this::onBackClick);

        // This uses the amount read in onAttach, which stays 0 when the page has no arguments.
        int amount = this.amount;
        // The stored template has every %%amount%% replaced. For example "請收 %%amount%% 元" with
        // amount 250 becomes "請收 250 元".
        String descText = PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "ver2_amountText", "").replaceAll("%%amount%%", String.valueOf(amount));
        binding.tvDesc.setText(descText);

        // Buttons are added after the title and description are set, one per stored entry.
        loadPaymentMethods();
    }

    private void loadPaymentMethods() {
        try {
            // The "[]" default gives no buttons. A parse error, or a bad entry, ends the loop, and
            // any buttons already added stay.
            JSONArray methods = new JSONArray(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "payMethodList", "[]"));
            for (int i = 0; i < methods.length(); i++) {
                JSONObject obj = methods.getJSONObject(i);
                addMethodButton(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the keys title, action, type and show_mode. A missing key throws before any view is
     * made, and that exception stops loadPaymentMethods's loop.
     */
    private void addMethodButton(@NonNull JSONObject methodObj) throws JSONException {
        String title = methodObj.getString("title");
        String action = methodObj.getString("action");
        String type = methodObj.getString("type");
        int showMode = methodObj.getInt("show_mode");

        TextView btn = new TextView(requireContext());

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        );
        // The 100 top margin and the 40 padding below are in pixels, because setMargins and
        // setPadding take raw pixels.
        params.setMargins(0, 100, 0, 0);
        btn.setLayoutParams(params);

        // Gives a fully rounded blue stroke over a sky-coloured fill, and the text below uses the
        // same blue.
        BackgroundStyles.setFullRoundedStrokeBackground(
                btn,
                ResourceUtils.getColor(requireContext(), R.color.PayBlueViewStroke),
                6,
                ResourceUtils.getColor(requireContext(), R.color.PaySkyViewBg)
        );

        btn.setTextColor(ResourceUtils.getColor(requireContext(), R.color.PayBlueViewStroke));
        btn.setText(title);
        // The text size is 22sp, so it scales with the user's font setting, unlike the padding.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        btn.setPadding(0,40,0,40);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);



        // Each button captures its own type and action strings for onMethodClick.
        btn.setOnClickListener((view) -> {
            onMethodClick(type, action, view);
        });
        // show_mode 1 entries stay hidden while the meter info does not enable them
        if (showMode == 1) {
            // When driverInfo is null, a show_mode 1 button stays visible. Only an explicit
            // enabled=false hides it.
            if (AppState.driverInfo != null){
                if (!AppState.driverInfo.enabled){
                    btn.setVisibility(View.GONE);
                }
            }
        }

        // Buttons are appended to llPayMethod in the stored list's order.
        binding.llPayMethod.addView(btn);
    }

    /**
     * An unknown type, or an unknown "page" action, does nothing.
     */
    private void onMethodClick(String type, String action, View v) {
        if (type.equals("Ad")) {
            ArrayList<AdItem> items = new ArrayList<>();
            // The action string is passed as the item's middle field, and the other two fields are
            // empty.
            AdItem item = new AdItem("", action, "");
            items.add(item);
            LoginAdDialog2.createLoginAdDialog(requireContext(), items).show();
        } else if (type.equals("page")) {
            if (action.equals("qrPage")) {
                NavController navController = NavHostFragment.findNavController(this);
                // Forwards the original args, so the QR list sees the same amount and trip data.
                navController.navigate(R.id.action_pay_cash_to_qr_list, args);
            } else if (action.equals("finish")) {

                // The order is: clear the bid-paid state, request payment, then fire the pay log
                // built from the stored template.
                taskManager.clearBidPaidState();
                taskManager.requestPaymentYes();
                String payLogUrl = replacePlaceholders(PrefStore.getString2(requireContext(), PrefStore.cashPayPrefs, "payLogUrl", ""));
                UrlGetTask task = new UrlGetTask(payLogUrl);
                // Each request gets a new single-thread executor and runs off the main thread. Its
                // result is not awaited.
                task.executeOnExecutor(Executors.newSingleThreadExecutor());

                // Posts an empty "popFragment" result on the activity's fragment manager for
                // whichever listener is registered for that key.
                getActivity().getSupportFragmentManager().setFragmentResult("popFragment", new Bundle());

                // When the vehicle is idle and login mode is 1 or 9, this sends status METER 9 and
                // records a cash bill with id "0", the current time and the amount. Otherwise it
                // completes the trip.
                if(AppState.isVehicleIdle() && AppState.isLoginMode1Or9()){
                    taskManager.sendStatusCommand("METER", "9");

                    SetCustomBillTask billTask = new SetCustomBillTask(
                            "0",
                            "現金",
                            DateFormatter.formatDateTimeNow(),
                            String.valueOf(amount),
                            true, null);
                    billTask.executeOnExecutor(Executors.newSingleThreadExecutor());
                }
                else {
                    taskManager.completeTrip();
                }
            } else if (action.equals("next")) {
                // 目前暫無處理
            }
        } else if (type.equals("API")) {
            // For "API" entries the action itself is the URL template, for example
            // "...?id=%%dphwid%%&amt=%%enter%%" with amount 300 gives amt=300.
            String payLogUrl = replacePlaceholders(action);
            UrlGetTask task = new UrlGetTask(payLogUrl);
            task.executeOnExecutor(Executors.newSingleThreadExecutor());

            // The request is already sent at this point, and only the confirmation dialog is
            // skipped when the activity is closing.
            if(requireActivity().isFinishing()) return;
            MessageDialog.showWithButton(requireActivity(), "提示", "請求已送出", "了解").show();

        }
    }

    /**
     * Returns to meter input with the same args, so the amount entered there is kept.
     */
    private void onBackClick(View view) {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.action_pay_cash_back_to_input_meter, args);
    }

    // Fills the URL template placeholders with the current driver and trip values
    private String replacePlaceholders(String template) {
        // Each placeholder is replaced everywhere it appears, and none is a substring of another,
        // so the order does not matter. open_target, app_id and os_type get fixed values, and the
        // two virtual placeholders are removed.
        template = template.replaceAll("%%mvpn%%", AppState.queryText);
        template = template.replaceAll("%%mid%%", AppState.ipAddress);
        template = template.replaceAll("%%enter%%", String.valueOf(amount));
        template = template.replaceAll("%%dphwid%%", AppState.serialNo);

        template = template.replaceAll("%%open_target%%", "1");
        template = template.replaceAll("%%drv_role%%", AppState.gatewayAddress);
        template = template.replaceAll("%%pin10%%", AppState.region);

        template = template.replaceAll("%%pin12%%", AppState.sourceName);

        template = template.replaceAll("%%app_id%%", "173driver");

        template = template.replaceAll("%%os_type%%", "android");
        template = template.replaceAll("%%virtualOpenTarget%%", "");
        template = template.replaceAll("%%virtualAppId%%", "");


        return template;
    }

}
