/*
 * Parses a "signing" service entry from JSON and exposes selected texts through getters. It reads
 * the QrSigningItem keys plus NoSignAlertMessage and NoCompanyAlertMessage.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class SigningItem extends ServiceItem {
    public String iconUrl;
    public String name;
    public String amountNavTitle;
    public String amountMessageCash;
    public String amountMessageQr;
    public String noSignAlertMessage;
    public String phoneNavTitle;
    public String phoneMessage;
    public String phone;
    public String paymentInformation;
    public String noCompanyAlertMessage;
    public String waitPhoneMessage;
    public String paymentDetail;
    public String reservedA;
    public String reservedB;
    /**
     * Every key is required, and getString throws JSONException on the first missing one, so a
     * partly filled item is never returned. reservedA and reservedB do not come from JSON and
     * start as "".
     */
    public SigningItem(JSONObject o) throws JSONException {
        type = "signing";
        id = o.getString("Id");
        iconUrl = o.getString("IconUrl");
        name = o.getString("Name");
        amountNavTitle = o.getString("AmountNavTitle");
        amountMessageCash = o.getString("AmountMessageCash");
        amountMessageQr = o.getString("AmountMessageQr");
        noSignAlertMessage = o.getString("NoSignAlertMessage");
        phoneNavTitle = o.getString("PhoneNavTitle");
        phoneMessage = o.getString("PhoneMessage");
        phone = o.getString("Phone");
        paymentInformation = o.getString("PaymentInformation");
        noCompanyAlertMessage = o.getString("NoCompanyAlertMessage");
        waitPhoneMessage = o.getString("WaitPhoneMessage");
        paymentDetail = o.getString("PaymentDetail");
        reservedA = "";
        reservedB = "";
    }

    /**
     * Each getter returns its parsed string as stored. noSignAlertMessage, amountNavTitle,
     * amountMessageQr and phoneNavTitle can be reached only through their public fields.
     */
    public String getAmountMessageCash() {
        return amountMessageCash;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getNoCompanyAlertMessage() {
        return noCompanyAlertMessage;
    }

    public String getPaymentInformation() {
        return paymentInformation;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneMessage() {
        return phoneMessage;
    }

    public String getWaitPhoneMessage() {
        return waitPhoneMessage;
    }
}
