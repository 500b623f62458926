package com.zalsalix.onedrv.onedrive.Utils.Signing;

import a8.e_2;
import a8.l_2;

import config.AppState;
import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

/**
 * Background task that posts a payment-start request and yields the work id the server returns; a
 * non-OK status surfaces as an exception carrying the server's msg.
 */
public class StartTransEntertain extends ResultTask<String> {
    private static final String url = "https://paynotf.taxi.example/paycmd/cgi/get.do/mid2PayHostGwRequest";
    private final String phone;
    private final int amount;
    private String workId;

    public StartTransEntertain(String mWorkId, String phone, int amount, ResultListener<String> listener) {
        super(listener);
        this.workId = mWorkId;
        this.phone = phone;
        this.amount = amount;
    }

    @Override
    public String run() {
        e_2 json = new e_2();
        l_2 req = new l_2();
        // Amount goes in as a number via t(), while the other fields are sent as strings via u().
        req.t("amount", this.amount);
        req.u("currency", "0");
        req.u("Qrid", AppState.queueId);
        req.u("encode", "2");
        req.u("akey", "");
        req.u("test_api", "N");
        req.u("work_id", this.workId);
        req.u("phone_verify", "1");
        l_2 disp = new l_2();
        disp.u("phone", this.phone);
        disp.u("short_phone", this.phone);
        disp.u("group", AppState.extraInfo);
        disp.u("source", "173driver");
        disp.u("os_type", "android");
        disp.u("dynamic_flag", "");
        // Coordinates come from the real GPS fix when useRealGps is set, otherwise from the last
        // stored position; longitude is x and latitude is y.
        disp.t("user_x", AppState.useRealGps ? AppState.realLongitude : AppState.lastLongitude);
        disp.t("user_y", AppState.useRealGps ? AppState.realLatitude : AppState.lastLatitude);
        disp.u("user_gps_dt", AppState.statusText);
        // The tokenFcm field is filled from AppState.wifiName as the code stands.
        disp.u("tokenFcm", AppState.wifiName);
        req.r("dispatch", disp);
        l_2 vh = new l_2();
        // The voucher, ccard and coupon blocks are sent with every key present but empty.
        vh.u("id", "");
        vh.u("nego", "");
        vh.u("nego_fee", "");
        vh.u("depno", "");
        vh.u("pp_memo", "");
        vh.u("reason", "");
        vh.u("prj_id", "");
        vh.u("member_id", "");
        vh.u("ppe_comid", "");
        vh.u("bill_type", "");
        req.r("voucher", vh);
        l_2 pay = new l_2();
        pay.u("pay_method", "4");
        pay.u("pay_method_v2", "");
        pay.u("tip", "0");
        pay.u("ver_e-wallet", "20220411");
        req.r("pay", pay);
        l_2 cc = new l_2();
        cc.u("card_no", "");
        cc.u("card_no_4", "");
        cc.u("card_no_6", "");
        cc.u("card_type", "");
        cc.u("cc_reward", "");
        cc.u("cc_gw", "");
        req.r("ccard", cc);
        l_2 cp = new l_2();
        cp.u("id", "");
        cp.u("amt", "");
        cp.u("callflag", "");
        req.r("coupon", cp);
        HttpRequest request = new HttpRequest(url);
        String s = request.postJson(req).getResponseBody();
        l_2 rsp = json.k(s, l_2.class);
        String status = rsp.x("status").g();
        // Only the exact string "OK" counts as success; any other status, including null, throws
        // with the server message.
        if("OK".equals(status)) {
            String wID = rsp.x("work_id").g();
            return wID;
        } else {
            String msg = rsp.x("msg").g();
            throw new RuntimeException(msg);
        }
    }
}
