/*
 * Registers an offset balance: it posts the work id, three amounts and the device's mid to a fixed
 * endpoint, then parses the reply. doInBackground records the outcome in result, succeeded and
 * failMessage. onPostExecute then reads those fields and calls the listener with either an
 * OffsetRegisterResponse or a message. The body is built in the constructor, so AppState.ipAddress
 * is read when the task is created.
 */
package app.fare2;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONObject;

public class OffsetRegisterTask extends BaseApiTask
{
    /**
     * Passed to HttpUtils.buildTaggedRequest to label this request.
     */
    private static final String logTag = "xb.f";

    private static String registerUrl = "https://ccapi.fleet.example/ccapp/cgi/get.do/midOffsetRegisterBalance";

    private ResultCallback listener;
    private JSONObject requestBody;
    private OffsetRegisterResponse result;

    private String workId;
    private int capAmount;
    private int calculatorAmount ;
    private int meterAmount ;

    /**
     * Set only when the server replies with status "OK"; on every other path it stays false, which
     * sends the listener to onFail.
     */
    private boolean succeeded = false;
    /**
     * Starts empty and is overwritten either by the server's msg or by parserException's text.
     */
    private String failMessage = "";

    public OffsetRegisterTask(Context context, String workId, int capAmount, int calculatorAmount, int meterAmount, ResultCallback listener)
    {
        super(context);
        this.listener = listener;

        this.workId = workId;
        this.capAmount = capAmount;
        this.calculatorAmount = calculatorAmount;
        this.meterAmount = meterAmount;

        this.requestBody = buildRequestBody();
    }

    private JSONObject buildRequestBody()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("mid", AppState.ipAddress);
            jsonObject.put("cap_amt", capAmount);
            jsonObject.put("calculator_amt", calculatorAmount);
            jsonObject.put("meter_amt", meterAmount);
            jsonObject.put("wid", workId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void cancel()
    {

    }

    @Override
    protected void doInBackground()
    {
        OkHttpClient httpClient = HttpUtils.getClient();
        try
        {
            RequestBody body = HttpUtils.createJsonBody(requestBody);

            Request request = HttpUtils.buildTaggedRequest(registerUrl, body, logTag);

            Response response = httpClient.newCall(request).execute();
            // Reads the whole body; a non-JSON body makes the next line throw and ends in the
            // catch.
            String responseText = response.body().string();

            JSONObject json = new JSONObject(responseText);

            // Only an exact, case-sensitive "OK" counts as success; a missing status reads as ""
            // and fails.
            if (json.optString("status").equals("OK"))
            {
                this.result = new OffsetRegisterResponse(json);
                this.succeeded = true;
            }
            else
            {
                // A missing msg key gives an empty string here.
                this.failMessage = json.optString("msg");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure, whether network, empty body or parsing, sets failMessage to the base
            // class's text for the exception.
            this.failMessage = parserException(ex);
        }
    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();
        // With no listener the outcome is dropped.
        if (listener == null)
            return;

        if (succeeded)
            listener.onSuccess(result);
        else
            listener.onFail(failMessage);
    }
}
