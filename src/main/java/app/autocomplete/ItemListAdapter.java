/*
 * Base RecyclerView adapter holding a raw item list; subclasses build and bind rows, while this
 * class answers counts and lookup by position. Replacing or clearing the list refreshes every row.
 */
package app.autocomplete;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected Context context;

    protected ArrayList items = new ArrayList();
    private final Object lock = new Object();


    public ItemListAdapter(Context context)
    {
        super();
        this.context = context;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList items) {
        synchronized (lock) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so IDs follow list order, not item identity.
        return position;
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
        }
        notifyDataSetChanged();
    }
}
