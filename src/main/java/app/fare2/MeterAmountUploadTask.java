/*
 * Uploads one meter amount as a JSON POST, stamped with the current local time and with
 * identifiers from AppState. The body is built once in the constructor, so trans_time records when
 * the task was created, not when it runs. doInBackground sends the body, closes the response
 * without reading it, and passes any exception to the base class's parserException. There is no
 * listener, so the outcome is not reported to a caller.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

public class MeterAmountUploadTask extends BaseApiTask
{
    private JSONObject requestBody;

    public MeterAmountUploadTask(Context context, int meterAmount)
    {
        super(context);
        this.requestBody = buildRequestBody(meterAmount);
    }

    private JSONObject buildRequestBody(int meterAmount)
    {
        JSONObject jobj = new JSONObject();
        try
        {
            // Uses the device's default time zone and locale, with a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String trans_time = sdf.format(new Date());

            // A null serial number becomes an empty string, so the work_id key is still present in
            // the body.
            jobj.put("work_id", AppState.serialNo == null ? "" : AppState.serialNo);
            jobj.put("mid", AppState.ipAddress);
            // Sent as a string, so 350 becomes "350".
            jobj.put("amount", String.valueOf(meterAmount));
            jobj.put("trans_time", trans_time);
            jobj.put("pin10", AppState.region);
            jobj.put("pin12", AppState.sourceName);
        }
        catch (JSONException ex)
        {
            // After a JSONException the partly filled object is still returned and sent.
            Logger.d(ex);
        }

        return jobj;
    }

    @Override
    public void cancel()
    {

    }

    @Override
    protected void doInBackground()
    {
        String url = "https://dphWatApi.fleet.example/dphWatApi/cgi/get.do/midWidMeterAmtUp";
        OkHttpClient httpClient = HttpUtils.getClient();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
        Request request = HttpUtils.buildRequest(url, body);
        try
        {
            // Closing releases the connection; the status and body are ignored.
            httpClient.newCall(request).execute().close();
        }
        catch (Exception ex)
        {
            // The message that parserException returns is discarded.
            parserException(ex);
        }
    }
}
