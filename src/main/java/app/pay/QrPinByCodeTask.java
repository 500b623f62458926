/*
 * Sends a scanned code to the server and reports the pin12, mvpn and mid it maps to as a
 * TeamResult. doInBackground posts the JSON from buildRequest and returns the reply text. After an
 * exception it returns "" instead, with errorMessage and failed set. onPostExecute then runs on
 * the main thread and either forwards that message to onFail or parses the reply, with every
 * listener call skipped when the listener is null.
 */
package app.pay;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import crashlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrPinByCodeTask extends AsyncTask<Void, Void, String> {
    private String qrCode;

    public QrPinByCodeTask(String qrCode, ResultTask.ResultListener callback) {
        this.qrCode = qrCode;
        this.callback = callback;
    }

    /**
     * The code travels under the key qrcode. The token is the one logged as the SP NAME on a
     * network failure.
     */
    private JSONObject buildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("target", "pay_sgw");
        jsonObject.put("mid", "");
        jsonObject.put("token", "sp_mem_app_get_qrid2pin12_s_mirror");
        jsonObject.put("version", "1.10.56");
        jsonObject.put("payload", "");
        jsonObject.put("qrcode", qrCode);

        return jsonObject;
    }

    private String errorMessage = "";
    private ResultTask.ResultListener callback;
    private boolean failed = false;

    @Override
    protected String doInBackground(Void... av) {

        // A fresh client is built per run; the 5000 ms call timeout covers the whole exchange and
        // expires as an IOException.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .callTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();

        try {
            MediaType contentType = MediaType.parse("application/json");

            String rawJson = buildRequest().toString();
            RequestBody body = RequestBody.create(contentType, rawJson);

            Request request = new Request
                    .Builder()
                    .url("https://redir.backend.example/redir/get.do/redir")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();

            // The HTTP status is not checked; the body text is returned as is, and the JSON status
            // field decides success later.
            return client.newCall(request).execute().body().string();

        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "請輸入正確格式";
            Logger.log(QrPinByCodeTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.logException(e);
            failed = true;

        } catch (IOException e) {
            e.printStackTrace();

            errorMessage = "請確認網路是否穩定";
            Logger.log(QrPinByCodeTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(qrCode);
            Logger.log("SP NAME: sp_mem_app_get_qrid2pin12_s_mirror");
            Logger.logException(e);
            failed = true;
        }

        // Only reached after a caught exception, so failed is true and this value is never parsed.
        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // After a background failure, parsing is skipped entirely and the stored message is passed
        // on.
        if (failed) {
            if (callback != null) {
                callback.onFail(errorMessage);
            }
            return;
        }

        try {
            // An empty body throws here and is reported with the fixed parse-error message.
            JSONObject jsonData = new JSONObject(response);

            if (jsonData.optString("status").equals("OK")) {
                JSONArray pktJsonArray = jsonData.getJSONArray("pkt_json");
                // Only the first packet counts; an empty pkt_json array throws and becomes a parse
                // error.
                JSONObject rJsonData = pktJsonArray.getJSONObject(0);

                if (rJsonData.getString("rtid").equals("1")) { //成功
                    // All three rt_ fields are required; a missing one turns an rtid of "1" into a
                    // parse error.
                    String pin12 = rJsonData.getString("rt_pin12");
                    String mvpn = rJsonData.getString("rt_mvpn");
                    String mid = rJsonData.getString("rt_mid");

                    if (callback != null) {
                        callback.onResult(new TeamResult(pin12, mvpn, mid));
                    }
                } else {
                    // an unknown QR code still yields a result, with empty fields
                    errorMessage = rJsonData.optString("rtusermsg", "伺服器格式錯誤(未找到 RT_MSG)");
                    if (callback != null) {
                        callback.onResult(new TeamResult("", "", ""));
                    }
                }

            } else {
                // A missing status reads as "" and lands here too; desc is used when present,
                // otherwise a fixed fallback.
                errorMessage = jsonData.optString("desc", "伺服器格式錯誤(未找到 DESC)");
                if (callback != null) {
                    callback.onFail(errorMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "伺服器格式錯誤(解析錯誤)";
            Logger.log(QrPinByCodeTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(response);
            Logger.logException(e);
            if (callback != null) {
                callback.onFail(errorMessage);
            }
        }
    }
}
