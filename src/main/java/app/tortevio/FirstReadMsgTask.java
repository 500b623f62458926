/*
 * Posts a serial number as the form field send_msg_to_drv_sn to the FirstReadMsg endpoint and
 * reports the outcome to a listener. doInBackground sets succeeded and resultMessage, and
 * onPostExecute reads them to choose between onResult and onFail.
 */
package app.tortevio;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstReadMsgTask extends AsyncTask<Void, Integer, Void> {

    private ResultTask.ResultListener<String> callback;
    private String serialNo;
    private boolean succeeded = false;
    private String resultMessage = "";

    public FirstReadMsgTask(String serialNo, ResultTask.ResultListener<String> callback) {
        this.serialNo = serialNo;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // callTimeout limits the whole call, from connecting through reading the body, to 5000 ms.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .callTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();

        try {
            MediaType.parse("application/json");
            FormBody formBody = new FormBody.Builder()
                    .add("send_msg_to_drv_sn", serialNo)
                    .build();

            Request request = new Request.Builder()
                    .url("https://msg.dispatch.example/ReadMsgApi/FirstReadMsg.ashx")
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            formBody.toString();
            String jsonData = response.body().string();

            JSONObject Jobject = new JSONObject(jsonData);
            // Success depends on the HTTP status, not on a JSON field. The body is parsed first,
            // though, so a non-JSON body becomes a format error whatever the status.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                succeeded = true;
                resultMessage = Jobject.getString("ans");
            } else {
                resultMessage = Jobject.getString("err_msg");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Network failures, including the call timeout, give a fixed check-your-network
            // message for onFail.
            resultMessage = "請檢查網路是否正常";
        } catch (JSONException e) {
            e.printStackTrace();
            resultMessage = "格式錯誤";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            if (succeeded) {
                // On success the callback receives an empty string; the ans text stored in
                // resultMessage is not passed on.
                callback.onResult("");
            } else {
                callback.onFail(resultMessage);
            }
        }
    }
}
