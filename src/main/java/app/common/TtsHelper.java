package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

import config.AppState;

/**
 * One shared TextToSpeech engine for the app. The start activities check the voice data with
 * checkTtsData and pass the result to initTts; speak creates the engine on first use if that
 * never happened.
 */
public abstract class TtsHelper {
    private static final String TAG = "TtsHelper";

    private static TextToSpeech tts;
    private static boolean ready = false;
    private static boolean initFailed = false;
    // The text asked for before the engine was ready; spoken once it is.
    private static String pendingText;

    /**
     * Asks the engine whether its voice data is installed; the answer comes back to the
     * activity's onActivityResult under requestCode.
     */
    public static void checkTtsData(Activity activity, int requestCode) {
        Intent checkIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        activity.startActivityForResult(checkIntent, requestCode);
    }

    /**
     * With the voice data present the engine is started; otherwise the engine's installer for
     * the data is opened.
     */
    public static void initTts(Activity activity, int resultCode) {
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            createEngine(activity);
        } else {
            try {
                activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No installer for TTS data", e);
            }
        }
    }

    private static synchronized void createEngine(Context context) {
        if (tts != null && !initFailed) return;
        initFailed = false;
        // The application context, so the engine outlives the activity that started it.
        Context app = context.getApplicationContext();
        tts = new TextToSpeech(app, status -> onInit(app, status));
    }

    private static synchronized void onInit(Context context, int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.TRADITIONAL_CHINESE);
            ready = true;
            // With a working engine the settings' speaker switch can be used ("ttsSpeaker" -1 keeps
            // it disabled); it starts off until the driver turns it on.
            if (AppState.cancelCount <= -1) {
                AppState.cancelCount = 0;
                PrefStore.putInt(context, PrefStore.dphPrefs, "ttsSpeaker", AppState.cancelCount);
            }
            if (pendingText != null) {
                tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, TAG);
                pendingText = null;
            }
        } else {
            Log.e(TAG, "Text To Speech Init Failed, code " + status);
            // A later speak tries a new engine.
            initFailed = true;
        }
    }

    /**
     * Speaks the text at once, cutting off what is being spoken.
     */
    public static synchronized void speak(Context context, String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG);
        } else {
            pendingText = text;
            createEngine(context);
        }
    }

    public static synchronized void stop() {
        pendingText = null;
        if (ready) {
            tts.stop();
        }
    }
}
