/*
 * Posts six caller values in one JSON update request. On success, it reports the server's user
 * message together with the qrId that was sent, wrapped in an UpdateResult. doInBackground returns
 * the reply text, or "" with errorMessage and failed set after an exception. onPostExecute on the
 * main thread either forwards that message to onFail or parses the first pkt_json packet. Every
 * listener call is skipped when the listener is null.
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

public class UpdateDriverInfoTask extends AsyncTask<Void, Void, String> {
    private String mvpn;
    private String pin12;
    private String mobileId;
    private String carNo;
    private String grpId;
    private String qrId;

    /**
     * Argument order is mvpn, pin12, mobileId, carNo, grpId, qrId. All are strings, so a swapped
     * pair still compiles and is sent under the wrong keys.
     */
    public UpdateDriverInfoTask(String mvpn, String pin12, String mobileId, String carNo, String grpId, String qrId, ResultTask.ResultListener callback) {
        this.mvpn = mvpn;
        this.pin12 = pin12;
        this.mobileId = mobileId;
        this.carNo = carNo;
        this.grpId = grpId;
        this.qrId = qrId;
        this.callback = callback;
    }

    /**
     * Only the six constructor values vary; colsetid, token, target and version are fixed. The
     * token is logged as the SP NAME on a network failure.
     */
    private JSONObject buildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mvpn", mvpn);
        jsonObject.put("colsetid", "qrlink_upd");
        jsonObject.put("mid", "");
        jsonObject.put("pin12", pin12);
        jsonObject.put("token", "sp_mid_upd_drv_info_s");
        jsonObject.put("grpid", grpId);
        jsonObject.put("qrid", qrId);
        jsonObject.put("version", "1.10.56");
        jsonObject.put("carno", carNo);
        jsonObject.put("payload", "");
        jsonObject.put("mobileid", mobileId);
        jsonObject.put("target", "pay_sgw");

        return jsonObject;
    }

    private String errorMessage = "";
    private ResultTask.ResultListener callback; // finish with UpdateResult in case of successful
    private boolean failed = false;

    @Override
    protected String doInBackground(Void... av) {

        // A client is built per task; the 5000 ms call timeout spans the whole exchange and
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

            // The HTTP status is ignored; the body's status field decides success.
            return client.newCall(request).execute().body().string();

        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "請輸入正確格式";
            Logger.log(UpdateDriverInfoTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.logException(e);
            failed = true;

        } catch (IOException e) {
            e.printStackTrace();

            errorMessage = "請確認網路是否穩定";
            Logger.log(UpdateDriverInfoTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(qrId);
            Logger.log("SP NAME: sp_mid_upd_drv_info_s");
            Logger.logException(e);
            failed = true;
        }

        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // A caught background exception skips parsing and reports its stored message.
        if (failed) {
            if (callback != null) {
                callback.onFail(errorMessage);
            }
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(response);

            if (jsonData.optString("status").equals("OK")) {
                JSONArray pktJsonArray = jsonData.getJSONArray("pkt_json");
                // Only the first packet is read; an empty array is a parse error.
                JSONObject rJsonData = pktJsonArray.getJSONObject(0);

                if (rJsonData.getString("rtid").equals("1")) { //成功
                    // On success, rt_usermsg is required: getString throws when it is absent, so
                    // the update reports a parse error even though rtid was "1".
                    String userMsg = rJsonData.getString("rt_usermsg");
                    if (callback != null) {
                        // qrId comes from the constructor, not the reply, so the result echoes
                        // what was sent.
                        callback.onResult(new UpdateResult(userMsg, qrId));
                    }
                } else {
                    // Here the message key is rtusermsg, read leniently with a fixed fallback.
                    errorMessage = rJsonData.optString("rtusermsg", "伺服器格式錯誤(未找到 RT_MSG)");
                    if (callback != null) {
                        callback.onFail(errorMessage);
                    }
                }

            } else {
                errorMessage = jsonData.optString("desc", "伺服器格式錯誤(未找到 DESC)");
                if (callback != null) {
                    callback.onFail(errorMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "伺服器格式錯誤(解析錯誤)";
            Logger.log(UpdateDriverInfoTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(response);
            Logger.logException(e);
            if (callback != null) {
                callback.onFail(errorMessage);
            }
        }
    }

    /**
     * Passed to onResult; as a non-static inner class, each instance keeps a reference to its
     * task.
     */
    public class UpdateResult {
        String userMsg;
        String qrId;

        UpdateResult(String userMsg, String qrId) {
            this.userMsg = userMsg;
            this.qrId = qrId;
        }

        public String getUserMsg() {
            return userMsg;
        }

        public String getQrId() {
            return qrId;
        }
    }
}
