/*
 * Fetches the answer for one message serial number and passes the whole parsed JSON reply to the
 * callback. doInBackground parses the body into response before looking at the status. The
 * callback receives that reply only when the status is 200; otherwise it gets err_msg or a fixed
 * error text. deliverResult, called from onPostExecute, does the delivery on the main thread.
 */
package app.tortevio;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnMsgAnswerTask extends AsyncTask<Void, Void, Void> {
    private String msgSn;
    private ResultTask.ResultListener<JSONObject> callback;

    private boolean success = false;
    private String errorMessage = "";

    /**
     * Holds the parsed reply; it is kept on a non-200 status too, but only passed on when success
     * is true.
     */
    private JSONObject response;

    public ReturnMsgAnswerTask(String msgSn, ResultTask.ResultListener<JSONObject> callback) {
        this.callback = callback;
        this.msgSn = msgSn;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder()
                .callTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        String url = "https://drvmsgapi.fleet.example/GetReturnMsgAnswerApi/GetReturnMsgAnswer.ashx";

        try {
            FormBody formBody = new FormBody.Builder()
                    .add("send_msg_to_drv_sn", msgSn)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response httpResponse = httpClient.newCall(request).execute();

            formBody.toString();

            String responseText = httpResponse.body().string();
            // Parsed before the status check, so a non-JSON body fails with the format message
            // whatever the code.
            this.response = new JSONObject(responseText);

            int code = httpResponse.code();
            // Only 200 counts as success; any other code takes the else branch.
            if (code == 200) {
                success = true;
            } else {
                // getString throws when err_msg is missing, which turns this into the format error
                // message.
                this.errorMessage = response.getString("err_msg");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Covers connection failures and the five-second call timeout.
            this.errorMessage = "請檢查網路是否正常";
        } catch (JSONException ex) {
            ex.printStackTrace();
            this.errorMessage = "格式錯誤";
        }
        return null;
    }

    protected void deliverResult(Void aVoid) {
        // Calls the base onPostExecute directly, which avoids recursing through this class's
        // override.
        super.onPostExecute(aVoid);

        if (this.callback != null) {
            if (success)
                this.callback.onResult(this.response);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
