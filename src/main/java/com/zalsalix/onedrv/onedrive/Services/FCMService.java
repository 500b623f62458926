/*
 * Receives Firebase push messages, forwards their data into the app over EventBus and shows system
 * notifications that open StartPage. onMessageReceived reads svcId, title and msg from the data
 * map. When svcId and msg are both present, buildPayload turns them into a JSON command that is
 * posted as an EventMessage. When title and msg are both present, a "wait_inspect" page in the
 * foreground posts a jump-tab command, and every other case builds a notification with the channel
 * or the legacy builder, depending on API level. onNewToken stores the token in AppState.wifiName
 * and, when an address is already known, sends it again through LoadServiceTask.
 */
package com.zalsalix.onedrv.onedrive.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.energyworldlimited.onetaxi.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalsalix.onedrv.onedrive.StartPage;

import org.greenrobot.eventbus.EventBus;
import events.EventMessage;
import app.ui.styles.ForegroundChecker;
import app.ui.styles.NotificationChannels;
import crashlog.Logger;
import protocol.CommandFactory;
import config.AppState;
import chat.api.LoadServiceTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = FCMService.class.getSimpleName();
    /**
     * Shared by every instance; the first notification gets 10001 and each later one the next
     * value, so notifications do not replace each other until the process restarts.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(10000);

    /**
     * Builds
     * {"info":{"svcid","path":"ggs","mid":""},"data":{"cmd":"Z","sub_cmd":"0","msg","type","workid":"NOTIFY"}}.
     * For example, "dph" gives svcid "dph" with type "dph", "message" gives svcid "dph" with type
     * "", and any other value x gives svcid x with type "". If a JSONException occurs, the partly
     * filled payload is returned.
     */
    private JSONObject buildPayload(String type, String msg) {
        JSONObject payload = new JSONObject();

        JSONObject info = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String taxiType = "";
            // taxiType is taken before "message" is renamed below, so a "message" push ends up
            // with an empty type rather than "dph".
            if (type.equals("dph"))
                taxiType = type;

            if (type.equals("message"))
                type = "dph";

            info.put("svcid", type).put("path", "ggs").put("mid", "");
            data.put("cmd", "Z").put("sub_cmd", "0").put("msg", msg).put("type", taxiType).put("workid", "NOTIFY");
            payload.put("info", info).put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    private void showNotification(String title, String msg, Class activity, String action, String para) {

        Notification notification;
        // Notification channels exist only from Android O, so older devices use the channel-less
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "push";
            notification = buildChannelNotification(channelId, activity, title, msg, action, para);
        } else {
            notification = buildLegacyNotification(activity, title, msg, action, para);
        }

        // incrementAndGet keeps ids unique even if messages are handled on several threads.
        int notificationId = notificationIdCounter.incrementAndGet();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    @SuppressWarnings("deprecation")
    private Notification buildLegacyNotification(Class activity, String title, String msg, String action, String para) {

        // The page and its parameter travel as extras named "page" and "param", which StartPage
        // reads back.
        Intent intent = new Intent(this, activity);
        Bundle bundle = new Bundle();
        bundle.putString("page", action);
        bundle.putString("param", para);
        // Intents that differ only in extras count as equal for PendingIntent, so request code 0
        // with FLAG_UPDATE_CURRENT would overwrite earlier extras. Putting page and para in the
        // action, such as "wait_inspect_{}", keeps each pair separate.
        intent.setAction(action + "_" + para);
        intent.putExtras(bundle);
        // Brings an existing StartPage to the front instead of starting a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The deprecated channel-less constructor is used only below Android O, where channels do
        // not exist.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.NotificationColor))
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        return notification;
    }

    /**
     * Builds the same intent as the legacy path; only the builder differs, and it is bound to
     * channelId ("push").
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification buildChannelNotification(String channelId, Class activity, String title, String msg, String action, String para) {


        Intent intent = new Intent(this, activity);
        Bundle bundle = new Bundle();
        bundle.putString("page", action);
        bundle.putString("param", para);
        intent.setAction(action + "_" + para);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = NotificationChannels.createBuilder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.NotificationColor))
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(msg))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        return notification;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Any exception is logged and swallowed, so one malformed message cannot crash the
        // messaging service.
        try {
            super.onMessageReceived(remoteMessage);
            Map<String, String> notificationData = new HashMap<String, String>();
            String svcId = null, title = null, msg = null;

            // A message with no data map leaves all three fields null, so nothing is posted or
            // shown.
            if (remoteMessage.getData().size() > 0) {
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    notificationData.put(entry.getKey(), entry.getValue());
                }
                // Key lookup is case-sensitive: the incoming key is "svcId", while the built
                // payload uses "svcid".
                svcId = notificationData.get("svcId");
                title = notificationData.get("title");
                msg = notificationData.get("msg");
            }

            // This check and the title check below are independent, so one message can both post
            // an event and show a notification.
            if (svcId != null && msg != null) {
                EventBus eventBus = EventBus.getDefault();
                JSONObject payload = buildPayload(svcId, msg);
                eventBus.post(new EventMessage(payload));
            }

            if (title != null && msg != null) {
                // Without these keys the notification carries an empty page and the parameter
                // "{}".
                String page = "";
                String param = "{}";
                if (notificationData.containsKey("page"))
                    page = notificationData.get("page");
                if (notificationData.containsKey("para"))
                    param = notificationData.get("para");

                //trigger event only when app is at foreground.
                if (page != null && page.equals("wait_inspect")) {
                    if (ForegroundChecker.isInForeground()) {
                        // A null parameter leaves an empty JSON object.
                        JSONObject param_json = new JSONObject();
                        try {
                            if (param != null)
                                param_json = new JSONObject(param);
                            EventBus.getDefault().post(CommandFactory.createJumpTab(page, param_json));
                        } catch (JSONException e) {
                            Logger.log("Build FCM Task Exception.");
                            Logger.log("page:" + page);
                            Logger.log("para:" + param);
                            Logger.logException(e);
                        }
                    } else {
                        // In the background, "wait_inspect" falls back to a notification like
                        // every other page.
                        showNotification(title, msg, StartPage.class, page, param);
                    }
                } else {
                    showNotification(title, msg, StartPage.class, page, param);
                }
            }
        } catch (Exception e) {
            Logger.log("TAG:" + TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token travels as "tokenFcm" with the connection parameters request; a driver who is
        // logged in sends the new one now, otherwise the loading screen sends it after login.
        AppState.wifiName = token;
        if (AppState.ipAddress != null && AppState.ipAddress.length() != 0) {
            // The completion callback only writes a log line.
            new LoadServiceTask(this, () -> Logger.log(TAG + " token sent")).execute();
        }
    }

}
