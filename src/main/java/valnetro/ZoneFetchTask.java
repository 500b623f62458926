/*
 * Fetches zone data in the background by posting a JSON body built from AppState values to a fixed
 * endpoint, then turns the reply into ZoneInfo objects. The body is built in the constructor, so
 * it reflects AppState at construction time rather than at execution time. doInBackground records
 * its outcome in the zones, success and errorMessage fields. onPostExecute then reads those fields
 * and calls either onSuccess with the zone list or onFail with the message. A reply counts as a
 * success only when status is "OK" and ver_status is "new".
 */
package valnetro;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFetchTask extends BaseApiTask {


    private final String url = "https://zones.taxi-service.example/zoneApi/cgi/get.do/midGuaranteeZoneGet";
    private ResultCallback listener;
    private JSONObject params;
    private ArrayList zones = new ArrayList<>();
    /**
     * Stays false unless parsing finishes, so any exception or rejected reply ends in onFail.
     */
    private boolean success = false;
    private String errorMessage = "";


    public ZoneFetchTask(Context context, ResultCallback listener) {
        super(context);
        this.listener = listener;
        this.params = buildParams();
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(10000L);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, params.toString());
        Request request = HttpUtils.post(url, body);

        try {
            // A network error, a missing body or malformed JSON all fall into the catch below;
            // success stays false and the message comes from parserException.
            String responseJson = client.newCall(request).execute().body().string();
            JSONObject response = new JSONObject(responseJson);
            String status = response.getString("status");
            String verStatus = response.getString("ver_status");
            if (status.equals("OK") && verStatus.equals("new")) {
                this.zones = parseZones(response);
                this.success = true;
            } else {
                // If the rejected reply has no msg key, getString throws, and the catch replaces
                // the message with the parsed exception text.
                this.errorMessage = response.getString("msg");
            }
        } catch (Exception e) {
            this.errorMessage = parserException(e);
        }
    }

    /**
     * Notifies listener about fetching result.
     */
    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // Without a listener the result is simply dropped.
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSuccess(zones);
        } else {
            listener.onFail(errorMessage);
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * Builds request params for zone lookup.
     *
     * @return JSON body
     */
    private JSONObject buildParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("mid", AppState.ipAddress);
            json.put("guarantee_id", AppState.homeAddress);
            json.put("version", "");
            json.put("appVer", "1.10.56");
            json.put("appId", "173driver");
            json.put("os_type", "android");
            json.put("open_target", "1");
            json.put("drv_role", AppState.gatewayAddress);
            json.put("virtualOpenTarget", AppState.trackingMode);
            json.put("virtualAppId", AppState.uniqueKey);
            // fake_fleetid is added only while an event is active and lastError differs from
            // extraInfo.
            if (AppState.isEventActive() && !AppState.lastError.equals(AppState.extraInfo)) {
                json.put("fake_fleetid", AppState.lastError);
            }
        } catch (JSONException e) {
            // A failing put skips every later key in the block, and the partial object is still
            // returned and sent.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Parses JSON response into a list of ZoneInfo.
     *
     * @param json response object
     * @return zone list (empty on failure)
     * @throws JSONException when malformed
     */
    private ArrayList parseZones(JSONObject json) throws JSONException {
        ArrayList result = new ArrayList();
        ArrayList levels = new ArrayList();
        String status = json.getString("status");
        String verStatus = json.getString("ver_status");
        // doInBackground has already checked these two values, so this normally passes; if it does
        // not, an empty list is returned.
        if (status.equals("OK") && verStatus.equals("new")) {
            // The heat levels are read before the zones because each ZoneInfo picks its colour
            // from this list, and their order decides which level matches first. Example: levels
            // (A, 5) and (B, 10) with a prediction of 7 minutes give colour B.
            JSONArray predictZones = json.getJSONArray("heat");
            for (int i = 0; i < predictZones.length(); i++) {
                JSONObject object = predictZones.getJSONObject(i);
                levels.add(new ZoneColorLevel(object));
            }

            JSONArray zoneList = json.getJSONArray("zone_list");
            for (int i = 0; i < zoneList.length(); i++) {
                JSONObject object = zoneList.getJSONObject(i);
                result.add(new ZoneInfo(object, levels));
            }
        }
        return result;
    }
}
