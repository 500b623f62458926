package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.ArrayList;

/**
 * Background task that lists the fixed-price routes of one signing for the passenger's phone; a
 * failed reply throws with the server's Msg.
 */
public class GetSigningNego extends ResultTask<Void, ArrayList> {
    private final String phone;
    private final String signingId;
    private static final String url = "https://ap.taxi.example/ebill/RiderInfo.php";

    public GetSigningNego(String phone, String signingId, ResultListener listener) {
        super(listener);
        this.phone = phone;
        this.signingId = signingId;
    }

    @Override
    public ArrayList run() {
        Gson json = new Gson();
        JsonObject req = new JsonObject();
        req.addProperty("Cmd", "NEGO");
        req.addProperty("MainTel", phone);
        req.addProperty("PpeId", signingId);
        HttpRequest request = new HttpRequest(url);
        String str = request.postJson(req).getResponseBody();
        JsonObject rsp = json.fromJson(str, JsonObject.class);
        if(rsp.get("Svc").getAsInt() == 1
                && rsp.get("Api_ret").getAsInt() == 1) {
            ArrayList<SigningNegoBean> list = new ArrayList<>();
            if (rsp.has("Data") && rsp.get("Data").isJsonArray()) {
                JsonArray data = rsp.getAsJsonArray("Data");
                for (int i = 0; i < data.size(); i++) {
                    list.add(new SigningNegoBean(data.get(i).getAsJsonObject()));
                }
            }
            return list;
        } else {
            String msg = rsp.get("Msg").getAsString();
            throw new RuntimeException(msg);
        }
    }
}
