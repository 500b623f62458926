/*
 * Sends a debug fare object to a fixed endpoint as a JSON POST, along with device and app
 * identifiers read from AppState, and does not wait on the outcome. The constructor builds the
 * body once, so the AppState values are captured when the task is created, not when doInBackground
 * runs. doInBackground posts the body and ignores both the response and any exception.
 * onPostExecute then calls the listener's onSuccess with null.
 */
package app.fare2;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverFareUploadTask extends BaseApiTask
{
    private static String driverFareUrl = "https://custcomp.fleet.example/api/v3.0/driverfare";

    private ResultCallback listener;

    private JSONObject debugFare;
    private JSONObject requestBody;

    public DriverFareUploadTask(Context context, JSONObject debugFare, ResultCallback listener)
    {
        super(context);
        this.debugFare = debugFare;
        this.listener = listener;
        // Built here rather than in doInBackground, so the body reflects AppState at the moment
        // the task was created.
        requestBody = buildRequestBody();
    }

    private JSONObject buildRequestBody()
    {
        JSONObject obj = new JSONObject();

        // If any put throws, the keys after it are skipped and the partly filled object is still
        // returned and sent.
        try
        {
            obj.put("WorkId", AppState.serialNo);
            obj.put("Mid", AppState.ipAddress);
            obj.put("IsTestAccount", AppState.isEventActive());
            obj.put("Os", "android");
            obj.put("Mvpn", AppState.queryText);
            obj.put("AppVer", "1.10.56");
            obj.put("AppCode", 1105606);
            obj.put("AppId", "173driver");
            obj.put("VirtualAppId", AppState.uniqueKey);
            // Nested as a JSON object, so it serializes inside the body rather than as a quoted
            // string.
            obj.put("DbgFare", debugFare);
        }
        catch (JSONException ignore) {}

        return obj;
    }

    @Override
    public void cancel()
    {

    }

    @Override
    protected void doInBackground()
    {
        OkHttpClient client = HttpUtils.getClient();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
        Request request = HttpUtils.buildRequest(driverFareUrl, body);

        try
        {
            // The response is neither read nor checked, and any exception, including a timeout, is
            // swallowed, so the task always finishes normally.
            client.newCall(request).execute();
        }
        catch (Exception ignore) {}
    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();

        // Called with null after every run, because doInBackground records no outcome to pass on.
        if (listener != null)
            listener.onSuccess(null);
    }
}
