/*
 * Builds the request body from the current position when constructed. On execution it posts that
 * body as JSON, parses the reply's weight settings and then its busy entries, and records either
 * success or an error text. onPostExecute turns that state into at most one callback call:
 * onSuccess with a new GalleZaResult, or onFail with the message. The weight settings decide how
 * each entry's counts become a size and a heat level index.
 */
package galleza;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that posts the device position to the busy-map endpoint, then turns the reply
 * into a list of BusyPoint entries. The outcome goes to the callback in onPostExecute.
 */
public class GalleZaTask
        extends com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask
{
    private com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback callback;

    private ArrayList busyLevels;
    private WeightConfig weightConfig;
    private String url;
    private JSONObject requestBody;
    private String errorMessage = "";
    private boolean succeeded = false;

    public GalleZaTask(Context paramContext, com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback callback_)
    {
        super(paramContext);
        callback = callback_;
        url = "https://api.example/bzy/cgi/get.do/GetBlkBzyMap";
        // The body is built once here, so the position sent is the one in AppState when the task
        // is created, not when it runs.
        requestBody = buildRequestBody();
    }

    /**
     * A JSONException while filling the body is only logged, so the request goes out with whatever
     * fields were already put.
     */
    private JSONObject buildRequestBody()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("radius","2500" );
            object.put("gpsx", AppState.getLongitude());
            object.put("gpsy",AppState.getLatitude());
            object.put("os_type","android");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return object;
    }



    /**
     * Returns the index of the first level whose heat is greater than value, or the last index if
     * none is; an empty list or a negative value gives 0. With heats 2, 4, 8: value 3 gives 1,
     * value 2 gives 1, value 9 gives 2.
     */
    private int findLevelIndex(double value, ArrayList<HeatLevel> levels)
    {
        int count = levels.size();

        if(count == 0)
        {
            return 0;
        }
        if(value < 0)
        {
            return 0;
        }


        for(int index = 0; index < count;index++)
        {
            HeatLevel heatLevel = levels.get(index);
            if(value < heatLevel.getHeat())
            {
                return index;
            }
        }


        return count -1;
    }


    /**
     * A missing busy_data array throws to the caller, but an entry with a missing field is logged
     * and skipped, so the list can be shorter than the array.
     */
    private ArrayList parseBusyData(JSONObject json,WeightConfig weightConfig1) throws JSONException
    {
        ArrayList result = new ArrayList();

        JSONArray busyArray = json.getJSONArray("busy_data");
        for(int index = 0; index < busyArray.length();index++)
        {
            try
            {
                JSONObject item = busyArray.getJSONObject(index);
                int week_fail = item.getJSONObject("week").getInt("fail_num");
                int week_success = item.getJSONObject("week").getInt("success_num");
                int now_fail = item.getJSONObject("now").getInt("fail_num");
                int now_success = item.getJSONObject("now").getInt("success_num");

                double gpsx = item.getDouble("gpsx");
                double gpsy = item.getDouble("gpsy");

                // Same size for every entry, e.g. deltax 100 and deltay 60 give (100 + 60) / 4.0 =
                // 40.0.
                double size = ((double) weightConfig1.getDeltaX() +weightConfig1.getDeltaY()) /4.0;

                // Weighted sum of the four counts times factor; e.g. 3 current successes with
                // weight 2, all else 0, factor 1 gives 6.
                double Fin = ((now_success * weightConfig1.getNowSuccess()) + (now_fail * weightConfig1.getNowFail()) + (week_success * weightConfig1.getWeekSuccess()) + (week_fail * weightConfig1.getWeekFail())) * weightConfig1.getFactor();
                // Clamping to at least 1 keeps the logarithm defined and non-negative, since
                // log(1) = 0.
                if(Fin <= 1)
                {
                    Fin = 1;
                }
                if("log2".equals(weightConfig1.getMath()))
                {
                    // Base-2 log by change of base, so 6 becomes about 2.585; any math value other
                    // than log2 or log10 leaves the score linear.
                    Fin = Math.log(Fin) / Math.log(2);
                }
                else if ("log10".equals(weightConfig1.getMath()))
                {
                    Fin = Math.log(Fin) / Math.log(10);
                }

                int levelIndex = findLevelIndex(Fin,weightConfig1.getLevels());
                BusyPoint attr = new BusyPoint(gpsx,gpsy,size,levelIndex);
                result.add(attr);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * On a parse failure the all-zero default is returned: factor 0 makes every score 0, clamped
     * to 1 with no log, the level list is empty and the size is 0, so every point gets level 0.
     */
    private WeightConfig parseWeightConfig(JSONObject json)
    {
        WeightConfig weightConfig = new WeightConfig();

        try
        {
            weightConfig = new WeightConfig(json);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return weightConfig;
    }

    @Override
    public void cancel()
    {

    }

    @Override
    protected void doInBackground()
    {
        OkHttpClient client = HttpUtils.createClient(10000L);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),requestBody.toString());

        Request request = HttpUtils.buildPostRequest(url,body);

        try
        {
            Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONObject jsonObject = new JSONObject(result);

            // Weights are parsed first because parseBusyData needs them for every entry.
            weightConfig = parseWeightConfig(jsonObject);
            busyLevels = parseBusyData(jsonObject,weightConfig);


            succeeded = true;
        }
        catch(Exception e)
        {
            // Any failure in the block, whether network, a missing body or bad JSON, leaves
            // succeeded false.
            errorMessage = parserException(e);
        }




    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();

        if(callback != null)
        {
            if(succeeded)
            {
                // The result is created here, so its timestamp marks delivery time, which
                // GalleZaLoader uses as the start of its cache window.
                callback.onSuccess(new GalleZaResult(busyLevels,weightConfig));
            }
            else
            {
                callback.onFail(errorMessage);
            }

        }
    }
}
