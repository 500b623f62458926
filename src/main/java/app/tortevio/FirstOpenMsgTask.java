/*
 * Fetches the messages to show on first open for a device mid, sending max_sn as a form field, and
 * parses msg_list into JsonDrvMessage objects. doInBackground either fills messages and sets
 * success or sets errorMessage. onPostExecute passes through deliverResult, which calls the
 * callback on the main thread. clearCallback lets a caller detach before completion so that
 * nothing is delivered.
 */
package app.tortevio;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortevio.JsonDrvMessage;

public class FirstOpenMsgTask extends AsyncTask<Void, Void, Void> {
    private String mid;
    private String maxSn;
    private ResultTask.ResultListener<ArrayList<JsonDrvMessage>> callback;

    /**
     * Null until a parse succeeds.
     */
    private ArrayList messages;

    /**
     * False by default and set true only after the whole list has parsed.
     */
    private boolean success;
    private String errorMessage;

    public FirstOpenMsgTask(String mid, String maxSn, ResultTask.ResultListener<ArrayList<JsonDrvMessage>> callback) {
        this.mid = mid;
        this.maxSn = maxSn;
        this.callback = callback;
    }

    /**
     * getJSONArray throws when msg_list is missing, and any bad element stops the whole parse, so
     * a partial list is never delivered.
     */
    private ArrayList parseMessages(JSONObject response) throws JSONException {
        ArrayList result = new ArrayList();

        JSONArray array = response.getJSONArray("msg_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            result.add(new JsonDrvMessage(obj));
        }

        return result;
    }

    /**
     * deliverResult checks for null on the main thread, so clearing the callback there before
     * completion suppresses the result; the request itself still runs.
     */
    public void clearCallback() {
        this.callback = null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        OkHttpClient httpClient = new OkHttpClient();
        // A 5 second call timeout; other timeouts keep the client defaults.
        httpClient = httpClient.newBuilder()
                .callTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        String url = "https://drvmsgapi.fleet.example/GetMsgApi/GetFirstOpenMsg.ashx";

        try {
            FormBody formBody = new FormBody.Builder()
                    .add("mid", mid)
                    .add("max_sn", maxSn)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = httpClient.newCall(request).execute();

            formBody.toString();

            String responseText = response.body().string();
            // The HTTP status is not checked; any reply whose body holds a parseable msg_list
            // counts as success.
            messages = parseMessages(new JSONObject(responseText));
            success = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Covers connection failures and the five-second call timeout.
            this.errorMessage = "請檢查網路是否正常";
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A body that is not JSON, or has no valid msg_list, ends here.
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
                this.callback.onResult(messages);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
