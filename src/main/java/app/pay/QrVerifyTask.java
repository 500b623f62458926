/*
 * Asks a command endpoint to verify a QR code for a mobile id and reports only pass or fail. The
 * request is form-encoded rather than sent as JSON: buildRequest's JSON is URL-encoded into a
 * single json field. doInBackground returns the reply text, or "" with errorMessage and failed set
 * after an exception. onPostExecute on the main thread then fails with that message or parses the
 * reply. The reply's result sits in a data object, and success calls onResult with an empty
 * string.
 */
package app.pay;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import crashlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QrVerifyTask extends AsyncTask<Void, Void, String> {
    private String qrCode;
    private String mobileId;

    public QrVerifyTask(String qrCode, String mobileId, ResultTask.ResultListener callback) {
        this.qrCode = qrCode;
        this.mobileId = mobileId;
        this.callback = callback;
    }

    /**
     * Carries a command name and an event id instead of the token fields, plus the mobile id and
     * QR code.
     */
    private JSONObject buildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "qrcode_verify");
        jsonObject.put("evtid", "178im_qrchk_verify");
        jsonObject.put("mobileid", mobileId);
        jsonObject.put("qrcode", qrCode);

        return jsonObject;
    }

    private String placeholder = "";
    private String errorMessage = "";
    private ResultTask.ResultListener callback;
    private boolean failed = false;

    @Override
    protected String doInBackground(Void... av) {

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .callTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();

        try {
            MediaType contentType = MediaType.parse("application/x-www-form-urlencoded");

            // the JSON payload is sent as a form field named "json"
            String rawJson = buildRequest().toString();
            // URLEncoder applies form rules, so {"cmd":"x"} becomes %7B%22cmd%22%3A%22x%22%7D and
            // spaces become +. Java always supports UTF-8, so that charset never triggers the
            // encoding exception.
            RequestBody body = RequestBody.create(contentType, "json=" + URLEncoder.encode(rawJson, "UTF-8"));

            Request request = new Request
                    .Builder()
                    .url("https://cmd.backend.example/postap/cgi/get.do/appcmd")
                    .post(body)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

            // Any HTTP status passes; only the body's status and data fields decide the outcome.
            return client.newCall(request).execute().body().string();

        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "請輸入正確格式";
            Logger.log(QrVerifyTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.logException(e);
            failed = true;

        } catch (IOException e) {
            e.printStackTrace();

            errorMessage = "請確認網路是否穩定";
            Logger.log(QrVerifyTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(qrCode);
            Logger.log("CMD: qrcode_verify");
            Logger.log("EVENT_ID: 178im_qrchk_verify");
            Logger.logException(e);
            failed = true;
        }

        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (failed) {
            if (callback != null) {
                callback.onFail(errorMessage);
            }
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(response);

            if (jsonData.optString("status").equals("OK")) {
                // The reply wraps its result in a data object rather than a pkt_json array; a
                // missing data object throws into the parse-error branch.
                JSONObject rJsonData = jsonData.getJSONObject("data");

                if (rJsonData.getString("rtid").equals("1")) { //成功
                    if (callback != null) {
                        // Success carries no data, so the listener receives an empty string rather
                        // than a result object.
                        callback.onResult("");
                    }
                } else {
                    // rtusermsg goes to onFail when present, otherwise a fixed fallback does.
                    errorMessage = rJsonData.optString("rtusermsg", "伺服器格式錯誤(未找到 RT_MSG)");
                    if (callback != null) {
                        callback.onFail(errorMessage);
                    }
                }

            } else {
                // An absent status reads as "" and also lands here.
                errorMessage = jsonData.optString("desc", "伺服器格式錯誤(未找到 DESC)");
                if (callback != null) {
                    callback.onFail(errorMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "伺服器格式錯誤(解析錯誤)";
            Logger.log(QrVerifyTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(response);
            Logger.logException(e);
            if (callback != null) {
                callback.onFail(errorMessage);
            }
        }
    }
}
