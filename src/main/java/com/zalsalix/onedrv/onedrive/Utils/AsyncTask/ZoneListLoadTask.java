/*
 * Loads zone polygons into AppState.chatSessions, either from the server response or from the
 * ZONE_LIST SharedPreferences cache, then notifies the optional listener. doInBackground posts a
 * request built from AppState and the cached version, and returns the body. onPostExecute decides
 * which zone JSON to use, turns each zone key's entry into a MapPlace with LatLng points scaled
 * from integer strings, and rebuilds the list. The cache is written only for an OK response with
 * ver_status "new" when AppState.lastError equals AppState.extraInfo.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.common.HttpUtils;
import app.common.MapPlace;
import config.AppState;

import com.google.android.gms.maps.model.LatLng;
import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

public class ZoneListLoadTask extends AsyncTask<String,Void,String> {
    private static final String logTag = "p";
    Context context;

    LoadServiceActivity.TaskListener callback;
    String response;

    public ZoneListLoadTask(Context context, LoadServiceActivity.TaskListener taskListener ){
        super();
        this.context = context;
        this.callback = taskListener;
    }

    /**
     * Assigned only after execute returns. When execute throws, the catch logs it before it has
     * been given a value.
     */
    String requestInfo;
    private final String url = "https://zoneAp.dispatch-svc.example/zoneApi/cgi/get.do/midZoneGet";

    private org.json.JSONObject buildRequest(Context context) throws org.json.JSONException {
        // The cached data version is sent with the request. The response's ver_status is compared
        // with "new" below.
        String oldVer = context.getSharedPreferences("ZONE_LIST", 0).getString("version", "");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mid", AppState.ipAddress);
        jsonObject.put("guarantee_id", AppState.homeAddress);
        jsonObject.put("version", oldVer);
        jsonObject.put("appVer", "1.10.56");
        jsonObject.put("appId", "173driver");
        jsonObject.put("os_type", "android");
        jsonObject.put("open_target", "1");
        jsonObject.put("drv_role", AppState.gatewayAddress);
        jsonObject.put("virtualOpenTarget", AppState.trackingMode);
        jsonObject.put("virtualAppId", AppState.uniqueKey);
        // With an event active and no listener, fake_fleetid is added and version is blanked, so
        // the request carries no cached version.
        if (AppState.isEventActive() && callback == null) {
            jsonObject.put("fake_fleetid", AppState.lastError);
            jsonObject.put("version", "");
        }
        return jsonObject;
    }
    // 座標值除以 1e6 換算為經緯度
    private double toDegrees(String value){
        // Example: "121500000" becomes 121.5.
        double v = Double.parseDouble(value);
        v /= 1e6;
        return v;
    }
    private MapPlace parseZone(String zoneCode,JSONObject zoneObj) throws JSONException{
        JSONObject data = zoneObj;

        String zoneName = data.getString("zonename");
        String zoneType = data.getString("zonetype");
        JSONArray xy_list = data.getJSONArray("xy_list");


        ArrayList<LatLng> latLngArrayList = new ArrayList<>();
        for(int j=0;j< xy_list.length();j++){
            JSONArray xyPoint = xy_list.getJSONArray(j);
            // Each point is an [x, y] pair, and LatLng takes latitude first, so y is latitude and
            // x is longitude. Example: ["121500000","25000000"] becomes LatLng(25.0, 121.5).
            double x = toDegrees(xyPoint.getString(0));
            double y = toDegrees(xyPoint.getString(1));
            latLngArrayList.add(new LatLng(y,x));
        }
        // The center uses the same scaling and the same x/y order as the points.
        JSONObject xy_center = data.getJSONObject("xy_center");
        double x = toDegrees(xy_center.getString("x"));
        double y = toDegrees(xy_center.getString("y"));
        LatLng centerLatLng = new LatLng(y,x);

        // The zone's key in the response object becomes the MapPlace code.
        MapPlace  mapPlace = new MapPlace(zoneCode,zoneName,zoneType,latLngArrayList,centerLatLng);
        return mapPlace;
    }


    @Override
    protected String doInBackground(String... params) {
        Logger.log(  logTag+" LoadService API Started") ;
        org.json.JSONObject jsonObject;
        OkHttpClient client = HttpUtils.getClient();
        MediaType JSON = MediaType.parse("application/json");
        String resultStr = "";
        try {
            jsonObject= buildRequest (context);
            Request request= HttpUtils.postRequest(url, RequestBody.create(JSON,jsonObject.toString()));

            Response response= client.newCall(request).execute();
            requestInfo =url+"\nbody:"+jsonObject.toString();
            resultStr =  response.body().string();
        } catch ( Exception e) {
            Logger.log(requestInfo);
            Logger.log("");
            Logger.logException(e);
        }
        // Kept in the field as well. It is "" whenever the request or body read failed.
        response = resultStr;
        return resultStr;
    }

    protected void onPostExecute(String str) {
        super.onPostExecute(str);
        Context context = this.context;
        boolean oldGet = false;
        SharedPreferences prefs = context.getSharedPreferences("ZONE_LIST", 0);
        String data = "";
        // An empty body skips parsing. oldGet then stays false, and the cached data is used.
        if (str.length() != 0) {


            try {
                JSONObject jsonObj = new JSONObject(str);
                String result = jsonObj.getString("status");
                String version = jsonObj.getString("version");
                String verStatus = jsonObj.getString("ver_status");
                // data is set only if all four keys are present. Even so, it is replaced below by
                // the cached value whenever oldGet stays false.
                data = jsonObj.getString("zone");

                // Three outcomes. If all three conditions hold, the response is stored and then
                // read back from the cache below. If the status is OK but one of the other checks
                // fails, the returned zone data is used directly without storing it. Any other
                // status, or a parse error, uses the cache.
                if (result.equals("OK") && verStatus.equals("new")
                         && AppState.lastError.equals(AppState.extraInfo)) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("version", version);
                    editor.putString("data", data);
                    editor.commit();

                } else {
                    if (result.equals("OK")) {
                        oldGet = true;
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }
        // 未直接使用回傳的區域資料時，改從快取讀取
        if (oldGet == false) {
            // With nothing cached, the method returns here. chatSessions is left unchanged and the
            // listener is not called.
            data = prefs.getString("data", "");
            if (data.length() == 0) {
                return;
            }

        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            // Cleared only after the top-level object parses. Unparseable data keeps the previous
            // zones, yet the listener is still notified.
            AppState.chatSessions.clear();
            while (keys.hasNext()) {
                String shortcut = keys.next();
                JSONObject zoneObj = jsonObject.getJSONObject(shortcut);
                // Each zone is parsed on its own, so a malformed zone is skipped while the others
                // still load.
                try {
                    MapPlace mapPlace = parseZone(shortcut,zoneObj);
                    AppState.chatSessions.add(mapPlace);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called after chatSessions has been rebuilt, on every path except the early return above.
        if (this.callback != null) {

            Logger.log(logTag + " LoadService API end");
            this.callback.onTaskDone();
        }
    }


}
