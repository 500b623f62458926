/*
 * Wraps Notification.Builder construction for a given notification channel id.
 */
package app.ui.styles;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationChannels {

    public static Notification.Builder createBuilder(Context context, String NOTIFICATION_CHANNEL_ID)
    {
        return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
    }
}
