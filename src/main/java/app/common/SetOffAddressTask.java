/*
 * Sends a trip's points, and optionally a fixed fare, to the dispatch service. It parses the reply
 * into route points, driver fare data, service fare data and a route shape. The request body is
 * built in the constructor from the given points and current AppState values, posted in
 * doInBackground, and handled on the main thread by handleResponse. On success the first three
 * results are stored in AppState.tripSessionState under the work id before the callback runs. On
 * failure the callback gets empty objects with a RoutePoints that carries code -1 or -2.
 */
package app.common;

import android.os.AsyncTask;
import android.util.Log;

import config.AppState;
import app.fare3.DriverInfo;
import org.greenrobot.eventbus.EventBus;
import crashlog.Logger;
import app.trip.FareInfo;
import app.trip.PlaceAddress;
import app.trip.RoutePoints;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import protocol.CommandFactory;

public class SetOffAddressTask extends AsyncTask {

    public interface SetOffAddressCallback {
        void onResult(RoutePoints points, DriverInfo driverInfo, FareInfo fareInfo, ArrayList shape);
    }

    public final String tag = SetOffAddressTask.class.getSimpleName();


    private String workId;
    private JSONObject requestBody;
    private SetOffAddressCallback callback;


    /**
     * The body is built here, so the AppState values it holds are those at construction time, not
     * at execution time.
     */
    public SetOffAddressTask(String wid, ArrayList points, JSONObject fare,SetOffAddressCallback callback) throws JSONException {

        requestBody = buildBody(wid,points,fare);

        this.callback = callback;
        this.workId = wid;
    }

    public SetOffAddressTask(String wid,ArrayList points,SetOffAddressCallback callback) throws JSONException {
        requestBody = buildBody(wid,points,null);
        this.callback = callback;
        this.workId = wid;
    }


    private JSONArray buildPoints(ArrayList points) throws JSONException {
        JSONArray array = new JSONArray();
        for(int i=0;i<points.size();i++){
            // Every element must be a PlaceAddress, or the cast throws ClassCastException out of
            // the constructor.
            array.put(((PlaceAddress) points.get(i)).toJson());
        }
        return array;
    }

    private JSONObject buildBody(String wid,ArrayList points,JSONObject fare) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("work_id",wid);
        obj.put("mid", AppState.ipAddress);
        obj.put("open_target","1");
        obj.put("appId","APP_ID");
        obj.put("os_type","android");
        obj.put("virtualOpenTarget", AppState.trackingMode);
        obj.put("virtualAppId", AppState.uniqueKey);

        obj.put("points",buildPoints(points));
        // fixFare is left out when fare is null, which is always the case for the three-argument
        // constructor.
        if(fare != null) {
            obj.put("fixFare", fare);
        }

        return obj;
    }


    /**
     * Expects "latitude,longitude", so "35.1,139.2" gives LatLng(35.1, 139.2).
     */
    private LatLng parseLatLng(String text){
        String[] arr = text.split(",");
        return new LatLng(Double.valueOf(arr[0]),Double.valueOf(arr[1]));
    }


    private FareInfo parseDphService(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        JSONObject dphService = obj.optJSONObject("dph_svc");

        // A reply without a "dph_svc" object yields a default FareInfo instead of failing.
        if(dphService == null) {
            return new FareInfo();
        }

        return new FareInfo(workId,dphService);
    }


    private RoutePoints parsePoints(String response) throws JSONException {
        JSONArray pts = new JSONObject(response).getJSONArray("points");
        RoutePoints points = new RoutePoints(pts,workId);

        return points;
    }


    private DriverInfo parseFixFare(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        JSONObject fixFare = obj.optJSONObject("fixFare");


        // Even when fixFare is missing, uploadFixFareIfNeeded is called on the DriverInfo. The
        // meter is then copied from AppState.driverInfo and enabled is set to true.
        DriverInfo driverInfo = fixFare == null ? new DriverInfo() : new DriverInfo(fixFare);
        driverInfo.uploadFixFareIfNeeded();
        driverInfo.meter = AppState.driverInfo.meter;
        driverInfo.enabled = true;

        // The queue name is taken from "bcx_msg" only while none is known, and the status and
        // message commands are posted with it on the default EventBus. optString gives an empty
        // string when the key is missing, so a later reply gets another chance to set the name.
        if(AppState.queueName == null || AppState.queueName.length()==0) {
            AppState.queueName = obj.optString("bcx_msg");
            EventBus bus = EventBus.getDefault();
            bus.post(CommandFactory.createSts());
            bus.post(CommandFactory.createAddMsg("※" + AppState.queueName,"dph"));
        }

        return  driverInfo;

    }


    private ArrayList parseShape(String response) throws JSONException {
        ArrayList shape = new ArrayList();
        JSONObject resObj = new JSONObject(response);

        // Without "route_api_response" the shape is empty. Once that object is present, a missing
        // response, route or shape inside it throws and fails the whole reply. Only the first
        // route is read.
        if(resObj.optJSONObject("route_api_response") != null) {

            JSONObject root = resObj.getJSONObject("route_api_response");
            JSONArray shapeArr = root.getJSONObject("response").getJSONArray("route")
                    .getJSONObject(0).getJSONArray("shape");

            for(int i=0;i<shapeArr.length();i++){
                shape.add(parseLatLng(shapeArr.getString(i)));
            }
        }
        return shape;

    }


    protected String request(String... params) {
        String url = "https://dispatch.example/ccapp/cgi/get.do/updWidExtraPointsFixfare";

        String result = "";

        try {
        Response response = HttpUtils.client().newCall(
                HttpUtils.buildRequest(url,HttpUtils.buildJsonBody(requestBody),tag)
        ).execute();

            // On IOException result stays empty. handleResponse then fails to parse it and reports
            // code -2.
            result = response.body().string();
        }
        catch (IOException e){

            e.printStackTrace();
            Logger.log(url);
            Logger.log("Response: Exception");
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return request();
    }


    protected void handleResponse(String result) {


        Log.d(tag,"request:" + "https://dispatch.example/ccapp/cgi/get.do/updWidExtraPointsFixfare");
        Log.d(tag,"response:" + result);


        // The four parses run in this order and all before any state is stored, so a JSONException
        // in any of them leaves tripSessionState unchanged.
        super.onPostExecute(result);


        // -1 marks the "network_error" reply and -2 a reply that could not be parsed. Both paths
        // pass fresh empty objects and store nothing.
        if(result.equals("network_error")){



            Logger.log("https://dispatch.example/ccapp/cgi/get.do/updWidExtraPointsFixfare");
            Logger.log("Status Code:-1");

            callback.onResult(new RoutePoints(false, -1), new DriverInfo(),new FareInfo(),new ArrayList());


            return;
        }

        try{

            RoutePoints points = parsePoints(result);
            DriverInfo driverInfo = parseFixFare(result);
            FareInfo fareInfo = parseDphService(result);
            ArrayList shape = parseShape(result);

            AppState.tripSessionState.setRoutePoints(workId,points);
            AppState.tripSessionState.setFixFare(workId,driverInfo);
            AppState.tripSessionState.setFareInfo(workId,fareInfo);

            callback.onResult(points, driverInfo,fareInfo,shape);
        }
        catch (JSONException e){
            e.printStackTrace();


            Logger.log("Set Off Car Address API");
            Logger.log("Status Code:-2");
            Logger.log("Request:" + "https://dispatch.example/ccapp/cgi/get.do/updWidExtraPointsFixfare");
            Logger.log("Response:" + result);
            Logger.error(e);


            callback.onResult(new RoutePoints(false, -2), new DriverInfo(),new FareInfo(),new ArrayList());
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((String)o);
    }
}
