/*
 * Builds a grid of driver function buttons and opens the screen, web page or service request each
 * one leads to. onCreateView calls buildButtons, which runs a series of add methods that each read
 * AppState and the shared DispatchCallback, create a TextView through setupButton and append it to
 * the buttons list. layoutButtons then places that list in rows of three. Three static timestamps
 * give the phone, bank card and silver buttons a cooldown that outlives the fragment, and handler
 * reposts re-enabling once it ends. onAttach must run first, because it supplies the activity, the
 * task manager service and the handler that every add and click method uses.
 */
package app.dph.home;

import app.stops.PhysicalStopFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import config.AppState;

import app.binding.DphFunctions2Binding;
import app.common.PrefStore;
import app.fragments.BaseJsonFragment;
import app.fragments.WebViewFragment3;
import app.checkcar.CheckCarFragment;
import app.daldato.DphQueryZoneFragment;
import app.wallet.WalletFragment;
import blacklist.BlacklistTabFragment;
import policy.PolicyFragment;
import revenue.RevenueHostFragment;
import ui.bigdata.BigDataFragment;
import hsr.HsrZoneFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.Cancellable;

import settings2.DispatchCallback;
import settings2.DispatchCallback.FunctionState;

import featureflag.Feature;
import featureflag.FeatureConfig;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import protocol.CommandFactory;
import events.EventMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * As a CloseListener, onClose pops this screen off the host through refreshHome.
 */
public class DphFunctionsFragment extends BaseJsonFragment implements LorriLinManager.CloseListener {
    private final String tag = DphFunctionsFragment.class.getSimpleName();
    private DphFunctions2Binding binding;
    boolean visible = false;
    /**
     * Ordered list of the TextViews made by the add methods; layoutButtons reads it in this order
     * and casts each element to View.
     */
    private ArrayList buttons = new ArrayList();
    /**
     * Static, so the last tap time is kept across fragment instances for as long as the process
     * lives; the value 0 means no tap yet, which leaves the button enabled.
     */
    private static Long bankCardTime = 0L;
    private static Long silverTime = 0L;
    private static Long phoneQueryTime = 0L;
    /**
     * onPause casts each element to Cancellable and cancels it, so anything added here must
     * implement that interface.
     */
    private ArrayList runningTasks = new ArrayList();
    private LorriLinManager service;
    private Handler handler;
    private Activity activity;

    /**
     * Most add methods follow this pattern: no callback means no button, FUNCTION_GONE hides it,
     * and any other state adds it. The click handler then shows the no-function alert for
     * FUNCTION_ALERT and opens the feature otherwise.
     */
    private void addSimulatorButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getSimuBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "模擬器", R.drawable.icon_dph_function_simulator,
                0L, view -> openEmulator(callback, view));
        buttons.add(button);
    }
    private void buildButtons() {
        // Clearing first keeps a rebuild, for example when the view is recreated, from appending a
        // second copy of every button.
        buttons.clear();

        // The order of these calls sets the order of the buttons in the grid, reading left to
        // right and then top to bottom.
        addZoneQueryButton();
        addSpotButton();
        addGuideButton();
        addRevenueButton();
        addMiddlemanFeeButton();
        addWalletButton();

        addSimulatorButton();
        addHsrButton();
        addSilverButton();
        addBankCardButton();
        addPhoneQueryButton();
        addInspectionButton();
        addBigDataButton();
        addDriverLineButton();
        addBankAccountButton();
        addBlacklistButton();
        addInsuranceButton();

        // Runs last, because it lays out whatever the add calls above have put in buttons.
        layoutButtons();
    }

    private void addInspectionButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getInspectBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "驗車", R.drawable.ic_function_inspection,
                0L, view -> openInspection(callback, view));
        buttons.add(button);
    }
    private void addInsuranceButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getInsureBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "保險單", R.drawable.icon_dph_function_insurance,
                0L, view -> openInsurance(callback, view));
        buttons.add(button);
    }

    private void addMiddlemanFeeButton() {
        TextView button = new TextView(activity);
        setupButton(button, "介紹獎金", R.drawable.ic_dph_function_middleman_fee,
                0L, this::openMiddlemanFee);
        buttons.add(button);
    }

    private void addGuideButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getOuterGuideBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "新手指南", R.drawable.ic_function_outer_guide,
                0L, view -> openGuide(callback, view));
        buttons.add(button);
    }

    private void addPhoneQueryButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getTelBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "查電話", R.drawable.ic_function_phone_query,
                phoneQueryTime + 5 * 60 * 1000, view -> queryPhone(callback, view));
        buttons.add(button);
        // In that example the delay is 240000 ms, after which enableButton restores full alpha.
        // onDestroyView drops the runnable if the view goes away first.
        if (phoneQueryTime + 5 * 60 * 1000 > System.currentTimeMillis()) {
            handler.postDelayed(() -> enableButton(button), (phoneQueryTime + 5 * 60 *1000) - System.currentTimeMillis());
        }
    }

    private void addHsrButton() {
        // Hidden unless the feature flag is on; this button does not depend on DispatchCallback.
        if (!FeatureConfig.isEnabled(Feature.SHOW_DPH_FUNCTION_QUERY_HSR)) {  return; }
        try {
            TextView button = new TextView(activity);
            setupButton(button, "高鐵排班", R.drawable.ic_function_hsr,
                    0L, null);
            // The service id list comes from preferences as a JSON array string. The default "[]"
            // yields no entries, so no button. Malformed JSON is caught and printed, and nothing
            // is added.
            JSONArray svcIds = new JSONArray(PrefStore.getString2(activity, PrefStore.hsrPrefs, "svcIds", "[]"));
            int fetchPeriod = PrefStore.getInt2(activity, PrefStore.hsrPrefs, "fetchPeriod", 10);
            for (int i = 0; i < svcIds.length(); i++) {
                String svcId = svcIds.optString(i, "");
                // The listener is attached and the button added only when an entry equals "HSR".
                // setupButton was given a null listener for this reason.
                if (svcId.equals("HSR")) {
                    button.setOnClickListener(view -> openHsrSchedule(fetchPeriod, view));
                    buttons.add(button);
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    private void addBankCardButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        // Visibility and the alert case come from getSilverBtn, the same state that governs the
        // silver button.
        if (callback.getSilverBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "查銀牌", R.drawable.ic_function_bank_card,
                bankCardTime + 5 * 60 * 1000, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is checked again at click time, but on the callback captured
                        // when the button was built.
                        if (callback.getSilverBtn().equals(FunctionState.FUNCTION_ALERT)) {
                            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
                        } else {
                            // The timestamp is stored before the request, so the rebuilt grid
                            // after refreshHome shows this button in its five minute cooldown.
                            bankCardTime = System.currentTimeMillis();
                            service.requestCardQuery();
                            service.notifyTaskUpdate();
                            refreshHome();
                        }
                    }
                });
        buttons.add(button);
        // The same delayed re-enable as the phone button, computed from bankCardTime.
        if (bankCardTime + 5 * 60 * 1000 > System.currentTimeMillis()) {
            handler.postDelayed(() -> enableBankCardButton(button), (bankCardTime + 5 * 60 *1000) - System.currentTimeMillis());
        }
    }

    private void addSpotButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getSpotBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "實體班點", R.drawable.ic_function_spot,
                0L, view -> openSpot(callback, view));
        buttons.add(button);
    }

    private void addZoneQueryButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getZone().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "空排點查詢", R.drawable.ic_function_zone_query,
                0L, view -> openZoneQuery(callback, view));
        // The button is shown but dimmed and inert whenever workState is nonzero.
        if (AppState.workState != 0) {
            button.setAlpha(0.2f);
            button.setEnabled(false);
        }
        buttons.add(button);
    }

    private void addRevenueButton() {
        TextView button = new TextView(activity);
        setupButton(button, "營收", R.drawable.ic_dph_function_revenue,
                0L, revenueClickListener);
        buttons.add(button);
    }

    /**
     * Shared by both silver labels. It fetches the callback when clicked rather than when built,
     * and returns silently if none exists by then.
     */
    private View.OnClickListener silverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DispatchCallback callback = AppState.getDispatchCallback();
            if (callback == null) { return; }
            if (callback.getSilverBtn().equals(FunctionState.FUNCTION_ALERT)) {
                DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
            } else {
                silverTime = System.currentTimeMillis();
                // quota selects the request: 0 sends sendUseCard, and any other value sends
                // sendNoCardUse. This matches the label chosen in addSilverButton.
                if (AppState.quota == 0) {
                    service.sendUseCard();
                } else {
                    service.sendNoCardUse();
                }
                service.notifyTaskUpdate();
                refreshHome();
            }
        }
    };
    private void addSilverButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getSilverBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        // The label and icon reflect quota at build time. Because refreshHome follows each click,
        // a later rebuild can show the other label.
        if (AppState.quota == 0) {
            setupButton(button, "用銀牌", R.drawable.ic_function_silver_off,
                    silverTime + 5000, silverClickListener);
        }else {
            setupButton(button, "不用牌", R.drawable.ic_function_silver_on,
                    silverTime + 5000, silverClickListener);
        }
        buttons.add(button);
        // The cooldown here is only 5 seconds. If silverTime is T and the grid is rebuilt at
        // T+2000, the button re-enables after 3000 ms.
        if (silverTime + 5000 > System.currentTimeMillis()) {
            handler.postDelayed(() -> enableSilverButton(button), (silverTime + 5 *1000) - System.currentTimeMillis());
        }
    }

    private void addWalletButton() {
        if (!FeatureConfig.isEnabled(Feature.SHOW_DPH_FUNCTION_WALLET)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "司機錢包", R.drawable.icon_dph_function_wallet,
                0L, this::openWallet);
        buttons.add(button);
    }

    /**
     * Any earlier rows are removed first, so calling this again redraws rather than stacks.
     */
    private void layoutButtons() {
        binding.llButton.removeAllViews();
        // three buttons per row, empty views pad the last row
        for (int row = 0; row * 3 < buttons.size(); row++) {
            LinearLayout rowLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 20-pixel bottom margin separates consecutive rows.
            rowParam.setMargins(0,0,0, 20);
            rowLayout.setLayoutParams(rowParam);
            binding.llButton.addView(rowLayout);
            for (int col = 0; col < 3; col++) {
                View button;
                int idx = row * 3 + col;
                if (idx < buttons.size()) {
                    button = (View) buttons.get(idx);
                } else {
                    button = new View(activity);
                }
                // Width 0 with weight 1 splits each row into three equal columns. The padding
                // Views take their share, so a short last row stays aligned with the rows above.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
                param.weight = 1;
                param.gravity = Gravity.CENTER;
                button.setLayoutParams(param);
                rowLayout.addView(button);
            }
        }
    }
    /**
     * Used after every service request. The getActivity check skips the pop when the fragment is
     * no longer attached.
     */
    private void refreshHome() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).popFragment();
        }
    }

    private void openBankAccount(DispatchCallback callback, View view) {
        // Does not open a screen here. It posts a jump-tab event through EventBus that asks for
        // the setting tab, with a JSON bundle naming the tab.
        if (callback.getBankAccount().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity ,callback.getNoFuncAlert()).show();
        } else {
            try {
                JSONObject bundle = new JSONObject();
                bundle.put("tab", "帳號");
                EventMessage event = CommandFactory.createJumpTab("setting", bundle);
                EventBus.getDefault().post(event);
            } catch (JSONException e) {
                // A JSONException while building the small bundle is rethrown unchecked instead of
                // being ignored.
                throw new RuntimeException(e);
            }
        }
    }

    private void openBigData(DispatchCallback callback, View view) {
        if (callback.getBigDataBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity ,callback.getNoFuncAlert()).show();
        } else {
            ((MainActivity) activity).showFragment(new BigDataFragment());
        }
    }

    private void openBlacklist(View view) {
        ((MainActivity) activity).showFragment(new BlacklistTabFragment());
    }

    private void openDriverLine(DispatchCallback callback, String url, View view) {
        if (callback.getDrvSvcBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else {
            try {
                // The link from DispatchCallback is parsed as an intent URI. On a syntax error the
                // stack trace is printed and nothing starts.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) { e.printStackTrace(); }
        }
    }

    private void openEmulator(DispatchCallback callback, View view) {
        if (callback.getSimuBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else {
            // WebViewFragment3 reads url, method and postData from its arguments. Here method is
            // "API" with postData "DEFAULT", while the other web pages use "GET".
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://portal.example/driver/emulator");
            bundle.putString("method", "API");
            bundle.putString("postData", "DEFAULT");
            Fragment fragment = new WebViewFragment3();
            fragment.setArguments(bundle);
            ((MainActivity) activity).showFragment(fragment);
        }
    }

    private void openInspection(DispatchCallback callback, View view) {
        if (callback.getInspectBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else { ((MainActivity) activity).showFragment(new CheckCarFragment()); }
    }

    private void openInsurance(DispatchCallback callback, View view) {
        if (callback.getInsureBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else { ((MainActivity) activity).showFragment(new PolicyFragment()); }
    }

    private void openMiddlemanFee(View view) {
        Uri.Builder urlBuilder = Uri.parse("https://portal.example/drvwalletinvited/portal").buildUpon();
        // Three AppState fields are appended as query parameters under the keys mid, pin12 and
        // drvSet. Uri.Builder encodes their values.
        urlBuilder.appendQueryParameter("mid", AppState.ipAddress);
        urlBuilder.appendQueryParameter("pin12", AppState.sourceName);
        urlBuilder.appendQueryParameter("drvSet", AppState.weatherInfo);
        Bundle bundle = new Bundle();
        bundle.putString("url", urlBuilder.toString());
        bundle.putString("method", "GET");
        Fragment fragment = new WebViewFragment3();
        fragment.setArguments(bundle);
        ((MainActivity) activity).showFragment(fragment);
    }

    private void openGuide(DispatchCallback callback, View view) {
        if (callback.getOuterGuideBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else {
            WebViewFragment3 webViewFragment = new WebViewFragment3();
            // The guide page address comes from the dispatch callback rather than being fixed in
            // this class.
            String url = callback.getOuterGuideBtnLink();
            Uri.Builder urlBuider = Uri.parse(url).buildUpon();
            Bundle bundle = new Bundle();
            bundle.putString("url", urlBuider.toString());
            bundle.putString("method", "GET");
            webViewFragment.setArguments(bundle);
            ((MainActivity) activity).showFragment(webViewFragment);
        }
    }

    private void queryPhone(DispatchCallback callback, View view) {
        if (callback.getTelBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else {
            // The timestamp is set before the request so the five minute cooldown applies to the
            // rebuilt grid.
            phoneQueryTime = System.currentTimeMillis();
            service.requestCallService();
            service.notifyTaskUpdate();
            refreshHome();
        }
    }

    /**
     * Undoes the disabled look that setupButton gives a button still in cooldown.
     * enableBankCardButton and enableSilverButton do the same.
     */
    private static void enableButton(TextView button) {
        button.setEnabled(true);
        button.setAlpha(1.0f);
    }

    private void openHsrSchedule(int fetchPeriod, View view) {
        Fragment fragment = new HsrZoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("svcId", "HSR");
        // fetchPeriod comes from preferences with a default of 10 and is passed through unchanged
        // to HsrZoneFragment.
        bundle.putInt("fetchPeriod", fetchPeriod);
        fragment.setArguments(bundle);
        ((MainActivity) activity).showFragment(fragment);
    }

    private static void enableBankCardButton(TextView button) {
        button.setEnabled(true);
        button.setAlpha(1.0f);
    }

    private void openSpot(DispatchCallback callback, View view) {
        if (callback.getSpotBtn().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else {
            ((MainActivity) activity).showFragment(new PhysicalStopFragment());
        }
    }

    private void openZoneQuery(DispatchCallback callback, View view) {
        if (callback.getZone().equals(FunctionState.FUNCTION_ALERT)) {
            DispatchCallback.createDialog(activity, callback.getNoFuncAlert()).show();
        } else {
            ((MainActivity) activity).showFragment(new DphQueryZoneFragment());
        }
    }

    private static void enableSilverButton(TextView button) {
        button.setEnabled(true);
        button.setAlpha(1.0f);
    }

    private void openWallet(View view) {
        ((MainActivity) activity).showFragment(new WalletFragment());
    }

    private void openRevenue(View view) {
        ((MainActivity) activity).showFragment(new RevenueHostFragment());
    }

    /**
     * A field so that addRevenueButton can pass a ready listener. moreClickListener below works
     * the same way for the title bar button.
     */
    private View.OnClickListener revenueClickListener = (view) -> {
        openRevenue(view);
    };

    /**
     * The title bar's more button leaves this screen through popFragment, just as refreshHome
     * does.
     */
    private void onMoreClicked(View view) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).popFragment();
        }
    }

    private View.OnClickListener moreClickListener = (view) -> {
        onMoreClicked(view);
    };

    // the button stays dimmed and disabled until enableTime has passed
    private void setupButton(TextView button, String text, int drawable, long enableTime, View.OnClickListener listener) {
        // Example: with enableTime 0 any current time is greater, so the button starts enabled.
        // With an enableTime still in the future it starts at alpha 0.35 and disabled.
        long time = System.currentTimeMillis();
        button.setText(text);
        button.setTextSize(16);
        button.setCompoundDrawablePadding(10);
        // The icon sits above the text, since the drawable goes in the top slot.
        button.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        button.setGravity(Gravity.CENTER);
        button.setAlpha((time > enableTime) ? 1f : 0.35f);
        button.setEnabled(time > enableTime);
        button.setOnClickListener(listener);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d(tag, "ATTACHED");
        super.onAttach(context);
        // Everything below needs the host activity. The cast requires MainActivity and throws for
        // any other host.
        if (context == null) { return; }
        // The handler posts to the main looper, so the delayed re-enable runnables touch views on
        // the UI thread.
        handler = new Handler(context.getMainLooper());
        MainActivity mainActivity = (MainActivity) context;
        // The task manager service receives every card, silver and phone request.
        service = mainActivity.getTaskManager();
        activity = mainActivity;
        Log.d(tag, "set service success");
    }

    private void addBankAccountButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getBankAccount().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "收款帳號", R.drawable.icon_dph_function_bank_account,
                0L, view -> openBankAccount(callback, view));
        buttons.add(button);
    }

    private void addBigDataButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getBigDataBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "大數據", R.drawable.ic_function_big_data_zone,
                0L, view -> openBigData(callback, view));
        buttons.add(button);
    }

    private void addBlacklistButton() {
        // The blacklist button is shown only when kindCode is nonzero and does not consult
        // DispatchCallback.
        if (AppState.kindCode == 0) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "黑名單", R.drawable.icon_dph_function_black_list,
                0L, this::openBlacklist);
        buttons.add(button);

    }

    private void addDriverLineButton() {
        DispatchCallback callback = AppState.getDispatchCallback();
        if (callback == null) { return; }
        if (callback.getDrvSvcBtn().equals(FunctionState.FUNCTION_GONE)) { return; }
        String url = callback.getDrvSvcBtnLink();
        // An empty link from the callback hides the button even when the state is not
        // FUNCTION_GONE.
        if (url.length() == 0) { return; }
        TextView button = new TextView(activity);
        setupButton(button, "司機服務群", R.drawable.icon_dph_function_driver_line,
                0L, view -> openDriverLine(callback, url, view));
        buttons.add(button);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(tag, "CREATED");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before buildButtons, because layoutButtons adds the rows into
        // binding.llButton.
        binding = DphFunctions2Binding.inflate(inflater, container, false);
        buildButtons();
        binding.titleBar.tvHelp.setOnClickListener(moreClickListener);
        binding.titleBar.tvHelp.setText("更多");
        // visible marks the span between view creation and onDestroyView.
        visible = true;
        return binding.getRoot();
    }

    @Override
    public void onClose() {
        refreshHome();
    }

    @Override
    public void onDestroyView() {
        visible = false;
        super.onDestroyView();
        // Drops every pending re-enable runnable so none runs against buttons from a destroyed
        // view. This relies on onAttach having created handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Each element is cast to Cancellable and cancelled when the fragment pauses.
        for (int i = 0; i < runningTasks.size(); i++) {
            ((Cancellable) runningTasks.get(i)).cancel();
        }
        super.onPause();
    }
}
