/*
 * Shows a job-offer bid popup whose four options come from the JSON item: key1 to key4 give minute
 * values and key1Text to key4Text give labels. A countdown runs until expirationTime. show()
 * builds the option, countdown and give-up buttons, and bindPopupViews, showOneAnswer and
 * showTwoRowButtons switch between a single answer button and rows of pick buttons. Every click
 * and the timeout call handleAction with an action number from 1 to 6. performAction stops the
 * countdown, closes the popup, sends a bid through DphRequests.sendLat and posts a "PP" event on
 * the EventBus.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.JsonMessageBuilder;
import app.common.ResourceUtils;
import config.AppState;
import app.config.DphRequests;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import featureflag.Feature;
import featureflag.FeatureConfig;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import events.EventMessage;
import crashlog.Logger;

/**
 * BidCountdownPopup - 接單倒數彈窗
 */
public class BidCountdownPopup extends DphPopupBase implements PopupListener {
    /**
     * Shown in tv_trip_fare only when non-empty, both in show and in bindPopupViews.
     */
    private String tipMsg;
    private String extData;
    /**
     * The constructor overwrites this with optString("msg2"), which yields "" when the key is
     * absent, so updateMessage then does nothing.
     */
    private String secondMessage = "";
    private String key1Label;
    private String key2Label;
    private String key3Label;
    private String key4Label;
    /**
     * optInt yields 0 for a missing key. These minute values are sent as key_mins, converted to
     * seconds in showOneAnswer, and key4Mins sets the limit in isOverTimeLimit.
     */
    private int key1Mins;
    private int key2Mins;
    private int key3Mins;
    private int key4Mins;
    /**
     * Both stay -1 until the setters are called and are sent as app_distance and app_duration with
     * every bid.
     */
    private int appDistance = -1;
    private int appDuration = -1;
    /**
     * show() sets this to true. It decides whether sendBid reports real key minutes, and
     * performAction reports it inverted as isOneBidMode.
     */
    private boolean oneBidMode = false;
    /**
     * -1 means showOneAnswer has not yet picked an option, so bindPopupViews leaves the one-answer
     * row alone.
     */
    private int selectedOption = -1; // 單一按鈕模式選中的方案
    private String oneAnswerText = ""; // 單一回答按鈕文字

    public BidCountdownPopup(DphPopupActivity activity, LorriLinManager dphService, JSONObject itemObject) {
        super(activity, dphService, itemObject);
        key1Mins = itemObject.optInt("key1");
        key2Mins = itemObject.optInt("key2");
        key3Mins = itemObject.optInt("key3");
        key4Mins = itemObject.optInt("key4");
        key1Label = itemObject.optString("key1Text");
        key2Label = itemObject.optString("key2Text");
        key3Label = itemObject.optString("key3Text");
        key4Label = itemObject.optString("key4Text");
        tipMsg = itemObject.optString("tipMsg");
        secondMessage = itemObject.optString("msg2");
        // Kept as a raw string, defaulting to "{}", and parsed only when a bid is sent.
        extData = itemObject.optString("ext_data", "{}");
    }

    /**
     * Rewrites messageView only when secondMessage is non-empty. The colour span covers just the
     * second part: message "A" and msg2 "B" give "▲A" (length 2), so the span runs from 2 to 5
     * over "\n▼B".
     */
    private void updateMessage() {
        String $firstPart = "▲" + message;
        String $secondPart = "\n▼" + secondMessage;
        if (secondMessage.length() != 0) {
            SpannableStringBuilder $builder = new SpannableStringBuilder();
            $builder.append($firstPart);
            $builder.append($secondPart);
            $builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(activity, R.color.PopupMsg2TextColor)), $firstPart.length(), $firstPart.length() + $secondPart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            messageView.setText($builder);
        }
    }

    /**
     * Each handler passes its button's action number. Number 5 is left for the countdown timeout.
     */
    private void onButton1Click(View view) { handleAction(1); }
    private void onButton2Click(View view) { handleAction(2); }
    private void onButton3Click(View view) { handleAction(3); }
    private void onButton4Click(View view) { handleAction(4); }
    private void onButton6Click(View view) { handleAction(6); }

    /**
     * Maps an action string to the bid code that is sent. Any parsed number up to 4 (except -1)
     * gives "1", 5 (timeout) gives "0" and 6 (give up) gives "b". Non-numeric input such as "q",
     * "-1" and numbers above 6 pass through unchanged, so "3" becomes "1".
     */
    private String toBidCode(String $argStr) {
        int $number = -1;
        try {
            $number = Integer.parseInt($argStr);
        } catch (Exception e) {
        }
        if ($number == -1) {
            return $argStr;
        }
        if ($number <= 4) {
            return "1";
        }
        if ($number == 5) {
            return "0";
        }
        if ($number == 6) {
            return "b";
        }
        return $argStr;
    }

    /**
     * Invalid JSON falls back to an empty object, so the bid is still sent.
     */
    private JSONObject buildExtData() {
        try {
            return new JSONObject(extData);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Returns "" for any number outside 1 to 4, which is why performAction adds keyText only for 1
     * to 4.
     */
    private String getButtonLabel(int $number) {
        if ($number == 1) {
            return key1Label;
        }
        if ($number == 2) {
            return key2Label;
        }
        if ($number == 3) {
            return key3Label;
        }
        if ($number == 4) {
            return key4Label;
        }
        return "";
    }

    /**
     * Linear interpolation from value1 towards value2, with the cast truncating toward zero: 300,
     * 600 and 0.5 give 300 + 150 = 450. A -1 in either input returns -1.
     */
    private int interpolateSeconds(int $value1, int $value2, double $factor) {
        if ($value1 == -1 || $value2 == -1) {
            return -1;
        }
        return $value1 + ((int) (($value2 - $value1) * $factor));
    }

    /**
     * The text of the matching key's minutes for "1" to "4". Anything else, including "5", "6" and
     * "q", gives "".
     */
    private String getKeyMinutes(String $argStr) {
        int $number = -1;
        try {
            $number = Integer.parseInt($argStr);
        } catch (Exception e) {
        }
        if ($number == 1) {
            return String.valueOf(key1Mins);
        }
        if ($number == 2) {
            return String.valueOf(key2Mins);
        }
        if ($number == 3) {
            return String.valueOf(key3Mins);
        }
        if ($number == 4) {
            return String.valueOf(key4Mins);
        }
        return "";
    }

    /**
     * Reads selectedOption when the button is clicked, so the option set by the latest
     * showOneAnswer is the one used.
     */
    private void onOneAnswerClick(View view) {
        handleAction(selectedOption);
    }

    private void onOneGiveUpClick(View view) {
        handleAction(6);
    }

    private void onButton6Click2(View view) {
        handleAction(6);
    }

    /**
     * The option number is captured when showOneAnswer installs this listener.
     */
    private void onOneAnswerSelected(int $number, View view) {
        handleAction($number);
    }

    private void onPick1Click(View view) {
        handleAction(1);
    }

    private void onPick2Click(View view) {
        handleAction(2);
    }

    private void onPick3Click(View view) {
        handleAction(3);
    }

    private void onPick4Click(View view) {
        handleAction(4);
    }

    /**
     * Builds the bid request from popup fields and AppState. If a put throws, the trace is printed
     * and the request is still sent with the fields added so far. key_mins is "-1" outside
     * oneBidMode; reread is "1" only for the dismiss path.
     */
    private void sendBid(String $argStr, boolean $btnReread) {
        JSONObject $json = new JSONObject();
        try {
            $json.put("mid", AppState.ipAddress);
            $json.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            $json.put("wid", workId);
            $json.put("key_mins", oneBidMode ? getKeyMinutes($argStr) : "-1");
            $json.put("bid", toBidCode($argStr));
            $json.put("app_distance", appDistance);
            $json.put("app_duration", appDuration);
            $json.put("gpsy", AppState.getLatitude());
            $json.put("gpsx", AppState.getLongitude());
            $json.put("ext_dat", buildExtData());
            $json.put("mvpn", AppState.queryText);
            $json.put("carno", AppState.origin);
            $json.put("pin12", AppState.sourceName);
            $json.put("carid", AppState.paymentType);
            $json.put("autobid", "");
            $json.put("reread", $btnReread ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DphRequests.sendLat(taskManager, $json);
    }

    /**
     * Hides the second row and the two-row layout. The one-answer row is shown only if
     * showOneAnswer already chose an option, and in oneBidMode it is hidden again in favour of the
     * first row. The visibility values are View constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE.
     */
    public void bindPopupViews() {
        buttonLayout.setBackgroundColor(Color.parseColor("#000000"));
        View $secondRow = (LinearLayout) rootView.findViewById(R.id.ll_button_second_row);
        if ($secondRow != null) {
            $secondRow.setVisibility(8);
        }
        CornerButton $btnOneAnswer = (CornerButton) rootView.findViewById(R.id.bt_one_answer);
        CornerButton $btnOneGiveUp = (CornerButton) rootView.findViewById(R.id.bt_one_give_up);
        LinearLayout $buttonTwoRow = (LinearLayout) rootView.findViewById(R.id.ll_button_two_row);
        if ($buttonTwoRow != null) {
            $buttonTwoRow.setVisibility(8);
        }
        if (selectedOption != -1) {
            $btnOneAnswer.setText(oneAnswerText);
            $btnOneAnswer.setOnClickListener(this::onOneAnswerClick);
            rootView.findViewById(R.id.ll_one_answer).setVisibility(0);
        }
        if ($btnOneGiveUp != null) {
            $btnOneGiveUp.setOnClickListener(this::onOneGiveUpClick);
        }
        if (oneBidMode) {
            rootView.findViewById(R.id.ll_one_answer).setVisibility(8);
            rootView.findViewById(R.id.ll_button_first_row).setVisibility(0);
        }
        // The countdown task writes the remaining seconds into button5's text, so button5 must
        // exist before startCountdown below, even though it is hidden.
        this.button5 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button5), "搶答倒數", 2);
        rootView.findViewById(R.id.button5).setVisibility(8);
        this.button6 = new CircleButtonView(activity, (LinearLayout) rootView.findViewById(R.id.button6), giveUpLabel, 1);
        button6.setOnClick(this::onButton6Click2);
        button5.setTextColorHex("#000000");
        messageView.setText(message);
        // With coordinates the message is held to five scrollable lines. Without them the
        // trip-info view is removed.
        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            tripInfoView.setVisibility(8);
        }
        messageView.setMovementMethod(new ScrollingMovementMethod());
        // The map layout is shown only when a map view exists and hasLocation is true.
        if (mapView != null) {
            mapLayout.setVisibility(0);
            if (!hasLocation) {
                mapLayout.setVisibility(8);
            }
        }
        titleView.setVisibility(hasTitle ? 0 : 8);
        if (hasTitle) {
            titleView.setText(title);
            // The title size grows with AppState.zoneLevel, unlike the fixed 32 used in show.
            titleView.setTextSize(16 + AppState.zoneLevel);
        }
        // The bonus explanation shows AppState.localeTag and is removed when that tag is empty.
        if (AppState.localeTag.length() == 0) {
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setVisibility(8);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(0);
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setText(AppState.localeTag);
        }
        if (tipMsg.length() != 0) {
            TextView $tvTripFare = (TextView) rootView.findViewById(R.id.tv_trip_fare);
            $tvTripFare.setText(tipMsg);
            $tvTripFare.setVisibility(0);
        }
        // startCountdown may already fire action 5 and close the popup if the offer has expired.
        startCountdown();
        updateMessage();
    }

    /**
     * Picks one option by comparing seconds with thresholds interpolated between consecutive key
     * times by the time factor. With key minutes 5, 10, 15 and 20 and a factor of 0.5, the
     * thresholds are 450, 750 and 1050. So 800 seconds picks option 3, 1100 picks 4, and 100 falls
     * through to 2.
     */
    public void showOneAnswer(int $seconds, double $time) {
        String $answerText;
        int $number;
        int $key1Seconds = key1Mins * 60;
        int $key2Seconds = key2Mins * 60;
        int $key3Seconds = key3Mins * 60;
        int $key4Seconds = key4Mins * 60;
        int $value5 = interpolateSeconds($key1Seconds, $key2Seconds, $time);
        int $value6 = interpolateSeconds($key2Seconds, $key3Seconds, $time);
        int $value7 = interpolateSeconds($key3Seconds, $key4Seconds, $time);

        // Seconds of -1 with the one-button feature enabled pick option 2, the same as the final
        // fallback.
        if ($seconds == -1 && FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            $number = 2;
            $answerText = key2Label;
        } else if ($value7 != -1 && $seconds > $value7) {
            $number = 4;
            $answerText = key4Label;
        } else if ($value6 != -1 && $seconds > $value6) {
            $number = 3;
            $answerText = key3Label;
        } else if ($value5 != -1 && $seconds > $value5) {
            $number = 2;
            $answerText = key2Label;
        } else {
            $number = 2;
            $answerText = key2Label;
        }
        // Stored so that a later bindPopupViews can restore the same text and choice.
        oneAnswerText = "接單 (" + $answerText + ")";
        selectedOption = $number;
        CornerButton $btnOneAnswer = (CornerButton) rootView.findViewById(R.id.bt_one_answer);
        if ($btnOneAnswer != null) {
            $btnOneAnswer.setText(oneAnswerText);
            $btnOneAnswer.setTextColor(Color.parseColor("#FFFFFF"));
            $btnOneAnswer.setOnClickListener(view -> onOneAnswerSelected($number, view));
        }
        // Switches to the single-answer layout by hiding the first row and the two-row layout.
        rootView.findViewById(R.id.ll_one_answer).setVisibility(0);
        rootView.findViewById(R.id.ll_button_first_row).setVisibility(8);
        LinearLayout $buttonTwoRow = (LinearLayout) rootView.findViewById(R.id.ll_button_two_row);
        if ($buttonTwoRow != null) {
            $buttonTwoRow.setVisibility(8);
        }
        rootView.findViewById(R.id.bottom_bar_space).setVisibility(0);
        if (AppState.localeTag.length() == 0) {
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setVisibility(8);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(0);
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setText(AppState.localeTag);
        }
        updateMessage();
    }

    /**
     * Only stores the value for the app_distance field of later bids.
     */
    public void setAppDistance(int $seconds) {
        appDistance = $seconds;
    }

    public void setAppDuration(int $seconds) {
        appDuration = $seconds;
    }

    public void setOneBidMode(boolean $enabled) {
        oneBidMode = $enabled;
    }

    /**
     * Rebuilds buttons 1 to 4 with the pick handlers, shows the countdown button and the second
     * row, and ends with the one-answer row hidden and the first row visible. The two-row layout
     * is shown unless the one-button feature is enabled.
     */
    public void showTwoRowButtons() {
        this.button1 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button1), key1Label, 0);
        this.button2 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button2), key2Label, 0);
        this.button3 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button3), key3Label, 0);
        this.button4 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button4), key4Label, 0);
        this.rootView.findViewById(R.id.button5).setVisibility(0);
        if (this.rootView.findViewById(R.id.ll_button_second_row) != null) {
            this.rootView.findViewById(R.id.ll_button_second_row).setVisibility(0);
        }
        this.button1.setOnClick(this::onPick1Click);
        this.button2.setOnClick(this::onPick2Click);
        this.button3.setOnClick(this::onPick3Click);
        this.button4.setOnClick(this::onPick4Click);
        this.rootView.findViewById(R.id.ll_one_answer).setVisibility(0);
        this.rootView.findViewById(R.id.ll_button_first_row).setVisibility(8);
        this.rootView.findViewById(R.id.ll_one_answer).setVisibility(8);
        this.rootView.findViewById(R.id.ll_button_first_row).setVisibility(0);
        ((TextView) this.rootView.findViewById(R.id.tv_time_out)).setVisibility(8);
        LinearLayout $buttonTwoRow = (LinearLayout) this.rootView.findViewById(R.id.ll_button_two_row);
        if ($buttonTwoRow != null) {
            $buttonTwoRow.setVisibility(FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP) ? 8 : 0);
        }
    }


    /**
     * Ticks every 500 ms while countdownActive; once remaining drops below zero it fires action 5
     * (timeout) and stops rescheduling.
     */
    Runnable countdownTask2 = new Runnable() {
        // Posted through the handler, it reschedules itself every 500 ms. Returning without
        // reposting is what ends the loop, so clearing countdownActive stops the ticks.
        @Override
        public void run() {
            if (!BidCountdownPopup.this.countdownActive) {
                return;
            }
            // expirationTime is compared in whole epoch seconds: an expiration of 1000 at 990.4 s
            // gives 10.
            int $remaining = (int) (expirationTime - System.currentTimeMillis() / 1000);
            if ($remaining >= 0) {
                String $timeStr = String.valueOf($remaining);
                SpannableString $spannableStr = new SpannableString($timeStr);
                $spannableStr.setSpan(new UnderlineSpan(), 0, $timeStr.length(), 0);
                BidCountdownPopup.this.button5.mainText.setText($spannableStr);
                if (BidCountdownPopup.this.timeOutView != null) {
                    BidCountdownPopup.this.timeOutView.setText($spannableStr);
                }
                // Half-second ticks keep the shown seconds from skipping a value.
                handler.postDelayed(countdownTask2, 500);
                return;
            }
            handleAction(5);
        }
    };

    /**
     * A popup already past expirationTime fires the timeout action and closes at once. Otherwise
     * the tick loop is posted only if it is not already active, so repeated calls from show and
     * bindPopupViews do not start two loops.
     */
    @Override
    protected void startCountdown() {
        long currentSeconds = System.currentTimeMillis() / 1000;
        long remaining = expirationTime - currentSeconds;
        if (remaining < 0) {
            handleAction(5);
            closePopup();
        } else if (!countdownActive) {
            countdownActive = true;
            handler.post(countdownTask2);
        }
    }

    @Override
    public void createView(Context context) {
    }

    /**
     * Forces oneBidMode on, builds all six buttons and wires clicks for 1 to 4 and 6; button5 only
     * displays the countdown. It then starts the countdown and reports the popup via a debug
     * command.
     */
    @Override
    public void show() {
        this.oneBidMode = true;
        this.buttonLayout.setBackgroundColor(ResourceUtils.getColor(activity, R.color.PopupBackground));
        this.button1 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button1), key1Label, 0);
        this.button2 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button2), key2Label, 0);
        this.button3 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button3), key3Label, 0);
        this.button4 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button4), key4Label, 0);
        this.button5 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button5), "搶答倒數", 2);
        this.button6 = new CircleButtonView(this.activity, (LinearLayout) this.rootView.findViewById(R.id.button6), giveUpLabel, 1);
        this.rootView.findViewById(R.id.button1).setOnClickListener(this::onButton1Click);
        this.rootView.findViewById(R.id.button2).setOnClickListener(this::onButton2Click);
        this.rootView.findViewById(R.id.button3).setOnClickListener(this::onButton3Click);
        this.rootView.findViewById(R.id.button4).setOnClickListener(this::onButton4Click);
        this.rootView.findViewById(R.id.button6).setOnClickListener(this::onButton6Click);
        this.button5.setTextColor(ResourceUtils.getColor(activity, R.color.NormalColorBlack));
        // The scrolling movement method is set on this looked-up view, while updateMessage writes
        // through messageView.
        TextView $messageTextView = (TextView) this.rootView.findViewById(R.id.messageText);
        updateMessage();
        if (this.tipMsg.length() != 0) {
            TextView $tvTripFare = (TextView) this.rootView.findViewById(R.id.tv_trip_fare);
            $tvTripFare.setText(this.tipMsg);
            $tvTripFare.setVisibility(0);
        }
        if (hasCoordinates(gpsX, gpsY)) {
            this.messageView.setLines(5);
        } else {
            ((TextView) this.rootView.findViewById(R.id.tv_trip_info)).setVisibility(8);
        }
        $messageTextView.setMovementMethod(new ScrollingMovementMethod());
        if (this.mapView != null) {
            this.mapLayout.setVisibility(0);
            if (!hasLocation) {
                this.mapLayout.setVisibility(8);
            }
        }
        this.titleView.setVisibility(this.hasTitle ? 0 : 8);
        if (this.hasTitle) {
            this.titleView.setText(this.title);
            // A fixed title size, unlike bindPopupViews, which scales it with zoneLevel.
            this.titleView.setTextSize(32.0f);
        }
        startCountdown();
        // Without a task manager, a warning and an error are logged instead of the debug command,
        // and the popup stays open.
        if (this.taskManager != null) {
            this.taskManager.sendBaseStrCmd("dbg", "ggs", false, "POP/" + workId + "/" + toFlag(key1Label) + "/" + toFlag(key2Label) + "/" + toFlag(key3Label) + "/" + toFlag(key4Label));
        } else {
            Logger.warn("Someone popup when LorriLinManager is null.");
            Logger.error(new Exception("Dph is null when Popup"));
        }
        // Clears the bonus text and makes the timeout view INVISIBLE, so it still keeps its layout
        // space.
        this.rootView.findViewById(R.id.bottom_bar_space).setVisibility(0);
        ((TextView) this.rootView.findViewById(R.id.tv_bonus_explain)).setText("");
        ((TextView) this.rootView.findViewById(R.id.tv_time_out)).setVisibility(4);
    }

    @Override
    public void dismiss() {
        // "q" passes through toBidCode unchanged and gives "" as key_mins in oneBidMode. This is
        // the only caller that sets reread to "1".
        sendBid("q", true);
    }

    /**
     * Stops the countdown and closes the popup before sending the bid for this action number, then
     * posts the result event.
     */
    @Override
    public void performAction(int $actionType) {
        stopCountdown();
        onDismissed();
        closePopup();
        String $typeStr = String.valueOf($actionType);
        sendBid($typeStr, false);
        EventBus $bus = EventBus.getDefault();
        try {
            JSONObject $result = new JSONObject();
            $result.put("cmd", "PP");
            $result.put("argStr", String.valueOf($actionType));
            $result.put("type", type);
            // Only options 1 to 4 carry isOneBidMode (the inverse of oneBidMode) and their label.
            // Timeout (5) and give-up (6) send only cmd, argStr and type. A JSONException skips
            // posting the event.
            if ($actionType >= 1 && $actionType <= 4) {
                $result.put("isOneBidMode", !oneBidMode);
                $result.put("keyText", getButtonLabel($actionType));
            }
            $bus.post(new EventMessage(JsonMessageBuilder.wrapData($result)));
        } catch (JSONException e) {
        }
    }

    public boolean isOneBidMode() {
        return oneBidMode;
    }

    /**
     * The limit is key4Mins in seconds, scaled by AppState.zoomRatio and truncated. With 20
     * minutes and a ratio of 1.5 the limit is 1800, so 1801 is over the limit.
     */
    public boolean isOverTimeLimit(int $seconds) {
        int $value2 = (int) (key4Mins * 60 * AppState.zoomRatio);
        return $seconds > $value2;
    }
}
