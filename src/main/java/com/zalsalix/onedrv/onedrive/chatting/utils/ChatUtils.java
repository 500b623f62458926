package com.zalsalix.onedrv.onedrive.chatting.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Date;

/**
 * Helpers shared by the chat screens.
 */
public abstract class ChatUtils {

    /**
     * Hides the soft keyboard of the activity's focused view, before a picker or the camera opens.
     */
    public static void dismissInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A stored time in epoch seconds, such as "1700000000", as a Date; an empty or unreadable time
     * gives the current time.
     */
    public static Date toDate(String epochSeconds) {
        try {
            return new Date(Long.parseLong(epochSeconds) * 1000L);
        } catch (NumberFormatException e) {
            return new Date();
        }
    }
}
