/*
 * Base RecyclerView adapter that shows a filtered view of its item list, with subclasses deciding
 * what matches. For empty text, applyFilter copies all items at once. Otherwise it runs the
 * Android Filter, whose performFiltering runs off the main thread and whose publishResults swaps
 * in the new list before the listener calls notifyDataSetChanged. setItems and removeItem re-apply
 * the last filter text, so the visible list follows the data.
 */
package app.common;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class FilterableListAdapter extends RecyclerView.Adapter implements Filterable {

    private final Object filterLock = new Object();
    protected Context context;
    protected ArrayList items = new ArrayList(), filteredItems = new ArrayList();
    protected String filterText = null;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Builds a fresh list rather than editing filteredItems, so the adapter keeps showing
            // the old list until publishResults replaces it.
            final ArrayList newFilteredItems = new ArrayList(items.size());
            for (Object item : items) {
                if (matches(item, charSequence.toString()))
                    newFilteredItems.add(item);
            }
            final FilterResults results = new FilterResults();
            results.count = newFilteredItems.size();
            results.values = newFilteredItems;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filterText = charSequence.toString();
            filteredItems = (ArrayList) filterResults.values;
        }
    };

    protected abstract boolean matches(Object item, String filterText);

    public FilterableListAdapter(Context context) {
        this.context = context;
    }

    private void onFilterApplied(int count) {
        notifyDataSetChanged();
    }

    public void applyFilter(String filterText) {
        if (filterText == null || filterText.isEmpty()) {
            // This is a copy, so removing from items later does not change what the adapter shows
            // until the filter is applied again.
            filteredItems = new ArrayList(items);
            this.filterText = null;
            notifyDataSetChanged();
        } else {
            filter.filter(filterText, count -> onFilterApplied(count));
        }
    }

    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    public void removeItem(Object item) {
        synchronized (filterLock) {
            items.remove(item);
            applyFilter(filterText);
        }
    }

    public void setItems(ArrayList items) {
        synchronized (filterLock) {
            // Stores the caller's list itself, not a copy.
            this.items = items;
            applyFilter(filterText);
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the item's hashCode, so two equal items in the list share an id.
        return filteredItems.get(i).hashCode();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }


}
