package app.fare2;

import ah.b0_2;
import ah.c0_2;
import ah.x_2;
import ah.z_2;

import android.content.Context;

import app.config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Sends the current meter amount with a local timestamp; the response is never read and no
 * callback is given.
 */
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
            // Uses the device time zone and default locale, producing text such as "2000-01-31
            // 13:05:09".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String trans_time = sdf.format(new Date());

            // A null serial number is sent as an empty string so the key is always present.
            jobj.put("work_id", AppState.serialNo == null ? "" : AppState.serialNo);
            jobj.put("mid", AppState.ipAddress);
            // The amount goes out as a string, unlike the numeric amounts in the offset request.
            jobj.put("amount", String.valueOf(meterAmount));
            jobj.put("trans_time", trans_time);
            jobj.put("pin10", AppState.region);
            jobj.put("pin12", AppState.sourceName);
        }
        catch (JSONException ex)
        {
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
        z_2 httpClient = HttpUtils.getClient();

        c0_2 body = c0_2.d(x_2.f("application/json"), requestBody.toString());
        b0_2 request = HttpUtils.buildRequest(url, body);
        try
        {
            // The response is discarded and failures are only passed to parserException.
            httpClient.D(request).b();
        }
        catch (Exception ex)
        {
            parserException(ex);
        }
    }
}
