/*
 * On each resume inside MainActivity, hands the JSON from buildJsonArgs, which is null unless a
 * subclass overrides it, to the activity's help button.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

import com.zalsalix.onedrv.onedrive.MainActivity;

import org.json.JSONObject;

public class BaseJsonFragment extends Fragment {
    protected JSONObject buildJsonArgs() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).updateHelpButton(buildJsonArgs());
        }
    }
}
