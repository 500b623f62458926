/*
 * Downloads an update APK into the app's private files directory and hands it to the system
 * package installer. startUpdate reads config.AppState.lastTripNo and either opens the store
 * listing or calls startDownload on the lazily created singleton. startDownload checks the install
 * permission and starts a worker thread that runs downloadFile. downloadFile starts a second
 * thread that reposts a progress notification every two seconds from the shared downloadedBytes
 * and totalBytes fields while keepNotifying is true, streams the body to disk, then launches the
 * installer through a FileProvider content URI; its finally block always clears the flags and
 * removes the notification.
 */
package app.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.ui.styles.NotificationChannels;
import org.greenrobot.eventbus.EventBus;
import com.energyworldlimited.onetaxi.R;
import events.BusEvent;
import crashlog.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloader {

    /**
     * Created on first getInstance call; this one object holds all download state, so the
     * downloading flag checked in startDownload covers every caller that goes through getInstance.
     */
    static ApkDownloader instance;
    static String TAG = "f1";
    /**
     * Request code passed to startActivityForResult when the user must first allow installs from
     * this app; the activity's onActivityResult receives it.
     */
    static int REQUEST_INSTALL_CODE = 3000;
    /**
     * The same id is used for every progress post and for the cancel, so each update replaces the
     * previous notification instead of adding another.
     */
    static int NOTIFICATION_ID = 3100;

    Thread downloadThread;
    /**
     * downloading blocks overlapping downloads; keepNotifying keeps the notifier loop running and
     * is cleared when the stream ends or fails.
     */
    boolean downloading = false, keepNotifying = false;
    /**
     * Written by the download loop and read by the notifier thread to compute the percentage;
     * totalBytes is -1 when the server sends no content length.
     */
    int downloadedBytes=0, totalBytes=0;

    // 停止 notification
    private void cancelNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static ApkDownloader getInstance(){
        if(instance==null) instance = new ApkDownloader();
        return instance;
    }

    public synchronized static void startUpdate(Activity activity){

        // An empty value means no update is pending, so nothing happens.
        if("".equals(config.AppState.lastTripNo)) return;

        // This marker value opens the store listing for the app's own package name instead of
        // downloading a file.
        if("[market]".equals(config.AppState.lastTripNo)) {
            final String packageName = activity.getPackageName();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } else {
            // Everything after the last slash names the local file, e.g. a value ending in
            // /dl/update.apk is saved as update.apk; with no slash, lastIndexOf gives -1 and the
            // whole string becomes the name.
            String fileName = config.AppState.lastTripNo.substring(config.AppState.lastTripNo.lastIndexOf("/")+1);
            ApkDownloader.getInstance().startDownload(activity, config.AppState.lastTripNo, fileName);
        }

    }


    private void showProgressCompat(Context context){
        // Integer percentage, e.g. 500000 of 2000000 bytes gives 500000*100/2000000 = 25, shown as
        // 25%; an unknown (-1) or zero length shows 0%.
        int progress = totalBytes > 0 ? downloadedBytes*100/totalBytes : 0;
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builder without a channel, used below API 26; defaults of 0 keep each two-second repost
        // silent.
        Notification busyNotification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(com.energyworldlimited.onetaxi.R.string.app_name))
                .setOngoing(true)
                .setContentText(progress+"%")
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setDefaults(0)
                .setColor(context.getResources().getColor(R.color.NotificationColor))
                .build();
        mNotifyManager.notify(NOTIFICATION_ID, busyNotification);
    }

    /**
     * API 26 and later require a notification channel, so this variant builds on the download
     * channel.
     */
    private void showProgressChannel(Context context){
        int progress = totalBytes > 0 ? downloadedBytes*100/totalBytes : 0;
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification busyNotification = NotificationChannels.createBuilder(context, "download")
                .setContentTitle(context.getResources().getString(com.energyworldlimited.onetaxi.R.string.app_name))
                .setOngoing(true)
                .setContentText(progress+"%")
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setColor(context.getResources().getColor(R.color.NotificationColor))
                .setChannelId("download")
                .build();
        mNotifyManager.notify(NOTIFICATION_ID, busyNotification);

    }

    /**
     * 下載檔案
     */
    public synchronized void startDownload(final Activity activity, final String url, final String fileName) {

        // A second call while a download is running only shows a toast and returns.
        if(downloading) {
            Log.d(TAG,"下載中");
            Toast.makeText(activity,"下載中",Toast.LENGTH_SHORT).show();
            return;
        } else {
            Log.d(TAG,"準備下載");
            Toast.makeText(activity,"準備下載",Toast.LENGTH_SHORT).show();
        }


        // check 是否允許安裝
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                activity.startActivityForResult(
                        (new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)),REQUEST_INSTALL_CODE);
                return;
            }

        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Set on the worker thread before downloadFile starts the notifier, whose loop
                // runs only while keepNotifying is true.
                downloading = true;
                keepNotifying = true;

                // Posted on the default EventBus so a subscriber can show the toast, since this
                // worker thread is not the UI thread.
                EventBus.getDefault()
                        .post(new BusEvent("SHOW_TOAST",1)
                                .withMessage("下載中"));

                downloadFile(activity, url, fileName);

            }
        }).start();
    }

    /**
     * Blocking network and file work; startDownload runs it on a worker thread, since network
     * access on the main thread throws.
     */
    public void downloadFile(final Context context, String fileUrl, final String fileName){

        InputStream in;
        FileOutputStream out;

        try {

            String folder = context.getFilesDir().toString();
            File destinationFile = new File(folder + File.separator + fileName);

            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength returns -1 when the length is unknown; both progress methods treat
            // that as 0%.
            totalBytes = connection.getContentLength();
            downloadedBytes = 0;

            // Notifier thread: reposts the percentage every 2000 ms until keepNotifying is
            // cleared; the interrupt in the finally block cuts a pending sleep short.
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // noti bar
                    while(keepNotifying){
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                showProgressChannel(context);
                            } else {
                                showProgressCompat(context);
                            }
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            downloadThread.start();


            // Begin download
            in = connection.getInputStream();
            DataInputStream dis = new DataInputStream(in);
            byte[] buffer = new byte[4096];
            int length;
            out = new FileOutputStream(destinationFile);

            // read returns -1 at end of stream, which ends the loop; each chunk advances
            // downloadedBytes for the notifier.
            while ((length = dis.read(buffer)) > 0) {
                out.write(buffer, 0, length);
                downloadedBytes += length;
            }

            out.close();
            // Stops the notifier loop before the installer is launched.
            keepNotifying = false;

            destinationFile = new File(folder + File.separator + fileName);


            // FileProvider turns the file in private storage into a content URI that the installer
            // app can be allowed to read.
            Uri contentUri = FileProvider.getUriForFile(context, "com.energyworldlimited.onetaxi.provider", destinationFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the installer open the content URI; NEW_TASK is needed because
            // context may not be an Activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);

        } catch (IOException | SecurityException e) {
            // Network, file and permission failures are only logged; no installer is launched.
            Logger.logException(e);
        } finally {
            // Runs on success and failure alike: clears both flags so a new download can start,
            // interrupts the notifier's sleep and removes the progress notification.
            downloading = false;
            keepNotifying = false;
            if (downloadThread != null) downloadThread.interrupt();
            cancelNotification(context);
        }

    }


}
