/*
 * Fetches the driver's level from the wallet service and reports it only when a full reply was
 * parsed. The JSON body is built once at construction from a newly created Credentials object.
 * doInBackground posts it, turns DrvLevelMsg and Txable into a LevelResult and sets done;
 * onPostExecute calls onSuccess only when done is set and level exists.
 */
package app.wallet;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Credentials;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

public class LevelCheckTask extends BaseApiTask {
    private ResultCallback callback;
    private LevelResult level = null;
    private boolean done = false;
    private JSONObject requestBody = buildRequestBody(new Credentials());

    public LevelCheckTask(Context context, ResultCallback c) {
        super(context);
        callback = c;
    }

    private JSONObject buildRequestBody(Credentials c) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("DrvPin12", c.getPin12());
            requestData.put("DrvMid", c.getMid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(20000);

        final String url = "https://drv-wallet.wallet-service.example/api/v1.1/level/driver";
        RequestBody requestBody = RequestBody
            .create(MediaType.parse("application/json"), this.requestBody.toString());
        Request request = HttpUtils.buildPostRequest(url, requestBody);
        Call call = client.newCall(request);

        Response response = null;
        try {
            response = call.execute();
            if (response.code() == 200) {
                String content = response.body().string();
                JSONObject jsonObject = new JSONObject(content);
                // A missing DrvLevelMsg becomes an empty string instead of failing the parse.
                String message = jsonObject.optString("DrvLevelMsg", "");
                // getBoolean throws when Txable is missing or not a boolean; the empty catch below
                // swallows it, so level stays null and done stays false.
                boolean transferable = jsonObject.getBoolean("Txable");
                level = new LevelResult(message, transferable);
                done = true;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // On any failure the callback is not called at all, not even onFail, so the caller simply
        // hears nothing.
        if (callback == null || !done || level == null) {
            return;
        }
        callback.onSuccess(level);
    }
}
