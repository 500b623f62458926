/*
 * Sends a route summary taken from a NavigationState as JSON and marks the route finished when the
 * server replies with status OK. The payload is built in the constructor, so it reflects the route
 * as it stood when the task was created, not when it runs.
 */
package app.trip2;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteLogUploadTask extends BaseApiTask
{
    private NavigationState tracker;

    private JSONObject payload;

    public RouteLogUploadTask(Context context, NavigationState tracker)
    {
        super(context);

        this.tracker = tracker;
        this.payload = buildPayload();
    }

    private JSONObject buildPayload()
    {
        JSONObject payload = new JSONObject();

        // A JSONException leaves the payload holding only the fields put before it.
        try
        {
            payload.put("work_id", AppState.serialNo);
            payload.put("mid", AppState.ipAddress);
            payload.put("src", "android");
            payload.put("distance", tracker.getTotalDistance());
            payload.put("st_dt", tracker.getStartTime());
            payload.put("end_dt", tracker.getEndTime());
            // For both ends of the route, x carries the longitude and y the latitude.
            payload.put("st_x", tracker.getStartPosition().longitude);
            payload.put("st_y", tracker.getStartPosition().latitude);
            payload.put("end_x", tracker.getEndPosition().longitude);
            payload.put("end_y", tracker.getEndPosition().latitude);

        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return payload;
    }

    @Override
    protected void doInBackground()
    {
        OkHttpClient http = HttpUtils.createClient(5000L);
        Request request = HttpUtils.buildRequest("https://route-api.example/bzyApi/cgi/get.do/widEstSpeedLog", RequestBody.create(MediaType.parse("application/json"), payload.toString()));

        try
        {
            // The call blocks until the reply arrives, and the whole body is read as a string
            // before it is parsed.
            String apiRes = http.newCall(request).execute().body().string();
            JSONObject jsonObj = new JSONObject(apiRes);
            String status = jsonObj.getString("status");

            // Any other status, a network error or an unreadable reply leaves the route
            // unfinished, and the task makes no second attempt.
            if (status.equals("OK"))
            {
                tracker.markFinished();
            }
        }
        catch (Exception ex)
        {
            // upload failures are ignored
        }
    }

    @Override
    public void cancel()
    {

    }
}
