/*
 * Fetches the contract list from the redirect gateway in the background and hands it to a callback
 * when done. The constructor builds the JSON request once from AppState values. doInBackground
 * posts it, checks the status field, and either parses contract_list into ContractItem objects or
 * records an error message. onPostExecute then calls onSuccess or onFail on the listener, unless
 * cancel has cleared it. The succeeded, errorMessage and contracts fields carry the outcome from
 * the background step to onPostExecute.
 */
package app.redir;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;

import config.AppState;

import app.common.HttpUtils;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractListTask extends BaseApiTask {
    private final String apiUrl = "https://api.dispatch.example/oneApi/cgi/get.do/redirdbgw";

    private ResultCallback listener;

    public ContractListTask(Context context, ResultCallback listener) {
        super(context);

        // request has no field initializer, so the value built here is not overwritten after the
        // constructor runs.
        this.request = buildRequest();
        this.listener = listener;
    }

    private boolean succeeded = false;
    private String errorMessage = "";

    private JSONObject request;
    private ArrayList contracts = new ArrayList<ContractItem>();

    /**
     * Wraps the stored procedure id and a data object of AppState values. A JSON error is only
     * printed, and the request is returned with whatever was put before it.
     */
    private JSONObject buildRequest() {
        JSONObject REQ = new JSONObject();
        JSONObject D = new JSONObject();
        try {
            REQ.put("sqlid", "sp_redir_team_get_contract_list");
            D.put("pin12", AppState.sourceName);

            D.put("mid", AppState.ipAddress);
            D.put("opentarget", "1");
            D.put("virtual_opentarget", AppState.trackingMode);
            REQ.put("data", D);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return REQ;
    }

    /**
     * Throws if contract_list is missing. An empty array gives an empty list, which still counts
     * as success.
     */
    private ArrayList parseContracts(JSONObject response) throws JSONException {
        ArrayList contracts = new ArrayList<ContractItem>();
        JSONArray list = response.getJSONArray("contract_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            contracts.add(new ContractItem(m));
        }

        return contracts;
    }

    @Override
    public void cancel() {
        // Clearing the listener makes onPostExecute deliver nothing. The HTTP call itself is not
        // stopped.
        listener = null;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.createRequest(apiUrl, RequestBody.create(MediaType.parse("application/json"), this.request.toString()));
        try {
            String data = client.newCall(request).execute().body().string();
            JSONObject response = new JSONObject(data);
            // A missing status key throws and lands in the catch, so only an exact "OK" counts as
            // success. A non-OK reply without msg also ends in the catch.
            if (response.getString("status").equals("OK")) {
                // If parsing throws, contracts keeps its earlier empty list and succeeded stays
                // false.
                contracts = parseContracts(response);
                succeeded = true;
            } else {
                errorMessage = response.getString("msg");
            }
        } catch (Exception e) {
            errorMessage = parserException(e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (listener != null) {
            if (succeeded) {
                listener.onSuccess(contracts);
            } else {
                listener.onFail(errorMessage);
            }
        }
    }
}
