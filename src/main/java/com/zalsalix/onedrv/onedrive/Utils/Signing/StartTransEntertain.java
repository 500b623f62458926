/*
 * Builds one JSON payment-start request from a phone number, an amount and a work id, adds shared
 * AppState values (queue id, extra info, position, status text, Wi-Fi name), and posts it to a
 * fixed gateway url. The call blocks inside run until the response body is read. The request nests
 * five sub-objects: dispatch, voucher, pay, ccard and coupon. Only dispatch and pay carry values;
 * the others go out with every key present and an empty string. On an OK status it returns the
 * work id from the response, and otherwise it throws with the server's message.
 */
package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import config.AppState;
import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

public class StartTransEntertain extends ResultTask<Void, String> {
    private static final String url = "https://paynotf.taxi.example/paycmd/cgi/get.do/mid2PayHostGwRequest";
    private final String phone;
    private final int amount;
    private String workId;

    /**
     * mWorkId is sent as work_id, and listener is handed to ResultTask, which receives run's
     * String result.
     */
    public StartTransEntertain(String mWorkId, String phone, int amount, ResultListener<String> listener) {
        super(listener);
        this.workId = mWorkId;
        this.phone = phone;
        this.amount = amount;
    }

    @Override
    public String run() {
        Gson json = new Gson();
        JsonObject req = new JsonObject();
        // amount goes into the JSON as a number, while every other value in the request is a
        // string.
        req.addProperty("amount", this.amount);
        req.addProperty("currency", "0");
        req.addProperty("Qrid", AppState.queueId);
        req.addProperty("encode", "2");
        req.addProperty("akey", "");
        req.addProperty("test_api", "N");
        req.addProperty("work_id", this.workId);
        req.addProperty("phone_verify", "1");
        // The dispatch block identifies the caller: the same phone is sent as both phone and
        // short_phone, next to the position fields below.
        JsonObject disp = new JsonObject();
        disp.addProperty("phone", this.phone);
        disp.addProperty("short_phone", this.phone);
        disp.addProperty("group", AppState.extraInfo);
        disp.addProperty("source", "173driver");
        disp.addProperty("os_type", "android");
        disp.addProperty("dynamic_flag", "");
        // Coordinates come from the test GPS position when useAltLocation is set, otherwise from the last
        // stored position; longitude is x and latitude is y.
        disp.addProperty("user_x", AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude);
        disp.addProperty("user_y", AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude);
        // These two keys are filled from AppState.statusText and AppState.wifiName as they stand
        // at the moment run executes.
        disp.addProperty("user_gps_dt", AppState.statusText);
        disp.addProperty("tokenFcm", AppState.wifiName);
        req.add("dispatch", disp);
        JsonObject vh = new JsonObject();
        vh.addProperty("id", "");
        vh.addProperty("nego", "");
        vh.addProperty("nego_fee", "");
        vh.addProperty("depno", "");
        vh.addProperty("pp_memo", "");
        vh.addProperty("reason", "");
        vh.addProperty("prj_id", "");
        vh.addProperty("member_id", "");
        vh.addProperty("ppe_comid", "");
        vh.addProperty("bill_type", "");
        req.add("voucher", vh);
        // The payment method is fixed at "4" and the tip at "0", so callers can vary only the
        // amount.
        JsonObject pay = new JsonObject();
        pay.addProperty("pay_method", "4");
        pay.addProperty("pay_method_v2", "");
        pay.addProperty("tip", "0");
        pay.addProperty("ver_e-wallet", "20220411");
        req.add("pay", pay);
        JsonObject cc = new JsonObject();
        cc.addProperty("card_no", "");
        cc.addProperty("card_no_4", "");
        cc.addProperty("card_no_6", "");
        cc.addProperty("card_type", "");
        cc.addProperty("cc_reward", "");
        cc.addProperty("cc_gw", "");
        req.add("ccard", cc);
        JsonObject cp = new JsonObject();
        cp.addProperty("id", "");
        cp.addProperty("amt", "");
        cp.addProperty("callflag", "");
        req.add("coupon", cp);
        HttpRequest request = new HttpRequest(url);
        String s = request.postJson(req).getResponseBody();
        // JsonObject.get returns null for an absent key, so a response without status, work_id or
        // msg fails with a NullPointerException instead of reaching the branches below.
        JsonObject rsp = json.fromJson(s, JsonObject.class);
        String status = rsp.get("status").getAsString();
        // The returned work id comes from the response, not from the field sent, so it can differ
        // from the one passed in.
        if("OK".equals(status)) {
            String wID = rsp.get("work_id").getAsString();
            return wID;
        } else {
            String msg = rsp.get("msg").getAsString();
            throw new RuntimeException(msg);
        }
    }
}
