/*
 * Shows a month's revenue as a list of weekly bills, with a header of the month's totals and
 * arrows that move between months. monthOffset counts months back from now and each arrow click
 * changes it. reload clears the screen and starts a WeekBillByMonthTask for that month and the
 * chosen company; onDataLoaded fills the items list, sums it in updateTotals and scrolls to the
 * last week. onResume loads only when no items are held, and setCompany restarts from the current
 * month once the view exists.
 */
package revenue;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.RevenueFragmentBinding;
import config.AppState;
import app.model2.Credentials;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;

import app.revenue.WeekBillByMonthTask;
import app.revenue.WeekRevenueAdapter;

public class RevenueFragment extends Fragment {
    private RevenueFragmentBinding binding;
    private WeekRevenueAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Kept across view recreation; onResume reuses these items instead of reloading when any are
     * present.
     */
    private ArrayList items = new ArrayList();
    // Number of months back from the current month
    private int monthOffset = 0;
    /**
     * Company passed to every load; null until setCompany is called.
     */
    private Credentials company = null;

    private WeekBillByMonthTask loadTask;

    private void showTotal(int offset, String value) {
        Calendar cal = Calendar.getInstance();
        // Moves the calendar back by offset months; Calendar carries the change across year
        // boundaries.
        cal.add(Calendar.MONTH, offset * -1);
        int month = cal.get(Calendar.MONTH);

        SpannableStringBuilder sb = new SpannableStringBuilder();

        int primaryColor = Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#0D367C");
        ForegroundColorSpan firstColorSpan = new ForegroundColorSpan(primaryColor);
        ForegroundColorSpan secondColorSpan = new ForegroundColorSpan(Color.parseColor("#4A90E2"));
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(30, true);
        AbsoluteSizeSpan textSizeSpan2 = new AbsoluteSizeSpan(42, true);

        // Calendar months are zero-based, and the int addition runs before the string
        // concatenation, so month 0 gives a label starting with 1.
        String monthLabel = month + 1 + "月  ";
        String totalLabel = "總計$  ";
        String totalValue = value;

        sb.append(monthLabel);
        int prefixEnd = sb.length();
        sb.append(totalLabel);
        int totalLabelEnd = sb.length();
        sb.append(totalValue);
        // The month label takes the second color and the rest the primary color, while the size
        // spans split differently: 30 dp up to the end of the total label and 42 dp for the value.
        sb.setSpan(secondColorSpan, 0, prefixEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(firstColorSpan, prefixEnd, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(textSizeSpan, 0, totalLabelEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(textSizeSpan2, totalLabelEnd, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        binding.totalText.setText(sb);
    }

    private void reload() {
        resetView();
        if (loadTask != null) {
            // The previous task's listener is cleared before the task is replaced, so only the
            // newest task holds a callback into this fragment.
            loadTask.setListener(null);
        }
        loadTask = new WeekBillByMonthTask(monthOffset, company, result -> onDataLoaded((ArrayList) result));
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void onDataLoaded(ArrayList data) {
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();
        updateTotals();
        // Scrolls to the last week of the loaded month.
        layoutManager.scrollToPosition(items.size() - 1);
    }

    View.OnClickListener clickListener = (View v) -> onArrowClick(v);

    private void onArrowClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left_arrow) {
            // Left moves one month further back and right one month forward; either move reloads,
            // and the arrows are then redrawn.
            ++monthOffset;
            reload();
        } else if (id == R.id.iv_right_arrow) {
            --monthOffset;
            reload();
        }
        updateArrows();
    }

    /**
     * Shows dashes in place of the totals while a load is pending and hides the summary until
     * updateTotals shows it again.
     */
    private void resetView() {
        items.clear();
        adapter.notifyDataSetChanged();
        binding.summaryLayout.setVisibility(View.GONE);
        showTotal(monthOffset, "-");
        binding.cashText.setText("電招 - 趟");
        binding.bookText.setText("約單 - 趟");
    }

    private void updateTotals() {
        int totalCash = 0;
        int totalE = 0;
        int totalR = 0;

        // Sums amount, e_bid and r_bid counts over every week; an empty list gives 0 for all
        // three.
        for (int i = 0; i < items.size(); ++i) {
            totalCash = totalCash + ((WeekBillByMonthTask.WeekBillItem) items.get(i)).amount;
            totalE = totalE + ((WeekBillByMonthTask.WeekBillItem) items.get(i)).eBid;
            totalR = totalR + ((WeekBillByMonthTask.WeekBillItem) items.get(i)).rBid;
        }

        showTotal(monthOffset, String.valueOf(totalCash));
        binding.summaryLayout.setVisibility(View.VISIBLE);

        setSummaryText(binding.cashText, "電招", totalE);
        setSummaryText(binding.bookText, "約單", totalR);
    }

    private void updateArrows() {
        // Both arrows start out enabled and blue, and the limits are applied after.
        binding.rightArrow.setEnabled(true);
        binding.rightArrow.setImageResource(R.drawable.ic_revenue_right_arrow_blue);
        binding.rightArrow.setVisibility(View.VISIBLE);
        binding.leftArrow.setEnabled(true);
        binding.leftArrow.setImageResource(R.drawable.ic_revenue_left_arrow_blue);
        binding.leftArrow.setVisibility(View.VISIBLE);

        // At offset 0 the right arrow is disabled because there is no later month; the return
        // skips the left check.
        if (monthOffset == 0) {
            binding.rightArrow.setEnabled(false);
            binding.rightArrow.setImageResource(R.drawable.ic_revenue_right_arrow_gray);
            return;
        }
        // At offset 1 the left arrow is disabled, so the arrows only move between offsets 0 and 1.
        if (monthOffset == 1) {
            binding.leftArrow.setEnabled(false);
            binding.leftArrow.setImageResource(R.drawable.ic_revenue_left_arrow_gray);
        }
    }

    /**
     * Builds label, space, number, space and the trip unit; label in the primary color, number in
     * the second color, the rest in the primary color again, all at 24 dp. For a count of 7 the
     * number span covers that single character.
     */
    private void setSummaryText(TextView textView, String labelLeft, int labelRight) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(labelLeft);
        sb.append(" ");

        int prefixEnd = sb.length();
        sb.append(String.valueOf(labelRight));
        int valueEnd = sb.length();
        sb.append(" ");

        sb.append("趟");

        int whiteColor = Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#0D367C");
        ForegroundColorSpan firstColorSpan = new ForegroundColorSpan(whiteColor);
        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#0D367C"));
        ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(Color.parseColor("#4A90E2"));
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(24, true);

        sb.setSpan(firstColorSpan, 0, prefixEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(blueColorSpan, prefixEnd, valueEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(blackColorSpan, valueEnd, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(textSizeSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(sb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RevenueFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before any load so the arrows match the current offset.
        updateArrows();

        // The first resume after creation loads data; later resumes only redraw what is already
        // held.
        if (items.size() == 0) {
            reload();
        } else {
            adapter.notifyDataSetChanged();
            updateTotals();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, once the view exists, because reload and resetView need both adapter and
        // binding.
        adapter = new WeekRevenueAdapter(items);
        binding.recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        binding.rightArrow.setOnClickListener(clickListener);
        binding.leftArrow.setOnClickListener(clickListener);
    }

    public void setCompany(Credentials nextCompany) {
        company = nextCompany;
        // Before the fragment is added or its adapter exists, only the company is stored, and a
        // later reload picks it up.
        if (!isAdded()) {
            return;
        }
        if (adapter == null) {
            return;
        }

        items.clear();
        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
        // A new company always starts from the current month.
        monthOffset = 0;
        reload();
    }
}
