/*
 * Shows a list of NamedColor entries as RecyclerView rows built from the RevenueBinding layout
 * through RevenueViewHolder. The list passed in is kept by reference, not copied, and replaceItems
 * refills that same list, so the caller's list changes too.
 */
package app.revenue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.RevenueBinding;
import app.model2.NamedColor;

import com.energyworldlimited.onetaxi.R;

import featureflag.FeatureConfig;

import java.util.ArrayList;

public class DayRevenueAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private int backgroundColor;
    public DayRevenueAdapter(ArrayList items) {
        this.items = items;
        // The row background is picked once, at construction, from FeatureConfig.isLegacyVersion.
        // A flag change later does not affect an adapter that already exists.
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
        // Every element must be a NamedColor, or this cast throws ClassCastException.
        NamedColor item = (NamedColor) this.items.get(position);
        holder.binding.content.setBackgroundResource(this.backgroundColor);
        holder.binding.tvTitle.setText(item.getName());
        holder.binding.tvSubtitle.setVisibility(View.GONE);
        // getRed is shown with a dollar sign in front and no formatting, so 350 appears as $350.
        holder.binding.tvCash.setText("$" + item.getRed());

        // Visibility is set on every bind because holders are reused across rows. tvEdit then
        // shows getGreen and getBlue inside fixed text, on two lines.
        holder.binding.tvState.setVisibility(View.GONE);
        holder.binding.tvEdit.setVisibility(View.VISIBLE);
        holder.binding.tvEdit.setText("電招"+ item.getGreen() + "趟\n約單" + item.getBlue() + "趟");
    }
}
