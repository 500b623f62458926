package spot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.SpotZoneItemBinding;
import app.spot.NearbySpots;
import app.spot.SpotZone;
import app.stops.ZoneInfoFragment;

import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.ArrayList;

/**
 * The physical stops list: one row per nearby site; tapping a row opens that site's page with
 * the fetch period the login reply gave.
 */
public class SpotAdapter extends RecyclerView.Adapter<SpotAdapter.SpotHolder> {

    ArrayList items = new ArrayList();
    int fetchPeriod = 10;
    MainActivity activity;

    public SpotAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the rows with the given sites and redraws the list.
     */
    public void select(NearbySpots spots) {
        items.clear();
        items.addAll(spots.getSites());
        fetchPeriod = spots.getFetchPeriod();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SpotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        SpotZoneItemBinding binding = SpotZoneItemBinding.inflate(inflater, parent, false);
        return new SpotHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull SpotHolder holder, int position) {
        SpotZone zone = (SpotZone) items.get(position);
        // The favourite and total columns are hidden in the header, so they are hidden here too.
        holder.binding.tvFavorite.setVisibility(View.GONE);
        holder.binding.ivFavorite.setVisibility(View.GONE);
        holder.binding.tvMaxCar.setVisibility(View.GONE);
        holder.binding.tvZoneName.setText(zone.getZoneName());
        holder.binding.llRoot.setOnClickListener(v -> openZone(zone, v));
    }

    private void openZone(SpotZone zone, View v) {
        ZoneInfoFragment fragment = new ZoneInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("zoneId", zone.getZoneId());
        bundle.putInt("fetchPeriod", fetchPeriod);
        fragment.setArguments(bundle);
        activity.showFragment(fragment);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SpotHolder extends RecyclerView.ViewHolder {

        SpotZoneItemBinding binding;

        public SpotHolder(SpotZoneItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
