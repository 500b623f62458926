/*
 * Asks the server for the record list tied to a pin12 and mvpn pair and reduces the first record
 * to a summary string. The task runs once through AsyncTask. doInBackground posts the JSON from
 * buildRequest and returns the raw reply. onPostExecute then runs on the main thread, parses the
 * reply, and calls the listener's onResult with a CarCheckResult or onFail with a message. A
 * caught exception in the background step sets errorMessage and failed, and onPostExecute then
 * reports that message without parsing.
 */
package app.pay;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.Cancellable;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import crashlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCheckTask extends AsyncTask<Void, Void, String> implements Cancellable {
    private String pin12;
    private String mvpn;

    public CarCheckTask(String pin12, String mvpn, ResultTask.ResultListener callback) {
        this.pin12 = pin12;
        this.mvpn = mvpn;
        this.callback = callback;
    }

    /**
     * The request holds fixed fields plus the two constructor values. The token is the same value
     * logged as the SP NAME when the network step fails.
     */
    private JSONObject buildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("target", "app2_pkd");
        jsonObject.put("mid", "");
        jsonObject.put("token", "sp_chkcar_get_chkcar_s");
        jsonObject.put("uid_ref", "ip");
        jsonObject.put("version", "1.10.56");
        jsonObject.put("payload", "");
        jsonObject.put("pin12", pin12);
        jsonObject.put("mvpn", mvpn);

        return jsonObject;
    }

    private String errorMessage = "";
    private ResultTask.ResultListener callback;
    private boolean failed = false;

    @Override
    protected String doInBackground(Void... av) {

        // A new client is built per task. The 5000 ms call timeout bounds the whole call,
        // including the body read, and expiry surfaces as an IOException.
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

            // The HTTP status is not checked, so any reply body reaches onPostExecute and the JSON
            // fields alone decide success.
            return client.newCall(request).execute().body().string();

        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "請輸入正確格式";
            Logger.log(CarCheckTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.logException(e);
            failed = true;

        } catch (IOException e) {
            e.printStackTrace();

            errorMessage = "請確認網路是否穩定";
            Logger.log(CarCheckTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(pin12);
            Logger.log(mvpn);
            Logger.log("SP NAME: sp_chkcar_get_chkcar_s");
            Logger.logException(e);
            failed = true;
        }

        // Reached only after a caught exception; failed is already true, so this empty string is
        // never parsed.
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
                JSONArray pktJsonArray = jsonData.getJSONArray("pkt_json");
                // Only the first packet is read; an empty pkt_json array throws JSONException and
                // is reported as a parse error.
                JSONObject rJsonData = pktJsonArray.getJSONObject(0);

                if (rJsonData.getString("rtid").equals("1")) { //成功
                    // These fields are all required: if any is missing, the whole reply becomes a
                    // parse error rather than a partial result.
                    String pin12 = rJsonData.getString("rt_pin12");
                    String mvpn = rJsonData.getString("rt_mvpn");
                    String carId = rJsonData.getString("rt_carid");
                    String summary;
                    JSONArray rtChkCar = rJsonData.getJSONArray("rt_chkcar_list");
                    if (rtChkCar.length() == 0) {
                        summary = "無驗車紀錄";

                    } else {
                        // only the first check record is summarised
                        JSONArray listItem = rtChkCar.getJSONArray(0);
                        StringBuilder sb = new StringBuilder();
                        // The first element of rt_chkcar_list must itself be an array, or the
                        // reply is a parse error. A two-item record such as ["A", "B"] becomes "A:
                        // B", and an empty record gets the same fixed text as an empty list.
                        if (listItem.length() == 2) {
                            sb.append(listItem.getString(0));
                            sb.append(": ");
                            sb.append(listItem.getString(1));
                        } else if (listItem.length() == 0) {
                            sb.append("無驗車紀錄");
                        } else {
                            // Any other length joins the items with newlines, so ["a", "b", "c"]
                            // becomes "a\nb\nc" and ["x"] becomes "x". The length check keeps a
                            // separator from going before the first item.
                            for (int i = 0; i < listItem.length(); i++) {
                                if (sb.length() != 0) {
                                    sb.append("\n");
                                }
                                sb.append(listItem.getString(i));
                            }
                        }

                        summary = sb.toString();
                    }

                    if (callback != null) {
                        callback.onResult(new CarCheckResult(pin12, mvpn, carId, summary));
                    }
                } else {
                    errorMessage = rJsonData.optString("rt_usermsg", "伺服器格式錯誤(未找到 RT_MSG)");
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
            Logger.log(CarCheckTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(response);
            Logger.logException(e);
            if (callback != null) {
                callback.onFail(errorMessage);
            }
        }
    }

    /**
     * Handed to onResult; as a non-static inner class, each instance keeps a reference to its
     * task. pin12 has no getter, so callers read carId, mvpn and summary.
     */
    public class CarCheckResult {
        String pin12;
        String mvpn;
        String carId;
        String summary;

        public CarCheckResult(String pin12, String mvpn, String carId, String summary) {
            this.pin12 = pin12;
            this.mvpn = mvpn;
            this.carId = carId;
            this.summary = summary;
        }

        public String getCarId() {
            return carId;
        }

        public String getMvpn() {
            return mvpn;
        }

        public String getSummary() {
            return summary;
        }
    }

    @Override
    public void cancel() {
        // Only detaches the listener; AsyncTask.cancel is not called, so the request still runs
        // and its outcome is dropped at the null checks.
        callback = null;
    }
}
