package com.zalsalix.onedrv.onedrive.Services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.common.SocketClient;
import app.ui.styles.NotificationChannels;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainApplication;

import config.AppState;
import crashlog.Logger;

import org.json.JSONObject;

/**
 * Keeps the dispatch socket (SocketClient) open in the foreground. The server's address is the
 * "host:port" the login hands over in AppState.serverUrl. Packets from the server go to the
 * LorriLinManager on the main thread; the manager sends through send and sendGps.
 */
public class SocketService extends Service {
    private static final String TAG = "SocketService";
    public static final String CHANNEL_ID = "dispatch";
    private static final int FOREGROUND_ID = 2;

    public static boolean isRunning = false;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SocketClient client;

    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.serviceInstance = this;
        client = new SocketClient();
        client.setContext(this);
        client.setConnectListener(obj -> mainHandler.post(() -> onConnectionChanged(true)));
        client.setCloseListener(obj -> mainHandler.post(() -> onConnectionChanged(false)));
        client.setDataListener(obj -> mainHandler.post(() -> onPacket((JSONObject) obj[0])));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = NotificationChannels.createBuilder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOngoing(true)
                .build();
        startForeground(FOREGROUND_ID, notification);
        if (!isRunning) {
            isRunning = true;
            open();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Without the flag the socket workers do not reconnect once it is closed.
        AppState.soundEnabled = false;
        client.disconnect();
        if (MainApplication.serviceInstance == this) {
            MainApplication.serviceInstance = null;
        }
        onConnectionChanged(false);
        super.onDestroy();
    }

    /**
     * Connecting blocks, so it runs on its own thread. An address of "host:port" (a scheme such as
     * "ssl://" before it is ignored) is split; a missing address leaves the socket closed.
     */
    private void open() {
        String address = AppState.serverUrl;
        if (address == null || address.isEmpty()) {
            Log.d(TAG, "no dispatch server address");
            return;
        }
        int scheme = address.indexOf("://");
        if (scheme >= 0) {
            address = address.substring(scheme + 3);
        }
        int colon = address.lastIndexOf(':');
        final String host = colon < 0 ? address : address.substring(0, colon);
        final String port = colon < 0 ? "" : address.substring(colon + 1);
        AppState.soundEnabled = true;
        Thread opener = new Thread(() -> {
            try {
                client.open(host, port);
            } catch (Exception e) {
                Logger.logError(e);
            }
        });
        opener.setName("socket-open-Thread");
        opener.start();
    }

    /**
     * The power-saving mode: the connection closes and, with soundEnabled cleared, its workers do
     * not reconnect until reopen.
     */
    public void close() {
        AppState.soundEnabled = false;
        client.disconnect();
    }

    public void reopen() {
        open();
    }

    public void send(JSONObject packet) {
        client.enqueue(packet);
    }

    public void sendGps(JSONObject packet) {
        client.queueGpsRequest(packet);
    }

    private LorriLinManager manager() {
        MainApplication app = MainApplication.getInstance();
        return app == null ? null : app.getTaskManager();
    }

    private void onConnectionChanged(boolean connected) {
        LorriLinManager manager = manager();
        if (manager != null) {
            manager.onConnectionChanged(connected);
        }
    }

    private void onPacket(JSONObject packet) {
        LorriLinManager manager = manager();
        if (manager != null) {
            manager.handleServerMessage(packet);
        }
    }
}
