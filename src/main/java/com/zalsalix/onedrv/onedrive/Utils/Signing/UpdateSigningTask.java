/*
 * Sends an "ADD" command that registers a signing entry for a phone number. The command carries
 * the company id and id from a SigningBean, a MainQuota of "-1", and the current position to six
 * decimals. Fare flags and a task id are added only when a task is given. It returns true when
 * both Svc and Api_ret in the response equal 1, and otherwise it throws with the server's Msg.
 */
package com.zalsalix.onedrv.onedrive.Utils.Signing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import config.AppState;
import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.Locale;

public class UpdateSigningTask extends ResultTask<Void, Boolean> {
    private final String phone;
    private final SigningBean signing;
    private final boolean isFaraFix;
    private final SigningBean.SigningTask task;
    private static final String url = "https://ap.taxi.example/ebill/RiderInfo.php";

    public UpdateSigningTask(String phone, SigningBean signing, boolean isFaraFix, SigningBean.SigningTask task, ResultListener<Boolean> listener) {
        super(listener);
        this.phone = phone;
        this.signing = signing;
        this.isFaraFix = isFaraFix;
        this.task = task;
    }

    @Override
    public Boolean run() {
        Gson json = new Gson();
        JsonObject req = new JsonObject();
        req.addProperty("Cmd", "ADD");
        req.addProperty("PpeComid", signing.getCompanyId());
        req.addProperty("MainTel", phone);
        req.addProperty("PpeId", signing.getId());
        req.addProperty("MainQuota", "-1");
        // When task is null, no TaskId and no fare flags are sent, and isFaraFix has no effect.
        // Otherwise exactly one flag is "Y": isFaraFix true gives FixFare Y and MeterFare N, and
        // false gives the reverse.
        if(task != null) {
            req.addProperty("TaskId", task.getId());
            req.addProperty("MeterFare", isFaraFix ? "N" : "Y");
            req.addProperty("FixFare", isFaraFix ? "Y" : "N");
        }
        // Formats to six decimals, so a latitude of 25.03 is sent as "25.030000". The source is
        // chosen the same way as in the payment request: the alternate position when
        // useAltLocation is set.
        req.addProperty("MainLati", String.format(Locale.TAIWAN, "%.6f",
                AppState.useAltLocation ? AppState.altLatitude : AppState.lastLatitude));
        req.addProperty("MainLong", String.format(Locale.TAIWAN, "%.6f",
                AppState.useAltLocation ? AppState.altLongitude : AppState.lastLongitude));
        HttpRequest request = new HttpRequest(url);
        String str = request.postJson(req).getResponseBody();
        JsonObject rsp = json.fromJson(str, JsonObject.class);
        // Both fields must be 1; a missing Svc, Api_ret or Msg makes get return null and the call
        // fails with a NullPointerException.
        if(rsp.get("Svc").getAsInt() == 1
                && rsp.get("Api_ret").getAsInt() == 1) {
            return true;
        } else {
            String msg = rsp.get("Msg").getAsString();
            throw new RuntimeException(msg);
        }
    }
}
