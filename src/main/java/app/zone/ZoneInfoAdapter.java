package app.zone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.QueryZoneInfoBinding;
import app.common.MapPlace;
import app.common.NavigationLauncher;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

/**
 * Renders ZoneInfo rows. bindRow sets the bold zone name and rebuilds one styled TextView per
 * description inside a flexbox. It picks the background from highlighted and shows the change icon
 * only for editable rows. It shows a navigation control only when AppState knows a place for the
 * zone id. Taps call NavigationLauncher or the OnZoneClickListener.
 */
public class ZoneInfoAdapter extends RecyclerView.Adapter<ZoneInfoAdapter.ZoneInfoHolder> {

    /**
     * Raw list whose elements must be ZoneInfo, since bindRow casts each one.
     */
    ArrayList items = new ArrayList();
    Context context;

    public ZoneInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Offsets are taken before appending so the spans cover exactly the new text. For example, key
     * "Wait " (5 chars) and value "3" appended to an empty builder give a key span of 0–5 and a
     * value span of 5–6.
     */
    private SpannableStringBuilder appendStyledPair(SpannableStringBuilder ssb, String key, String value) {
        int start = ssb.length();
        int keyLen = key.length();
        int valueLen = value.length();
        int end1 = start + keyLen;
        int end2 = end1 + valueLen;

        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        ForegroundColorSpan valueColorSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        // Sizes are in dip (the true flag): 20 for the key and 26 for the bold blue value.
        AbsoluteSizeSpan keySizeSpan = new AbsoluteSizeSpan(20, true);
        AbsoluteSizeSpan valueSizeSpan = new AbsoluteSizeSpan(26, true);
        StyleSpan valueStyleSpan = new StyleSpan(Typeface.BOLD);

        ssb.append(key);
        ssb.append(value);
        ssb.setSpan(keyColorSpan, start, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(keySizeSpan, start, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(valueColorSpan, end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(valueSizeSpan, end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(valueStyleSpan, end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    private TextView buildDescView(ZoneInfo.StaticDesc desc) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The space is added here so the key and value stay separated inside the key's span.
        appendStyledPair(ssb, desc.key + " ", desc.value);
        TextView tv = new TextView(context);
        tv.setText(ssb);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 7 on the left and 12 on the right.
        layoutParams.setMargins(7, 0, 12, 0);
        tv.setLayoutParams(layoutParams);
        // Each description is held to one line, so long text does not wrap.
        tv.setLines(1);
        return tv;
    }

    OnZoneClickListener listener;

    public interface OnZoneClickListener {
        void onZoneSelected(String zoneId);
    }

    public void setListener(OnZoneClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ZoneInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        QueryZoneInfoBinding binding = QueryZoneInfoBinding.inflate(inflater, parent, false);
        return new ZoneInfoHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneInfoHolder holder, int position) {
        bindRow(holder, position);
    }

    private void onInfoClicked(MapPlace place, View v) {
        NavigationLauncher.navigateLatLng(context, place.location);
    }

    private void onChangeClicked(ZoneInfo zoneInfo, View v) {
        // listener is used without a null check, so setListener must run before any change tap.
        listener.onZoneSelected(zoneInfo.zoneId);
    }

    public void bindRow(ZoneInfoHolder holder, int position) {
        ZoneInfo zoneInfo = (ZoneInfo) items.get(position);

        holder.binding.tvZoneName.setText(zoneInfo.zoneName);
        holder.binding.tvZoneName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        holder.binding.tvZoneName.setTypeface(null, Typeface.BOLD);


        // Holders are recycled, so the old description views are cleared first; without this, a
        // reused row would show the previous zone's descriptions too.
        holder.binding.llZoneInfo.removeAllViews();
        for (int i = 0; i < zoneInfo.staticDescs.size(); i++) {
            ZoneInfo.StaticDesc desc = (ZoneInfo.StaticDesc) zoneInfo.staticDescs.get(i);
            TextView tv = buildDescView(desc);
            holder.binding.llZoneInfo.addView(tv);
        }
        if(zoneInfo.highlighted) {
            holder.binding.zoneLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
        } else {
            holder.binding.zoneLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Rows that are not editable hide the icon, so only editable rows can receive the change
        // tap set below.
        if (zoneInfo.editable) {
            holder.binding.image.setImageResource(R.drawable.icon_dph_function_change);
            holder.binding.image.setVisibility(View.VISIBLE);
        } else {

            holder.binding.image.setImageResource(R.drawable.icon_dph_function_unstar);
            holder.binding.image.setVisibility(View.GONE);
        }
        // A null place hides the navigation control, so onInfoClicked is only reachable for known
        // zones.
        MapPlace place = AppState.findPlace(zoneInfo.zoneId);
        if (place != null) {
            holder.binding.tvZoneNavigation.setVisibility(View.VISIBLE);
            holder.binding.tvZoneNavigation.setOnClickListener(v -> onInfoClicked(place, v));
        } else {
            holder.binding.tvZoneNavigation.setVisibility(View.GONE);
        }

        holder.binding.image.setOnClickListener(v -> onChangeClicked(zoneInfo, v));
    }


    /**
     * Replaces the contents but does not notify the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setItems(ArrayList result) {
        items.clear();
        items.addAll(result);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ZoneInfoHolder extends RecyclerView.ViewHolder {

        private final QueryZoneInfoBinding binding;

        public ZoneInfoHolder(QueryZoneInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
