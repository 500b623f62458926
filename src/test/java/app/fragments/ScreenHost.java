package app.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.ConfigLoader;

/**
 * Starts MainActivity as the signed-in stand-in driver and finds the screens it hosts.
 */
public final class ScreenHost {

    private ScreenHost() {
    }

    /** Logs the stand-in's driver in the way StartPage does, against the started backend stand-in. */
    public static void signIn() {
        boolean[] done = new boolean[1];
        ConfigLoader.fetchLoginData(RuntimeEnvironment.getApplication(), "test-device", new ConfigLoader.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onNoLogin(JSONObject errorData) {
            }

            @Override
            public void onUnknownError() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onState(String state) {
            }
        });
        waitFor(() -> done[0]);
    }

    public static MainActivity start() {
        // Robolectric hands a bound service's binder only when it is registered: MainActivity binds
        // the meter service on create.
        Application app = RuntimeEnvironment.getApplication();
        Intent meter = new Intent(app, TaxiMeterBleService.class);
        TaxiMeterBleService service = Robolectric.buildService(TaxiMeterBleService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(meter,
                new ComponentName(app, TaxiMeterBleService.class), service.onBind(meter));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Idles the main looper until the condition holds, for at most about twenty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The newest resumed fragment of this type, searched through nested fragment managers. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        T found = null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                found = type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                found = inner;
            }
        }
        return found;
    }

    /** The first view under root whose text equals the given text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the last view with this text in the newest dialog (a title may carry the same text). */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<TextView> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), text, found);
        found.get(found.size() - 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View root, String text, List<TextView> found) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }
}
