package com.zalsalix.onedrv.onedrive.Utils.Signing;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.http.HttpRequest;

import java.util.ArrayList;

/**
 * Looks up the signings of a passenger QR code read by the scanner. The server may first ask for
 * the passenger's authorization code (onAuth with its message); the lookup is then repeated with
 * the code the driver typed.
 */
public class GetSigningByQrCode extends AsyncTask<String, Void, JsonObject> {

    public interface OnTaskComplete {
        void onSuccess(String qrCode, int bindType, String alertHtml, ArrayList signingList, int negoSn);

        void onAuth(String message);

        void onFail(String message);
    }

    private static final String url = "https://ap.taxi.example/ebill/RiderInfo.php";
    private final Activity activity;
    private final String qrCode;
    private final String authCode;
    private final OnTaskComplete callback;
    private String error = "";

    public GetSigningByQrCode(Activity activity, String qrCode, OnTaskComplete callback) {
        this(activity, qrCode, "", callback);
    }

    public GetSigningByQrCode(Activity activity, String qrCode, String authCode, OnTaskComplete callback) {
        this.activity = activity;
        this.qrCode = qrCode;
        this.authCode = authCode;
        this.callback = callback;
    }

    @Override
    protected JsonObject doInBackground(String... params) {
        try {
            JsonObject req = new JsonObject();
            req.addProperty("Cmd", "QRCODE");
            req.addProperty("QrCode", qrCode);
            req.addProperty("AuthCode", authCode);
            HttpRequest request = new HttpRequest(url);
            String str = request.postJson(req).getResponseBody();
            return new Gson().fromJson(str, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    /**
     * Api_ret 1 is the list, 2 asks for the authorization code; anything else fails with Msg.
     */
    @Override
    protected void onPostExecute(JsonObject rsp) {
        super.onPostExecute(rsp);
        if (callback == null || activity.isFinishing())
            return;
        if (rsp == null || rsp.get("Svc").getAsInt() != 1) {
            callback.onFail(rsp == null ? error : SigningBean.text(rsp, "Msg"));
            return;
        }
        int ret = rsp.get("Api_ret").getAsInt();
        if (ret == 1) {
            ArrayList<SigningBean> list = new ArrayList<>();
            if (rsp.has("Data") && rsp.get("Data").isJsonArray()) {
                JsonArray data = rsp.getAsJsonArray("Data");
                for (int i = 0; i < data.size(); i++) {
                    list.add(new SigningBean(data.get(i).getAsJsonObject()));
                }
            }
            callback.onSuccess(
                    rsp.has("QrCode") ? SigningBean.text(rsp, "QrCode") : qrCode,
                    rsp.has("BindType") ? rsp.get("BindType").getAsInt() : 0,
                    SigningBean.text(rsp, "AlertHtml"),
                    list,
                    rsp.has("NegoSn") ? rsp.get("NegoSn").getAsInt() : -1);
        } else if (ret == 2) {
            callback.onAuth(SigningBean.text(rsp, "Msg"));
        } else {
            callback.onFail(SigningBean.text(rsp, "Msg"));
        }
    }
}
