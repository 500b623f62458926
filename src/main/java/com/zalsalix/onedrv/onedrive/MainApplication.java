package com.zalsalix.onedrv.onedrive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.base.BaseApplication;
import app.common.ConfigLoader;
import app.common.PrefStore;
import app.config.AppPrefs;
import app.trip2.LocationInfo;
import app.ui.styles.ForegroundChecker;
import app.ui.styles.ShutdownHooks;
import app.ui.styles.StartupHooks;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Services.SocketService;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.SvcListTask;

import config.AppState;
import crashlog.Logger;
import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: it owns the dispatch manager (one object, returned by both getTaskManager and
 * getLorriLinManager), starts and binds the socket service, and runs the location updates on the
 * services thread.
 */
public class MainApplication extends BaseApplication {
    // Location update intervals: on a job (active mode) and otherwise.
    private static final long ACTIVE_INTERVAL = 2000L;
    private static final long IDLE_INTERVAL = 10000L;

    private static MainApplication instance;
    /**
     * The running socket service; set by the service itself while it exists.
     */
    public static SocketService serviceInstance;
    /**
     * The handler of the services thread; null until initServices.
     */
    public static Handler servicesHandle;

    private LorriLinManager taskManager;
    private SocketService boundService;
    private ServiceConnection socketConnection;
    private LoadServiceActivity.ReadyListener socketReadyListener;
    private long locationInterval = IDLE_INTERVAL;
    private boolean locationStarted = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AppState.latitude = location.getLatitude();
            AppState.longitude = location.getLongitude();
            AppState.lastLatitude = location.getLatitude();
            AppState.lastLongitude = location.getLongitude();
            AppState.gpsAvailable = true;
            if (AppState.navigationState.isRecording()) {
                // A point of the trip under way, for its route log.
                LocationInfo point = new LocationInfo(new LatLng(location.getLatitude(), location.getLongitude()));
                AppState.navigationState.addPoint(AppState.serialNo, point);
                AppState.locationTracker.addPoint(AppState.serialNo, point);
            }
            EventBus.getDefault().post(CommandFactory.createGpsUpdate(location));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppState.appContext = this;
        StartupHooks.init();
        registerActivityLifecycleCallbacks(new ForegroundChecker());
        createChannels();
        taskManager = new LorriLinManager(this);
    }

    private void createChannels() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("getWork", "派車", NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(SocketService.CHANNEL_ID, "連線", NotificationManager.IMPORTANCE_LOW));
        // FCMService posts the pushes on this one.
        manager.createNotificationChannel(new NotificationChannel("push", "推播", NotificationManager.IMPORTANCE_HIGH));
        // ApkDownloader shows the update's download progress on this one.
        manager.createNotificationChannel(new NotificationChannel("download", "下載", NotificationManager.IMPORTANCE_LOW));
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public LorriLinManager getTaskManager() {
        return taskManager;
    }

    public LorriLinManager getLorriLinManager() {
        return getTaskManager();
    }

    public MainApplication getController() {
        return this;
    }

    /**
     * The bound socket service, null until bindSocketService has connected.
     */
    public SocketService getService() {
        return boundService;
    }

    public static boolean isInBackground() {
        return !ForegroundChecker.isInForeground();
    }

    // >>>>>>>>>>>>>>> Start <<<<<<<<<<<<<<

    public void initServices() {
        if (servicesHandle == null) {
            HandlerThread thread = new HandlerThread("services");
            thread.start();
            servicesHandle = new Handler(thread.getLooper());
        }
        startLocationService();
    }

    public void initSettings() {
        AppPrefs.loadState(getSharedPreferences(PrefStore.dphPrefs, Context.MODE_PRIVATE));
    }

    public void initData() {
        AppState.dataManager.load(this);
        AppState.getMqttInfoItem(this);
        // The reservation and post service lists (kept in masterJson.db for the next start).
        new SvcListTask(this).execute();
    }

    public void bindSocketService(LoadServiceActivity.ReadyListener listener) {
        // A loading screen made anew while the binding is pending is the one told.
        socketReadyListener = listener;
        if (socketConnection != null) {
            if (boundService != null) listener.onReady();
            return;
        }
        socketConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                boundService = ((SocketService.LocalBinder) binder).getService();
                socketReadyListener.onReady();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                boundService = null;
            }
        };
        bindService(new Intent(this, SocketService.class), socketConnection, Context.BIND_AUTO_CREATE);
    }

    public void startSocketService() {
        ContextCompat.startForegroundService(this, new Intent(this, SocketService.class));
    }

    public void stopSocketService() {
        if (socketConnection != null) {
            unbindService(socketConnection);
            socketConnection = null;
            boundService = null;
        }
        stopService(new Intent(this, SocketService.class));
    }

    public void startTaskManager() {
        taskManager.start();
    }

    public void stopTaskManager() {
        taskManager.stop();
    }

    // >>>>>>>>>>>>>>> Location <<<<<<<<<<<<<<

    private void startLocationService() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationInterval, 0f, locationListener, servicesHandle.getLooper());
            locationStarted = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the permission (or a GPS provider) the position stays as it is until the
            // next initServices.
            Logger.log("location updates not started: " + e.getMessage());
        }
    }

    public void stopLocationService() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        locationStarted = false;
    }

    /**
     * On a job the position is taken more often.
     */
    public void setActiveMode(boolean active) {
        locationInterval = active ? ACTIVE_INTERVAL : IDLE_INTERVAL;
        if (locationStarted) {
            stopLocationService();
            startLocationService();
        }
    }

    // >>>>>>>>>>>>>>> Stop <<<<<<<<<<<<<<

    public void clearAppState() {
        AppState.configJson = null;
        AppState.reset();
        ShutdownHooks.reset();
    }

    public void logout() {
        stopSocketService();
        stopTaskManager();
        stopLocationService();
        clearAppState();
        AppState.userLoggedOut = true;
        AppState.loginState = ConfigLoader.LoginState.NO_LOGIN;
    }

    /**
     * New licence papers have been uploaded: the account waits for their check again.
     */
    public void refreshLicenseState() {
        AppState.loginState = ConfigLoader.LoginState.WAIT_VERIFY;
    }

    public void onDriverInfoUploaded() {
        refreshLicenseState();
    }
}
