package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.ArrayList;

/**
 * Background task that lists the signing companies bound to the passenger's phone; an empty list
 * means the phone has none, and a failed reply throws with the server's Msg.
 */
public class GetSigning extends ResultTask<Void, ArrayList> {
    private final String phone;
    private static final String url = "https://ap.taxi.example/ebill/RiderInfo.php";

    public GetSigning(String phone, ResultListener listener) {
        super(listener);
        this.phone = phone;
    }

    @Override
    public ArrayList run() {
        Gson json = new Gson();
        JsonObject req = new JsonObject();
        req.addProperty("Cmd", "GET");
        req.addProperty("MainTel", phone);
        HttpRequest request = new HttpRequest(url);
        String str = request.postJson(req).getResponseBody();
        JsonObject rsp = json.fromJson(str, JsonObject.class);
        if(rsp.get("Svc").getAsInt() == 1
                && rsp.get("Api_ret").getAsInt() == 1) {
            ArrayList<SigningBean> list = new ArrayList<>();
            if (rsp.has("Data") && rsp.get("Data").isJsonArray()) {
                JsonArray data = rsp.getAsJsonArray("Data");
                for (int i = 0; i < data.size(); i++) {
                    list.add(new SigningBean(data.get(i).getAsJsonObject()));
                }
            }
            return list;
        } else {
            String msg = rsp.get("Msg").getAsString();
            throw new RuntimeException(msg);
        }
    }
}
