/*
 * Holds the fields of a successful payment-update reply, read once from JSON in the constructor;
 * keys that are missing become "" or false through optString and optBoolean.
 */
package payment;

import org.json.JSONObject;

public class PaymentResponse {

    private String statusMessage;
    private boolean needPolling;
    private String payStatus;

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayStatusMsg() {
        return payStatusMsg;
    }

    public boolean isNeedPolling() {
        return needPolling;
    }

    private String payStatusMsg;

    public PaymentResponse(JSONObject json) {

        statusMessage = json.optString("statusMessage");
        needPolling = json.optBoolean("needPolling");
        payStatus = json.optString("payStatus");
        payStatusMsg = json.optString("payStatusMsg");


    }

}
