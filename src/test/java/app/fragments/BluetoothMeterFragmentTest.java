package app.fragments;

import static app.fragments.ScreenHost.fragment;
import static app.fragments.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.AppStarter;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.MeterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMeterFragmentTest {

    private MeterStandIn meter;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ScreenHost.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // A phone with Bluetooth LE, switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        meter = new MeterStandIn("00:11:22:AA:BB:CC", "BLERS232");
        meter.advertise();
        activity = ScreenHost.start();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void theMeterScreenFindsTheMeterAndPairsIt() {
        fragment(activity, DphHomeFragment.class).getView().findViewById(R.id.iv_meter_icon).performClick();
        waitFor(() -> fragment(activity, BluetoothMeterFragment.class) != null);
        View screen = fragment(activity, BluetoothMeterFragment.class).getView();

        // The adapter types come from the server list, with "其他" last.
        Spinner types = screen.findViewById(R.id.spinner_bluetooth);
        waitFor(() -> types.getCount() == 3);
        assertEquals("UConnect (BLERS232)", types.getItemAtPosition(0));
        types.setSelection(0);
        layout(screen);

        RecyclerView devices = screen.findViewById(R.id.recycler_view);
        // The meter advertises again and again; the type's selection restarts the scan and clears
        // the list whenever it runs, so the list is read once an advertisement came after that.
        waitFor(() -> {
            meter.advertise();
            return devices.getAdapter().getItemCount() == 1;
        });
        layout(screen);
        devices.getChildAt(0).performClick();
        waitFor(() -> {
            layout(screen);
            View row = devices.getChildAt(0);
            return row != null && "已連接".contentEquals(((TextView) row.findViewById(R.id.tv_state)).getText());
        });

        // The next start reconnects to this meter with this adapter type.
        SharedPreferences saved = activity.getSharedPreferences("taxi_meter_ble_service", Context.MODE_PRIVATE);
        assertEquals(meter.address, saved.getString("last_device", null));
        assertEquals("uconnect", saved.getString("bluetooth_type", null));
    }
}
