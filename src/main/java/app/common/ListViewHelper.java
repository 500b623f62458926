package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds a full-size RecyclerView for a tab's content area; the fragment adds getView() to its
 * layout and calls refresh when the adapter's data has changed.
 */
public class ListViewHelper {
    // Mode 1 draws a divider line between the rows.
    public static final int MODE_DIVIDER = 1;

    private final Context context;
    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration divider;

    public ListViewHelper(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only a LinearLayoutManager (or a grid, which is one) has an orientation to set.
     */
    public void setOrientation(int orientation) {
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setOrientation(orientation);
        }
    }

    public void setMode(int mode) {
        if (divider != null) {
            recyclerView.removeItemDecoration(divider);
            divider = null;
        }
        if (mode == MODE_DIVIDER) {
            int orientation = layoutManager instanceof LinearLayoutManager
                    ? ((LinearLayoutManager) layoutManager).getOrientation() : RecyclerView.VERTICAL;
            divider = new DividerItemDecoration(context, orientation);
            recyclerView.addItemDecoration(divider);
        }
    }

    public void refresh() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public View getView() {
        return recyclerView;
    }
}
