/*
 * Lists trips grouped by day in a RecyclerView, turning each day group into a header row with that
 * day's totals followed by one row per trip. setGroups replaces the stored groups and appendGroups
 * extends them; both rebuild the flat rows list through flattenRows and refresh the whole list.
 * Each row reports its own view type, and type 1 selects the header layout for both creating and
 * binding, while every other type is treated as a trip. Binding the last row notifies the load
 * listener, and tapping a trip opens AmountInputFragment with permissions taken from the trip's
 * edit mode.
 */
package revenue;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.HolderRevenueDetailTripBinding;
import app.binding.RevenueDetailHeaderBinding;
import app.common.ResourceUtils;
import app.model.EndOfListListener;
import app.model.Item;
import app.model.Option;
import app.model.StringCallback;
import app.model.Transaction;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import featureflag.FeatureConfig;

import java.util.ArrayList;

import app.revenue.TripBillGroupTask;

public class RevenueAdapter extends RecyclerView.Adapter {
    private MainActivity activity;
    /**
     * Source day groups; rows is derived from them and is rebuilt after every change.
     */
    private ArrayList groups = new ArrayList();
    private ArrayList rows = new ArrayList();
    private EndOfListListener loadListener;
    private StringCallback resultListener;
    /**
     * Resource ids chosen once in the constructor from the legacy-version flag and applied to
     * every trip row.
     */
    private int rowBackground;
    private int editIcon;

    public RevenueAdapter(MainActivity activity) {
        this(activity, new ArrayList());
    }

    public RevenueAdapter(MainActivity activity, ArrayList groups) {
        this.activity = activity;
        // The groups are added to this adapter's own list, so later additions to the caller's list
        // are not seen here.
        this.groups.addAll(groups);
        rowBackground = FeatureConfig.isLegacyVersion()
                ? R.color.RevenueAdapter123Bg
                : R.color.RevenueAdapterBg;
        editIcon = FeatureConfig.isLegacyVersion()
                ? R.drawable.icon_dph_revenue_edit_123
                : R.drawable.icon_dph_revenue_edit;
    }

    /**
     * Builds five pieces alternating label and number; even indexes get the title color and odd
     * ones the bid color. offset tracks where each piece starts: the first label is three
     * characters long, so with a first number of 12 the spans cover 0 to 3 and 3 to 5, and the
     * next label starts at 5.
     */
    private SpannableStringBuilder buildTotalsText(int amountTotal, int countTotal) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String[] parts = new String[]{"電招 ", String.valueOf(amountTotal), " 趟   約單 ", String.valueOf(countTotal), " 趟"};
        int offset = 0;

        for (int i = 0; i < parts.length; ++i) {
            sb.append(parts[i]);
            int colorId = (i % 2 == 0) ? R.color.FragmentDphRevenueTitleColor : R.color.FragmentDphRevenueBidColor;
            sb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(activity, colorId)), offset, offset + parts[i].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            offset += parts[i].length();
        }

        return sb;
    }

    // Flattens the day groups into a list of a header row followed by its trips
    private void flattenRows() {
        ArrayList all = new ArrayList();

        for (int i = 0; i < groups.size(); ++i) {
            ArrayList rowList = new ArrayList();
            TripBillGroupTask.DayGroup group = (TripBillGroupTask.DayGroup) groups.get(i);
            String date = group.date;
            int amountTotal = 0;
            int countTotal = 0;
            // Flag e_bid counts into eBid and r_bid into countTotal; trips with any other flag add
            // only to the amount total.
            int eBid = 0;

            int j;
            for (j = 0; j < group.trips.size(); ++j) {
                if (((Transaction) group.trips.get(j)).getBidFlag().equals("e_bid")) {
                    ++eBid;
                } else if (((Transaction) group.trips.get(j)).getBidFlag().equals("r_bid")) {
                    ++countTotal;
                }
                // Every trip's amount is summed whatever its flag: trips flagged e_bid, r_bid and
                // something else with amounts 100, 200 and 50 give 350, with eBid 1 and countTotal
                // 1.
                amountTotal += ((Transaction) group.trips.get(j)).getAmount();
                rowList.add((Item) group.trips.get(j));
            }

            // The header is inserted at index 0 after the loop because the totals are known only
            // once all trips are counted.
            rowList.add(0, new Option(date, amountTotal, countTotal, eBid));
            all.addAll(rowList);
        }

        // rows is replaced only after the complete list has been built.
        rows.clear();
        rows.addAll(all);
    }

    private void openEditor(Transaction transaction, View root) {
        AmountInputFragment fragment = new AmountInputFragment();
        Bundle args = new Bundle();
        args.putString("name", transaction.getMainName());
        args.putString("id", String.valueOf(transaction.getTransactionId()));
        args.putString("date", String.valueOf(transaction.getTransTime()));
        args.putBoolean("isNew", false);
        args.putString("address", transaction.getOnShort());
        args.putInt("cash", transaction.getAmount());
        args.putString("memo", transaction.getMemo());

        // Edit mode 0 is read-only, 1 allows the amount only, and any other value allows both
        // amount and date.
        if (transaction.getEditMode() == 0) {
            args.putBoolean("canEditCash", false);
            args.putBoolean("canEditDate", false);
        } else if (transaction.getEditMode() == 1) {
            args.putBoolean("canEditCash", true);
            args.putBoolean("canEditDate", false);
        } else {
            args.putBoolean("canEditCash", true);
            args.putBoolean("canEditDate", true);
        }

        fragment.setArguments(args);
        // The shared result listener lets the editor report saved dates back to whoever owns this
        // list.
        fragment.setResultListener(resultListener);
        activity.showFragment(fragment);
    }

    private void bindHeader(HeaderHolder holder, Option option) {
        holder.binding.tvTotalTitle.setText("總計$ " + option.getIndex());
        holder.binding.tvTotalTitle.setTextColor(ResourceUtils.getColor(activity, R.color.FragmentDphRevenueTitleColor));
        holder.binding.tvBid.setText(String.format("電招 %d 趟   約單 %d 趟", option.getAmount(), option.getCount()));
        holder.binding.tvBid.setText(buildTotalsText(option.getAmount(), option.getCount()));
        holder.binding.tvBid.setTextColor(ResourceUtils.getColor(activity, R.color.FragmentDphRevenueTitleColor));
        holder.binding.tvDate.setText(option.getLabel());
    }

    private void bindItem(ItemHolder holder, Transaction transaction) {
        holder.binding.contentLayout.setBackgroundResource(rowBackground);
        holder.binding.editImage.setImageResource(editIcon);
        holder.binding.titleText.setText(transaction.getMainName());
        holder.binding.addressText.setText(transaction.getOnShort());
        holder.binding.cashText.setText("$" + transaction.getAmount());
        holder.binding.stateText.setText(transaction.getStatus());
        holder.binding.timeText.setText(transaction.getTime());
        String body = transaction.getTransferDate();
        // 8 and 0 are GONE and VISIBLE: the transfer line shows only when the transfer date is
        // non-empty.
        int visibility = 8;
        if (body.length() > 0) {
            visibility = 0;
        }

        holder.binding.transferTimeText.setVisibility(visibility);
        holder.binding.transferTimeText.setText(body);
        View root = holder.binding.getRoot();
        // The lambda captures this row's transaction, so a recycled holder gets a fresh listener
        // on every bind.
        View.OnClickListener listener = (View v) -> openEditor(transaction, v);

        root.setOnClickListener(listener);
    }

    public void appendGroups(ArrayList newGroups) {
        groups.addAll(newGroups);
        // Re-flattens all groups, not just the new ones, then redraws the whole list.
        flattenRows();
        notifyDataSetChanged();
    }

    public void setGroups(ArrayList newGroups) {
        groups.clear();
        groups.addAll(newGroups);
        flattenRows();
        notifyDataSetChanged();
    }

    public void setResultListener(StringCallback listener) {
        resultListener = listener;
    }

    public void setLoadListener(EndOfListListener listener) {
        loadListener = listener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the row itself; onCreateViewHolder and onBindViewHolder both rely on
        // 1 meaning a header Option.
        return ((Item) rows.get(position)).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = (Item) rows.get(position);

        if (item.getType() == 1) {
            bindHeader((HeaderHolder) holder, (Option) item);
        } else {
            bindItem((ItemHolder) holder, (Transaction) item);
        }

        // Binding the last row fires the end listener, which is the hook for requesting more
        // groups; it fires on every bind of that position, including re-binds.
        if (position == rows.size() - 1 && loadListener != null) {
            loadListener.onEndReached();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        if (viewType == 1) {
            return new HeaderHolder(RevenueDetailHeaderBinding.inflate(inflater, parent, false));
        }

        // Every type other than 1 gets a trip holder.
        return new ItemHolder(HolderRevenueDetailTripBinding.inflate(inflater, parent, false));
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        HolderRevenueDetailTripBinding binding;

        public ItemHolder(HolderRevenueDetailTripBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        RevenueDetailHeaderBinding binding;

        public HeaderHolder(RevenueDetailHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
