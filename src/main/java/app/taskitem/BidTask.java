/*
 * A bid task whose popup shows a main message and an optional secondary one, and whose reply is
 * one of four keys. The constructor requires data with wid and msg, then reads optional
 * coordinates, countdown, buzzer and per-key minutes. buildPayload folds the four keys into bid
 * "1" and sends the chosen key's minutes when useKeyMins is set. The login mode switches the
 * buzzer and the type label.
 */
package app.taskitem;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.common.ResourceUtils;
import app.common.DateFormatter;
import config.AppState;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class BidTask extends KeyedTask implements TaskItem {

    private String msg;
    private String toMsg;
    private double gpsY, gpsX;
    private String wid;
    private int countdown;

    // 分鐘的數字設定
    private int key1Mins2,key2Mins2,key3Mins2,key4Mins2;

    // Key 顯示文字
    private String key1Text2, key2Text2, key3Text2, key4Text2;

    // zonecase 設定
    private String zoneCase;

    public BidTask(JSONObject root) throws JSONException {
        // KeyedTask reads data with getJSONObject, so a root without data throws JSONException
        // here even though BaseTask tolerates it.
        super(root);
        JSONObject d = root.getJSONObject("data");
        wid = d.getString("wid");
        msg = d.getString("msg");

        if(mdtMsg.equals("null"))mdtMsg="";
        toMsg = d.optString("to_msg", "");
        if(toMsg.equals("null"))toMsg="";
        gpsY = d.optDouble("gpsy", 0.0);
        gpsX = d.optDouble("gpsx", 0.0);
        countdown = d.optInt("countdown", 15);

        // 從 data 取出提示音參數
        buzzerParam = d.optString("buz_param");

        if(!(buzzerParam.length()>0)) {
            // Fallback when buz_param is missing or empty; the result does not depend on cmd.
            buzzerParam=defaultBuzzer(cmd);
        }

        zoneCase = d.optString("zonecase");

        // Read again from the same data keys with the same defaults as KeyedTask; getKeyMins uses
        // these copies.
        key1Mins2 = d.optInt("key1",3);
        key2Mins2 = d.optInt("key2",6);
        key3Mins2 = d.optInt("key3",9);
        key4Mins2 = d.optInt("key4",15);

        key1Text2 = d.optString("key1_txt","3分鐘");
        key2Text2 = d.optString("key2_txt","6分鐘");
        key3Text2 = d.optString("key3_txt","9分鐘");
        key4Text2 = d.optString("key4_txt","15分鐘");

    }

    private String defaultBuzzer(String cmd) {
        return "beep_1234567_1";
    }

    /** "1"~"4" 一律轉為 "1"，其他原樣回傳 */
    public String normalizeKey(String input) {
        // input must be non-null, so answer has to be set before buildPayload runs.
        if(input.equals("1") || input.equals("2") || input.equals("3") || input.equals("4"))
            return "1";
        else
            return input;
    }


    public String getKeyMins(String key) {
        // Maps the answer to that key's minutes; with defaults, "2" gives "6". Any other answer
        // gives an empty string.
        if(key.equals("1"))
            return String.valueOf(key1Mins2);

        else if(key.equals("2"))
            return String.valueOf(key2Mins2);

        else if(key.equals("3"))
            return String.valueOf(key3Mins2);

        else if(key.equals("4"))
            return String.valueOf(key4Mins2);

        else
            return "";
    }


    @Override
    public JSONObject buildPayload() {
        // Marked before any field is filled, so the task counts as executed even if a put fails.
        // On JSONException the partly filled object is returned.
        markExecuted();
        JSONObject obj = new JSONObject();
        try {
            obj.put("mid", AppState.ipAddress);
            obj.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            obj.put("wid", wid);
            // With useKeyMins set and answer "3", defaults give key_mins "9" and bid "1"; without
            // useKeyMins, key_mins is "-1".
            obj.put("key_mins", useKeyMins ?getKeyMins(answer) : "-1");
            obj.put("bid", normalizeKey(answer));
            obj.put("app_distance", appDistance);
            obj.put("app_duration", appDuration);
            // Position is the device's current location from AppState, not the task's gpsy and
            // gpsx.
            obj.put("gpsy", AppState.getLatitude());
            obj.put("gpsx", AppState.getLongitude());
            obj.put("ext_dat", getExtJson());
            obj.put("mvpn", AppState.queryText);
            obj.put("carno", AppState.origin);
            obj.put("pin12", AppState.sourceName);
            obj.put("carid", AppState.paymentType);
            obj.put("autobid", isAutoBid() ? "1" : "0");
            obj.put("reread", reread ? "1" : "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }


    @Override
    public CharSequence buildMessage(Context context) {
        String text1 = "▲" + msg + "\n";// 主要訊息
        String text2 = "▼" + toMsg;// 次要訊息
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text1);

        if(toMsg.length()!=0) {
            builder.append(text2);
            // The span covers exactly text2. msg "AB" makes text1 four chars long, so toMsg "C" is
            // colored from 4 to 6; the inclusive edges let text inserted at either end take the
            // color.
            builder.setSpan(
                    new ForegroundColorSpan(ResourceUtils.getColor(context, com.energyworldlimited.onetaxi.R.color.PopupMsg2TextColor)),
                    text1.length(),
                    text1.length() + text2.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
        }
        return builder;
    }


    @Override
    public String getBuzzerParam() {

        // In login mode 1 or 9, a fixed tone replaces any buz_param from data.
        if(AppState.isLoginMode1Or9()){
            return "beep_5_20";
        }
        return buzzerParam;

    }

    @Override
    public int getCountdown() {
        return countdown;
    }

    @Override
    public String getTitle() {
        // The time is taken when the title is built, not when the task was created.
        return DateFormatter.formatTime() + " " + mdtMsg;
    }

    @Override
    public String getTypeLabel() {
        if(AppState.isLoginMode1Or9()){
            return "背";
        }
        return "搶";
    }

    @Override
    public String getMessageText() {
        return msg;
    }

    @Override
    public LatLng getLatLng() {
        // gpsy is the latitude and gpsx the longitude; missing values give 0,0.
        return new LatLng(gpsY, gpsX);
    }

    @Override
    public String getWid() {
        return wid;
    }

}
