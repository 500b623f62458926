/*
 * Shows a job offer popup with up to four bid buttons, each labelled with a minute threshold, plus
 * a skip button and a countdown, and reports the driver's choice to the server and over EventBus.
 * The constructor reads the thresholds, labels, messages, optional route distance and duration,
 * and extra data from the offer JSON. show(), bindViews2(), showBidOption() and
 * showOptionButtons() then choose which button rows are visible; bindViews2() shows the single
 * answer button only if showBidOption() has already picked an index. Clicks and countdown expiry
 * pass codes to handleAction: 1–4 choose a bid, 5 is sent when time runs out and 6 is a skip.
 * performAction stops the countdown, closes the popup and sends a log built by sendBidLog.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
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

import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.UI.DphPopupActivity;

import com.energyworldlimited.onetaxi.R;

import featureflag.Feature;
import featureflag.FeatureConfig;

import app.common.JsonMessageBuilder;
import app.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import events.EventMessage;
import crashlog.Logger;

// 接單選單

public class BidPopup extends DphPopupBase implements PopupListener {

    // 路線距離與時間(秒數)
    private int distance = -1;
    /**
     * Route travel time; -1 means unknown. It is filled from the JSON only when hasDirectionApi is
     * true, or later through setDuration, and is sent unchanged as app_duration and as the event's
     * duration.
     */
    private int duration4 = -1;

    /**
     * Second message line; when it is empty, updateMessageText leaves the message view untouched.
     */
    private String msg2 = "";

    /**
     * When true, sendBidLog reports the chosen threshold in minutes as key_mins instead of "-1";
     * show() always sets it to true.
     */
    private boolean oneBidMode = false;
    /**
     * Bid code (2, 3 or 4) chosen by showBidOption for the single answer button; it stays -1 until
     * that method runs, and bindViews2 checks it.
     */
    private int selectedBidIndex = -1;

    /**
     * Caption built by showBidOption, such as "接單 (label3)", and reused by bindViews2.
     */
    private String bidButtonText = "";

    /**
     * Threshold minutes for bids 1–4, which default to 0 when a key is missing; showBidOption
     * converts them to seconds and minutesFor reports them.
     */
    private int threshold1, threshold2, threshold3, threshold4;
    /**
     * Button captions for bids 1–4, which default to empty strings when absent.
     */
    private String label1, label2, label3, label4;

    private String tipMessage;
    /**
     * Raw ext_data text kept as a string and parsed only when a log is sent; it defaults to "{}".
     */
    private String extData;


    /**
     * Reads every value from the offer JSON with opt* getters, so missing keys fall back to
     * defaults instead of throwing.
     */
    public BidPopup(DphPopupActivity activity, LorriLinManager taskManager, JSONObject json) {
        super(activity, taskManager, json);

        // 解析JSon
        threshold1 = json.optInt("key1");
        threshold2 = json.optInt("key2");
        threshold3 = json.optInt("key3");
        threshold4 = json.optInt("key4");
        label1 = json.optString("key1Text");
        label2 = json.optString("key2Text");
        label3 = json.optString("key3Text");
        label4 = json.optString("key4Text");
        tipMessage = json.optString("tipMsg");

        msg2 = json.optString("msg2");
        // Distance and duration keep their -1 defaults unless the offer says route data is
        // present.
        if (json.optBoolean("hasDirectionApi", false)) {
            distance = json.optInt("distance", -1);
            duration4 = json.optInt("duration", -1);
        }

        // 額外資料，送出時轉為 JSON
        extData = json.optString("ext_data" , "{}");

    }

    /**
     * Writes the main message and the second message on two lines and colours only the second
     * line. For example, message "AB" gives "▲AB" (length 3) and the second part "\n▼xy" (length
     * 4), so the colour span covers characters 3 to 7.
     */
    private void updateMessageText() {
        String msg = "▲" + message;
        // This local variable shadows the field, so the emptiness check on the next line reads the
        // field through this.msg2.
        String msg2 = "\n▼" + this.msg2;
        if (this.msg2.length() == 0) return;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(msg);
        sb.append(msg2);
        int color = ResourceUtils.getColor(activity, R.color.PopupMsg2TextColor);
        sb.setSpan(new ForegroundColorSpan(color), msg.length(), msg.length() + msg2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // rootView can still be null if this runs before the view exists; in that case the text is
        // built but not shown.
        if (rootView != null)
            ((TextView)rootView.findViewById(R.id.messageText)).setText(sb);
    }

    private void onButton1Click(View view) { handleAction(1); }
    private void onButton2Click(View view) { handleAction(2); }
    private void onButton3Click(View view) { handleAction(3); }
    private void onButton4Click(View view) { handleAction(4); }
    private void onButton6Click(View view) { handleAction(6); }

    /**
     * Maps an action string to the server's bid code. Every number up to 4, including 0 and
     * negatives other than -1, maps to "1"; 5 maps to "q_3" when expiresSoon is set and to "0"
     * otherwise; 6 maps to "b". Non-numeric strings such as "d" or "q", as well as "-1" and
     * numbers above 6, are passed through unchanged.
     */
    private String toBidCode(String arg) {
        int bidId = -1;
        try { bidId = Integer.parseInt(arg); } catch (Exception e) { }
        if (bidId == -1) return arg;
        if (bidId <= 4) return "1";
        if (bidId == 5 && this.expiresSoon) return "q_3";
        if (bidId == 5) return "0";
        if (bidId == 6) return "b";
        return arg;
    }

    /**
     * Parses extData at send time; invalid JSON prints a stack trace and yields an empty object,
     * so the log is still sent.
     */
    private JSONObject buildExtData() {
        try {
            return new JSONObject(extData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Returns the caption for bid 1–4, or an empty string for any other action.
     */
    private String labelFor(int i) {
        if (i == 1) return label1;
        if (i == 2) return label2;
        if (i == 3) return label3;
        if (i == 4) return label4;
        return "";
    }

    /**
     * Linear interpolation between a and b at fraction t, truncated toward zero. For example,
     * a=300, b=600 and t=0.5 give 450. Either end being -1 yields -1, which showBidOption treats
     * as no boundary.
     */
    private int interpolate(int a, int b, double t) {
        if (a == -1 || b == -1) return -1;
        return a + (int)((b - a) * t);
    }

    /**
     * Converts an action string "1"–"4" to that bid's threshold in minutes as text; any other
     * input gives an empty string.
     */
    private String minutesFor(String arg) {
        int id = -1;
        try { id = Integer.parseInt(arg); } catch (Exception e) { }
        if (id == 1) return String.valueOf(this.threshold1);
        if (id == 2) return String.valueOf(this.threshold2);
        if (id == 3) return String.valueOf(this.threshold3);
        if (id == 4) return String.valueOf(this.threshold4);
        return "";
    }

    private void onOneAnswerClick(View view) {
        handleAction(selectedBidIndex);
    }

    private void onGiveUpClick(View view) { // 算棄標
        handleAction(6);
    }

    private void onSkipClick(View view) {
        handleAction(6);
    }

    // 送出接單紀錄
    private void sendBidLog(String arg, boolean playChoose) {
        // If any put throws, the stack trace is printed and the packet is still sent with the
        // fields added before the failing one.
        JSONObject pkt = new JSONObject();
        try {
            pkt.put("mid", AppState.ipAddress);
            pkt.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            pkt.put("wid", this.workId);
            // Minutes are reported only in one-bid mode; otherwise the server receives "-1".
            pkt.put("key_mins", this.oneBidMode ? this.minutesFor(arg) : "-1");
            pkt.put("bid", this.toBidCode(arg));
            pkt.put("app_distance", this.distance);
            pkt.put("app_duration", this.duration4);
            pkt.put("gpsy", AppState.getLatitude());
            pkt.put("gpsx", AppState.getLongitude());
            pkt.put("ext_dat", this.buildExtData());
            pkt.put("mvpn", AppState.queryText);
            pkt.put("carno", AppState.origin);
            pkt.put("pin12" ,AppState.sourceName);
            pkt.put("carid" ,AppState.paymentType);
            // 自動接單
            pkt.put("autobid", "");
            // The reread flag comes from the caller: onShown and dismiss pass true, and
            // performAction passes expiresSoon.
            pkt.put("reread",playChoose ? "1" : "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DphRequests.sendLat(this.taskManager , pkt);
    }

    private void onOptionButtonClick1(View view) { handleAction(1); }
    private void onOptionButtonClick2(View view) { handleAction(2); }
    private void onOptionButtonClick3(View view) { handleAction(3); }
    private void onOptionButtonClick4(View view) { handleAction(4); }

    /**
     * The bid index is captured when showBidOption builds the listener, so later changes to
     * selectedBidIndex do not affect this button.
     */
    private void onOneBidClick(int delta, View view) {
        handleAction(delta);
    }

    /**
     * Sets up the layout for the single answer button. Both extra button rows are hidden, the
     * countdown circle button5 is created but hidden, and button6 is the skip button. In one-bid
     * mode the first button row is shown instead of the single answer button.
     */
    public void bindViews2() {
        buttonLayout.setBackgroundColor(Color.parseColor("#000000"));

        LinearLayout ll_button_second_row = rootView.findViewById(R.id.ll_button_second_row);
        if (ll_button_second_row != null) ll_button_second_row.setVisibility(View.GONE);

        CornerButton bt_one_answer = rootView.findViewById(R.id.bt_one_answer);
        CornerButton bt_one_give_up = rootView.findViewById(R.id.bt_one_give_up);

        LinearLayout ll_button_two_row = rootView.findViewById(R.id.ll_button_two_row);
        if (ll_button_two_row != null) ll_button_two_row.setVisibility(View.GONE);

        // The single answer button gets a caption and listener only after showBidOption has set
        // the index.
        if (this.selectedBidIndex != -1) {
            bt_one_answer.setText(this.bidButtonText);
            bt_one_answer.setOnClickListener(v -> onOneAnswerClick(v));
            rootView.findViewById(R.id.ll_one_answer).setVisibility(View.VISIBLE);
        }
        if (bt_one_give_up != null)
            bt_one_give_up.setOnClickListener(v -> onGiveUpClick(v));


        // This runs after the single answer block, so one-bid mode overrides it and hides the
        // button again.
        if (oneBidMode) {
            // 隱藏單一接單按鈕，改顯示第一排按鈕
            rootView.findViewById(R.id.ll_one_answer).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.VISIBLE);
        }

        button5 = new CircleButtonView(activity, rootView.findViewById(R.id.button5), "搶答倒數", 2);
        rootView.findViewById(R.id.button5).setVisibility(View.GONE);

        button6 = new CircleButtonView(activity, rootView.findViewById(R.id.button6), giveUpLabel ,1);
        button6.setOnClick(v -> onSkipClick(v));

        button5.setTextColorHex("#000000");

        messageView.setText(message);
        // With coordinates the message gets five lines; without them the trip info view is hidden.
        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            tripInfoView.setVisibility(View.GONE);
        }
        messageView.setMovementMethod(new ScrollingMovementMethod());

        if (mapView != null) {
            mapLayout.setVisibility(View.VISIBLE);
            // The map layout is shown first and then hidden again when there is no location, so
            // the final state depends only on hasLocation.
            if (!hasLocation) mapLayout.setVisibility(View.GONE);
        }
        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            titleView.setText(title);
            // The title size grows with AppState.zoneLevel, starting from 16.
            titleView.setTextSize(16 + AppState.zoneLevel);
        }

        // The bonus explanation is shown only when AppState.localeTag has text, and the text is
        // shown as is.
        if (AppState.localeTag.length() == 0) {
            rootView.findViewById(R.id.tv_bonus_explain).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.tv_bonus_explain)).setText(AppState.localeTag);
        }
        if (tipMessage.length() != 0) {
            TextView tv_trip_fare = rootView.findViewById(R.id.tv_trip_fare);
            tv_trip_fare.setText(tipMessage);
            tv_trip_fare.setVisibility(View.VISIBLE);
        }

        // The countdown starts before the message is restyled; if the offer has already expired,
        // startCountdown sends action 5 and closes the popup at this point.
        startCountdown();
        updateMessageText();
    }

    /**
     * Picks one bid for the single answer button by comparing the remaining seconds with
     * boundaries placed between the thresholds. For example, thresholds of 5, 10, 15 and 20
     * minutes with zoomRatio 0.5 give boundaries of 450, 750 and 1050 seconds. Then 1100 seconds
     * picks bid 4, 800 picks bid 3, and 500 or 400 keep bid 2.
     */
    public void showBidOption(int seconds, double zoomRatio) {
        int sec1 = threshold1 * 60;
        int sec2 = threshold2 * 60;
        int sec3 = threshold3 * 60;
        int sec4 = threshold4 * 60;

        int realSecond1 = interpolate(sec1, sec2, zoomRatio);
        int realSecond2 = interpolate(sec2, sec3, zoomRatio);
        int realSecond3 = interpolate(sec3, sec4, zoomRatio);

        int index = 2;
        String btText = this.label2;


        // With seconds == -1 and the one-button feature on, bid 2 is kept without checking the
        // boundaries.
        if (seconds == -1 && FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP)) {
            btText = this.label2;
        } else if (realSecond3 != -1 && seconds > realSecond3) {
            index = 4;
            btText = this.label4;
        } else if (realSecond2 != -1 && seconds > realSecond2) {
            index = 3;
            btText = this.label3;
        } else if (realSecond1 != -1 && seconds > realSecond1) {
            btText = this.label2;
        }
        bidButtonText = "接單" + " (" + btText + ")";
        selectedBidIndex = index;

        CornerButton bt_one_answer = rootView.findViewById(R.id.bt_one_answer );
        if (bt_one_answer != null) {
            bt_one_answer.setText(bidButtonText);
            bt_one_answer.setTextColor(Color.parseColor("#FFFFFF"));

            // Copied into an effectively final local so the lambda can capture it.
            int idx = index;
            bt_one_answer.setOnClickListener(v -> onOneBidClick(idx, v));
        }

        rootView.findViewById(R.id.ll_one_answer).setVisibility(View.VISIBLE);

        // Only the single answer row stays visible; both multi-button rows are hidden.
        rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.GONE);
        LinearLayout ll_button_two_row = rootView.findViewById(R.id.ll_button_two_row );
        if (ll_button_two_row != null)
            ll_button_two_row.setVisibility(View.GONE);

        rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
        if (AppState.localeTag.length() == 0) {
            rootView.findViewById(R.id.tv_bonus_explain).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.tv_bonus_explain)).setText(AppState.localeTag);
        }

        updateMessageText();
    }


    @Override
    public boolean isAutoDismiss() {
        return true;
    }

    public void setDistance(int intValExtra) {
        this.distance = intValExtra;
    }

    public void setDuration(int intValExtra) {
        this.duration4 = intValExtra;
    }

    public void setOneBidMode(boolean b) {
        this.oneBidMode = b;
    }

    /**
     * Shows four circle bid buttons labelled label1–label4 that send actions 1–4. It also reveals
     * the countdown circle and the second row. After the visibility calls, the first row is
     * visible, the single answer row is hidden and the time-out text is gone.
     */
    public void showOptionButtons() {
        this.button1 = new CircleButtonView(activity, rootView.findViewById(R.id.button1), label1, 0);
        this.button2 = new CircleButtonView(activity, rootView.findViewById(R.id.button2), label2, 0);
        this.button3 = new CircleButtonView(activity, rootView.findViewById(R.id.button3), label3, 0);
        this.button4 = new CircleButtonView(activity, rootView.findViewById(R.id.button4), label4, 0);
        rootView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
        if (rootView.findViewById(R.id.ll_button_second_row) != null)
            rootView.findViewById(R.id.ll_button_second_row).setVisibility(View.VISIBLE);

        button1.setOnClick(v -> onOptionButtonClick1(v));
        button2.setOnClick(v -> onOptionButtonClick2(v));
        button3.setOnClick(v -> onOptionButtonClick3(v));
        button4.setOnClick(v -> onOptionButtonClick4(v));
        rootView.findViewById(R.id.ll_one_answer).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_one_answer).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_button_first_row).setVisibility(View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.tv_time_out)).setVisibility(View.GONE);

        LinearLayout ll_button_two_row = rootView.findViewById(R.id.ll_button_two_row);
        if (ll_button_two_row != null) {
            // The two-button row is hidden whenever the one-button popup feature is enabled.
            boolean disable = FeatureConfig.isEnabled(Feature.USE_123_ONE_BUTTON_POPUP);
            ll_button_two_row.setVisibility(disable ? View.GONE: View.VISIBLE);
        }
    }

    @Override
    public void onShown() {
        // The "d" code passes toBidCode unchanged, so the server receives bid "d" with reread "1"
        // when the popup appears.
        sendBidLog("d" , true);

        // 寫入發生POPUP資訊
        EventBus.getDefault().post(new EventMessage(JsonMessageBuilder.build("PP", "10", type)));

    }

    @Override
    public void createView(Context context) {

    }

    @Override
    protected void startCountdown() {
        // expirationTime is compared in whole seconds, since the current millis are divided by
        // 1000 with integer division.
        long left = expirationTime - System.currentTimeMillis() / 1000;
        // An offer that has already expired is answered with action 5 and closed right away,
        // without starting the timer.
        if (left < 0) {
            handleAction(5);
            closePopup();
        } else if (!countdownActive) {
            countdownActive = true;
            handler.post(countdownTask4);
        }
    }

    /**
     * Refreshes the remaining seconds, underlined, on button5 and the time-out view every 500 ms.
     * Once the time is negative it sends action 5 and does not post itself again, so the loop
     * ends.
     */
    Runnable countdownTask4 = new Runnable() {
        @Override
        public void run() {
            // Clearing countdownActive ends the loop at its next tick.
            if (!countdownActive) return;

            int left = (int)(expirationTime - System.currentTimeMillis() / 1000);
            if (left < 0) {
                handleAction(5);
            } else {
                String txt = String.valueOf(left);
                SpannableString spanString = new SpannableString(txt);
                spanString.setSpan(new UnderlineSpan(), 0,txt.length(), 0);
                button5.mainText.setText(spanString);
                if(timeOutView != null) timeOutView.setText(spanString);
                handler.postDelayed(this, 500);
            }
        }
    };


    /**
     * Sets up the full multi-button popup. It forces one-bid mode, maps buttons 1–4 to the
     * matching bid actions and button 6 to skip, starts the countdown, and sends a debug
     * "POP/<workId>/…" line built from the four labels through toFlag. A null task manager is
     * logged and recorded as an exception instead.
     */
    @Override
    public void show() {
        oneBidMode = true;
        buttonLayout.setBackgroundColor(ResourceUtils.getColor(activity, R.color.PopupBackground));
        button1 = new CircleButtonView(activity, rootView.findViewById(R.id.button1), label1, 0);
        button2 = new CircleButtonView(activity, rootView.findViewById(R.id.button2), label2, 0);
        button3 = new CircleButtonView(activity, rootView.findViewById(R.id.button3), label3, 0);
        button4 = new CircleButtonView(activity, rootView.findViewById(R.id.button4), label4, 0);
        button5 = new CircleButtonView(activity, rootView.findViewById(R.id.button5), "搶答倒數", 2);
        button6 = new CircleButtonView(activity, rootView.findViewById(R.id.button6), this.giveUpLabel, 1);

        rootView.findViewById(R.id.button1).setOnClickListener(v -> onButton1Click(v));
        rootView.findViewById(R.id.button2).setOnClickListener(v -> onButton2Click(v));
        rootView.findViewById(R.id.button3).setOnClickListener(v -> onButton3Click(v));
        rootView.findViewById(R.id.button4).setOnClickListener(v -> onButton4Click(v));
        rootView.findViewById(R.id.button6).setOnClickListener(v -> onButton6Click(v));
        button5.setTextColor(ResourceUtils.getColor(activity,R.color.NormalColorBlack));

        TextView tv = rootView.findViewById(R.id.messageText);
        updateMessageText();
        if (tipMessage.length() != 0) {
            TextView tv_trip_fare = rootView.findViewById(R.id.tv_trip_fare);
            tv_trip_fare.setText(tipMessage);
            tv_trip_fare.setVisibility(View.VISIBLE);
        }

        if (hasCoordinates(gpsX, gpsY)) {
            messageView.setLines(5);
        } else {
            TextView tripInfo = rootView.findViewById(R.id.tv_trip_info);
            tripInfo.setVisibility(View.GONE);
        }
        tv.setMovementMethod(new ScrollingMovementMethod());

        if (mapView != null) {
            mapLayout.setVisibility(View.VISIBLE);
            if (!hasLocation) mapLayout.setVisibility(View.GONE);
        }

        titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            titleView.setText(title);
            // This layout uses a fixed title size of 32, unlike bindViews2, which scales the size
            // with zoneLevel.
            titleView.setTextSize(32);
        }

        startCountdown();
        if(taskManager != null){
            LorriLinManager manager = taskManager;
            String currentWorkId = workId;
            String key1Text = label1;
            String key2Text = label2;
            String key3Text = label3;
            String key4Text = label4;
            StringBuilder sb = new StringBuilder("POP/");
            sb.append(currentWorkId);sb.append("/")
                    .append(toFlag(key1Text)).append("/")
                    .append(toFlag(key2Text)).append("/")
                    .append(toFlag(key3Text)).append("/")
                    .append(toFlag(key4Text));
            manager.sendBaseStrCmd("dbg", "ggs", false,sb.toString());
        }else {
            Logger.log("Someone popup when LorriLinManager is null.");
            Logger.recordException(new Exception("Dph is null when Popup"));
        }
        
        // The bonus explanation is cleared and the time-out text is made invisible while still
        // keeping its space.
        rootView.findViewById(R.id.bottom_bar_space).setVisibility(View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.tv_bonus_explain)).setText("");

        ((TextView)rootView.findViewById(R.id.tv_time_out)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        // Closing the popup without a choice logs code "q", which toBidCode passes through
        // unchanged, with reread "1".
        sendBidLog("q", true);
    }


    /**
     * Only "BP" and "M1" count as special keys; key must not be null, because equals is called on
     * it.
     */
    @Override
    public boolean isSpecialKey(String key) {
        if (key.equals("BP") || key.equals("M1")) return true;
        return false;
    }

    /**
     * Runs in this order: stop the countdown, notify dismissal, close the popup, then log the
     * action with expiresSoon as the reread flag. Finally it posts a "PP" event with the action,
     * type, duration and distance.
     */
    @Override
    public void performAction(int action) {
        stopCountdown();
        onDismissed();
        closePopup();
        sendBidLog(String.valueOf(action), expiresSoon);

        // 接單資訊回傳
        EventBus bus = EventBus.getDefault();
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "PP");
            object.put("argStr", String.valueOf(action));
            object.put("type", type);
            object.put("duration", this.duration4);
            object.put("distance", this.distance);
            // 增加記錄判斷是普通popup接單，還是一鍵接單
            if(action >= 1 && action <= 4){
                object.put("isOneBidMode", this.oneBidMode ? false : true);
                object.put("keyText",labelFor(action));
            }
            bus.post(new EventMessage(JsonMessageBuilder.fromJson(object)));
        } catch (JSONException ignored) {

        }
    }

    /**
     * Reports the mode set by setOneBidMode or forced by show().
     */
    public boolean isOneBidMode() {
        return oneBidMode;
    }

    public boolean isOverLimit(int seconds) {
        // The limit is threshold4 scaled by AppState.zoomRatio and truncated; for example 10
        // minutes with a ratio of 0.5 gives a limit of 300, so only 301 seconds or more is over it.
        return seconds > (int)(threshold4 * 60 * AppState.zoomRatio);
    }

}
