package app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the messaging app with a text ready to send.
 */
public abstract class ActionHelper {

    /**
     * Composes an SMS to phone with body as its text; the result comes back to the activity's
     * onActivityResult under requestCode. Without a messaging app startActivityForResult throws
     * ActivityNotFoundException.
     */
    public static void startAction(Activity activity, String phone, String body, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone)));
        intent.putExtra("sms_body", body);
        activity.startActivityForResult(intent, requestCode);
    }
}
