/*
 * Hosts three revenue pages in one container and switches among them with tabs: mode 0 is
 * DetailRevenueFragment, 1 DayRevenueFragment and 2 RevenueFragment. Each child is created on
 * first use and added under a tag, then detached and reattached on tab changes, and
 * restoreFragments finds the children again by those tags. The filter text in the title opens a
 * DialogBuilder dialog. A confirmed entry goes through DriverInfoTask to RevenueResultCallback,
 * which pushes the returned filter to each child created so far. revenueMode is saved with the
 * instance state and restored before onResume updates the tabs.
 */
package revenue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.MainApplication;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.binding.DphRevenueBinding;
import app.revenue.DialogBuilder;
import app.revenue.DriverInfoTask;
import org.greenrobot.eventbus.EventBus;
import app.common.BackgroundStyles;
import app.common.ResourceUtils;
import config.AppState;
import events.EventMessage;
import featureflag.Feature;
import featureflag.FeatureConfig;
import app.fragments.BaseJsonFragment;
import app.fragments.WebViewFragment;
import app.model2.Credentials;
import protocol.CommandFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 營收查詢：切換明細、日、週三種分頁。
 */
public class RevenueHostFragment extends BaseJsonFragment implements LorriLinManager.CloseListener {
    MainActivity activity;
    LorriLinManager taskManager;
    DphRevenueBinding binding;

    /**
     * The child now in the container; isTabChanged compares it with the field for the chosen mode.
     */
    Fragment currentFragment;
    DetailRevenueFragment detailFragment;
    DayRevenueFragment dayFragment;
    RevenueFragment weekFragment;
    int tabColor;
    /**
     * Last filter from RevenueResultCallback, handed to each child when switchFragment creates it.
     */
    Credentials filter = null;
    /**
     * Selected tab: 0 detail, 1 day, 2 week; any other value selects no child.
     */
    int revenueMode = 0;

    public RevenueHostFragment() {
        // Listener fields are set here and bound to views in setupListeners.
        backListener = this::onBackClicked;
        tabListener = this::onTabClick;
    }

    /**
     * Detaches the old child, then either reattaches attach or, when attach is null, creates the
     * child for revenueMode and adds it under the tag that restoreFragments looks for. The caller
     * commits the returned transaction.
     */
    private FragmentTransaction switchFragment(Fragment detach, Fragment attach) {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        String tag = "";
        if (detach != null) {
            tx.detach(detach);
        }

        if (attach == null) {
            if (revenueMode == 0) {
                detailFragment = new DetailRevenueFragment();
                // The child is not added yet, so applyFilter only stores the filter and the first
                // load happens in the child's onResume.
                detailFragment.applyFilter(filter);
                attach = detailFragment;
                tag = "RevenueDetail";
            }
            else if (revenueMode == 1) {
                dayFragment = new DayRevenueFragment();
                dayFragment.applyFilter(filter);
                attach = dayFragment;
                tag = "RevenueDay";
            }
            else if (revenueMode == 2) {
                weekFragment = new RevenueFragment();
                weekFragment.setCompany(filter);
                attach = weekFragment;
                tag = "RevenueWeek";
            }
            if (attach != null) {
                currentFragment = attach;
                tx.add(binding.fragmentContainer.getId(), attach, tag);
            }
        }
        else {
            currentFragment = attach;
            tx.attach(attach);
        }
        return tx;
    }

    private void openDrawer() {
        // Pops this fragment from MainActivity, and only while a context is attached.
        if (getContext() != null)
            ((MainActivity) getContext()).popFragment();
    }

    private void onBackClicked(View view) {
        openDrawer();
    }

    private void onTabClick(View view) {
        // Tab ids map to modes: tv_day gives the detail page, tv_week the day page and tv_month
        // the week page.
        switch (view.getId()) {
            case R.id.tv_day:
                revenueMode = 0;
                break;
            case R.id.tv_week:
                revenueMode = 1;
                break;
            case R.id.tv_month:
                revenueMode = 2;
                break;
        }
        updateTabs();
    }

    private void onTodoPayClick(View view) {
        activity.showFragment(WebViewFragment.newInstance("https://payments.example/paysearch"));
    }

    private static void onAccountClick(View v) {
        try {
            // Asks the setting tab to show its 帳號 section through an EventBus jump message; a JSON
            // error is rethrown unchecked.
            JSONObject cargo = new JSONObject();
            cargo.put("tab", "帳號");
            EventMessage message = CommandFactory.createJumpTab("setting", cargo);
            EventBus.getDefault().post(message);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void showPaymentInfo(String singlePayNo) {
        // Looks up the entered value and hands the outcome to RevenueResultCallback, which applies
        // a returned filter or shows the failure message.
        DriverInfoTask task = new DriverInfoTask(activity, singlePayNo, new RevenueResultCallback(this));
        task.execute();
    }

    private void setBalanceVisible(Boolean visible) {
        // Alpha hides the text instead of visibility, so it keeps its place and its click
        // listener; showFilterDialog reads the same alpha back as the switch state.
        binding.mvpnText.setAlpha(visible ? 1f : 0f);
    }

    private void showFilterDialog(View view) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setOnConfirmCallback(e -> showPaymentInfo((String) e));
        builder.setOnCheckedCallback(e -> setBalanceVisible((Boolean) e));
        boolean isOn = binding.mvpnText.getAlpha() == 1.0f;
        builder.setChecked(isOn);
        builder.getDialog().show();
    }

    /**
     * True when nothing is attached or the attached child is not the one stored for which. A mode
     * whose child does not exist yet compares with null and so counts as changed.
     */
    private boolean isTabChanged(int which) {
        Fragment desiredFragment = null;
        if (which == 0)
            desiredFragment = detailFragment;
        else if (which == 1)
            desiredFragment = dayFragment;
        else if (which == 2)
            desiredFragment = weekFragment;
        return currentFragment == null || !currentFragment.equals(desiredFragment);
    }

    /**
     * After recreation the child manager may still hold the children, so empty fields are refilled
     * from the tags that switchFragment used. updateTabs can then reattach them instead of
     * creating new ones.
     */
    private void restoreFragments() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        if (detailFragment == null) {
            Fragment result = fm.findFragmentByTag("RevenueDetail");
            if (result instanceof DetailRevenueFragment) {
                detailFragment = (DetailRevenueFragment) result;
                tx.detach(detailFragment);
            }
        }
        if (dayFragment == null) {
            Fragment result = fm.findFragmentByTag("RevenueDay");
            if (result instanceof DayRevenueFragment) {
                dayFragment = (DayRevenueFragment) result;
                tx.detach(dayFragment);
            }
        }
        if (weekFragment == null) {
            Fragment result = fm.findFragmentByTag("RevenueWeek");
            if (result instanceof RevenueFragment) {
                weekFragment = (RevenueFragment) result;
                tx.detach(weekFragment);
            }
        }
    }

    private void updateTabs() {
        // All three tabs are reset to the plain style before the chosen one is highlighted, so for
        // modes 0–2 exactly one stands out.
        BackgroundStyles.setOvalBackgroundRes(binding.dayText, tabColor, R.color.White);
        BackgroundStyles.setOvalBackgroundRes(binding.weekText, tabColor, R.color.White);
        BackgroundStyles.setOvalBackgroundRes(binding.monthText, tabColor, R.color.White);
        int mode = 0;
        // mode counts up through 0, 1 and 2 as each else-if is tried, matching revenueMode to the
        // day, week and month tabs in turn.
        if (revenueMode == mode) {
            BackgroundStyles.setOvalBackground(binding.dayText, "#0D367C", "#FFFFFF");
        }
        else if (revenueMode == ++mode) {
            BackgroundStyles.setOvalBackground(binding.weekText, "#0D367C", "#FFFFFF");
        }
        else if (revenueMode == ++mode) {
            BackgroundStyles.setOvalBackground(binding.monthText, "#0D367C", "#FFFFFF");
        }

        if (isTabChanged(revenueMode)) {
            FragmentTransaction tx = null;
            mode = 0;
            if (revenueMode == mode) {
                // Passing the stored child, possibly null, lets switchFragment reattach or create
                // it. For example, a first visit to tv_week with dayFragment null creates and adds
                // a DayRevenueFragment.
                tx = switchFragment(currentFragment, detailFragment);
            }
            else if (revenueMode == ++mode) {
                tx = switchFragment(currentFragment, dayFragment);
            }
            else if (revenueMode == ++mode) {
                tx = switchFragment(currentFragment, weekFragment);
            }
            if (tx != null)
                tx.commit();
        }
    }

    private void setupListeners() {
        binding.dayText.setOnClickListener(tabListener);
        binding.weekText.setOnClickListener(tabListener);
        binding.monthText.setOnClickListener(tabListener);

        // The fare query tab shows only when its feature is enabled; otherwise it is removed from
        // the layout.
        if (FeatureConfig.isEnabled(Feature.SHOW_DPH_REVENUE_QUERY_FARE)) {
            BackgroundStyles.setOvalBackgroundRes(binding.queryFareText, tabColor, R.color.White);
            binding.queryFareText.setOnClickListener(this::onTodoPayClick);
        }
        else {
            binding.queryFareText.setVisibility(View.GONE);
        }
        BackgroundStyles.setOvalBackgroundRes(binding.bankAccountText, tabColor, R.color.White);
        binding.bankAccountText.setOnClickListener(RevenueHostFragment::onAccountClick);
        binding.titleLayout.setBackgroundResource(tabColor);
        // Legacy builds show the app name in the title.
        binding.appNameText.setVisibility(FeatureConfig.isLegacyVersion() ? View.VISIBLE : View.GONE);
        binding.appNameText.setText(ResourceUtils.getStringById(activity, com.energyworldlimited.onetaxi.R.string.app_name));
        binding.mvpnText.setText(AppState.queryText);
        // The filter dialog is bound only if AppState.isFlagActive() is true when the view is
        // created.
        if (AppState.isFlagActive())
            binding.mvpnText.setOnClickListener(this::showFilterDialog);
        binding.backText.setOnClickListener(backListener);
    }

    private View.OnClickListener backListener;
    private View.OnClickListener tabListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // tabColor must be set here, before onCreateView calls setupListeners, which paints the
        // tabs and title with it.
        activity = (MainActivity) context;
        tabColor = FeatureConfig.isLegacyVersion() ? R.color.RevenueAdapter123Bg : R.color.RevenueAdapterBg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DphRevenueBinding.inflate(inflater, container, false);
        // Listeners are bound as soon as the binding exists, using activity and tabColor from
        // onAttach.
        setupListeners();
        return binding.getRootView();
    }

    @Override
    public void onClose() {
        // Hides the activity's dialog, but only while a context is still attached.
        if (getContext() != null)
            ((MainActivity) getContext()).hideDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The close listener is registered only between onResume and onPause.
        if (taskManager != null)
            taskManager.setCloseListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Children are restored before updateTabs so that isTabChanged and switchFragment see
        // them.
        restoreFragments();
        updateTabs();
        if (taskManager != null)
            taskManager.setCloseListener(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("revenueMode", revenueMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched from the application on every start; onResume then registers this fragment with
        // it.
        taskManager = ((MainApplication) activity.getApplication()).getTaskManager();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // currentFragment comes from the field for the saved mode; if that field is still null
            // here, isTabChanged later counts the tab as changed.
            revenueMode = savedInstanceState.getInt("revenueMode", 0);
            if (revenueMode == 0)
                currentFragment = detailFragment;
            else if (revenueMode == 1)
                currentFragment = dayFragment;
            else if (revenueMode == 2)
                currentFragment = weekFragment;
        }
    }
}
