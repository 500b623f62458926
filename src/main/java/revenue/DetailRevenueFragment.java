/*
 * Lists revenue day groups newest first, loading backwards from today and stopping 60 days back.
 * date holds the first date of the last result, so each loadRecords call asks TripBillGroupTask
 * for the day before it, and reload, the adapter's load listener, continues from there. A filter
 * change bumps loadGeneration so that group results from requests started earlier are dropped.
 * Strings passed to accept start a TripBillByDateTask for one day, whose group insertItemSorted
 * merges into the list by date.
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsalix.onedrv.onedrive.MainActivity;

import app.binding.DphRevenueDetailBinding;
import app.revenue.TripBillByDateTask;
import app.revenue.TripBillGroupTask;
import app.request.ResultCallback;
import app.common.PrefStore;
import dialogs.OptionDialogFragment;
import app.model.StringCallback;
import app.model2.Credentials;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

/**
 * 營收明細：依日期往前逐批載入，最多回溯 60 天。
 */
public class DetailRevenueFragment extends Fragment implements StringCallback {
    private DphRevenueDetailBinding binding;
    private MainActivity activity;
    private RevenueAdapter adapter;
    private LinearLayoutManager layoutManager;

    private TripBillGroupTask loadTask;
    private ArrayList items = new ArrayList<>();
    /**
     * Empty means nothing has loaded yet; loadRecords then starts from today instead of stepping
     * back.
     */
    private String date = ""; // yyyy/MM/dd
    private Credentials filter = null;
    /**
     * Each group request captures this counter; applyFilter increments it, so a result from before
     * the change no longer matches and is dropped.
     */
    private int loadGeneration = 0;

    /**
     * Single-day results go straight to onItemUpdated; this path has no generation check.
     */
    private ResultCallback savedCallback = e -> onItemUpdated((TripBillGroupTask.DayGroup) e);

    private void loadRecords() {
        // 以上次載入的日期為準，往前一天載入明細
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date currentDate;
        try {
            // An empty date fails to parse, which lands in the catch and makes today the starting
            // day.
            currentDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            currentDate = new Date();
        }
        Calendar dateInstance = Calendar.getInstance();
        dateInstance.setTime(currentDate);

        Calendar sixtyDaysDate = Calendar.getInstance();
        sixtyDaysDate.add(Calendar.DATE, -60);
        // A date 59 days back still passes and requests day 60. A date 60 days back, at midnight,
        // is earlier than now minus 60 days, so loading stops there.
        if (sixtyDaysDate.after(dateInstance)) { // 只回溯 60 天的明細
            if (items.isEmpty())
                binding.tvNoData.setVisibility(View.VISIBLE);
            return;
        }
        Calendar futureDate = Calendar.getInstance();
        futureDate.setTime(currentDate);

        // Only a loaded date steps back one day; with no date, today itself is requested.
        if (date.length() != 0) {
            futureDate.add(Calendar.DATE, -1);
            currentDate = futureDate.getTime();
        }
        String prevDay = formatter.format(currentDate);

        final int generation = loadGeneration;
        loadTask = new TripBillGroupTask(prevDay, filter, e -> {
            // The generation captured at request time is compared with the current one when the
            // result arrives.
            if (generation == loadGeneration)
                onRecordsLoaded((TripBillGroupTask.TripBillResult) e);
        });
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Re-fetches the single day named by pay with the current filter; savedCallback merges the
     * result.
     */
    private void loadDetailFor(String pay) {
        new TripBillByDateTask(pay, filter, savedCallback)
                .executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void onRecordsLoaded(TripBillGroupTask.TripBillResult item) {
        // The batch's first date becomes the point the next load steps back from.
        date = item.firstDate;
        adapter.appendGroups(item.days);
        items.addAll(item.days);
        // While nothing has been found, an empty batch requests the next older day at once. This
        // repeats until data arrives or the 60-day limit stops it and shows the no-data text.
        if (item.days.isEmpty() && items.isEmpty())
            loadRecords();
        binding.tvNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onItemUpdated(TripBillGroupTask.DayGroup group) {
        // A result that arrives while the fragment is being removed is ignored.
        if (isRemoving()) {
            return;
        }
        insertItemSorted(group);
    }

    private void reload() {
        loadRecords();
    }

    private void onAddClick(View v) {
        AmountInputFragment fragment = new AmountInputFragment();
        Bundle args = new Bundle();
        // Opens an empty cash entry whose date and amount can both be edited, with this fragment
        // as its result listener.
        args.putString("name", "現金");
        args.putBoolean("canEditDate", true);
        args.putBoolean("canEditCash", true);
        args.putBoolean("isNew", true);
        fragment.setArguments(args);
        fragment.setResultListener(this);
        activity.showFragment(fragment);
    }

    private void onRemittanceRulesClick(View v) {
        MainActivity activity = (MainActivity) getContext();
        if (activity == null) {
            return;
        }
        // Nothing opens when no rules text is stored.
        String content = PrefStore.getString2(activity, PrefStore.dphPrefs, "remittanceRules", "");
        if (content.length() == 0) {
            return;
        }
        activity.showDialogFragment(new OptionDialogFragment("何時匯款", content));
    }

    /**
     * First replaces a group that has the same date. Otherwise it tries to insert the group
     * between neighbours, and finally at either end. Dates here are parsed as yyyy/MM/dd, the
     * form the day groups carry, and the list is kept newest first. With an empty list, the
     * group is simply added.
     */
    private void insertItemSorted(TripBillGroupTask.DayGroup item) {
        boolean isInsert = false;
        for (int i=0; i< items.size(); i++) {
            // A group with the same date replaces the old one in place, keeping its position.
            if (((TripBillGroupTask.DayGroup) items.get(i)).date.equals(item.date)) {
                items.remove(i);
                items.add(i, item);
                isInsert = true;
                break;
            }
        }
        if (!isInsert) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            try {
                Date d = formatter.parse(item.date);
                for (int i=1; i< items.size(); i++) {
                    Date d1 = formatter.parse(((TripBillGroupTask.DayGroup) items.get(i-1)).date);
                    Date d2 = formatter.parse(((TripBillGroupTask.DayGroup) items.get(i)).date);
                    // The group goes only strictly between two neighbours. After an insert at i,
                    // the next pair starts with the new group, which is not after itself, so it
                    // cannot be added twice.
                    if (d1.after(d) && d2.before(d)) {
                        items.add(i, item);
                        isInsert = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isInsert && items.isEmpty()) {
            items.add(item);
        } else if (!isInsert) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            try {
                Date d1 = formatter.parse(((TripBillGroupTask.DayGroup) items.get(0)).date);
                Date d3 = formatter.parse(((TripBillGroupTask.DayGroup) items.get(items.size() - 1)).date);
                Date d = formatter.parse(item.date);
                // A group newer than the first goes in front and one older than the last goes at
                // the end. For example, with groups for the 5th and 3rd, the 6th is prepended and
                // the 1st appended.
                if (d1.before(d)) {
                    items.add(0, item);
                }
                else if (d3.after(d)) {
                    items.add(items.size(), item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter receives the whole list again after every merge.
        adapter.setGroups(items);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires MainActivity; the activity is used for the adapter and for
        // showFragment.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DphRevenueDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items kept from an earlier view go to the new adapter instead of being reloaded.
        if (items.size() == 0)
            loadRecords();
        else
            adapter.setGroups(items);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new RevenueAdapter(activity);
        binding.recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        adapter.setLoadListener(this::reload);
        adapter.setResultListener(this);
        binding.ivAddTrip.setOnClickListener(this::onAddClick);
        binding.tvRemittanceRules.setOnClickListener(this::onRemittanceRulesClick);
    }

    public void applyFilter(Credentials filter) {
        this.filter = filter;
        // Incremented even before the fragment is added, so any request already running is
        // dropped.
        loadGeneration++;
        if (isAdded() && adapter != null) {
            items.clear();
            adapter.setGroups(items);
            adapter.notifyDataSetChanged();
            // Clearing date makes the next load start again from today.
            date = "";
            loadRecords();
        }
    }

    // StringCallback
    @Override
    public void accept(String value) {
        loadDetailFor(value);
    }
}
