package com.zalsalix.onedrv.onedrive.Utils.Signing;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import config.AppState;
import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

/**
 * Background task that asks for the state of a started payment and yields the pair (state, msg):
 * 0 while the passenger has not answered, 1 when the payment is done, any other value a failure.
 */
public class GetTransResult extends ResultTask<Void, Pair> {
    private static final String url = "https://paynotf.taxi.example/paycmd/cgi/get.do/mid2PayHostGwResult";
    private final String transId;

    public GetTransResult(String transId, ResultListener listener) {
        super(listener);
        this.transId = transId;
    }

    @Override
    public Pair run() {
        Gson json = new Gson();
        JsonObject req = new JsonObject();
        req.addProperty("work_id", transId);
        req.addProperty("mid", AppState.ipAddress);
        HttpRequest request = new HttpRequest(url);
        String s = request.postJson(req).getResponseBody();
        JsonObject rsp = json.fromJson(s, JsonObject.class);
        int state = rsp.get("state").getAsInt();
        String msg = rsp.has("msg") ? rsp.get("msg").getAsString() : "";
        return new Pair<>(state, msg);
    }
}
