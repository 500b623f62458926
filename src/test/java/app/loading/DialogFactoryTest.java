package app.loading;

import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.ScreenHost;
import backend.Backend;
import bulletin.BulletinFragment;

/**
 * The loading dialog DialogFactory builds, as the bulletin screen shows it while its list loads.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theBulletinScreenShowsTheLoadingDialogUntilItsListArrives() throws Exception {
        Backend.start();
        ScreenHost.signIn();
        MainActivity activity = ScreenHost.start();
        ShadowDialog.reset();

        activity.showFragment(new BulletinFragment());
        waitFor(() -> fragment(activity, BulletinFragment.class) != null);

        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_loading) != null) {
                loading = dialog;
            }
        }
        assertNotNull("no loading dialog was shown", loading);
        assertEquals("Loading...", ((TextView) loading.findViewById(R.id.tv_loading)).getText().toString());

        RecyclerView list = fragment(activity, BulletinFragment.class).getView().findViewById(R.id.recycler_view);
        Dialog shown = loading;
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !shown.isShowing());
        assertFalse(shown.isShowing());
    }
}
