/*
 * Hosts the blacklist page: a title bar with a back button, a tab bar and a nested navigation
 * host. Selecting tab 0 sends the inner navigation to the recent-trip destination, and tab 1 sends
 * it to the blocked-list destination. The back button pops this page through the hosting
 * MainActivity. The tab listener is set up again on every resume, after the view and its binding
 * already exist.
 */
package blacklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.FragmentBlackListBinding;
import app.fragments.BaseJsonFragment;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.zalsalix.onedrv.onedrive.MainActivity;

import androidx.navigation.Navigation;

public class BlacklistTabFragment extends BaseJsonFragment {

    MainActivity activity;
    FragmentBlackListBinding binding;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException when
        // the fragment attaches.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field because onViewCreated and the tab listener both reach its
        // views later.
        binding = FragmentBlackListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.titleBar.tvTitle.setText("設拒接黑名單");
        binding.titleBar.tvBack.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * Pop current blacklist page when the back button is tapped.
     *
     * @param view the clicked button
     */
    private void onBackClicked(View view) {
        activity.popFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupTabs();
    }

    /**
     * Attaches callbacks for the blacklist and recent trip tabs when they are selected.
     */
    private void setupTabs() {
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions other than 0 and 1 do nothing, and reselecting the current tab
                // does not navigate again because onTabReselected is empty.
                switch (tab.getPosition()) {
                    case 0:
                        Navigation.findNavController(binding.navHostFragment).navigate(R.id.fragment_recent_trip);
                        break;
                    case 1:
                        Navigation.findNavController(binding.navHostFragment).navigate(R.id.fragment_blocked_list);
                        break;
                }
            }
        };

        // Clearing first stops repeated onResume calls from stacking listeners, which would
        // otherwise navigate once for each stacked copy on every tab change.
        binding.tabLayout.clearOnTabSelectedListeners();
        binding.tabLayout.addOnTabSelectedListener(listener);
    }
}
