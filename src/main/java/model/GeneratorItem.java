/*
 * Parses one "generator" service entry from JSON and starts a QR request for it. The request
 * method picks its flow by execType. The value "polling" first runs a QrSigningTask to get a work
 * id, and pollResult then fetches with QrCodeFetchTask until it gets a QR code or a failure. Any
 * other value runs QrPaymentTask directly with the caller's callback. Both flows send apiQrGen,
 * code, the amount and the caller's values map.
 */
package model;

import android.content.Context;

import app.loadservice.QrCodeFetchTask;
import app.loadservice.QrCodeResult;
import app.loadservice.QrPaymentTask;
import app.loadservice.QrSigningTask;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratorItem extends ServiceItem {
    public String name;
    public String code;
    public String titleEnter;
    public String descEnter;
    public String titleAlert;
    public String descAlert;
    public String titleShow;
    public String descShow;
    public String descShowEn;
    public String payShowRedUp;
    public String payShowRedDown;
    public String longWaitMessage;
    public String apiQrGen;
    public String iconUrl;
    public String pollUrl;
    public String execType;
    public String enterMessage;
    public int payLock = 0;
    public int max;
    public int[] arrayIds;

    /**
     * Only Id, Name and ApiQrGen are required, and getString throws JSONException if one is
     * missing. The optional strings fall back to "" and PayLock and Max fall back to 0, so an
     * entry without execType takes the non-polling path in request.
     */
    public GeneratorItem(JSONObject o) throws JSONException {
        type = "generator";
        id = o.getString("Id");
        name = o.getString("Name");
        // code holds the same Id string, and request passes it to both task types.
        code = o.getString("Id");
        titleEnter = o.optString("TitleEnter");
        descEnter = o.optString("DescEnter");
        titleAlert = o.optString("TitleAlert");
        descAlert = o.optString("DescAlert");
        titleShow = o.optString("TitleShow");
        descShow = o.optString("DescShow");
        descShowEn = o.optString("DescShowEn", "");
        payShowRedUp = o.optString("PayShowRedUp");
        payShowRedDown = o.optString("PayShowRedDown");
        longWaitMessage = o.optString("LongWaitMsg");
        apiQrGen = o.getString("ApiQrGen");
        iconUrl = o.optString("IconUrl");
        pollUrl = o.optString("pollUrl", "");
        execType = o.optString("execType", "");
        enterMessage = o.optString("Enter");
        payLock = o.optInt("PayLock");
        max = o.optInt("Max");
        // arrayIds stays null when "Array" is absent. A present array must hold only integers, or
        // getInt throws.
        JSONArray arr = o.optJSONArray("Array");
        if (arr != null) {
            arrayIds = new int[arr.length()];
            for (int k = 0; k < arr.length(); k++) {
                arrayIds[k] = arr.getInt(k);
            }
        }
    }

    /**
     * Each call runs one fetch for wid. A started but unfinished result recurses with the wid the
     * server returned, so polling goes on until success or another status. Failures of the fetch
     * task itself reach callback.onFail unchanged.
     */
    private void pollResult(Context context, String wid, ResultCallback callback) {
        QrCodeFetchTask task = new QrCodeFetchTask(context, pollUrl, wid, new ResultCallback() {
            public void handleResult(QrCodeResult result) {
                if (result.isSuccess()) {
                    callback.onSuccess(result.getQrCode());
                } else if (result.isStarted()) {
                    // 尚未完成，以新的 wid 繼續輪詢
                    pollResult(context, result.getWid(), callback);
                } else {
                    callback.onFail("後台無法取得資料");
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The fetch task must deliver a QrCodeResult here, or the cast fails.
                handleResult((QrCodeResult) result);
            }

            @Override
            public void onFail(String reason) {
                callback.onFail(reason);
            }
        });
        task.execute();
    }

    /**
     * The amount is sent as its decimal string, so 150 becomes "150". In the polling flow, the
     * signing task's success value is taken as the work id string for pollResult.
     */
    public void request(Context context, int amount, HashMap values, ResultCallback callback) {
        if (execType.equals("polling")) {
            QrSigningTask task = new QrSigningTask(context, apiQrGen, String.valueOf(amount), code, new ResultCallback() {
                public void handleWorkId(String wid) {
                    pollResult(context, wid, callback);
                }

                @Override
                public void onSuccess(Object result) {
                    handleWorkId((String) result);
                }

                @Override
                public void onFail(String reason) {
                    if (callback != null) {
                        callback.onFail(reason);
                    }
                }
            }, values);
            task.execute();
        } else {
            QrPaymentTask task = new QrPaymentTask(context, apiQrGen, String.valueOf(amount), code, callback, values);
            task.execute();
        }
    }


}
