package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import config.AppState;
import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

/**
 * Background task that posts an e-voucher payment request charged to the chosen signing (and its
 * fixed route and task, when given) and yields the transaction id the server returns; a non-OK
 * status surfaces as an exception carrying the server's msg.
 */
public class StartTrans extends ResultTask<Void, String> {
    private static final String url = "https://paynotf.taxi.example/paycmd/cgi/get.do/mid2PayHostGwRequest";
    private final String workId;
    private final boolean byQrCode;
    private final String phone;
    private final int amount;
    private final SigningBean signing;
    private final SigningNegoBean nego;
    private final SigningBean.SigningTask task;

    public StartTrans(String workId, String phone, int amount, SigningBean signing, SigningNegoBean nego, ResultListener listener) {
        this(workId, false, phone, amount, signing, nego, null, listener);
    }

    /**
     * The QR form: phone then carries the code read from the passenger's QR.
     */
    public StartTrans(String workId, boolean byQrCode, String phone, int amount, SigningBean signing, SigningNegoBean nego, SigningBean.SigningTask task, ResultListener listener) {
        super(listener);
        this.workId = workId;
        this.byQrCode = byQrCode;
        this.phone = phone;
        this.amount = amount;
        this.signing = signing;
        this.nego = nego;
        this.task = task;
    }

    @Override
    public String run() {
        Gson json = new Gson();
        JsonObject req = new JsonObject();
        req.addProperty("amount", this.amount);
        req.addProperty("currency", "0");
        req.addProperty("Qrid", AppState.queueId);
        req.addProperty("encode", "2");
        req.addProperty("akey", "");
        req.addProperty("test_api", "N");
        req.addProperty("work_id", this.workId);
        req.addProperty("phone_verify", byQrCode ? "1" : "0");
        JsonObject disp = new JsonObject();
        disp.addProperty("phone", this.phone);
        disp.addProperty("short_phone", this.phone);
        disp.addProperty("group", AppState.extraInfo);
        disp.addProperty("source", "173driver");
        disp.addProperty("os_type", "android");
        disp.addProperty("dynamic_flag", "");
        disp.addProperty("user_x", AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude);
        disp.addProperty("user_y", AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude);
        disp.addProperty("user_gps_dt", AppState.statusText);
        disp.addProperty("tokenFcm", AppState.wifiName);
        req.add("dispatch", disp);
        JsonObject vh = new JsonObject();
        vh.addProperty("id", signing.getId());
        vh.addProperty("nego", nego != null ? String.valueOf(nego.getNegoSn()) : "");
        vh.addProperty("nego_fee", nego != null ? String.valueOf(nego.getPrice()) : "");
        vh.addProperty("depno", "");
        vh.addProperty("pp_memo", nego != null ? nego.getMemo() : "");
        vh.addProperty("reason", "");
        vh.addProperty("prj_id", task != null ? task.getId() : "");
        vh.addProperty("member_id", "");
        vh.addProperty("ppe_comid", signing.getCompanyId());
        vh.addProperty("bill_type", "");
        req.add("voucher", vh);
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
        JsonObject rsp = json.fromJson(s, JsonObject.class);
        String status = rsp.get("status").getAsString();
        if("OK".equals(status)) {
            return rsp.get("work_id").getAsString();
        } else {
            String msg = rsp.get("msg").getAsString();
            throw new RuntimeException(msg);
        }
    }
}
