/*
 * Looks up a payment voucher for a given time by posting a stored-procedure request to a fixed
 * endpoint and parsing the reply into a VoucherDetail. The constructor formats the time and builds
 * the body. doInBackground posts it, checks payload.sp_retid, and fills either detail or
 * errorMessage. onPostExecute then reports one of the two to the listener. VoucherDetail turns
 * three compact timestamp strings into epoch milliseconds and keeps each timestamp's GPS pair only
 * when that timestamp parses.
 */
package app.fare2;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.content.Context;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.common.DateFormatter;
import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherQueryTask extends BaseApiTask
{
    private final String url = "https://payapi.fleet.example/ebill/ppe_exec_sp.php";

    private ResultCallback listener;
    private JSONObject requestBody;
    private VoucherDetail detail;
    private boolean succeeded = false;
    /**
     * Null until a non-success reply or an exception sets it.
     */
    private String errorMessage;

    public VoucherQueryTask(Context context, long timeMillis, ResultCallback listener)
    {
        super(context);
        this.listener = listener;
        // The time goes into onTime in the form that DateFormatter.formatCompact produces.
        this.requestBody = buildRequestBody(timeMillis);
    }

    private JSONObject buildRequestBody(long timeMillis)
    {
        JSONObject obj = new JSONObject();
        try
        {
            // Names the server-side procedure to run; mid identifies the device from AppState.
            obj.put("exec_spid", "drvQryPayid");
            obj.put("mid", AppState.ipAddress);
            obj.put("onTime", DateFormatter.formatCompact(timeMillis));
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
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
        String tag = "QueryOldVoucherApi";
        // Built outside the try, so an exception while building the request is not caught in this
        // method.
        Request request = HttpUtils.buildTaggedRequest(url, HttpUtils.createJsonBody(requestBody), tag);

        try
        {
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            JSONObject res = new JSONObject(responseText);

            // getJSONObject and getString throw when payload or sp_retid is missing, and the catch
            // turns that into parserException's message.
            String spRetId = res.getJSONObject("payload").getString("sp_retid");
            // Only a value that reads as "1" counts as success; anything else takes the error
            // branch.
            if (spRetId.equals("1"))
            {
                JSONObject payload = res.getJSONObject("payload");
                this.detail = new VoucherDetail(payload);

                succeeded = true;
            }
            else
            {
                // Read from the top level of the reply, not from payload; if absent it becomes an
                // empty string.
                errorMessage = res.optString("sp_retmsg");
            }
        }
        catch (Exception ex)
        {
            errorMessage = parserException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();
        if (listener == null)
            return;

        if (succeeded)
            listener.onSuccess(detail);
        else
            listener.onFail(errorMessage);
    }

    /**
     * One voucher's fields. Each timestamp is in epoch milliseconds, and 0 means absent or
     * unparseable. Each timestamp has its own GPS pair.
     */
    public static class VoucherDetail
    {
        private double bh5TransGpsX;
        private double bh5TransGpsY;
        private double offGpsX;
        private double offGpsY;
        private double hailGpsX;
        private double hailGpsY;
        private String payId;
        private String wid;
        private String trip;
        private String hailAddr;
        private long hailTimeMillis = 0L;
        private long bh5TransTimeMillis = 0L;
        private long offTimeMillis = 0L;

        public VoucherDetail(JSONObject obj)
        {
            // Expects 14 digits of year, month, day, hour, minute and second run together, read in
            // the device's default time zone.
            DateFormat dfTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

            payId = obj.optString("payid");
            wid = obj.optString("wid");
            trip = obj.optString("trip");
            hailAddr = obj.optString("hailAddr");

            try
            {
                // A missing key gives "", which makes parse throw; the millis then stay 0 and the
                // GPS pair stays 0.0.
                Date hailTime = dfTime.parse(obj.optString("hailTime"));
                if (hailTime != null)
                {
                    hailTimeMillis = hailTime.getTime();
                    // Read only once the time has parsed; if a coordinate key is missing,
                    // optDouble yields NaN.
                    hailGpsY = obj.optDouble("hailGPS_y");
                    hailGpsX = obj.optDouble("hailGPS_x");
                }
            }
            catch (ParseException ex)
            {
                ex.printStackTrace();
            }

            // Each timestamp has its own try, so one bad value does not stop the others from being
            // read.
            try
            {
                Date transTime = dfTime.parse(obj.optString("BH5transTime"));
                if (transTime != null)
                {
                    bh5TransTimeMillis = transTime.getTime();
                    bh5TransGpsY = obj.optDouble("BH5transGPS_y");
                    bh5TransGpsX = obj.optDouble("BH5transGPS_x");
                }
            }
            catch (ParseException ex)
            {
                ex.printStackTrace();
            }

            try
            {
                Date offTime = dfTime.parse(obj.optString("offTime"));
                if (offTime != null)
                {
                    offTimeMillis = offTime.getTime();
                    offGpsY = obj.optDouble("offGPS_y");
                    offGpsX = obj.optDouble("offGPS_x");
                }
            }
            catch (ParseException ex)
            {
                ex.printStackTrace();
            }
        }

        public double getBh5TransGpsX()
        {
            return bh5TransGpsX;
        }

        public double getBh5TransGpsY()
        {
            return bh5TransGpsY;
        }

        public double getOffGpsX()
        {
            return offGpsX;
        }

        public double getOffGpsY()
        {
            return offGpsY;
        }

        public long getOffTimeMillis()
        {
            return offTimeMillis;
        }

        public String getPayId()
        {
            return payId;
        }

        public long getBh5TransTimeMillis()
        {
            return bh5TransTimeMillis;
        }

        /**
         * 0 is the value left when BH5transTime is missing or fails to parse, so this reports
         * whether that parse succeeded.
         */
        public boolean hasBh5Trans()
        {
            return bh5TransTimeMillis != 0;
        }

        public boolean hasOffTime()
        {
            return offTimeMillis != 0;
        }

        /**
         * optString never returns null, so this is false only when payid is missing or empty.
         */
        public boolean hasPayId()
        {
            return !payId.isEmpty();
        }

        /**
         * As with payId, false only when trip is missing or empty.
         */
        public boolean hasTrip()
        {
            return !trip.isEmpty();
        }

        public String getTrip()
        {
            return trip;
        }
    }
}
