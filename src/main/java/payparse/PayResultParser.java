package payparse;

import android.content.Intent;

import payresult.PayResult;

/**
 * Reads a payment app's result intent: "state" 0 is paid, anything else (or no state) failed, and
 * "msg" is the text to show. A missing intent, e.g. after the driver backed out, is a failure.
 */
public class PayResultParser {

    public static PayResult parse(Intent data) {
        if (data == null) {
            return new PayResult(false, "交易失敗！");
        }
        int state = data.getIntExtra("state", 1);
        String msg = data.getStringExtra("msg");
        if (msg == null) {
            msg = state == 0 ? "" : "交易失敗！";
        }
        return new PayResult(state == 0, msg);
    }
}
