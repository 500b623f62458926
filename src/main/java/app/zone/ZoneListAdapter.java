/*
 * Lists SortColumn rows, one TextView per field. The first row gets a grey background. Any row
 * whose key equals AppState.queryText is drawn in red. A title is stored with the items for
 * callers to read back.
 */
package app.zone;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.QueryZoneCarListBinding;
import config.AppState;

import java.util.ArrayList;

public class ZoneListAdapter extends RecyclerView.Adapter<ZoneListAdapter.ZoneHolder> {

    /**
     * Raw list whose elements must be SortColumn, since bindRow casts each one.
     */
    ArrayList items = new ArrayList();
    /**
     * Not used in binding; it is only stored by setItems and returned by getTitle.
     */
    String title = "";
    Context context;

    public ZoneListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ZoneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        QueryZoneCarListBinding binding = QueryZoneCarListBinding.inflate(inflater, parent, false);
        return new ZoneHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(ZoneHolder holder, int position) {
        // Position 0 is shaded grey and all other rows are white, matched by position and not by
        // content.
        if (position == 0) {
            holder.binding.carListLayout.setBackgroundColor(Color.parseColor("#D8D8D8"));
        } else {
            holder.binding.carListLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // key must be non-null, or equals throws NullPointerException. A match turns all four
        // texts red.
        boolean highlighted = ((SortColumn) items.get(position)).key.equals(AppState.queryText);
        holder.binding.tvTime.setText(((SortColumn) items.get(position)).label);
        holder.binding.tvTime.setTextColor(Color.parseColor(highlighted ? "#FF0000" : "#000000"));

        holder.binding.tvCarNo.setText(((SortColumn) items.get(position)).key);
        holder.binding.tvCarNo.setTextColor(Color.parseColor(highlighted ? "#FF0000" : "#000000"));

        holder.binding.tvInsertCard.setText(((SortColumn) items.get(position)).hint);
        holder.binding.tvInsertCard.setTextColor(Color.parseColor(highlighted ? "#FF0000" : "#000000"));

        holder.binding.tvSeq.setText(((SortColumn) items.get(position)).order);
        holder.binding.tvSeq.setTextColor(Color.parseColor(highlighted ? "#FF0000" : "#000000"));
    }

    /**
     * Replaces items and title without notifying the RecyclerView, so the caller must refresh it.
     */
    public void setItems(ArrayList result, String title) {
        items.clear();
        items.addAll(result);
        this.title = title;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getTitle() {
        return title;
    }

    class ZoneHolder extends RecyclerView.ViewHolder {

        QueryZoneCarListBinding binding;

        public ZoneHolder(QueryZoneCarListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
