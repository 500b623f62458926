/*
 * Shows a list of AdItems as title and subtitle rows in a RecyclerView, using one view type.
 * setItems replaces the whole list and redraws every row. Each row's click is forwarded with the
 * row's adapter position to one optional listener, which maps it back to an item.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.binding.VideoViewHolderBinding;

public class MenuAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds its own copy of the items given to setItems, so later changes to the caller's list do
     * not show until setItems is called again.
     */
    private ArrayList<AdItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    private void onItemClick(ItemViewHolder viewHolder, View view) {
        // The position is read at click time; during layout changes RecyclerView can return
        // NO_POSITION (-1).
        if (listener != null) listener.onItemClick(view, viewHolder.getAdapterPosition());
    }

    public void bindItem(ItemViewHolder holder, int position) {
        AdItem item = items.get(position);
        holder.binding.tvTitle.setText(item.title);
        // Both branches set visibility because holders are recycled and could keep a previous
        // row's state.
        if (item.subtitle.length() == 0) {
            holder.binding.tvMessage.setVisibility(View.GONE);
        } else {
            holder.binding.tvMessage.setVisibility(View.VISIBLE);
            holder.binding.tvMessage.setText(item.subtitle);
        }

        // Disabled items are only dimmed to 0.2 alpha; their row still takes clicks.
        if (!item.enabled) {
            holder.binding.tvTitle.setAlpha(0.2F);
        } else {
            holder.binding.tvTitle.setAlpha(1.0F);
        }

        // A new click listener is set on every bind, replacing the one from the row's previous
        // item.
        holder.binding.getRoot().setOnClickListener(view -> onItemClick(holder, view));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new MenuAdapter.ItemViewHolder(VideoViewHolderBinding.inflate(inflater, viewGroup, false));
    }

    public void setItems(ArrayList list) {
        items.clear();
        // Items of another type pass here and fail with ClassCastException only when their row is
        // bound.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ItemViewHolder) viewHolder, position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        VideoViewHolderBinding binding;

        public ItemViewHolder(VideoViewHolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
