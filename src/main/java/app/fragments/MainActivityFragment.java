package app.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsalix.onedrv.onedrive.MainActivity;

/**
 * Hides the activity's bottom bar for the whole life of this fragment and shows it again in I1.
 */
public class MainActivityFragment extends BaseFragment {

    private MainActivity activity;

    public MainActivityFragment() {
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is guarded, so a host other than MainActivity leaves activity null and the
        // bottom bar is left untouched.
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void D1(@Nullable Bundle savedInstanceState) {
        super.D1(savedInstanceState);
        if (activity != null) {
            activity.hideBottomBar();
        }
    }

    @Override
    public void I1() {
        super.I1();
        if (activity != null) {
            activity.showBottomBar();
        }
    }

}
