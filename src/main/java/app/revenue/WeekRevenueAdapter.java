/*
 * Shows WeekBillByMonthTask.WeekBillItem entries as RecyclerView rows of the RevenueBinding layout
 * through RevenueViewHolder, reading each item's public fields. The list is kept by reference, and
 * replaceItems refills that same list before notifying the view.
 */
package app.revenue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.RevenueBinding;

import com.energyworldlimited.onetaxi.R;

import featureflag.FeatureConfig;

import java.util.ArrayList;

public class WeekRevenueAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private int backgroundColor;
    public WeekRevenueAdapter(ArrayList items) {
        this.items = items;
        // The background resource is chosen once, at construction, from
        // FeatureConfig.isLegacyVersion.
        if (FeatureConfig.isLegacyVersion()) {
            this.backgroundColor = R.color.RevenueAdapter123Bg;
        } else {
            this.backgroundColor = R.color.RevenueAdapterBg;
        }
    }

    @Override
    public RevenueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RevenueBinding binding = RevenueBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        RevenueViewHolder viewHolder = new RevenueViewHolder(binding);
        return viewHolder;
    }



    public void replaceItems(ArrayList items) {
        // The incoming list is copied before clearing, so the adapter's own list may be passed
        // here.
        ArrayList copy = new ArrayList(items);
        this.items.clear();
        this.items.addAll(copy);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RevenueViewHolder) holder, position);
    }



    public void bindItem(RevenueViewHolder holder, final int position) {
        // Every element must be a WeekBillItem, or this cast throws ClassCastException.
        WeekBillByMonthTask.WeekBillItem item = (WeekBillByMonthTask.WeekBillItem) this.items.get(position);
        holder.binding.content.setBackgroundResource(this.backgroundColor);
        holder.binding.tvTitle.setText(item.week);
        holder.binding.tvSubtitle.setVisibility(View.GONE);
        // amount is shown after a dollar sign with no formatting, so 1200 appears as $1200.
        holder.binding.tvCash.setText("$" + item.amount);
        holder.binding.tvEdit.setVisibility(View.VISIBLE);
        // eBid and rBid fill the two lines of tvEdit. Visibility is set on each bind because rows
        // are reused.
        holder.binding.tvEdit.setText("電招"+ item.eBid + "趟\n約單" + item.rBid + "趟");
        holder.binding.tvState.setVisibility(View.GONE);
    }
}
