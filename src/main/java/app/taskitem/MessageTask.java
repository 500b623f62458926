/*
 * An award task shown as a popup with main and secondary text and a fixed tone. The constructor
 * needs data holding wid, msg and to_msg, and it reads countdown from the root object, not from
 * data as BidTask does. buildPayload sends the answer as given with key_mins "-1", along with the
 * route result, the device location and the AppState identity fields, and marks the task executed.
 */
package app.taskitem;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.common.ResourceUtils;
import app.common.DateFormatter;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTask extends BaseTask implements TaskItem {

    private String msg;
    private String toMsg;
    private double gpsY, gpsX;
    private String wid;
    private int countdown;

    public MessageTask(JSONObject root) throws JSONException {
        super(root);
        JSONObject d = root.getJSONObject("data");
        wid = d.getString("wid");
        msg = d.getString("msg");
        // to_msg is required here, so a missing key throws JSONException; an empty value only
        // hides the secondary line.
        toMsg = d.getString("to_msg");
        gpsY = d.optDouble("gpsy", 0.0);
        gpsX = d.optDouble("gpsx", 0.0);
        // Read from the root, so a countdown placed inside data is ignored and 15 is used.
        countdown = root.optInt("countdown", 15);
        buzzerParam = "beep_3456_160";
    }

    @Override
    public JSONObject buildPayload() {
        // Marked before building, so a failed put still leaves the task executed and returns the
        // fields set so far.
        markExecuted();
        JSONObject obj = new JSONObject();
        try {
            obj.put("mid", AppState.ipAddress);
            obj.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            obj.put("wid", wid);
            obj.put("key_mins", "-1");
            // The raw answer is sent; unlike BidTask, keys 1 to 4 are not folded into "1".
            obj.put("bid", answer);
            obj.put("app_distance", appDistance);
            obj.put("app_duration", appDuration);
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

        if (toMsg.length() != 0) {
            builder.append(text2);
            // The span starts after the main line and ends at the end of the secondary one.
            builder.setSpan(
                    new ForegroundColorSpan(ResourceUtils.getColor(context, R.color.PopupMsg2TextColor)),
                    text1.length(),
                    text1.length() + text2.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
        }
        return builder;
    }

    @Override
    public int getCountdown() {
        return countdown;
    }

    @Override
    public String getTitle() {
        // Time of the call, then a fixed label and mdtMsg.
        return DateFormatter.formatTime() + " 獎" + ":" + mdtMsg;
    }

    @Override
    public String getTypeLabel() {
        return "獎";
    }

    @Override
    public String getMessageText() {
        return msg;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(gpsY, gpsX);
    }

    @Override
    public String getWid() {
        return wid;
    }

}
