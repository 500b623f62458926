/*
 * Sends the driver's district choices as a JSON body to the same endpoint the loader reads from.
 * The body is built once in the constructor from three AppState values plus each District's id and
 * checked state. doInBackground sends it through HttpUtils and maps the status code to success or
 * an error text. onPostExecute reports the outcome to the callback unless cancel has cleared it.
 */
package app.district;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictUpdateTask extends BaseApiTask {

    private final String url = "https://driverapi.fleet.example/api/v1/driverbookingdistrict";

    private ResultCallback listener;
    private String errorMessage = "";
    private ArrayList districts;
    private JSONObject requestBody;
    private boolean success = false;


    /**
     * The districts list is read only here, so changes made after construction are not sent.
     */
    public DistrictUpdateTask(Context context, ArrayList districts, ResultCallback listener) {
        super(context);
        this.listener = listener;
        this.districts = districts;
        requestBody = buildRequestBody();
    }

    /**
     * For one district with id 7 switched on, this gives the three identity fields plus
     * "SetDriverBookingDistrictModelList":[{"DistrictSn":7,"Enable":true}]. An empty list gives an
     * empty array. If a put throws, the trace is printed and the partly filled object is still
     * returned.
     */
    private JSONObject buildRequestBody() {

        JSONObject result = new JSONObject();
        try {
            result.put("Mid", AppState.ipAddress);
            result.put("Mvpn", AppState.queryText);
            result.put("Fleet", AppState.extraInfo);

            JSONArray models = new JSONArray();
            for (int i = 0; i < districts.size(); ++i) {
                JSONObject model = new JSONObject();
                District item = (District) districts.get(i);
                model.put("DistrictSn", item.getId());
                // isEnabled returns the user's checked value rather than the loaded one.
                model.put("Enable", item.isEnabled());

                models.put(model);
            }
            result.put("SetDriverBookingDistrictModelList", models);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    public void cancel() {
        this.listener = null;
    }

    @Override
    protected void doInBackground() {

        OkHttpClient client = HttpUtils.createClient(5 * 1000);

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, requestBody.toString());
        Request setRegion = HttpUtils.buildRequestWithBody(url, body);

        try {

            Response response = client.newCall(setRegion).execute();

            // Only 200 counts as success, and its body is not read.
            if (response.code() == 200) {
                success = true;
            } else if (response.code() == 500) {
                this.errorMessage = "目前無法修改，請聯繫客服";
            } else {
                String responseBody = response.body().string();
                JSONObject json = new JSONObject(responseBody);
                this.errorMessage = json.getString("Message");
            }

        } catch (Exception e) {
            this.errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        if (listener != null) {

            // Success is reported with the value true rather than any server data.
            if (success)
                listener.onSuccess(true);
            else listener.onFail(errorMessage);
        }
    }
}
