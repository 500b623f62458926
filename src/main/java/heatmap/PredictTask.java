/*
 * Fetches the prediction for one day and hour from the map service and reports a PredictData or an
 * error message to a ResultCallback. The constructor formats the target date and prepares the
 * request body. doInBackground performs the blocking POST and the parse, recording the outcome in
 * fields. onPostExecute reads those fields to choose between onSuccess and onFail.
 */
package heatmap;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictTask extends BaseApiTask<PredictData> {
    private static String MAP_URL = "https://predict.service.example/prCallCar/cgi/get.do/getPrCallCarMap";
    private boolean success = false;
    private String errorMessage;

    private PredictData heatLevels;
    private ResultCallback callback;
    private JSONObject requestJson;

    private String day, hour;
    /**
     * Only the day and hour of tDate are sent, so 14:37 is requested as 14:00.
     */
    public PredictTask(Context context, Date tDate, ResultCallback callback) {
        super(context);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:00");

        this.day = dateFormatter.format(tDate);
        this.hour = hourFormatter.format(tDate);

        this.requestJson = buildRequestJson(day, hour);
        this.callback = callback;
    }

    /**
     * On a JSONException the object keeps whatever fields were put before the failure.
     */
    private JSONObject buildRequestJson(String day, String hour){
        JSONObject ret = new JSONObject();
        try{
            // These AppState values are read when the task is built, not when it runs.
            ret.put("mid", AppState.ipAddress);
            ret.put("fleetid", AppState.extraInfo);
            ret.put("pr_day", day);
            ret.put("pr_time", hour);
            ret.put("os_type", "android");
            ret.put("version_dt", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        // Any failure in the call, in reading the body or in parsing, including PredictData's own
        // exceptions, lands in the catch and leaves success false.
        OkHttpClient client = HttpUtils.createClient(5000);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestJson.toString());
        Request request = HttpUtils.createPostRequest(MAP_URL, body);
        try {
            Response response = client.newCall(request).execute();
            String rawStr = response.body().string();
            JSONObject json = new JSONObject(rawStr);
            String status = json.getString("status");
            // A status other than OK or ERR sets neither field, so onFail receives a null message.
            if (status.equals("OK")) {
                heatLevels = new PredictData(json, day, hour);
                success = true;
            } else if (status.equals("ERR")) {
                errorMessage = json.getString("msg");
            }
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        // success and errorMessage are fields because they carry the outcome from the background
        // step to this step.
        super.onPostExecute();
        if (callback != null) {
            if (success) {
                callback.onSuccess(heatLevels);
            } else {
                callback.onFail(errorMessage);
            }
        }
    }
}
