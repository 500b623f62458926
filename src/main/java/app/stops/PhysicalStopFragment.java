/*
 * Screen listing physical stops. onAttach keeps the host activity. onViewCreated sets up the title
 * bar, a styled column header and a list backed by SpotAdapter, then starts a LoginTask. When the
 * task succeeds it hands a NearbySpots result to the adapter. When it fails it shows a message
 * dialog and leaves the screen once the user confirms. The back control also pops the fragment.
 */
package app.stops;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.QueryStopBinding;
import app.fragments.BaseJsonFragment;
import app.spot.LoginTask;
import app.spot.NearbySpots;
import spot.SpotAdapter;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

public class PhysicalStopFragment extends BaseJsonFragment {

    private MainActivity activity;
    private QueryStopBinding binding;
    private SpotAdapter adapter;
    private LoginTask loadTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException. Later code
        // depends on activity being set here before onViewCreated.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept so onViewCreated can reach the title bar, header and list.
        binding = QueryStopBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.titleBar.tvTitle.setText("實體班點");
        // Despite the handler's name, tapping this control pops the fragment.
        binding.titleBar.tvBack.setOnClickListener(this::onRefreshClicked);

        adapter = new SpotAdapter(activity);

        // Header styling: grey background, black labels, and the favorite and total columns
        // hidden, so three columns show.
        binding.header.llRoot.setBackgroundColor(Color. parseColor("#A0A0A0"));
        binding.header.divider.setVisibility(View.GONE);
        binding.header.tvFavorite.setVisibility(View.GONE);
        binding.header.tvFavorite.setText("最愛");
        binding.header.tvZoneName.setText("班點名稱");
        binding.header.tvZoneFree.setText("剩餘\n空位");
        binding.header.tvMinCar.setText("車場\n人數");
        binding.header.tvMaxCar.setText("總共");
        binding.header.tvMaxCar.setVisibility(View.GONE);

        binding.header.tvFavorite.setTextColor(Color.parseColor("#000000"));
        binding.header.tvZoneName.setTextColor(Color.parseColor("#000000"));
        binding.header.tvZoneFree.setTextColor(Color.parseColor("#000000"));
        binding.header.tvMinCar.setTextColor(Color.parseColor("#000000"));
        binding.header.tvMaxCar.setTextColor(Color.parseColor("#000000"));

        binding.stopList.setAdapter(adapter);
        binding.stopList.setHasFixedSize(true);
        binding.stopList.setLayoutManager(new LinearLayoutManager(activity));

        // A new task starts each time the view is created, so recreating the view issues the
        // request again.
        loadTask = new LoginTask(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result must be a NearbySpots, or this cast throws ClassCastException.
                showSpots((NearbySpots) result);
            }

            public void showSpots(NearbySpots spots){
                adapter.select(spots);
            }

            @Override
            public void onFail(String error) {
                // The fragment is popped only after the user confirms the dialog, not while it is
                // showing.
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
