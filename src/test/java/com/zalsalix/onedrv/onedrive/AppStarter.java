package com.zalsalix.onedrv.onedrive;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Services.SocketService;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.common.TtsHelper;

import backend.Backend;
import backend.DispatchSocket;
import config.AppState;

/**
 * Starts the program the way the launcher does, for the tests and the start runner: the launch
 * intent from the manifest opens StartPage, the driver logs in with a phone number, the
 * permissions are granted, and each screen the previous one starts is opened in turn up to
 * MainActivity. The socket service is a real SocketService bound and started as the system would,
 * talking to the dispatch socket stand-in; the BLE meter service has no device here and cannot
 * be bound.
 */
public final class AppStarter {

    /** The phone number of the backend stand-in's driver. */
    public static final String DRIVER_PHONE = "0900000001";

    public interface ScreenListener {
        void onScreen(Activity activity);
    }

    /** The screens opened in this process and not yet destroyed. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<SocketService> socketService;

    /**
     * The process keeps static state (the event bus, AppState, the running flags) from one test
     * to the next in the same sandbox; a fresh start has none of it.
     */
    public static void resetProcessState() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        OPENED.clear();
        AppState.reset();
        AppState.configJson = null;
        LorriLinManager.active = false;
        SocketService.isRunning = false;
        MainApplication.serviceInstance = null;
        MainActivity.isActive = false;
        MainActivity.resetPopupFlags();
        DphPopupActivity.isActive = false;
        AppState.setLastActionTime(0);
        AppState.connectionState = 0;
        AppState.tickCount = 0;
        AppState.cancelCount = -1;
        AppState.badgeCount = 0;
        for (String name : new String[] {"tts", "ready", "initFailed"}) {
            Field field = TtsHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tts") ? null : Boolean.FALSE);
        }
    }

    /** Runs the main looper's due tasks, then lets 100 ms of its clock pass. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the condition holds; fails after timeoutMillis of real time. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The next activity any screen started, waiting for it; null only after the timeout. */
    public Intent awaitStartedActivity(long timeoutMillis) {
        ShadowApplication shadowApp = shadowOf(app);
        Intent[] next = new Intent[1];
        try {
            waitFor("a started activity", timeoutMillis, () -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            return null;
        }
        return next[0];
    }

    /** The next started activity, skipping system screens (settings, battery), of the app's own. */
    public Intent awaitOwnActivity(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = awaitStartedActivity(Math.max(1, end - System.currentTimeMillis()));
            if (intent == null) {
                return null;
            }
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The system destroys a screen that finished once the next one shows, with its dialogs.
        for (Iterator<ActivityController<?>> it = OPENED.iterator(); it.hasNext(); ) {
            ActivityController<?> previous = it.next();
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
                it.remove();
            }
        }
        OPENED.add(controller);
        idle();
        return controller.get();
    }

    /**
     * The phone turns to these qualifiers: the system makes each open screen anew in the new
     * configuration. Returns the main screen as it now is.
     */
    public static MainActivity turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        MainActivity main = null;
        for (ActivityController<?> controller : OPENED) {
            if (!controller.get().isDestroyed()) {
                controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                // Robolectric makes the screen anew without showing its window, which the system does.
                if (!controller.get().getWindow().getDecorView().isAttachedToWindow()) controller.visible();
                main = controller.get() instanceof MainActivity ? (MainActivity) controller.get() : main;
            }
        }
        idle();
        return main;
    }

    /** The launcher activity of the manifest, opened with its launch intent. */
    public Activity launch() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        return open(launch);
    }

    /** Taps the phone login of StartPage, types the number into its dialog and confirms it. */
    public static void typePhoneAndLogin(Activity startPage, String phone) {
        startPage.findViewById(R.id.bt_phone_login).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editText);
        input.setText(phone);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /**
     * The device's speech engine: its voice data check is an activity of the engine's own package.
     */
    private void installSpeechEngine() {
        ResolveInfo check = new ResolveInfo();
        check.activityInfo = new ActivityInfo();
        check.activityInfo.packageName = "speech.engine";
        check.activityInfo.name = "speech.engine.CheckVoiceData";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), check);
    }

    /**
     * Answers the voice data check a screen started as the engine does (the data is there); the
     * engine the screen then creates reports that it is ready. A screen that has already finished
     * gets no result, as on a device.
     */
    private static void answerVoiceCheck(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(started.intent.getAction()) && !screen.isFinishing()) {
                shadow.receiveResult(started.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
                TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
                if (engine != null) {
                    shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                }
                idle();
            }
        }
    }

    /**
     * The socket service the loading screen binds: created now, bound through its own binder.
     * The taxi meter has no device here, so its service cannot be bound.
     */
    public void prepareServices() {
        socketService = Robolectric.buildService(SocketService.class).create();
        Intent intent = new Intent(app, SocketService.class);
        IBinder binder = socketService.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SocketService.class), binder);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TaxiMeterBleService.class));
    }

    /**
     * From the launcher to MainActivity: every screen reached is handed to the listener once it
     * shows.
     */
    public MainActivity startToMain(String phone, ScreenListener listener) throws Exception {
        Activity startPage = launch();
        listener.onScreen(startPage);
        typePhoneAndLogin(startPage, phone);
        Intent next = awaitOwnActivity(20000);
        if (next == null) {
            throw new AssertionError("StartPage did not go on after the login");
        }
        grantPermissions();
        installSpeechEngine();
        prepareServices();
        while (true) {
            Activity screen = open(next);
            answerVoiceCheck(screen);
            listener.onScreen(screen);
            if (screen instanceof MainActivity) {
                return (MainActivity) screen;
            }
            next = awaitOwnActivity(30000);
            if (next == null) {
                throw new AssertionError(screen.getClass().getSimpleName() + " did not go on");
            }
        }
    }

    /**
     * Starts the socket service as MainActivity asked for it and waits for its connection to the
     * dispatch socket stand-in and for the stand-in's answer to the app's state request.
     */
    public void connectSocket(DispatchSocket dispatch) {
        socketService.startCommand(0, 1);
        waitFor("the dispatch socket connection", 20000, () -> dispatch.isConnected() && AppState.connectionState == 1);
        // The state the stand-in answers to the app's request on connecting comes before any later command.
        try {
            if (dispatch.await("STS", 20000) == null) {
                throw new AssertionError("the app did not ask for its state");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From the launcher to MainActivity as the stand-in's driver, connected to the dispatch socket
     * stand-in, whose state is an empty car waiting for jobs.
     */
    public MainActivity startIdle(DispatchSocket dispatch) throws Exception {
        MainActivity main = startToMain(DRIVER_PHONE, screen -> { });
        connectSocket(dispatch);
        dispatch.send(idleState());
        waitFor("the idle state", 10000, () -> AppState.loginMode == 0 && AppState.workState == 0);
        return main;
    }

    /**
     * Stops the socket service, as the system would at the end of the process, so its connection
     * does not outlive the test: it is closed on a thread of its own, where the close waits for its
     * workers, and what they posted runs here; then the app's other work is let finish.
     */
    public void shutdown() {
        if (socketService != null) {
            Thread closer = new Thread(socketService.get()::close);
            closer.start();
            try {
                closer.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            socketService.destroy();
            socketService = null;
        }
        settle();
    }

    /**
     * Lets the work the app started finish within its test: its background tasks, the requests
     * the backend stand-in is answering and what they post to the main looper, until none has been
     * seen for a moment. Work left running would post into the next test, even into its start
     * before its application exists.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 200; ) {
            ShadowLooper.idleMainLooper();
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || Backend.answering()
                    || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's background work did not end");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The TextView under the view that shows exactly the text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dispatch server's state for an empty car waiting for jobs. */
    public static JSONObject idleState() throws Exception {
        return new JSONObject().put("info", new JSONObject().put("svcid", "dph").put("path", "ggs").put("mid", "D0001"))
                .put("data", new JSONObject().put("cmd", "STS").put("sts_dph_state", 0).put("sts_meter_state", 0)
                        .put("bid_state", 0).put("sts_key_state", 0).put("sts_setzone_on", 0));
    }
}
