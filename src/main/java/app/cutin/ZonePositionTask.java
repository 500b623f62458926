/*
 * Sends one JSON request to a gateway endpoint asking to update the position in a cut-in queue,
 * then reports the outcome to a ResultCallback. The body is built once in the constructor from the
 * current AppState values, so later changes to AppState do not reach a task already created.
 * doInBackground posts the body and records success and message in fields. onPostExecute then
 * reads those fields, so it must run after doInBackground has finished.
 */
package app.cutin;

import config.AppState;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.io.IOException;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZonePositionTask extends BaseApiTask{   // 插班:插班位置更新
    private ResultCallback listener;
    private JSONObject request;
    /**
     * Stays false unless the server answers with status OK, so every exception path ends in
     * onFail.
     */
    private boolean success = false;
    private String message = "";

    public ZonePositionTask(Context context, ResultCallback listener) {
        super(context);
        this.listener = listener;
        request = buildRequest();
    }

    private JSONObject buildRequest() {
        JSONObject payload = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            // The gateway picks the server-side query by this sqlid; the fields under data are its
            // parameters.
            payload.put("sqlid", "cutinzoneChangepos");
                data.put("opentarget", "1");
                data.put("virtual_opentarget", AppState.trackingMode);
                data.put("pin12", AppState.sourceName);
                data.put("mid", AppState.ipAddress);
                data.put("sequence_mode", "1");
                data.put("sequence", -1);
            payload.put("data", data);
        } catch (JSONException e) {
        }

        return payload;
    }


    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.getClient();
            Request post = HttpUtils.buildPostRequest(
                    "https://oneapi.dispatch.example/oneApi/cgi/get.do/redirdbgw",
                    RequestBody.create(MediaType.parse("application/json"),request.toString()));
            Response response = client.newCall(post).execute();
            String jsonStr = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The comparison is exact and case-sensitive: {"status":"OK"} succeeds, while "ok"
            // fails, and so does a missing status, which is read as "ERR".
            success = jsonObject.optString("status","ERR").equals("OK");
            // Read even on success, but onPostExecute passes it on only on failure; the suffixes
            // set in the catch blocks below tell I/O, JSON and other errors apart.
            message = jsonObject.optString("msg","插班失敗");
        } catch (IOException e) {
            e.printStackTrace();
            message = "插班失敗(IOE)";
        } catch (JSONException e) {
            e.printStackTrace();
            message = "插班失敗(JE)";
        } catch (Exception e) {
            e.printStackTrace();
            message = "插班失敗(E)";
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (listener!=null) {
            if (success)
                listener.onSuccess(null);
            else
                listener.onFail(message);
        }
    }

}
