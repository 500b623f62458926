/*
 * Keeps one row's RevenueBinding so the revenue adapters can fill its views directly when binding.
 */
package app.revenue;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.RevenueBinding;

public class RevenueViewHolder extends RecyclerView.ViewHolder {
    RevenueBinding binding;
    public RevenueViewHolder(RevenueBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
