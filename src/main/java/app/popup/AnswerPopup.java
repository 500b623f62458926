/*
 * Runs a dispatch popup where the driver answers a job by picking a numbered mode, which
 * performAction posts on the EventBus as a "PP" command. The constructor requests a fare string
 * and reads an optional second message. setupViews then lays out the rows and circle buttons.
 * After that, refreshAnswerButton shows one answer button whose mode follows the timer, or
 * setupOptionButtons shows four option buttons. The answerRow, firstRow and secondRow fields are
 * shared by these methods, so setupViews must run before setupOptionButtons. Every click passes a
 * mode number to handleAction; give-up and cancel both pass 6.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.JsonMessageBuilder;
import app.common.ResourceUtils;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import featureflag.Feature;
import featureflag.FeatureConfig;

import net.calsato.DriverMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

/**
 * Adds to the inherited popup the fare line, the two-part message and the choice between one timed
 * answer button and four fixed option buttons.
 */
public class AnswerPopup extends DphPopupBase {

    private LinearLayout answerRow;
    private LinearLayout firstRow;
    private LinearLayout secondRow;

    @Override
    public void createView(Context context) {}

    /**
     * When true, setupViews shows the four-button row instead of the single answer row.
     */
    private boolean singleMode = false;
    private String answerLabel = "";
    /**
     * Holds -1 until refreshAnswerButton picks a mode; setupViews only wires the answer button
     * once this is set.
     */
    private int answerMode = -1;

    /**
     * distance and duration3 are sent unchanged in the "PP" command and stay -1 unless their
     * setters are called.
     */
    private int distance = -1;
    private int duration3 = -1;

    private CornerButton answerButton;
    private CornerButton giveUpButton;

    /**
     * optString yields an empty string when the key is absent, and updateMessageText treats empty
     * as having no second message.
     */
    private String msg2;

    public AnswerPopup(DphPopupActivity activity, LorriLinManager task, JSONObject msg) {
        super(activity, task, msg);
        showFareText();
        msg2 = msg.optString("msg2");
    }

    /**
     * Fetches the fare for the current serial number and shows it on the trip fare view; a failed
     * fetch or an empty result leaves that view untouched.
     */
    private void showFareText() {
        new DriverMessageTask(activity, AppState.serialNo, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                applyFare(result);
            }

            @Override
            public void onFail(String s) {
            }

            void applyFare(String result) {
                if (result.length() == 0) return;
                TextView fareView = rootView.findViewById(R.id.tv_trip_fare);
                // Pieces at odd indexes are struck through, so "A&B&C" displays as "ABC" with only
                // B crossed out.
                String[] items = result.split("&");
                SpannableStringBuilder sb = new SpannableStringBuilder();
                for (int i = 0; i < items.length; i++) {
                    int start = sb.length();
                    sb.append(items[i]);
                    if (i % 2 == 1) {
                        sb.setSpan(new StrikethroughSpan(), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                fareView.setText(sb);
                fareView.setVisibility(View.VISIBLE);
                fareView.setBackgroundColor(Color.parseColor("#000000"));
            }
        }).execute();
    }

    /**
     * Linear blend of a and b, where -1 in either input means no value. For example a=600, b=900
     * and ratio 0.5 give 600 + 150 = 750; the int cast truncates toward zero.
     */
    private int interpolate(int a, int b, double ratio) {
        if (a == -1 || b == -1) {
            return -1;
        }
        return a + (int) ((b - a) * ratio);
    }

    private void onAnswerClicked(View v) {
        handleAction(answerMode);
    }

    private void onGiveUpClicked(View v) {
        handleAction(6);
    }

    private void onCancelClicked(View v) {
        handleAction(6);
    }

    private void onAnswerWithModeClicked(int mode, View v) {
        handleAction(mode);
    }

    private void onOption1Clicked(View v) {
        handleAction(1);
    }

    private void onOption2Clicked(View v) {
        handleAction(2);
    }

    private void onOption3Clicked(View v) {
        handleAction(3);
    }

    private void onOption4Clicked(View v) {
        handleAction(4);
    }

    /**
     * Shows the main message after ▲ and msg2 on a new line after ▼, with only the second part
     * tinted. When msg2 is empty it returns before touching messageView, so the plain text set
     * earlier stays.
     */
    private void updateMessageText() {
        String msgStr1 = "▲" + message;
        String msgStr2 = "\n▼" + msg2;
        if (msg2.length() == 0) {
            return;
        }
        SpannableStringBuilder b = new SpannableStringBuilder();
        b.append(msgStr1);
        b.append(msgStr2);

        int textColor = ResourceUtils.getColor(activity, R.color.PopupMsg2TextColor);
        b.setSpan(new ForegroundColorSpan(textColor), msgStr1.length(), msgStr1.length() + msgStr2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageView.setText(b);
    }

    /**
     * Returns the integer before the first 分 times 60, e.g. "15分" gives 900, or -1 for an empty
     * label. Non-empty text without 分, or with a non-numeric prefix, throws.
     */
    private int parseMinutes(String text) {
        if (text.equals("")) {
            return -1;
        }
        int min = Integer.valueOf(text.substring(0, text.indexOf("分")));
        return min * 60;
    }

    @Override
    public void show() {
        super.show();
        updateMessageText();
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    /**
     * The fourth label is scaled by zoomRatio. With "30分" and a ratio of 1.5 the limit is 1800 ×
     * 1.5 = 2700, so 3000 seconds exceeds it. An empty label yields a negative limit, so any
     * non-negative time exceeds it.
     */
    public boolean exceedsTimeLimit(int travelSeconds) {
        int limitSeconds = parseMinutes(buttonLabel4);
        int adjustedLimit = (int) (limitSeconds * AppState.zoomRatio);
        return travelSeconds > adjustedLimit;
    }

    @Override
    public synchronized void performAction(int mode) {
        stopCountdown();
        onDismissed();
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("cmd", "PP");
            cmd.put("argStr", String.valueOf(mode));
            cmd.put("type", "B1");
            cmd.put("distance", distance);
            cmd.put("duration", duration3);
            cmd.put("auto_bid", 0);
            EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.wrapData(cmd)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closePopup();
    }

    /**
     * INVISIBLE keeps the answer row's space while it waits for a mode; the other rows are removed
     * with GONE. The two-row layout may be absent, hence the null checks.
     */
    public void setupViews() {
        buttonLayout.setBackgroundColor(Color.parseColor("#000000"));
        answerRow = rootView.findViewById(R.id.ll_one_answer);
        firstRow = rootView.findViewById(R.id.ll_button_first_row);
        secondRow = rootView.findViewById(R.id.ll_button_second_row);

        answerRow.setVisibility(View.INVISIBLE);
        firstRow.setVisibility(View.GONE);
        if (secondRow != null) {
            secondRow.setVisibility(View.GONE);
        }

        answerButton = rootView.findViewById(R.id.bt_one_answer);
        giveUpButton = rootView.findViewById(R.id.bt_one_give_up);
        LinearLayout twoRow = rootView.findViewById(R.id.ll_button_two_row);
        if (twoRow != null) {
            twoRow.setVisibility(View.GONE);
        }

        if (answerMode != -1) {
            answerButton.setText(answerLabel);
            answerButton.setOnClickListener(v -> onAnswerClicked(v));
            answerRow.setVisibility(View.VISIBLE);
        }
        if (giveUpButton != null) {
            giveUpButton.setOnClickListener(v -> onGiveUpClicked(v));
        }
        if (singleMode) {
            answerRow.setVisibility(View.GONE);
            firstRow.setVisibility(View.VISIBLE);
        }

        // The countdown circle uses style 2 and starts hidden; the give-up circle uses style 1 and
        // reports mode 6.
        button5 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button5), "搶答倒數", 2);
        rootView.findViewById(R.id.button5).setVisibility(View.GONE);
        button6 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button6), giveUpLabel, 1);
        button6.setOnClick(v -> onCancelClicked(v));
        button5.setTextColorHex("#000000");
        messageView.setText(message);
        // With coordinates the message gets five scrollable lines; without them the trip info
        // block is hidden.
        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            tripInfoView.setVisibility(View.GONE);
        }
        messageView.setMovementMethod(new ScrollingMovementMethod());
        // The map is shown only when a map view exists and a location was given.
        if (mapView != null) {
            mapLayout.setVisibility(View.VISIBLE);
            if (!hasLocation) {
                mapLayout.setVisibility(View.GONE);
            }
        }
        titleView.setVisibility(View.VISIBLE);
        if (!hasTitle) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setTextSize(AppState.zoneLevel + 16);
        }
        // An empty localeTag hides the bonus explanation; otherwise its text is shown above the
        // bottom spacer.
        if (AppState.localeTag.length() == 0) {
            TextView txt = rootView.findViewById(R.id.tv_bonus_explain);
            txt.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
            TextView txt = rootView.findViewById(R.id.tv_bonus_explain);
            txt.setText(AppState.localeTag);
        }
        // The countdown and message styling run last so they see the final visibility of every row.
        startCountdown();
        updateMessageText();
    }

    /**
     * Turns each of the four labels into seconds and blends neighbouring pairs by factor to get
     * thresholds. With labels of 10, 15, 20 and 25 minutes and factor 0.5 the thresholds are 750,
     * 1050 and 1350. A timerCount of 1400 then selects mode 4, 1100 selects mode 3, and 800 or 500
     * select mode 2. A threshold of -1 (an empty label) is skipped.
     */
    public void refreshAnswerButton(int timerCount, double factor) {
        int time1 = parseMinutes(buttonLabel1);
        int time2 = parseMinutes(buttonLabel2);
        int time3 = parseMinutes(buttonLabel3);
        int time4 = parseMinutes(buttonLabel4);

        int a12 = interpolate(time1, time2, factor);
        int a23 = interpolate(time2, time3, factor);
        int a34 = interpolate(time3, time4, factor);

        String buttonMinute;
        int buttonMode;
        // A timerCount of -1 with the compact-layout flag on forces mode 2 without checking
        // thresholds.
        if (timerCount == -1 && FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            buttonMinute = buttonLabel2;
            buttonMode = 2;
        } else {
            if (a34 != -1 && timerCount > a34) {
                buttonMinute = buttonLabel4;
                buttonMode = 4;
            } else if (a23 != -1 && timerCount > a23) {
                buttonMinute = buttonLabel3;
                buttonMode = 3;
            } else if (a12 != -1 && timerCount > a12) {
                buttonMinute = buttonLabel2;
                buttonMode = 2;
            } else {
                buttonMinute = buttonLabel2;
                buttonMode = 2;
            }
        }
        answerLabel = "接單 (" + buttonMinute + ")";
        answerMode = buttonMode;

        if (answerButton != null) {
            answerButton.setText(answerLabel);
            answerButton.setTextColor(Color.parseColor("#FFFFFF"));
            // The listener captures this call's mode, so a later refresh must replace it to change
            // the answer.
            answerButton.setOnClickListener(v -> onAnswerWithModeClicked(buttonMode, v));
        }

        if (answerRow != null) {
            answerRow.setVisibility(View.VISIBLE);
            firstRow.setVisibility(View.GONE);
        }
        // Rebinds the shared secondRow field to the two-row layout, so later uses of secondRow
        // refer to that view.
        secondRow = rootView.findViewById(R.id.ll_button_two_row);
        if (secondRow != null) {
            secondRow.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
        if (AppState.localeTag.length() == 0) {
            TextView txt = rootView.findViewById(R.id.tv_bonus_explain);
            txt.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
            TextView txt = rootView.findViewById(R.id.tv_bonus_explain);
            txt.setText(AppState.localeTag);
        }
        updateMessageText();
    }

    public void setDistance(int i) {
        distance = i;
    }

    public void setDuration(int i) {
        duration3 = i;
    }

    public void setSingleMode(boolean single) {
        singleMode = single;
    }

    /**
     * Replaces the single answer with four fixed option buttons for modes 1 to 4. It dereferences
     * answerRow and firstRow, which only setupViews assigns.
     */
    public void setupOptionButtons() {
        button1 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button1), buttonLabel1, 0);
        button2 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button2), buttonLabel2, 0);
        button3 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button3), buttonLabel3, 0);
        button4 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button4), buttonLabel4, 0);
        rootView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
        View secondRowView = rootView.findViewById(R.id.ll_button_second_row);
        if (secondRowView != null) {
            secondRowView.setVisibility(View.VISIBLE);
        }
        button1.setOnClick(v -> onOption1Clicked(v));
        button2.setOnClick(v -> onOption2Clicked(v));
        button3.setOnClick(v -> onOption3Clicked(v));
        button4.setOnClick(v -> onOption4Clicked(v));

        answerRow.setVisibility(View.GONE);
        firstRow.setVisibility(View.VISIBLE);
        TextView countdown = rootView.findViewById(R.id.tv_time_out);
        countdown.setVisibility(View.GONE);
        LinearLayout twoRow = rootView.findViewById(R.id.ll_button_two_row);
        secondRow = twoRow;
        if (twoRow != null) {
            // The compact-layout flag keeps the two-row layout hidden; otherwise it is shown.
            boolean useCompactLayout = FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP);
            secondRow.setVisibility(useCompactLayout ? View.GONE : View.VISIBLE);
        }
    }
}
