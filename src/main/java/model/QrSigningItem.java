/*
 * Parses a "qr_signing" service entry from JSON and exposes some of its texts through getters. It
 * reads the same keys as SigningItem, minus the two alert messages.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class QrSigningItem extends ServiceItem {
    public String iconUrl;
    public String name;
    public String amountNavTitle;
    public String amountMessageCash;
    public String amountMessageQr;

    public String phoneNavTitle;
    public String phoneMessage;
    public String phone;
    public String paymentInformation;
    public String waitPhoneMessage;
    public String paymentDetail;
    public String reservedA;
    public String reservedB;

    /**
     * Every key read here is required, so a missing one makes the constructor throw JSONException
     * and no item is built. reservedA and reservedB are not read from JSON and start as "".
     */
    public QrSigningItem(JSONObject o) throws JSONException {
        type = "qr_signing";
        id = o.getString("Id");
        iconUrl = o.getString("IconUrl");
        name = o.getString("Name");
        amountNavTitle = o.getString("AmountNavTitle");
        amountMessageCash = o.getString("AmountMessageCash");
        amountMessageQr = o.getString("AmountMessageQr");
        phoneNavTitle = o.getString("PhoneNavTitle");
        phoneMessage = o.getString("PhoneMessage");
        phone = o.getString("Phone");
        paymentInformation = o.getString("PaymentInformation");
        waitPhoneMessage = o.getString("WaitPhoneMessage");
        paymentDetail = o.getString("PaymentDetail");
        reservedA = "";
        reservedB = "";
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getPaymentDetail() {
        return paymentDetail;
    }

    public String getPhoneMessage() {
        return phoneMessage;
    }
}
