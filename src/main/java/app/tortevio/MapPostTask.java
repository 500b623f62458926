/*
 * Posts any map of string pairs as a form to a URL the caller gives, and reports whether the
 * server replied with status 200. doInBackground builds the form from params, sends it with a
 * five-second call timeout, and sets either success or errorMessage. deliverResult, called from
 * onPostExecute on the main thread, then calls the callback.
 */
package app.tortevio;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPostTask extends AsyncTask<Void, Void, Void> {
    private String url;
    /**
     * Every key and value must be a String; any other type throws ClassCastException while the
     * form is built, and that exception is not caught here.
     */
    private HashMap params;
    private ResultTask.ResultListener<String> callback;

    private boolean success;
    private String errorMessage;

    public MapPostTask(String url, HashMap params, ResultTask.ResultListener<String> callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder()
                .callTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

        try {
            FormBody.Builder builder = new FormBody.Builder();
            // Iteration follows HashMap order, so the order of fields in the body is not fixed.
            for (Map.Entry<String, String> entry : (Set<Map.Entry>)this.params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = httpClient.newCall(request).execute();

            formBody.toString();

            String responseText = response.body().string();
            // The body must be JSON even on a 200 reply, or the task fails with the format
            // message.
            JSONObject jsonObject = new JSONObject(responseText);
            int code = response.code();

            if (code == 200) {
                success = true;
            } else {
                // optString gives an empty string when err_msg is absent, so a missing key does
                // not become a format error.
                errorMessage = jsonObject.optString("err_msg");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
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
            // onResult receives errorMessage, which no success path sets, so it is null here.
            if (success)
                this.callback.onResult(errorMessage);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
