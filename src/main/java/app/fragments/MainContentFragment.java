/*
 * Hosts one child fragment chosen from shared AppState. The pendingOrders entry at index
 * retryCount decides by its method type whether PostHomeFragment or ChatListFragment fills the
 * container. The choice is made once the view exists and again on each call to showCurrentPage,
 * which reuses the same child instances.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.energyworldlimited.onetaxi.R;

import config.AppState;
import app.config.ServiceInfo;

public class MainContentFragment extends BaseJsonFragment {
    private PostHomeFragment contentFragment;
    private ChatListFragment secondFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCurrentPage();
    }

    public void showCurrentPage() {
        // A null or empty list leaves the container as it is.
        if (AppState.pendingOrders == null || AppState.pendingOrders.isEmpty()){
            return;
        }
        // An out-of-range index is reset to 0 in the shared state. For example, with 3 entries and
        // retryCount 3, retryCount becomes 0 and the first entry is shown.
        if (AppState.retryCount >= AppState.pendingOrders.size()){
            AppState.retryCount = 0;
        }
        // The entry must be a ServiceInfo, or the cast throws.
        ServiceInfo appInfo = (ServiceInfo) AppState.pendingOrders.get(AppState.retryCount);
        int serviceType = appInfo.getMethodType();
        Fragment fragment;
        switch (serviceType) {
            case 0:
                // Each child is created once and reused on later calls.
                if (contentFragment == null) {
                    contentFragment = PostHomeFragment.newInstance();
                }
                fragment = contentFragment;
                break;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new ChatListFragment();
                }
                fragment = secondFragment;
                break;
            // Any other method type leaves the container unchanged.
            default:
                return;
        }
        // The first child is added with the "post" tag; later calls replace it, and the
        // replacement has no tag.
        boolean isFirstAdd = getChildFragmentManager().findFragmentById(R.id.container) == null;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (isFirstAdd) {
            transaction.add(R.id.container, fragment, "post");
        } else {
            transaction.replace(R.id.container, fragment);
        }
        transaction.commit();
    }
}
