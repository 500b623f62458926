package app.common;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RecyclerView adapter over one list of items; subclasses make and bind the rows, and positions
 * and the count refer to items.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList items = new ArrayList();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * The given list is copied, so later changes to it do not show in the adapter.
     */
    public void setItems(ArrayList list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(Collection list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
