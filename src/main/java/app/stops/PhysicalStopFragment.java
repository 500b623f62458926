package app.stops;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import binding.QueryStopBinding;
import fragments.BaseFragment;
import app.spot.LoginTask;
import app.spot.NearbySpots;
import spot.SpotAdapter;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

/**
 * Screen listing physical stops; it loads data once when its view is created and leaves the screen
 * if the load fails.
 */
public class PhysicalStopFragment extends BaseFragment {

    private MainActivity activity;
    private QueryStopBinding binding;
    private SpotAdapter adapter;
    private LoginTask loadTask;

    @Override
    public void A1(Context context) {
        super.A1(context);
        // The host must be a MainActivity; any other context fails this cast when the fragment
        // attaches.
        this.activity = (MainActivity) context;
    }

    @Override
    public View H1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = QueryStopBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void c2(View view, Bundle savedInstanceState) {
        super.c2(view, savedInstanceState);

        binding.titleBar.titleText.setText("實體班點");
        // The title bar's back button is routed here, so pressing it pops this screen rather than
        // reloading the list.
        binding.titleBar.backButton.setOnClickListener(this::onRefreshClicked);

        adapter = new SpotAdapter(activity);

        binding.header.background.setBackgroundColor(Color. parseColor("#A0A0A0"));
        binding.header.divider.setVisibility(View.GONE);
        // The favourite column header is hidden; setting its text below only matters if it is
        // shown again.
        binding.header.favoriteText.setVisibility(View.GONE);
        binding.header.favoriteText.setText("最愛");
        binding.header.nameText.setText("班點名稱");
        binding.header.remainingText.setText("剩餘\n空位");
        binding.header.carCountText.setText("車場\n人數");
        binding.header.totalText.setText("總共");
        binding.header.totalText.setVisibility(View.GONE);

        binding.header.favoriteText.setTextColor(Color.parseColor("#000000"));
        binding.header.nameText.setTextColor(Color.parseColor("#000000"));
        binding.header.remainingText.setTextColor(Color.parseColor("#000000"));
        binding.header.carCountText.setTextColor(Color.parseColor("#000000"));
        binding.header.totalText.setTextColor(Color.parseColor("#000000"));

        binding.stopList.setAdapter(adapter);
        binding.stopList.setHasFixedSize(true);
        binding.stopList.setLayoutManager(new LinearLayoutManager(activity));

        // The success result is cast to NearbySpots, so the task must deliver that type.
        loadTask = new LoginTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showSpots((NearbySpots) result);
            }

            public void showSpots(NearbySpots spots){
                adapter.select(spots);
            }

            @Override
            public void onFail(String error) {
                // Dismissing the error dialog also pops this fragment, so a failed load never
                // leaves an empty list on screen.
                MessageDialog.showDoneWithAction(activity, "提示", error, () -> popBack()).show();
            }

            private void popBack() {
                activity.popFragment();
            }

        });
        loadTask.execute();
    }

    private void onRefreshClicked(View v) {
        activity.popFragment();
    }
}
