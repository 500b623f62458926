/*
 * Fetches the driver's booking districts over HTTP and delivers them as District objects. The
 * request URL carries three AppState values as query parameters and is fixed in the constructor.
 * doInBackground makes the blocking OkHttp call and records either the parsed list or an error
 * text. onPostExecute then reports one of the two to the callback, unless cancel has cleared it.
 */
package app.district;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.net.Uri;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictLoadTask extends BaseApiTask {

    private static String districtUrl = "https://driverapi.fleet.example/api/v1/driverbookingdistrict";

    private ResultCallback _listener;
    private String _requestUrl = "";
    private String _errorMessage = "";
    private ArrayList _districts = new ArrayList();
    private boolean _loaded = false;

    public DistrictLoadTask(Context context, ResultCallback listener) {
        super(context);
        this._listener = listener;
        // The AppState values are read here, so later changes to them before the task runs are not
        // picked up.
        _requestUrl = buildUrl(districtUrl);
    }

    private String buildUrl(String url) {

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("Mid", AppState.ipAddress);
        builder.appendQueryParameter("Mvpn", AppState.queryText);
        builder.appendQueryParameter("Fleet", AppState.extraInfo);

        return builder.toString();
    }

    /**
     * Each row must have DistrictSn as an int, CountyName and DistrictName as strings, and Enable
     * as a boolean. A missing or mistyped field throws JSONException, which doInBackground turns
     * into an error message, so one bad row fails the whole load.
     */
    private ArrayList parseDistricts(JSONArray array) throws JSONException {

        ArrayList districts = new ArrayList();

        for (int i = 0; i < array.length(); ++i) {

            JSONObject row = array.getJSONObject(i);
            int id = row.getInt("DistrictSn");
            String county = row.getString("CountyName");
            String name = row.getString("DistrictName");
            boolean enable = row.getBoolean("Enable");
            District districtItem = new District(id, county, name, enable);
            districts.add(districtItem);
        }

        return districts;
    }

    /**
     * Only drops the callback, so a finished request is not reported.
     */
    @Override
    public void cancel() {
        this._listener = null;
    }

    @Override
    protected void doInBackground() {

        // The value 5000 is handed to HttpUtils.createClient as the client's timeout setting.
        OkHttpClient client = HttpUtils.createClient(5 * 1000);
        Request getRegion = HttpUtils.buildRequest(_requestUrl);

        try {

            Response response = client.newCall(getRegion).execute();
            if (response.code() == 200) {

                String responseBody = response.body().string();
                JSONObject json = new JSONObject(responseBody);

                JSONArray array = json.getJSONArray("DistrictInformationList");

                // Nothing is added to the list unless the whole array parsed, so a failed parse
                // never leaves a partial list behind.
                this._districts.addAll(parseDistricts(array));

                this._loaded = true;

            } else if (response.code() == 500) {
                // A 500 response gets a fixed message without its body being read. Any other
                // status must carry a JSON body with a Message field; otherwise the exception path
                // supplies the text.
                this._errorMessage = "目前無法取得資料，請聯繫客服";
            } else {

                String responseBody = response.body().string();
                JSONObject json = new JSONObject(responseBody);

                this._errorMessage = json.getString("Message");

            }
        } catch (Exception e) {
            this._errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        // _loaded is set only after parsing succeeded, so onSuccess never receives a partial
        // result.
        if (_listener != null && _loaded) {
            _listener.onSuccess(_districts);
        } else if (_listener != null) {
            _listener.onFail(_errorMessage);
        }
    }
}
