/*
 * Shows a timed choice popup with four answer keys, a countdown button and a give-up button, all
 * configured from the JSON given to the constructor. show() or showReadyState() builds the views
 * and then calls startCountdown(), which posts countdownTask3 on the handler. Each tick refreshes
 * the remaining seconds, and once expirationTime has passed the task triggers action 5. Every
 * button calls handleAction with an index from 1 to 6. performAction stops the countdown, closes
 * the popup, reports the choice through reportPopupAction and posts a PP response on the EventBus.
 * reportPopupAction also runs when the popup is shown (key "d") and dismissed (key "q"), and it
 * turns the key into the bid and key_mins fields through toBidCode and minutesForKey.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;
import app.config.DphRequests;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.common.JsonMessageBuilder;
import app.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

import crashlog.Logger;

public class ChoicePopup extends DphPopupBase implements PopupListener {
    /**
     * A value of -1 means no distance is known. It is set from the JSON only when hasDirectionApi
     * is true, or later through setDistance, and it is sent as app_distance and in the PP
     * response.
     */
    private int distance = -1;
    /**
     * Duration counterpart of distance, with the same -1 default and the same sources; it is sent
     * as app_duration and as duration in the PP response.
     */
    private int duration2 = -1;
    /**
     * Second line of the message, read from msg2. When it is empty, updateMessageText leaves the
     * message view untouched.
     */
    private String secondMessage = "";
    /**
     * Decides key_mins in reportPopupAction: while false, the report carries "-1" instead of the
     * key's minutes. show() sets it to true, and showReadyState uses it to bring back the first
     * button row.
     */
    private boolean answered = false;
    /**
     * Stays -1 until showAnswerChoice picks 2, 3 or 4. showReadyState shows the single answer row
     * only after that.
     */
    private int answerCode = -1;
    /**
     * Label for the single answer button, built by showAnswerChoice from the chosen key text.
     */
    private String answerLabel = "";
    /**
     * Minute thresholds read from key1 to key4 with optInt, so a missing key gives 0. They are
     * reported as key_mins, converted to seconds in showAnswerChoice, and threshold4Minutes sets
     * the bound in isOverLimit.
     */
    private int threshold1Minutes;
    private int threshold2Minutes;
    private int threshold3Minutes;
    private int threshold4Minutes;
    /**
     * Labels for the four circle buttons; showAnswerChoice also reuses them for the single answer
     * button.
     */
    private String key1Text;
    private String key2Text;
    private String key3Text;
    private String key4Text;
    /**
     * Tip text from tipMsg, shown in tv_trip_fare only when it is non-empty.
     */
    private String tipText;
    /**
     * Raw ext_data text. buildExtData parses it again for every report.
     */
    private String extData;
    // Updates the remaining seconds twice a second and times out at zero
    Runnable countdownTask3 = new Runnable() {
        @Override
        public void run() {
            // A tick that is already queued when countdownActive is cleared exits here without
            // reposting.
            if (!countdownActive) {
                return;
            }
            // expirationTime is in epoch seconds, and integer division drops the milliseconds of
            // now. For example, expiry 1000 and a current time of 997.6 s give 1000 - 997 = 3.
            int remaining = (int) (expirationTime - (System.currentTimeMillis() / 1000L));
            // Zero is still displayed and reposted; the timeout fires on the first tick after the
            // remaining time goes negative.
            if (remaining >= 0) {
                String secondsText = String.valueOf(remaining);
                SpannableString underlined = new SpannableString(secondsText);
                // The same underlined number goes to the countdown button and, when it exists, to
                // the timeout view.
                underlined.setSpan(new UnderlineSpan(), 0, secondsText.length(), 0);
                button5.mainText.setText(underlined);
                if (ChoicePopup.this.timeOutView != null) {
                    ChoicePopup.this.timeOutView.setText(underlined);
                }
                // The 500 ms repost means the display lags a real second boundary by at most half
                // a second. Clearing countdownActive is the only thing that ends the loop.
                handler.postDelayed(ChoicePopup.this.countdownTask3, 500L);
                return;
            }
            // Once the time is past, the task triggers action 5 (timeout) instead of posting
            // another tick.
            handleAction(5);
        }
    };

    /**
     * Shows the message as two lines, the first prefixed with ▲ and the second with ▼. Only the
     * second line is coloured PopupMsg2TextColor. When secondMessage is empty the method returns
     * early, so the view keeps whatever text it already had.
     */
    private void updateMessageText() {
        String firstText = "▲" + message;
        String secondText = "\n▼" + secondMessage;
        if (secondMessage.length() == 0) {
            return;
        }
        SpannableStringBuilder combinedText = new SpannableStringBuilder();
        combinedText.append(firstText).append(secondText);
        // The span covers exactly the second line. For message "AB", firstText is "▲AB" with
        // length 3, so the span runs from 3 to 3 plus the length of secondText. Flag 18 is
        // Spanned.SPAN_INCLUSIVE_INCLUSIVE.
        combinedText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(activity, R.color.PopupMsg2TextColor)), firstText.length(), firstText.length() + secondText.length(), 18);
        // If rootView is not built yet, the combined text is discarded.
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.messageText)).setText(combinedText);
        }
    }

    /**
     * Handlers for the circle buttons and the give-up button wired in show(). Each one forwards
     * its fixed action index.
     */
    private void onButton1Click(View view) {
        handleAction(1);
    }

    private void onButton2Click(View view) {
        handleAction(2);
    }

    private void onButton3Click(View view) {
        handleAction(3);
    }

    private void onButton4Click(View view) {
        handleAction(4);
    }

    private void onButton6Click(View view) {
        handleAction(6);
    }

    // Maps an action index to the bid code sent to the server; non-numeric keys pass through
    private String toBidCode(String key) {
        // A key that does not parse, such as "d" from onShown or "q" from dismiss, leaves
        // actionIndex at -1 and is returned unchanged.
        int actionIndex = -1;
        try {
            actionIndex = Integer.parseInt(key);
        } catch (Exception e) {

        }
        if (actionIndex == -1) {
            return key;
        } else if (actionIndex <= 4) {
            return  "1";
        } else if (actionIndex == 5 && expiresSoon) {
            return "q_3";
        } else if (actionIndex == 5) {
            return  "0";
        } else if (actionIndex == 6) {
            return  "b";
        } else {
            return key;
        }
    }

    /**
     * Malformed ext_data text yields an empty object, so ext_dat in the report is a JSON object
     * either way.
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
     * Linear interpolation between two bounds in seconds; -1 on either side means there is no
     * bound, and it propagates. For example, 300 and 600 with ratio 0.5 give 300 + (int) 150.0 =
     * 450, and the cast truncates toward zero.
     */
    private int interpolateSeconds(int startSeconds, int endSeconds, double ratio) {
        if (startSeconds == -1 || endSeconds == -1) {
            return -1;
        }
        return startSeconds + (int) ((endSeconds - startSeconds) * ratio);
    }

    /**
     * Returns the minute threshold as text for keys "1" to "4". Any other key, numeric or not,
     * yields an empty string.
     */
    private String minutesForKey(String key) {
        int index = -1;
        try {
            index = Integer.parseInt(key);
        } catch (Exception e) {}
        
        if (index == 1) {
            return String.valueOf(threshold1Minutes);
        }
        if (index == 2) {
            return String.valueOf(threshold2Minutes);
        }
        if (index == 3) {
            return String.valueOf(threshold3Minutes);
        }
        if (index == 4) {
            return String.valueOf(threshold4Minutes);
        }
        
        return "";
    }

    /**
     * Click on the single answer button in showReadyState; it sends whatever code showAnswerChoice
     * stored.
     */
    private void onOneAnswerClick(View view) {
        handleAction(answerCode);
    }

    /**
     * In the ready state, both the single give-up button and button6 send action 6.
     */
    private void onOneGiveUpClick(View view) {
        handleAction(6);
    }

    private void onSecondaryClick(View view) {
        handleAction(6);
    }

    /**
     * Called from the lambda in showAnswerChoice with the code captured there.
     */
    private void onAnswerClick(int action, View view) {
        handleAction(action);
    }

    /**
     * Handlers wired in bindButtons, one per circle button, sending indices 1 to 4.
     */
    private void onChoice1Click(View view) {
        handleAction(1);
    }

    private void onChoice2Click(View view) {
        handleAction(2);
    }

    private void onChoice3Click(View view) {
        handleAction(3);
    }

    private void onChoice4Click(View view) {
        handleAction(4);
    }

    /**
     * Builds the report from AppState device data and this popup's fields, then passes it to
     * DphRequests.sendLat with taskManager. isReread is true for the show and dismiss reports and
     * false for a chosen action. On a JSONException the fields put so far are kept, and the
     * payload is still sent.
     */
    private void reportPopupAction(String key, boolean isReread) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("mid", AppState.ipAddress);
            payload.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            payload.put("wid", workId);
            // With answered true and key2 = 8, key "2" reports "8" while "d" reports "".
            // Unanswered reports always carry "-1".
            payload.put("key_mins", answered ? minutesForKey(key) : "-1");
            payload.put("bid", toBidCode(key));
            payload.put("app_distance", distance);
            payload.put("app_duration", duration2);
            payload.put("gpsy", AppState.getLatitude());
            payload.put("gpsx", AppState.getLongitude());
            payload.put("ext_dat", buildExtData());
            payload.put("mvpn", AppState.queryText);
            payload.put("carno", AppState.origin);
            payload.put("pin12", AppState.sourceName);
            payload.put("carid", AppState.paymentType);
            payload.put("autobid", "");
            payload.put("reread", isReread ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DphRequests.sendLat(taskManager, payload);
    }

    /**
     * Switches the layout to a single answer button. Its label and code depend on how answerOption
     * compares with bounds interpolated by ratio between consecutive thresholds.
     */
    public void showAnswerChoice(int answerOption, double ratio) {
        int segmentDivisor = 60;
        int segment12 = threshold1Minutes * segmentDivisor;
        int segment23 = threshold2Minutes * segmentDivisor;
        int segment34 = threshold3Minutes * segmentDivisor;
        int segment45 = threshold4Minutes * segmentDivisor;

        // Example: key1 to key4 of 5, 10, 15 and 20 minutes give 300, 600, 900 and 1200 seconds,
        // and ratio 0.5 gives bounds of 450, 750 and 1050. answerOption 800 exceeds 750 but not
        // 1050, so key3Text and code 3 are chosen.
        int interpolated1 = interpolateSeconds(segment12, segment23, ratio);
        int interpolated2 = interpolateSeconds(segment23, segment34, ratio);
        int interpolated3 = interpolateSeconds(segment34, segment45, ratio);

        int selectedCode = 2;
        String selectedText;

        // When the one-button feature is on, -1 forces key2Text. Otherwise the checks run from the
        // highest bound down, so the first bound exceeded wins, and anything at or below the
        // middle bound ends with key2Text and code 2.
        if (answerOption == -1 && FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            selectedText = this.key2Text;
        } else if (interpolated3 != -1 && answerOption > interpolated3) {
            selectedText = this.key4Text;
            selectedCode = 4;
        } else if (interpolated2 != -1 && answerOption > interpolated2) {
            selectedText = this.key3Text;
            selectedCode = 3;
        } else if (interpolated1 != -1 && answerOption > interpolated1) {
            selectedText = this.key2Text;
        } else {
            selectedText = this.key2Text;
        }

        this.answerLabel = "接單 (" + selectedText + ")";
        this.answerCode = selectedCode;
        CornerButton answerButton = rootView.findViewById(R.id.bt_one_answer);
        if (answerButton != null) {
            answerButton.setText(this.answerLabel);
            answerButton.setTextColor(Color.parseColor("#FFFFFF"));
            // The click lambda needs an effectively final copy of the chosen code.
            int finalCode = selectedCode;
            answerButton.setOnClickListener(view -> onAnswerClick(finalCode, view));
        }

        // Hides both button rows and shows the single answer row. The bonus explanation shows
        // AppState.localeTag, or is hidden when that tag is empty.
        rootView.findViewById(R.id.ll_one_answer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.GONE);
        LinearLayout secondRow = rootView.findViewById(R.id.ll_button_two_row);
        if (secondRow != null) {
            secondRow.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
        if (AppState.localeTag.length() == 0) {
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setText(AppState.localeTag);
        }

        // Applies the two-line message again after the layout change.
        updateMessageText();
    }

    public void setDistance(int val) {
        distance = val;
    }

    @Override
    public boolean isAutoDismiss() {
        return true;
    }

    /**
     * Reads thresholds, labels, tip, second message and ext data from the popup JSON after the
     * base constructor has run. optInt and optString turn missing keys into 0 and empty strings.
     */
    public ChoicePopup(DphPopupActivity activity, LorriLinManager lorriLinManager, JSONObject jsonObject) {
        super(activity, lorriLinManager, jsonObject);
        threshold1Minutes = jsonObject.optInt("key1");
        threshold2Minutes = jsonObject.optInt("key2");
        threshold3Minutes = jsonObject.optInt("key3");
        threshold4Minutes = jsonObject.optInt("key4");
        key1Text = jsonObject.optString("key1Text");
        key2Text = jsonObject.optString("key2Text");
        key3Text = jsonObject.optString("key3Text");
        key4Text = jsonObject.optString("key4Text");
        tipText = jsonObject.optString("tipMsg");


        secondMessage = jsonObject.optString("msg2");
        // Distance and duration come from the JSON only when hasDirectionApi is true. Otherwise
        // they stay -1 until setDistance or setDuration is called.
        if (jsonObject.optBoolean("hasDirectionApi", false)) {
            distance = jsonObject.optInt("distance", -1);
            duration2 = jsonObject.optInt("duration", -1);
        }
        // A missing ext_data defaults to "{}", which buildExtData parses to an empty object.
        extData = jsonObject.optString("ext_data", "{}");
    }

    public void setDuration(int val) {
        duration2 = val;
    }

    public void setAnswered(boolean yesOrNo) {
        answered = yesOrNo;
    }

    /**
     * Wires the four circle buttons to the choice handlers and makes button5 and the second row
     * visible. Of the repeated visibility calls, the last one for each view decides the result:
     * ll_one_answer ends gone and the first row visible. The two-row layout is hidden while the
     * one-button feature is enabled.
     */
    public void bindButtons() {
        button1 = new CircleButtonView(activity, rootView.findViewById(R.id.button1), key1Text, 0);
        button2 = new CircleButtonView(activity, rootView.findViewById(R.id.button2), key2Text, 0);
        button3 = new CircleButtonView(activity, rootView.findViewById(R.id.button3), key3Text, 0);
        button4 = new CircleButtonView(activity, rootView.findViewById(R.id.button4), key4Text, 0);
        rootView.findViewById(R.id.button5).setVisibility(View.VISIBLE);

        if (rootView.findViewById(R.id.ll_button_second_row) != null) {
            rootView.findViewById(R.id.ll_button_second_row).setVisibility(View.VISIBLE);
        }
        button1.setOnClick(v -> onChoice1Click(v));
        button2.setOnClick(v -> onChoice2Click(v));
        button3.setOnClick(v -> onChoice3Click(v));
        button4.setOnClick(v -> onChoice4Click(v));

        rootView.findViewById(R.id.ll_one_answer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_one_answer).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_time_out)).setVisibility(View.GONE);
        LinearLayout secondRow = rootView.findViewById(R.id.ll_button_two_row);
        if (secondRow != null) {
            secondRow.setVisibility(FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reports "d" as a reread, which toBidCode passes through unchanged. It then posts a PP
     * request with argument "10" and this popup's type on the EventBus.
     */
    @Override
    public void onShown() {
        reportPopupAction("d", true);
        EventBus.getDefault().post(new EventMessage(
                JsonMessageBuilder.buildTypeRequest("PP", "10", type)));
    }


    @Override
    public void createView(Context context) {

    }



    @Override
    protected void startCountdown() {
        // When expiry has already passed, the popup times out right away without ever starting the
        // ticker. The countdownActive guard stops a second ticker from being posted when the
        // method is called again.
        long remaining = (long) ((double) (expirationTime - (System.currentTimeMillis() / 1000L)));
        // Past expiry, action 5 runs and the popup is closed without a ticker ever being posted.
        if (remaining < 0L) {
            handleAction(5);
            closePopup();
        } else if (!countdownActive) {
            countdownActive = true;
            handler.post(countdownTask3);
        }
    }


    /**
     * Builds the full six-button layout: four keys, the countdown button5 and the give-up button6.
     * It then starts the countdown and sends a debug POP line. answered is set first, so every
     * later report carries key minutes.
     */
    @Override
    public void show() {


        answered = true;
        buttonLayout.setBackgroundColor(ResourceUtils.getColor(activity, R.color.PopupBackground));
        button1 = new CircleButtonView(activity, rootView.findViewById(R.id.button1), key1Text, 0);
        button2 = new CircleButtonView(activity, rootView.findViewById(R.id.button2), key2Text, 0);
        button3 = new CircleButtonView(activity, rootView.findViewById(R.id.button3), key3Text, 0);
        button4 = new CircleButtonView(activity, rootView.findViewById(R.id.button4), key4Text, 0);
        button5 = new CircleButtonView(activity, rootView.findViewById(R.id.button5), "搶答倒數", 2);
        button6 = new CircleButtonView(activity, rootView.findViewById(R.id.button6), giveUpLabel, 1);
        rootView.findViewById(R.id.button1).setOnClickListener(v -> onButton1Click(v));
        rootView.findViewById(R.id.button2).setOnClickListener(v -> onButton2Click(v));
        rootView.findViewById(R.id.button3).setOnClickListener(v -> onButton3Click(v));
        rootView.findViewById(R.id.button4).setOnClickListener(v -> onButton4Click(v));
        rootView.findViewById(R.id.button6).setOnClickListener(v -> onButton6Click(v));
        button5.setTextColor(ResourceUtils.getColor(activity, R.color.NormalColorBlack));
        TextView messageTextView = rootView.findViewById(R.id.messageText);
        updateMessageText();
        if (tipText.length() != 0) {
            TextView tipTextView = rootView.findViewById(R.id.tv_trip_fare);
            tipTextView.setText(tipText);
            tipTextView.setVisibility(View.VISIBLE);
        }
        // With coordinates, the message area gets five lines; without them, the trip info line is
        // hidden.
        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_trip_info)).setVisibility(View.GONE);
        }
        messageTextView.setMovementMethod(new ScrollingMovementMethod());
        // The map stays visible only when a map view exists and hasLocation is true.
        if (mapView != null) {
            mapLayout.setVisibility(View.VISIBLE);
            if (!hasLocation) {
                mapLayout.setVisibility(View.GONE);
            }
        }
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            titleView.setText(title);
            titleView.setTextSize(32);
        }
        // button5 must exist before the countdown runs, because each tick writes to
        // button5.mainText.
        startCountdown();
        if (taskManager != null) {
            // The debug text is "POP/", then workId, then toFlag of each key text, all joined by
            // slashes. Without a taskManager, only a warning and a logged exception are recorded.
            taskManager.sendBaseStrCmd("dbg", "ggs", false, "POP/" + workId + "/" + toFlag(key1Text) + "/" + toFlag(key2Text) + "/" + toFlag(key3Text) + "/" + toFlag(key4Text));
        } else {
            Logger.warn("Someone popup when LorriLinManager is null.");
            Logger.d(new Exception("Dph is null when Popup"));
        }
        // Clears the bonus text and makes the timeout view INVISIBLE, which keeps its space,
        // unlike the GONE used in bindButtons.
        rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setText("");
        ((TextView) rootView.findViewById(R.id.tv_time_out)).setVisibility(View.INVISIBLE);
    }





    /**
     * Reports "q" as a reread. It does not stop the countdown or close the popup itself.
     */
    @Override
    public void dismiss() {
        reportPopupAction("q", true);

    }

    /**
     * Only BP, M1 and Bx count as special, compared case-sensitively. A null key would throw,
     * because equals is called on it.
     */
    @Override
    public boolean isSpecialKey(String actionKey) {
        return actionKey.equals("BP") || actionKey.equals("M1") || actionKey.equals("Bx");
    }

    /**
     * The countdown and the popup are shut down first. The choice is then reported with isReread
     * false and the action index as key. A PP response with type, duration and distance follows on
     * the EventBus, and a JSONException silently skips that post.
     */
    @Override
    public void performAction(int action) {
        stopCountdown();
        onDismissed();
        closePopup();
        reportPopupAction(String.valueOf(action), false);
        EventBus bus = EventBus.getDefault();
        JSONObject response = new JSONObject();
        try {
            response.put("cmd", "PP");
            response.put("argStr", String.valueOf(action));
            response.put("type", type);
            response.put("duration", duration2);
            response.put("distance", distance);
            bus.post(new EventMessage(JsonMessageBuilder.wrapData(response)));
        } catch (JSONException e) {
        }
    }


    public boolean isAnswered() {
        return answered;
    }

    /**
     * Compares against threshold4Minutes in seconds, scaled by AppState.zoomRatio and truncated to
     * int. With zoomRatio 1 and key4 = 20, the limit is 1200, so 1201 is over.
     */
    public boolean isOverLimit(int time) {
        return time > (int) (threshold4Minutes * 60 * AppState.zoomRatio);
    }

    /**
     * Rebuilds the layout on a black background with only the single answer and give-up controls.
     * When answered is set, the first button row replaces the answer row.
     */
    public void showReadyState() {
        int backgroundColor = Color.parseColor("#000000");
        buttonLayout.setBackgroundColor(backgroundColor);

        LinearLayout secondRow = rootView.findViewById(R.id.ll_button_second_row);
        if (secondRow != null) {
            secondRow.setVisibility(View.GONE);
        }

        CornerButton answerButton = rootView.findViewById(R.id.bt_one_answer);
        CornerButton giveUpButton = rootView.findViewById(R.id.bt_one_give_up);
        LinearLayout secondRow2 = rootView.findViewById(R.id.ll_button_two_row);
        if (secondRow2 != null) {
            secondRow2.setVisibility(View.GONE);
        }

        // The answer row appears only once showAnswerChoice has stored a code.
        if (answerCode != -1) {
            answerButton.setText(answerLabel);
            answerButton.setOnClickListener(v -> onOneAnswerClick(v));
            rootView.findViewById(R.id.ll_one_answer).setVisibility(View.VISIBLE);
        }

        if (giveUpButton != null) {
            giveUpButton.setOnClickListener(v -> onOneGiveUpClick(v));
        }

        if (answered) {
            rootView.findViewById(R.id.ll_one_answer).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.VISIBLE);
        }

        // button5 is recreated even though it is hidden, because countdownTask3 writes to it on
        // every tick.
        button5 = new CircleButtonView(activity, rootView.findViewById(R.id.button5), "搶答倒數", 2);
        rootView.findViewById(R.id.button5).setVisibility(View.GONE);
        button6 = new CircleButtonView(activity, rootView.findViewById(R.id.button6), giveUpLabel, 1);
        button6.setOnClick(v -> onSecondaryClick(v));
        button5.setTextColorHex("#000000");

        messageView.setText(message);

        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            tripInfoView.setVisibility(View.GONE);
        }

        messageView.setMovementMethod(new ScrollingMovementMethod());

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
            // Title size follows AppState.zoneLevel plus 16, whereas show() uses a fixed 32.
            titleView.setTextSize(AppState.zoneLevel + 16);
        }

        if (AppState.localeTag.length() == 0) {
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_bonus_explain)).setText(AppState.localeTag);
        }

        if (tipText.length() != 0) {
            TextView tipTextView = rootView.findViewById(R.id.tv_trip_fare);
            tipTextView.setText(tipText);
            tipTextView.setVisibility(View.VISIBLE);
        }

        // updateMessageText runs after startCountdown and replaces the plain message set above
        // when secondMessage is non-empty.
        startCountdown();
        updateMessageText();
    }
}
