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

/**
 * Returns a scanned driver QR code, already unbound from its team, to the pool of free codes. On success
 * onResult gets the server's user message.
 */
public class RecycleTask extends AsyncTask<Void, Void, String> {
    private String mvpn;
    private String qrCode;

    public RecycleTask(String mvpn, String qrCode, ResultTask.ResultListener callback) {
        this.mvpn = mvpn;
        this.qrCode = qrCode;
        this.callback = callback;
    }

    private JSONObject buildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("target", "pay_sgw");
        jsonObject.put("mid", "");
        jsonObject.put("token", "sp_mem_recycle_qrid_s");
        jsonObject.put("version", "1.10.56");
        jsonObject.put("payload", "");
        jsonObject.put("mvpn", mvpn);
        jsonObject.put("qrcode", qrCode);

        return jsonObject;
    }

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
            MediaType contentType = MediaType.parse("application/json");

            String rawJson = buildRequest().toString();
            RequestBody body = RequestBody.create(contentType, rawJson);

            Request request = new Request
                    .Builder()
                    .url("https://redir.backend.example/redir/get.do/redir")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();

            return client.newCall(request).execute().body().string();

        } catch (JSONException e) {
            e.printStackTrace();

            errorMessage = "請輸入正確格式";
            Logger.log(RecycleTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.logException(e);
            failed = true;

        } catch (IOException e) {
            e.printStackTrace();

            errorMessage = "請確認網路是否穩定";
            Logger.log(RecycleTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(qrCode);
            Logger.log("SP NAME: sp_mem_recycle_qrid_s");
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
                JSONArray pktJsonArray = jsonData.getJSONArray("pkt_json");
                JSONObject rJsonData = pktJsonArray.getJSONObject(0);

                if (rJsonData.getString("rtid").equals("1")) { //成功
                    if (callback != null) {
                        callback.onResult(rJsonData.optString("rtusermsg"));
                    }
                } else {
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
            Logger.log(RecycleTask.class.getSimpleName());
            Logger.log(errorMessage);
            Logger.log(response);
            Logger.logException(e);
            if (callback != null) {
                callback.onFail(errorMessage);
            }
        }
    }
}
