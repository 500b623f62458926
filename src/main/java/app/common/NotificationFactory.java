/*
 * Builds notifications that share the small icon and accent colour: one through NotificationCompat
 * with an optional sound, the other through a builder from NotificationChannels for a given
 * channel. Both cancel themselves when tapped and open the given PendingIntent.
 */
package app.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.ui.styles.NotificationChannels;

import com.energyworldlimited.onetaxi.R;

public abstract class NotificationFactory {
    public static Notification buildNotification(Context context, String title, String content, PendingIntent intent, Uri sound) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(2)
                .setColor(ResourceUtils.getColor(context, R.color.NotificationColor))
                .setPriority(2);
        // With a null sound, no sound is set on the builder.
        if (sound != null) {
            builder.setSound(sound);
        }

        return builder.build();
    }

    public static Notification buildChannelNotification(Context context, String title, String content, String channelId, PendingIntent intent) {
        // The builder is created for the "getWork" channel, but setChannelId below replaces it
        // with channelId, so the argument decides the final channel.
        Notification.Builder builder = NotificationChannels.createBuilder(context, "getWork");

        builder
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true).setAutoCancel(true).setDefaults(2)
                .setColor(ResourceUtils.getColor(context, R.color.NotificationColor))
                .setContentIntent(intent).setChannelId(channelId);

        return builder.build();
    }
}
