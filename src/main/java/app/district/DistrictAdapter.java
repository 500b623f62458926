/*
 * Shows District items as switches in a RecyclerView and writes each toggle back into that item's
 * checked state. setItems replaces the list on the main thread. getCheckedItems returns only the
 * items whose checked state now differs from the state they were loaded with.
 */
package app.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ReserveRegionBinding;

import java.util.ArrayList;

public class DistrictAdapter extends RecyclerView.Adapter {

    class DistrictViewHolder extends RecyclerView.ViewHolder {
        private ReserveRegionBinding binding;

        public DistrictViewHolder(ReserveRegionBinding _binding) {
            super(_binding.getRoot());
            this.binding = _binding;
        }
    }

    /**
     * Bound to the context's main looper; setItems routes list replacement and notification
     * through it.
     */
    private final Handler handler;
    private Context context;
    private ArrayList items = new ArrayList();

    public DistrictAdapter(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    private void onItemChecked(int position, CompoundButton compoundButton, boolean isChecked) {
        District item = ((District) items.get(position));
        item.setChecked(isChecked);
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    private void scheduleRefresh() {
        handler.post(() -> refresh());
    }

    /**
     * Despite the name, this collects changed items rather than checked ones. A switch turned off
     * on an item loaded as enabled is included; one switched on and back off is not.
     */
    public ArrayList getCheckedItems() {

        ArrayList result = new ArrayList();
        for (int i = 0; i < items.size(); ++i) {
            District item = (District) items.get(i);
            if (item.isChanged())
                result.add(item);
        }
        return result;
    }

    public void bindItem(DistrictViewHolder holder, int position) {

        District item = ((District) items.get(position));

        holder.binding.swArea.setText(item.getDisplayName());
        // Detaching the listener first keeps setChecked on a recycled view from firing the
        // previous row's listener and overwriting another item's state.
        holder.binding.swArea.setOnCheckedChangeListener(null);
        holder.binding.swArea.setChecked(item.isEnabled());
        // The lambda captures the position at bind time. Every row is rebound after setItems
        // refreshes, so the position matches the current list.
        holder.binding.swArea.setOnCheckedChangeListener(
                (switchView, isChecked) -> onItemChecked(position, switchView, isChecked));
    }

    @Override
    public DistrictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        ReserveRegionBinding binding = ReserveRegionBinding.inflate(inflater, parent, false);

        return new DistrictViewHolder(binding);
    }

    public void setItems(ArrayList items) {
        // Copied so that later changes to the caller's list do not alter what the adapter shows.
        final ArrayList copy = new ArrayList(items);
        Runnable apply = () -> {
            this.items.clear();
            this.items.addAll(copy);
            refresh();
        };
        // Runs at once when already on the main looper and posts otherwise, so the list and
        // notifyDataSetChanged always change on the thread RecyclerView reads from.
        if (Looper.myLooper() == handler.getLooper())
            apply.run();
        else
            handler.post(apply);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DistrictViewHolder) holder, position);
    }
}
