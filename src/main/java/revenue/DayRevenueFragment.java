/*
 * Shows one week's revenue split into day rows, with arrows that step back up to eight weeks. A
 * click changes offset and calls loadData, which blanks the views and runs a DayBillByWeekTask for
 * that offset and the current filter. Its Section result fills items, and bindRecords sums the
 * rows into the header texts. The items list outlives the view, so onResume reloads only when it
 * is empty and otherwise rebinds what it holds. applyFilter may run before the view exists, and
 * then it only stores the filter for the first load.
 */
package revenue;

import static android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.RevenueFragmentBinding;
import app.revenue.DayBillByWeekTask;
import app.revenue.DayRevenueAdapter;
import com.energyworldlimited.onetaxi.R;
import config.AppState;
import app.model2.Credentials;
import app.model2.NamedColor;
import app.model2.Section;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class DayRevenueFragment extends Fragment {
    private RevenueFragmentBinding binding;

    private DayRevenueAdapter adapter;
    private LinearLayoutManager layoutManager;

    private DayBillByWeekTask loadTask;
    private ArrayList items = new ArrayList<>();
    private String dateLabel = "";
    private int offset = 0;
    /**
     * Passed to every DayBillByWeekTask; null until applyFilter is called.
     */
    private Credentials filter = null;

    public DayRevenueFragment() {
        // The clickListener field has no initializer, so this assignment is the listener that
        // onViewCreated later attaches to both arrows.
        clickListener = this::onArrowClick;
    }

    private void showDate(String label) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        // The true argument makes the size 20 dp rather than pixels; both spans cover the whole
        // label.
        builder.setSpan(new AbsoluteSizeSpan(20, true),
                0, builder.length(), SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")),
                0, builder.length(), SPAN_INCLUSIVE_INCLUSIVE);
        binding.dateText.setText(builder);
    }

    private void showTotal(String label) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan fui = new ForegroundColorSpan(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#0D367C"));
        AbsoluteSizeSpan fui24 = new AbsoluteSizeSpan(30, true);
        AbsoluteSizeSpan fui40 = new AbsoluteSizeSpan(42, true);

        builder.append("週總計$  ");
        // position marks where the amount starts. The prefix 週總計$ plus two spaces is six chars, so
        // for label "1200" chars 0–5 get 30 dp, chars 6–9 get 42 dp, and the colour span covers
        // all ten.
        int position = builder.length();
        builder.append(label);
        builder.setSpan(fui,
                0, builder.length(), SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(fui24,
                0, position, SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(fui40,
                position, builder.length(), SPAN_INCLUSIVE_INCLUSIVE);
        binding.totalText.setText(builder);
    }

    private void loadData() {
        resetViews();
        // The earlier task's listener is set to null before loadTask is replaced, so only the
        // newest task stays wired to onDataLoaded.
        if (loadTask != null)
            loadTask.setListener(null);
        loadTask = new DayBillByWeekTask(offset, filter, e -> onDataLoaded((Section) e));
        // Each load gets its own new single-thread executor.
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void onDataLoaded(Section item) {
        this.items.clear();
        this.items.addAll(item.getItems());
        adapter.notifyDataSetChanged();
        dateLabel = item.getTitle();
        bindRecords();
        // Scrolls to the last row; for example, seven rows give position 6.
        int position = items.size() - 1;
        layoutManager.scrollToPosition(position);
    }

    private void onArrowClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_arrow:
                // Left goes one week further back and right one week nearer; updateArrows disables
                // whichever arrow would take offset outside 0..8.
                offset++;
                loadData();
                break;
            case R.id.iv_right_arrow:
                offset--;
                loadData();
                break;
        }
        // Runs for any click, so the arrow state follows the new offset at once, before the data
        // arrives.
        updateArrows();
    }

    private void resetViews() {
        // Placeholder state while a load runs: no rows, total "-", an empty date and "-" trip
        // counts.
        items.clear();
        adapter.notifyDataSetChanged();
        showTotal("-");
        binding.dateText.setVisibility(View.VISIBLE);
        binding.dateText.setText("");
        binding.cashText.setText("電招 - 趟");
        binding.bookText.setText("約單 - 趟");
    }

    private void bindRecords() {
        binding.dateText.setVisibility(View.VISIBLE);
        showDate(dateLabel);

        int total = 0;
        int cash = 0;
        int book = 0;
        // Each row adds getRed to the total, getGreen to the 電招 count and getBlue to the 約單 count.
        // For example, rows (500,2,1) and (300,1,0) give 800, 3 and 1.
        for (int i=0; i<items.size(); i++) {
            total += ((NamedColor) items.get(i)).getRed();
            cash += ((NamedColor) items.get(i)).getGreen();
            book += ((NamedColor) items.get(i)).getBlue();
        }
        showTotal(String.valueOf(total));
        setSummaryText(binding.cashText, "電招", cash);
        setSummaryText(binding.bookText, "約單", book);
    }

    private void updateArrows() {
        // Both arrows are first reset to enabled and blue, so the branches below only gray out the
        // one at a limit.
        binding.rightArrow.setEnabled(true);
        binding.rightArrow.setImageResource(R.drawable.ic_revenue_right_arrow_blue);
        binding.rightArrow.setVisibility(View.VISIBLE);

        binding.leftArrow.setEnabled(true);
        binding.leftArrow.setImageResource(R.drawable.ic_revenue_left_arrow_blue);
        binding.leftArrow.setVisibility(View.VISIBLE);

        // offset 為往前的週數，最多 8 週
        if (offset == 0) {
            binding.rightArrow.setEnabled(false);
            binding.rightArrow.setImageResource(R.drawable.ic_revenue_right_arrow_gray);
        }
        else if (offset == 8) {
            binding.leftArrow.setEnabled(false);
            binding.leftArrow.setImageResource(R.drawable.ic_revenue_left_arrow_gray);
        }
    }

    /**
     * Builds "label number 趟" at 24 dp. For 電招 and 12, position1 is 3 and position2 is 5, so chars
     * 3–4 are blue and the text around them takes the debugMode colour.
     */
    private void setSummaryText(TextView textView, String label, int number) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label + " ");
        int position1 = builder.length();
        builder.append(String.valueOf(number));
        int position2 = builder.length();
        builder.append(" " + "趟");
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#0D367C")),
                0, position1, SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")),
                position1, position2, SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(!AppState.debugMode ? "#0D367C" : "#FFFFFF")),
                position2, builder.length(), SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(24, true),
                0, builder.length(), SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    View.OnClickListener clickListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RevenueFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arrows are set from offset before any data arrives, because the offset field is kept
        // when the view is recreated.
        updateArrows();
        // An empty list means nothing is shown yet, so a fresh load starts. Otherwise the kept
        // rows go to the newly created adapter and the totals are rebuilt from them.
        if (items.size() == 0)
            loadData();
        else {
            adapter.notifyDataSetChanged();
            bindRecords();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is built with each view from the fragment's items list.
        adapter = new DayRevenueAdapter(items);
        binding.recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        binding.rightArrow.setOnClickListener(clickListener);
        binding.leftArrow.setOnClickListener(clickListener);
    }

    public void applyFilter(Credentials filter) {
        this.filter = filter;
        // Before the view exists, only the filter is stored and onResume's first load uses it.
        // Once shown, rows are cleared, offset returns to the current week and a load starts.
        if (isAdded() && adapter != null) {
            items.clear();
            adapter.replaceItems(items);
            adapter.notifyDataSetChanged();
            offset = 0;
            loadData();
        }
    }
}
