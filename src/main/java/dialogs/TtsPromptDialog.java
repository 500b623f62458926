/*
 * Drives an attention-grabbing pickup prompt for one task: a non-cancelable dialog with the order
 * text, a blinking red border, a repeating spoken instruction to go to the address, and a late
 * beep. The constructor only builds views and state. show2() schedules the timed alerts, starts
 * the blinking, reports any pending auto-wait action, shows the dialog and starts speech. Both
 * buttons clear the auto-answer preference, may report an auto-go action, and end in dismissAll(),
 * which cancels every posted runnable, stops speech and releases the player. The address that is
 * spoken and sent to navigation is the part of the title between braces.
 */
package dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import app.common.DateFormatter;
import app.common.NavigationLauncher;
import app.common.PrefStore;
import crashlog.Logger;

public class TtsPromptDialog extends BaseDialog {
    private String tag = TtsPromptDialog.class.getSimpleName();
    private Context context;

    private String taskId;
    private LorriLinManager taskManager;
    private Dialog dialog;
    private TextToSpeech tts;
    /**
     * One random id per instance, reused for every repetition of the spoken line.
     */
    private String utteranceId;
    private String address;

    /**
     * Main-thread handler for the late-beep and disable-auto timers.
     */
    Handler uiHandler;
    /**
     * Main-thread handler for the border blink loop, which ticks once a second.
     */
    Handler blinkHandler;
    MediaPlayer mediaPlayer;

    /**
     * True from startTts() until stopTts() or an utterance error; while it is true, each finished
     * utterance is spoken again.
     */
    boolean ttsActive = false;
    /**
     * Prevents the timers from being scheduled twice if show2() is called again on the same
     * instance.
     */
    boolean alertsScheduled = false;
    /**
     * Flips on every blink tick and decides whether the border is drawn opaque red or fully
     * transparent.
     */
    boolean blinkOn = false;

    // =====================================
    // 1. 建立語音提示對話框
    // =====================================

    /**
     * 建立 TTS 提示對話框
     */
    public TtsPromptDialog(Context context, LorriLinManager taskManager, String taskId,
                           String title, String detail, String additional) {
        this.context = context;
        dialog = BaseDialog.createPlainDialog(context);

        this.taskId = taskId;
        this.taskManager = taskManager;
        uiHandler = new Handler(context.getMainLooper());
        blinkHandler = new Handler(context.getMainLooper());
        // This player is replaced in playBeep() by the instance that MediaPlayer.create returns.
        mediaPlayer = new MediaPlayer();

        address = extractAddress(title);
        utteranceId = UUID.randomUUID().toString();

        TextView titleView = dialog.findViewById(R.id.tv_title);
        TextView contentView = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);
        FrameLayout titleRoot = dialog.findViewById(R.id.root_title);
        // The title header is hidden; the title and detail appear together in the body, separated
        // by a blank line.
        titleRoot.setVisibility(View.GONE);
        contentView.setText(title + "\n\n" + detail);
        contentView.setGravity(Gravity.LEFT);
        contentView.setPadding(0, 10, 0, 0);

        BaseDialog.setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);
        ArrayList<TextView> buttons = new ArrayList<>();
        BaseDialog.createButtonViews(context, buttons, 2, buttonLayout.getOrientation());
        BaseDialog.addButtonsWithDividers(context, buttonLayout, buttons, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);

        styleContent(titleView, contentView);
        setupNoNavButton(buttons.get(0));
        setupGoButton(buttons.get(1), "前往載客");

        // Back presses and outside touches cannot close the dialog; it stays until a button or an
        // external dismissAll() call closes it.
        dialog.setCancelable(false);
    }

    // =====================================
    // 2. 底下各個按鈕的處理
    // =====================================

    private void setupGoButton(TextView button, String text) {
        button.setText(text);
        button.setTextColor(Color.parseColor(BaseDialog.blueColor));
        button.setOnClickListener(this::onAnswerClicked);
    }

    private void setupNoNavButton(TextView button) {
        button.setText("不需導航");
        button.setTextColor(Color.parseColor(BaseDialog.blackColor));
        button.setOnClickListener(this::onNoNavClicked);
    }

    private void onAnswerClicked(View v) {
        PrefStore.putString(context, PrefStore.dphPrefs, "auto_answer_wid", "");
        try {
            // If no app can handle the navigation request, the map-disabled notice is shown
            // instead, and the method still goes on to report and dismiss.
            NavigationLauncher.navigateQuery(context, address);
        } catch (ActivityNotFoundException e) {
            MapDisabledDialog.createMapDisabledDialog(context).show();
        }

        // The auto-go action is reported only when the stored id names this task, and the key is
        // cleared afterwards, so the action is sent at most once.
        if (PrefStore.getString2(context, PrefStore.dphPrefs, "auto_go_answer_wid", "").equals(taskId)) {
            reportAction("auto_go");
            PrefStore.putString(context, PrefStore.dphPrefs, "auto_go_answer_wid", "");
        }

        dismissAll();
    }

    private void onNoNavClicked(View v) {
        PrefStore.putString(context, PrefStore.dphPrefs, "auto_answer_wid", "");
        if (PrefStore.getString2(context, PrefStore.dphPrefs, "auto_go_answer_wid", "").equals(taskId)) {
            reportAction("auto_go");
            PrefStore.putString(context, PrefStore.dphPrefs, "auto_go_answer_wid", "");
        }
        dismissAll();
    }

    // =====================================
    // 3. 其餘按鈕相關方法
    // =====================================

    private void styleContent(TextView titleView, TextView contentView) {
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        contentView.setTextColor(Color.parseColor(BaseDialog.blackColor));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    // =====================================
    // 4. 語音與提示音處理
    // =====================================

    private void playBeep() {
        try {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/beep_alert");
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // Listeners are detached and the old player reset before a new instance replaces the
            // reference.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.reset();
            // MediaPlayer.create returns null when the resource cannot be opened; the next call
            // then throws, the catch below swallows it, and no beep plays.
            mediaPlayer = MediaPlayer.create(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // create has already prepared the player, so this prepared listener may never fire;
            // the beep is started directly below.
            mediaPlayer.setOnPreparedListener(mp -> onMediaPrepared(mp));
            // Restarting on completion makes the beep repeat continuously until releasePlayer()
            // stops it from dismissAll().
            mediaPlayer.setOnCompletionListener(mp -> onMediaCompleted(mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onMediaError(mp, what, extra));
            mediaPlayer.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void onMediaPrepared(MediaPlayer mp) {
        mp.start();
    }

    private static void onMediaCompleted(MediaPlayer mp) {
        mp.start();
    }

    /**
     * Returning true marks the error as handled, so the player does not also invoke the completion
     * listener.
     */
    private boolean onMediaError(MediaPlayer mp, int what, int extra) {
        Log.e(tag, "Error: what = " + what + ",\textra = " + extra);
        return true;
    }

    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The language is set only after a successful init, and then the first line is spoken.
            tts.setLanguage(Locale.TRADITIONAL_CHINESE);
            speakDestination();
        } else {
            Logger.log("Text To Speech Init Failed.");
            Logger.log("OnInitListener return code: " + status);
            // An exception object is recorded so that the init failure appears in the crash log
            // next to the two logged lines.
            Exception exception = new NullPointerException();
            Logger.recordException(exception);
        }
    }

    private void speakDestination() {
        tts.setOnUtteranceProgressListener(progressListener);
        // QUEUE_FLUSH drops anything still queued, so a restart never stacks repetitions.
        tts.speak("請前往" + address + "，如遲到請致電客人", TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    private void stopTts() {
        ttsActive = false;
        if (tts != null) {
            tts.stop();
            // The engine is shut down and the field nulled, so the next startTts() builds a new
            // engine.
            tts.shutdown();
            tts = null;
        }
    }

    private TextToSpeech.OnInitListener initListener = i -> onTtsInit(i);

    private UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            Log.d("TTS", "onStart");
            // Each finished utterance re-queues the same line while ttsActive holds, which gives
            // an endless repeat that only stopTts() or an error ends.
            if (ttsActive) {
                String text = "請前往" + address + "，如遲到請致電客人";
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TtsPromptDialog.this.utteranceId);
            }
        }

        @Override
        public void onError(String utteranceId) {
            ttsActive = false;
            tts.stop();
        }

        @Override
        public void onStart(String s) {
            Log.d("TTS", "onStart");
        }
    };

    // =====================================
    // 5. 狀態與顯示控制
    // =====================================

    private void startTts() {
        ttsActive = true;
        // The first call creates the engine, and speech waits for onTtsInit; later calls reuse the
        // ready engine and speak at once.
        if (tts == null) {
            tts = new TextToSpeech(context, initListener);
        } else {
            speakDestination();
        }
    }

    public void show2() {
        // The timers and the blinking start before the dialog is shown, and speech starts last,
        // once it is visible.
        scheduleAlerts();
        startBlinking();
        // Like the auto-go case, the auto-wait action is reported at most once per task id,
        // because the stored id is cleared after a match.
        if (PrefStore.getString2(context, PrefStore.dphPrefs, "auto_wait_answer_wid", "").equals(taskId)) {
            reportAction("auto_wait");
            PrefStore.putString(context, PrefStore.dphPrefs, "auto_wait_answer_wid", "");
        }
        dialog.show();
        startTts();
    }

    private void startBlinking() {
        blinkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                blinkOn = !blinkOn;
                // The background stays white and only the border alpha toggles; the first tick
                // sets blinkOn to true and draws #FFFF0000.
                applyDialogStyle(dialog, "#FFFFFF", blinkOn ? "#FFFF0000" : "#00FF0000");
                // Reposts every second until dismissAll() removes all callbacks from blinkHandler.
                blinkHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    // 依接收時間排程：31 秒後響提示音，61 秒後停用自動功能（至少延遲 1 秒）
    private void scheduleAlerts() {
        if (!alertsScheduled) {
            alertsScheduled = true;
            // The start time is the stored receive time, falling back to now; a prompt received 10
            // s ago gives diffLate 21000 ms and diffDisable 51000 ms.
            long startTime = PrefStore.getLong2(context, PrefStore.dphPrefs, "bc_recv_timestamps", System.currentTimeMillis());
            long diffLate = startTime + 31000 - System.currentTimeMillis();
            long diffDisable = startTime + 61000 - System.currentTimeMillis();
            // Clamping means a late prompt still gets both alerts one second after showing rather
            // than at once; received 70 s ago, both fire after 1000 ms.
            if (diffLate < 1000) {
                diffLate = 1000;
            }
            if (diffDisable < 1000) {
                diffDisable = 1000;
            }
            // Both timers go on uiHandler, so dismissAll() cancels any that have not fired yet.
            uiHandler.postDelayed(() -> onLateAlert(), diffLate);
            uiHandler.postDelayed(() -> disableAutoFunction(), diffDisable);
        }
    }

    private void onLateAlert() {
        playBeep();
        // Reports the late action only when the stored id matches this task, then clears the key,
        // so it is sent once.
        if (PrefStore.getString2(context, PrefStore.dphPrefs, "auto_late_answer_wid", "").equals(taskId)) {
            reportAction("auto_late");
            PrefStore.putString(context, PrefStore.dphPrefs, "auto_late_answer_wid", "");
        }
    }

    private void disableAutoFunction() {
        // Persists the flag in the shared preferences; nothing in this class resets it.
        PrefStore.putBoolean(context, PrefStore.dphPrefs, "auto_function_disable", true);
    }

    public void dismissAll() {
        // The dialog closes first, then every pending timer and blink tick is cancelled, then
        // speech and the beep stop.
        dialog.dismiss();
        uiHandler.removeCallbacksAndMessages(null);
        blinkHandler.removeCallbacksAndMessages(null);
        stopTts();
        releasePlayer();
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Stopping before release halts a looping beep, and nulling the field makes a second
            // dismissAll() skip this block.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds a new drawable on each call, with a 10 px border and a 30 px corner radius, and sets
     * it on the view whose id is root.
     */
    protected void applyDialogStyle(Dialog dialog, String bgColor, String borderColor) {
        LinearLayout layout = dialog.findViewById(R.id.root);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(bgColor));
        drawable.setStroke(10, Color.parseColor(borderColor));
        drawable.setCornerRadius(30);
        layout.setBackground(drawable);
    }

    // 取出大括號內的地址，失敗時回傳原字串
    private String extractAddress(String input) {
        if (input == null) {
            return "";
        }
        // For "A {X} B", startIndex is 2 and endIndex is 4, which returns "X"; with no brace at
        // all, substring(0, -1) throws and the input comes back unchanged.
        int startIndex = input.indexOf("{");
        int endIndex = input.indexOf("}", startIndex);
        try {
            return input.substring(startIndex + 1, endIndex);
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Sends "AA/<taskId>/<timestamp>/<action>" to the task manager; nothing is sent when the
     * dialog was built without one.
     */
    private void reportAction(String value) {
        if (taskManager != null) {
            String dateString = DateFormatter.formatCompactNow();
            String message = String.format("AA/%s/%s/%s", taskId, dateString, value);
            taskManager.sendDphJsonCommand(message);
        }
    }

    public String getTaskId() {
        return taskId;
    }
}
