/*
 * Fetches the service master and post lists from a server and loads them into AppState. When the
 * request fails, it falls back to the copies cached by JsonStoreWriter. On status "ok",
 * onPostExecute takes lastUpdate, svcMaster and svcPost from the response, records the post
 * svcIds, queues both objects for storage, then rebuilds completedOrders and pendingOrders from
 * them. A different status, or any exception, rebuilds both lists from the cached master and post
 * JSON instead. Once pendingOrders has been filled, a POST_A1CS system message is posted on the
 * EventBus.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.common.JsonMessageBuilder;
import config.AppState;
import app.config.ServiceInfo;
import app.http.JsonHttp;
import app.msgstore.JsonStoreWriter;

import app.service.ReserveSvcParser;

import org.greenrobot.eventbus.EventBus;

import events.EventMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SvcListTask extends AsyncTask<String,Void,String> {

    private String url = "https://getsvc-api.dispatch-svc.example/GetSvcJson/api/project/doact";
    private String format = "json";
    Context context;

    public SvcListTask(Context context){
        this.context = context;
    }

    JSONObject params = new JSONObject();

    /**
     * Rebuilds the post list from cached JSON. A missing or malformed cache only prints a
     * JSONException, and no event is posted.
     */
    private void masterToPost(){
        JsonStoreWriter jsonStoreWriter = JsonStoreWriter.getInstance(context);
        String postJson = jsonStoreWriter.getPostJson();
        updateSvcList(postJson);
    }

    /**
     * Adds to AppState.pendingOrders without clearing it first, so repeated calls append. A
     * JSONException at any entry stops the loop and skips the event.
     */
    private void updateSvcList(String svcJSON){
        JSONObject svcJsonObj = null;
        try {
            svcJsonObj = new JSONObject(svcJSON);
            JSONArray listSvcId = svcJsonObj.getJSONArray("listSvcId");
            for (int i = 0; i < listSvcId.length(); i++) {
                JSONObject svcJson = listSvcId.getJSONObject(i);
                // Example for the filter below: with couponText "0", an entry of method type 1 is
                // skipped and one of type 2 is added. With couponText "1", both are added.
                ServiceInfo serviceInfo = new ServiceInfo(svcJson);
                //couponText不為1且type==1時，不加入列表
                if(AppState.couponText.equals("1") || serviceInfo.getMethodType() != 1)
                    AppState.pendingOrders.add(serviceInfo);
            }

            // Posted only after the loop finishes, so subscribers see the complete list.
            EventBus.getDefault().post(
                    new EventMessage(
                            JsonMessageBuilder.buildRequest(
                                    "system","POST_A1CS","")
                    )
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fallback path: rebuilds completedOrders from the master JSON stored by JsonStoreWriter.
     */
    private void masterFromCache(){

        JsonStoreWriter jsonStoreWriter = JsonStoreWriter.getInstance(context);
        String masterJson = jsonStoreWriter.getMasterJson();

        setReserveSvcList(masterJson);
        Log.d("MASTER_JSON","reserveSvcList.size() = "+AppState.completedOrders.size());


    }
    private void setReserveSvcList(String reserveSvcs){

        // Replaces completedOrders as a whole, unlike pendingOrders, which is appended to.
        AppState.completedOrders  =   ReserveSvcParser.parse(reserveSvcs);

        Log.d("MASTER_JSON","reserveSvcList.size() = "+AppState.completedOrders.size());
    }
    /**
     * The service object goes under msg as a JSON string, not as a nested object. It is tagged
     * with type "master" and the server's lastUpdate, and this wrapper is what gets queued to
     * JsonStoreWriter.
     */
    private JSONObject buildMasterMsg(String lastUpdate, JSONObject svcObj){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type","master");
            jsonObject.put("msg", svcObj.toString());
            jsonObject.put("lastUpdate",lastUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Same shape as buildMasterMsg, but with type "post".
     */
    private JSONObject buildPostMsg(String lastUpdate, JSONObject svcObj){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type","post");
            jsonObject.put("msg", svcObj.toString());
            jsonObject.put("lastUpdate",lastUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    private void updatePostSvcIds(JSONObject postObject){
        try {
            // Cleared first, so after a full parse the list holds exactly this response's svcIds.
            // If a parse fails partway, it keeps only the ids read before the failure.
            AppState.waypointList.clear();
            JSONArray listSvcId = postObject.getJSONArray("listSvcId");
            for(int i = 0; i < listSvcId.length(); i ++){
                String svcId = listSvcId.getJSONObject(i).getString("svcId");
                AppState.waypointList.add(svcId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    protected String doInBackground(String... strings) {
        String resultStr = "";
        try {
            // The lastUpdate of the cached master is sent with the request.
            String lastUpdate = JsonStoreWriter.getInstance(context).getMasterLastUpdate();

            params.put("sp_name", "onedrv_spGetSvcJson");
            params.put("mid", AppState.ipAddress);
            params.put("lastUpdate", lastUpdate);
            params.put("os_type", "android");
            params.put("appid", "173driver");
            params.put("version", "1.10.56");

            // JsonHttp.post runs synchronously on this worker thread. Any exception leaves
            // resultStr as "".
            resultStr = JsonHttp.post(url,params.toString());
            Log.d("TAG",resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    protected void onPostExecute( String resultStr ) {
        super.onPostExecute( resultStr );
        try {
            // An empty string from a failed request throws here and is caught below, where the
            // cached lists are loaded instead.
            JSONObject resultObj = new JSONObject(resultStr);
            Log.d("MASTER_JSON",resultStr);

            // Compared with lowercase "ok", case-sensitively. A missing status key throws and
            // takes the cache path.
            String status = resultObj.getString("status");

            if (status.equals("ok")) {
                String  lastUpdate ;
                JSONObject svcMaster,svcPost;
                JSONObject data = resultObj.getJSONObject("data");
                JSONArray table_output = data.getJSONArray("table_output");
                // Only the first row of table_output is read.
                JSONObject table0Obj = table_output.getJSONObject(0);
                JSONObject rt_json = table0Obj.getJSONObject("rt_json");

                lastUpdate = rt_json.getString("lastUpdate");
                svcMaster = rt_json.getJSONObject("svcMaster");
                svcPost = rt_json.getJSONObject("svcPost");

                // The post svcIds are recorded before storage and before the lists are rebuilt.
                updatePostSvcIds(svcPost);

                JsonStoreWriter jsonStoreWriter = JsonStoreWriter.getInstance(context);

                // Both objects are queued for storage before the in-memory lists are rebuilt from
                // the same objects.
                jsonStoreWriter.enqueue(buildMasterMsg(lastUpdate,svcMaster));
                jsonStoreWriter.enqueue(buildPostMsg(lastUpdate,svcPost));

                // The master list is rebuilt before the post list. Only updateSvcList posts the
                // EventBus message.
                setReserveSvcList(svcMaster.toString());
                updateSvcList(svcPost.toString());
            }else{
                masterFromCache();
                masterToPost();
            }
        } catch (Exception e) {
            // Any failure in the success path, such as a missing key along data, table_output or
            // rt_json, falls back to the cache the same way a non-ok status does.
            e.printStackTrace();
            masterFromCache();
            masterToPost();
        }
    }
}
