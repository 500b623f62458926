package app.fare2;

import ah.b0_2;
import ah.c0_2;
import ah.x_2;
import ah.z_2;

import android.content.Context;

import app.config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a debug fare record with app and device identity; the listener always gets success.
 */
public class DriverFareUploadTask extends BaseApiTask
{
    private static String driverFareUrl = "https://custcomp.fleet.example/api/v3.0/driverfare";

    private TaskCallback listener;

    private JSONObject debugFare;
    private JSONObject requestBody;

    public DriverFareUploadTask(Context context, JSONObject debugFare, TaskCallback listener)
    {
        super(context);
        this.debugFare = debugFare;
        this.listener = listener;
        requestBody = buildRequestBody();
    }

    private JSONObject buildRequestBody()
    {
        JSONObject obj = new JSONObject();

        try
        {
            // A null serial number makes put remove the key, so "WorkId" is then left out of the
            // body.
            obj.put("WorkId", AppState.serialNo);
            obj.put("Mid", AppState.ipAddress);
            obj.put("IsTestAccount", AppState.isEventActive());
            obj.put("Os", "android");
            obj.put("Mvpn", AppState.queryText);
            // Version name and code are fixed here and must be kept in step with the build by
            // hand.
            obj.put("AppVer", "1.10.56");
            obj.put("AppCode", 1105606);
            obj.put("AppId", "173driver");
            obj.put("VirtualAppId", AppState.uniqueKey);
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
        z_2 client = HttpUtils.getClient();

        c0_2 body = c0_2.d(x_2.f("application/json"), requestBody.toString());
        b0_2 request = HttpUtils.buildRequest(driverFareUrl, body);

        try
        {
            // The result and any error are ignored, so onPostExecute cannot tell if the upload
            // worked.
            client.D(request).b();
        }
        catch (Exception ignore) {}
    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();

        if (listener != null)
            listener.onSuccess(null);
    }
}
