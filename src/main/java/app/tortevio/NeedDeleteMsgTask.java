/*
 * Asks the message server which message serial numbers the device mid should delete, and parses
 * delete_msg_list into a list of strings. doInBackground either sets deleteMsgList and success or
 * sets errorMessage. deliverResult, reached from onPostExecute on the main thread, passes the list
 * or the message to the callback. Each run uses its own client with a five-second call timeout.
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

public class NeedDeleteMsgTask extends AsyncTask<Void, Void, Void> {
    String mid;
    private ResultTask.ResultListener<ArrayList<String>> callback;

    /**
     * Null until a parse succeeds.
     */
    private ArrayList deleteMsgList;

    private boolean success;
    private String errorMessage;

    public NeedDeleteMsgTask(String mid, ResultTask.ResultListener<ArrayList<String>> callback) {
        this.mid = mid;
        this.callback = callback;
    }

    /**
     * An empty array gives an empty list and still counts as success; a missing key throws, and
     * the task fails with the format message.
     */
    private ArrayList parseDeleteList(JSONObject response) throws JSONException {
        ArrayList result = new ArrayList();

        JSONArray array = response.getJSONArray("delete_msg_list");
        for (int i = 0; i < array.length(); i++) {
            String sn = array.getString(i);
            result.add(sn);
        }

        return result;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder()
                .callTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        String url = "https://drvmsgapi.fleet.example/GetNeedDeleteMsgApi/GetNeedDeleteMsg.ashx";

        try {
            FormBody formBody = new FormBody.Builder()
                    .add("mid", mid)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = httpClient.newCall(request).execute();

            formBody.toString();

            String responseText = response.body().string();
            // The HTTP status is not checked; any body with a parseable delete_msg_list counts as
            // success.
            deleteMsgList = parseDeleteList(new JSONObject(responseText));
            success = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Covers connection failures and the call timeout.
            this.errorMessage = "請檢查網路是否正常";
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A body that is not JSON, or has no delete_msg_list, ends here.
            this.errorMessage = "格式錯誤";
        }
        return null;
    }

    protected void deliverResult(Void aVoid) {
        // Calls the base onPostExecute directly, which avoids recursing through this class's
        // override.
        super.onPostExecute(aVoid);

        // A null callback drops the outcome.
        if (this.callback != null) {
            if (success)
                this.callback.onResult(deleteMsgList);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
