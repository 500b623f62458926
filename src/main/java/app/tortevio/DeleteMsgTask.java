/*
 * Asks the message server to delete the messages named by a serial-number string, posted as a form
 * field. doInBackground runs on a background thread and sets success or errorMessage.
 * onPostExecute hands off to deliverResult on the main thread, which calls onResult with an empty
 * string or onFail with the message. Each run builds its own OkHttpClient with a five-second call
 * timeout.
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

public class DeleteMsgTask extends AsyncTask<Void, Void, Void> {
    /**
     * Sent unchanged as send_msg_to_drv_sn_arr, in whatever format the caller supplies.
     */
    private String msgSnArray;
    private ResultTask.ResultListener<String> callback;

    private boolean success = false;
    private String errorMessage = "";

    public DeleteMsgTask(String msgSnArray, ResultTask.ResultListener<String> callback) {
        this.msgSnArray = msgSnArray;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A new client for each task; newBuilder keeps the defaults and adds a timeout that covers
        // the whole call.
        OkHttpClient httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder()
                .callTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        String url = "https://drvmsgapi.fleet.example/DeleteMsgApi/DeleteMsg.ashx";

        try {
            FormBody formBody = new FormBody.Builder()
                    .add("send_msg_to_drv_sn_arr", msgSnArray)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = httpClient.newCall(request).execute();

            formBody.toString();

            String responseText = response.body().string();
            // Parsed before the status check, so even a 200 reply needs a JSON body, or the task
            // fails with the format message.
            JSONObject responseJson = new JSONObject(responseText);
            int code = response.code();

            // Only 200 counts as success; any other code, including other 2xx codes, takes the
            // else branch.
            if (code == 200) {
                success = true;
            } else {
                // getString throws when err_msg is missing, which turns this into the format error
                // message.
                this.errorMessage = responseJson.getString("err_msg");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Covers connection failures and the call timeout.
            this.errorMessage = "請檢查網路是否正常";
        } catch (JSONException ex) {
            ex.printStackTrace();
            this.errorMessage = "格式錯誤";
        }
        return null;
    }

    protected void deliverResult(Void aVoid) {
        // Calls the base onPostExecute directly rather than this class's override, so there is no
        // recursion back into deliverResult.
        super.onPostExecute(aVoid);

        if (this.callback != null) {
            if (success)
                this.callback.onResult("");
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
