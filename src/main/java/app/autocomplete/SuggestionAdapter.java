/*
 * Shows place suggestions for typed text: search starts a background place search, the callback
 * puts its results into the adapter, and each row is bound from a PlaceSuggestion. Rows with a
 * place ID show the major name and description on the first line and the minor text below; rows
 * without one show only the minor text. Text colours switch on AppState.debugMode.
 */
package app.autocomplete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.request.ResultCallback;
import config.AppState;

import com.energyworldlimited.onetaxi.R;

import placesearch.PlaceSearchTask;
import places.PlaceSuggestion;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class SuggestionAdapter extends ItemListAdapter {

    /**
     * A null result becomes an empty list, so both branches replace the items and rows from an
     * earlier search are dropped either way.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(final Object param) {

            deliverItems((ArrayList) param);
        }

        public void deliverItems(final ArrayList results) {

            if (results != null) {
                SuggestionAdapter.this.setItems(results);
            } else {
                SuggestionAdapter.this.setItems(new ArrayList());
            }
        }
    };
    private PlaceSearchTask searchTask;

    public SuggestionAdapter(Context context) {
        super(context);
    }


    /**
     * Only a task still RUNNING is cancelled; each call then builds a fresh task on a new
     * single-thread executor, with the text wrapped in that task's SearchQuery.
     */
    public void search(String text) {

        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }

        searchTask = new PlaceSearchTask(callback);

        searchTask.executeOnExecutor(Executors.newSingleThreadExecutor(), searchTask.new SearchQuery(text));
    }

    public void bindPlace(PlaceViewHolder holder, int position) {

        final PlaceSuggestion auto = (PlaceSuggestion) getItem(position);
        holder.primaryText.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        holder.secondaryText.setTextColor(Color.parseColor(AppState.debugMode ? "#C0C0C0" : "#737373"));

        // A non-empty place ID picks the two-part layout; otherwise the secondary line is cleared
        // so a recycled row keeps no old text.
        if (auto.getPlaceId().length() > 0) {

            SpannableStringBuilder highlightText = new SpannableStringBuilder();

            highlightText.append(auto.getMajor()).append("  ").append(auto.getDesc());

            // Both spans start one character after the major name, inside the two-space gap, and
            // run to the end, so the description is drawn at normal weight and 14dp; for a major
            // name "Park" (length 4) they cover index 5 onward.
            highlightText.setSpan(new StyleSpan(Typeface.NORMAL), auto.getMajor().length() + 1, highlightText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            highlightText.setSpan(new AbsoluteSizeSpan(14, true), auto.getMajor().length() + 1, highlightText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.primaryText.setText(highlightText);
            holder.secondaryText.setText(auto.getMinor());
        } else {
            holder.primaryText.setText(auto.getMinor());
            holder.secondaryText.setText(null);
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(final ViewGroup parent, int position) {

        View itemLayout = LayoutInflater.from(context).inflate(R.layout.utils_auto_complete_place_item, parent, false);
        final PlaceViewHolder holder = new PlaceViewHolder(itemLayout);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        bindPlace((PlaceViewHolder) holder, position);
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        private TextView primaryText;
        private TextView secondaryText;

        public PlaceViewHolder(View view) {

            super(view);

            primaryText = (TextView) view.findViewById(R.id.text_primary);
            secondaryText = (TextView) view.findViewById(R.id.text_secondary);
        }
    }


}
