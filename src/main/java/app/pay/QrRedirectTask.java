/*
 * Looks up payment details for a scanned QR code. It posts the code and mvpn to a redirect gateway
 * on the AsyncTask background thread, then parses the reply on the main thread. The listener
 * receives either a RedirectResult or an error message. requestRedirect and handleResponse share
 * the hasError and errorMessage fields, so a request-side failure stops handleResponse before it
 * parses the empty body.
 */
package app.pay;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

/**
 * QR code 轉址查詢 Task
 *
 * 功能：以 QR code 向轉址服務查詢車輛付款資訊
 */
public class QrRedirectTask extends AsyncTask {

    private String qrCode;
    private String mvpn;
    private String errorMessage = "";
    private boolean hasError = false;

    private ResultTask.ResultListener callback;

    public QrRedirectTask(String mvpn, String qrCode, ResultTask.ResultListener callback) {
        this.mvpn = mvpn;
        this.qrCode = qrCode;
        this.callback = callback;
    }

    /**
     * Fixed gateway fields surround the two caller values; only mvpn and qrcode vary between
     * tasks.
     */
    private JSONObject buildRequest() throws JSONException {
        JSONObject json = new JSONObject();


        json.put("mvpn", mvpn);

        json.put("target", "pay_sgw");
        json.put("mid", "");
        json.put("uid_ref", "ip");
        json.put("token", "sp_mem_upd_qrid_s");

        json.put("version", "1.10.56");
        json.put("qrcode", qrCode);
        json.put("enforce", "1");
        json.put("payload", "");
        json.put("uid", "");

        return json;
    }

    /**
     * Blocking POST that returns the body text. It returns an empty string when building the
     * request or the network call fails, and in those cases sets errorMessage and hasError for
     * handleResponse.
     */
    protected String requestRedirect(Void... voids) {

        // 逾時設定 5000 毫秒
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();

        String responseBody = "";

        try {

            RequestBody postBody = RequestBody.create(MediaType.parse("application/json"), buildRequest().toString());

            Request request = new Request.Builder()
                    .url("https://gateway.example/redir/get.do/redir")
                    .post(postBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            responseBody = response.body().string();

        } catch (JSONException e) {
            e.printStackTrace();
            // Inside this try only buildRequest can throw JSONException, so the message asks for
            // correctly formatted input.
            errorMessage = "請輸入正確格式";
            Logger.log(QrRedirectTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.error(e);
            hasError = true;
        } catch (IOException e) {
            e.printStackTrace();
            // IOException covers timeouts and connection errors; the QR code and procedure name
            // are logged for tracing.
            errorMessage = "請確認網路是否穩定";
            Logger.log(QrRedirectTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(qrCode);
            Logger.log("SP NAME: sp_mem_upd_qrid_s");
            Logger.error(e);
            hasError = true;
        }

        return responseBody;
    }

    protected void handleResponse(String response) {
        super.onPostExecute(response);

        // Request-side failures go to the listener unchanged and parsing is skipped.
        if (hasError) {
            if (callback != null) {
                callback.onFail(errorMessage);
            }
            return;
        }

        try {
            JSONObject resp = new JSONObject(response);
            String status = resp.optString("status");

            if (status.equals("OK")) {

                // Only the first entry of pkt_json is read. A missing or empty array, or any
                // missing rt_ field, throws JSONException and ends in the parse-error branch.
                JSONObject json = resp.getJSONArray("pkt_json").getJSONObject(0);
                String rtid = json.getString("rtid");

                // Only rtid 1 builds a result; any other value fails with rtusermsg, or a fixed
                // text when rtusermsg is absent.
                if (rtid.equals("1")) {
                    String qrId = json.getString("rt_qrid");
                    String pin = json.getString("rt_pin12");
                    String groupId = json.getString("rt_grpid");
                    String merchantId = json.getString("rt_mid");
                    String carNo = json.getString("rt_carno");

                    if (callback != null) {
                        // The constructor order is mvpn, pin, merchant id, car number, QR id,
                        // group id, which differs from the order the fields are read above.
                        callback.onResult(new RedirectResult(mvpn, pin, merchantId, carNo, qrId, groupId));
                    }
                } else {

                    errorMessage = json.optString("rtusermsg", "伺服器格式錯誤(未找到 RT_MSG)");


                    if (callback != null) {
                        callback.onFail(errorMessage);
                    }
                }
            } else {
                // A non-OK or missing status fails with the reply's desc, or a fixed text when
                // desc is absent.
                errorMessage = resp.optString("desc", "伺服器格式錯誤(未找到 DESC)");

                if (callback != null) {
                    callback.onFail(errorMessage);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Covers both a body that is not JSON and missing required keys; the raw response is
            // logged with the error.
            errorMessage = "伺服器格式錯誤(解析錯誤)";

            Logger.log(QrRedirectTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(response);
            Logger.error(e);

            if (callback != null) callback.onFail(errorMessage);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The executor's arguments are not used.
        return requestRedirect();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground returns the String from requestRedirect.
        handleResponse((String) o);
    }

    /**
     * 查詢結果
     */
    public class RedirectResult {
        /**
         * Fields are package-private and set only by the constructor; the getters return them as
         * stored, with getPin returning pin12.
         */
        String mvpn;

        String pin12;         // PIN Code
        String mid;            // Merchant ID
        String carNo;         // Car Number
        String qrId;          // QR ID
        String groupId;       // Group ID

        public RedirectResult(String mvpn, String pin, String mid, String carNo, String qrId, String groupId) {
            this.mvpn = mvpn;

            this.pin12 = pin;
            this.mid = mid;
            this.carNo = carNo;
            this.qrId = qrId;
            this.groupId = groupId;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getMid() {
            return mid;
        }

        public String getMvpn() {
            return mvpn;
        }

        public String getPin() {
            return pin12;
        }

        public String getQrId() {
            return qrId;
        }
    }
}
