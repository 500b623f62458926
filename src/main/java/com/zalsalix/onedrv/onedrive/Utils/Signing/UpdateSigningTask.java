package com.zalsalix.onedrv.onedrive.Utils.Signing;

import a8.e_2;
import a8.l_2;

import config.AppState;
import app.http.HttpRequest;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.util.Locale;

/**
 * Background task that registers this phone with a signing company; it yields true only when both
 * Svc and Api_ret are 1, and otherwise throws with the server's Msg.
 */
public class UpdateSigningTask extends ResultTask<Boolean> {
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
        e_2 json = new e_2();
        l_2 req = new l_2();
        req.u("Cmd", "ADD");
        req.u("PpeComid", signing.getCompanyId());
        req.u("MainTel", phone);
        req.u("PpeId", signing.getId());
        req.u("MainQuota", "-1");
        // The task and fare fields are sent only when a task is given; MeterFare and FixFare are
        // always opposite flags.
        if(task != null) {
            req.u("TaskId", task.getId());
            req.u("MeterFare", isFaraFix ? "N" : "Y");
            req.u("FixFare", isFaraFix ? "Y" : "N");
        }
        // Six decimal places are used, so 25.0478 is sent as "25.047800".
        req.u("MainLati", String.format(Locale.TAIWAN, "%.6f",
                AppState.useRealGps ? AppState.realLatitude : AppState.lastLatitude));
        req.u("MainLong", String.format(Locale.TAIWAN, "%.6f",
                AppState.useRealGps ? AppState.realLongitude : AppState.lastLongitude));
        HttpRequest request = new HttpRequest(url);
        String str = request.postJson(req).getResponseBody();
        l_2 rsp = json.k(str, l_2.class);
        // Both flags must equal 1; either one failing sends the Msg text back as a
        // RuntimeException.
        if(rsp.x("Svc").b() == 1
                && rsp.x("Api_ret").b() == 1) {
            return true;
        } else {
            String msg = rsp.x("Msg").g();
            throw new RuntimeException(msg);
        }
    }
}
