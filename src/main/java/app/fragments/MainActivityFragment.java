/*
 * A base fragment that, while attached to a MainActivity, hides its bottom bar on create and shows
 * it again on destroy. onAttach runs before onCreate, so the activity reference is already set
 * when the bar is hidden. With any other host the reference stays null and both calls are skipped.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsalix.onedrv.onedrive.MainActivity;

/**
 * Hides the activity's bottom bar for the whole life of this fragment and shows it again in onDestroy.
 */
public class MainActivityFragment extends BaseJsonFragment {

    private MainActivity activity;

    public MainActivityFragment() {
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            activity.hideBottomBar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            activity.showBottomBar();
        }
    }

}
