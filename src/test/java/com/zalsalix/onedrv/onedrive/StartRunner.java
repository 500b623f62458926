package com.zalsalix.onedrv.onedrive;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.roughike.bottombar.BottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.DispatchSocket;
import backend.MqttBroker;
import backend.SftpServer;

/**
 * Starts the program: the backend, dispatch socket, MQTT broker and SFTP stand-ins, then the
 * launcher activity of the manifest under Robolectric. It logs in as the stand-in's driver through
 * StartPage, grants the permissions, passes the loading screen to MainActivity and shows each of
 * its tabs. For every screen it prints the visible texts and writes target/screens/<n>-<Activity>.png.
 * Run with: mvn -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
public class StartRunner {

    private int screenNo = 0;

    @Test
    public void start() throws Exception {
        Backend.start();
        DispatchSocket dispatch = DispatchSocket.start();
        MqttBroker.start();
        SftpServer.start();
        AppStarter.resetProcessState();
        new File("target/screens").mkdirs();

        AppStarter starter = new AppStarter();
        MainActivity main = starter.startToMain(AppStarter.DRIVER_PHONE, this::show);
        starter.connectSocket(dispatch);
        AppStarter.waitFor("the driver's state", 10000, () -> config.AppState.loginMode == 0);

        BottomBar bar = main.findViewById(R.id.bottomBar);
        int[] tabs = {R.id.bb_tab_dph, R.id.bb_tab_message, R.id.bb_tab_reserver, R.id.bb_tab_post,
                R.id.bb_tab_settings};
        for (int tab : tabs) {
            if (bar.getTabWithId(tab) == null || bar.getTabWithId(tab).getVisibility() != View.VISIBLE) {
                continue;
            }
            bar.selectTabWithId(tab);
            for (int i = 0; i < 10; i++) {
                AppStarter.idle();
            }
            show(main, bar.getTabWithId(tab).getTitle());
        }
    }

    private void show(Activity activity) {
        show(activity, null);
    }

    private void show(Activity activity, String part) {
        AppStarter.idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + (screenNo + 1) + " " + name + (part == null ? "" : " / " + part));
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        write(decor, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("   (dialog)");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void write(View decor, String name) {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics metrics = decor.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++screenNo) + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError("cannot write " + file, e);
        }
        System.out.println("   -> " + file.getPath());
    }
}
