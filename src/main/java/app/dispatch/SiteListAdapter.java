package app.dispatch;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppState;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Table of drivers at a site; position 0 is a header row and positions from 1 hold the driver
 * rows.
 */
public class SiteListAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList items = new ArrayList();
    DispatchResponse stations;

    /**
     * Rows are bare LinearLayouts built in code, and their cells are rebuilt on every bind.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout row;

        public RowHolder(View view) {
            super(view);
            row = (LinearLayout) view;
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);
            row.setPadding(10, 10, 10, 0);
        }
    }



    private TextView makeCell(Context context, String text, float width, String color) {
        TextView cell = new TextView(context);
        cell.setText(text);
        // Width 0 with a weight lets cells share the row by weight: the order cell takes 0.3 and
        // each field takes 1.
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, width));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.parseColor(color));
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return cell;

    }

    private TextView makeTextCell(Context context, String text, float width) {
        return makeCell(context, text, width, "#000000");

    }

    public SiteListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout ll = new LinearLayout(context);
        return new RowHolder(ll);
    }

    public void setData(DispatchResponse response) {
        stations = response;
        items.clear();
        // Placeholder for the header so that item positions match adapter positions; bind never
        // reads it.
        items.add(new JSONObject());
        // Callers must still call notifyDataSetChanged after this.
        items.addAll(response.getDriver().listItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((RowHolder) holder, position);
    }

    public void bind(RowHolder rowHolder, int position) {
        // Recycled rows keep their old cells, so clear them before adding new ones.
        rowHolder.row.removeAllViews();
        if (position == 0) {
            rowHolder.row.setBackgroundColor(Color.parseColor("#D8D8D8"));
            ArrayList fields = stations.getDriver().titleItems;
            rowHolder.row.addView(makeTextCell(context, "排序", (float)0.3));
            for (int i = 0; i < fields.size(); i++) {
                DispatchResponse.TitleField field = (DispatchResponse.TitleField) fields.get(i);
                rowHolder.row.addView(makeTextCell(context, field.getValue(), 1f));
            }
        } else {
            String state = ((JSONObject)items.get(position)).optString("state", "");

            if (state.equals("wait1")) {
                rowHolder.row.setBackgroundColor(Color.parseColor("#FFAEC9"));
            } else if (state.equals("ready")) {
                rowHolder.row.setBackgroundColor(Color.parseColor("#B3E61B"));
            } else if (state.equals("wait")) {
                rowHolder.row.setBackgroundColor(Color.parseColor("#81FFFF"));
            } else if (state.equals("stand")) {
                rowHolder.row.setBackgroundColor(Color.parseColor("#fffa3c"));
            } else if (state.equals("to_wait1")) {
                rowHolder.row.setBackgroundColor(Color.parseColor("#ffae00"));
            } else {
                rowHolder.row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            String textColor = "#000000";
            // The driver's own row, matched by mvpn against AppState.queryText, is drawn in red.
            if (AppState.queryText.equals(((JSONObject)items.get(position)).optString("mvpn", ""))) {
                textColor = "#FF0000";
            }

            ArrayList fields = stations.getDriver().titleItems;
            // The row number is the adapter position, which starts at 1 for the first driver.
            rowHolder.row.addView(makeCell(context, String.valueOf(position), 0.3f, textColor));
            for (int i = 0; i < fields.size(); i++) {
                DispatchResponse.TitleField field = (DispatchResponse.TitleField)fields.get(i);
                // Cells follow the header titles' keys; a missing key shows as an empty cell.
                String value = ((JSONObject) items.get(position)).optString(field.key, "");
                rowHolder.row.addView(makeCell(context, value, 1f, textColor));

            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
