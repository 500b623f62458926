/*
 * Shows a site's driver table as horizontal rows in a RecyclerView. setSummary stores the SiteInfo
 * and rebuilds rows with an empty placeholder at index 0. Position 0 is therefore the header built
 * from the column titles, and every later position maps to one table row. Each row starts with an
 * order cell holding its position, then one equal-weight cell per title. The background follows
 * the row's state, and the text turns red on the row whose mvpn matches AppState.queryText.
 */
package app.spot;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import config.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.RowHolder> {
    SiteInfo summary;
    ArrayList rows = new ArrayList();
    Context context;

    public SummaryAdapter(Context context) {
        this.context = context;
    }

    private TextView createBlackCell(Context context, String text, float weight) {
        return createCell(context, text, weight, "#000000");
    }

    private TextView createCell(Context context, String text, float weight, String colorHex) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // Width 0 with a weight makes LinearLayout split the row width by weight. With three
        // titles, the order cell gets 0.3 of 3.3 and each column gets 1 of 3.3.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, weight));
        // 17 is Gravity.CENTER, and text size unit 1 is density-independent pixels.
        textView.setGravity(17);
        textView.setTextColor(Color.parseColor(colorHex));
        textView.setTextSize(1, 20.0f);
        return textView;
    }

    public void bindRow(RowHolder holder, int position) {
        // Row views are recycled, so old cells are removed before new ones are added.
        holder.row.removeAllViews();
        if (position == 0) {
            holder.row.setBackgroundColor(Color.parseColor("#D8D8D8"));
            ArrayList<SiteInfo.Title> titles = this.summary.getDrvTable().titles;
            holder.row.addView(createBlackCell(this.context, "排序", 0.3f));
            int i = 0;
            while (i < titles.size()) {
                holder.row.addView(createBlackCell(this.context, (titles.get(i)).getValue(), 1));
                i++;
            }
            return;
        }
        // Any state that is unknown or missing falls through to a white background.
        String state = ((JSONObject) this.rows.get(position)).optString("state", "");
        String colorHex;
        if (state.equals("wait1")) {
            holder.row.setBackgroundColor(Color.parseColor("#FFAEC9"));
        } else if (state.equals("ready")) {
            holder.row.setBackgroundColor(Color.parseColor("#B3E61B"));
        } else if (state.equals("wait")) {
            holder.row.setBackgroundColor(Color.parseColor("#81FFFF"));
        } else if (state.equals("stand")) {
            holder.row.setBackgroundColor(Color.parseColor("#fffa3c"));
        } else if (state.equals("to_wait1")) {
            holder.row.setBackgroundColor(Color.parseColor("#ffae00"));
        } else {
            holder.row.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Marks the current driver's own row. A row with no mvpn compares as "".
        if (AppState.queryText.equals(((JSONObject) this.rows.get(position)).optString("mvpn", ""))) {
            colorHex = "#FF0000";
        } else {
            colorHex = "#000000";
        }
        holder.row.addView(createCell(this.context, String.valueOf(position), 0.3f, colorHex));
        ArrayList<SiteInfo.Title> titleArrayList = this.summary.getDrvTable().titles;
        int i2 = 0;
        while (i2 < titleArrayList.size()) {
            // Each column is looked up by its title key in title order, so the cells line up with
            // the header. A missing key shows a blank cell.
            String columnValue = ((JSONObject) this.rows.get(position)).optString((titleArrayList.get(i2)).key, "");
            holder.row.addView(createCell(this.context, columnValue, 1, colorHex));
            i2++;
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(this.context);
        return new RowHolder(row);
    }

    public void setSummary(SiteInfo summary) {
        this.summary = summary;
        this.rows.clear();
        this.rows.add(new JSONObject());
        this.rows.addAll(summary.getDrvTable().rows);
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        bindRow(holder, position);
    }

    class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout row;

        public RowHolder(View itemView) {
            super(itemView);
            this.row = (LinearLayout) itemView;
            // 0 means horizontal orientation; -1 and -2 mean MATCH_PARENT and WRAP_CONTENT.
            this.row.setOrientation(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            this.row.setLayoutParams(params);
            this.row.setPadding(10, 10, 10, 0);
        }
    }
}
