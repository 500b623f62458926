/*
 * Fetches the page details for one contract and delivers a PageInfo to the callback. The contract
 * id is stored in the constructor and sent along with the AppState fields. doInBackground posts
 * the request and, on an OK status, parses the whole response into PageInfo. onPostExecute reports
 * success or the error, unless cancel has cleared the listener.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoTask extends BaseApiTask {
    private final String apiUrl = "https://api.dispatch.example/oneApi/cgi/get.do/redirdbgw";

    private ResultCallback listener;
    private String contract;
    private JSONObject request;
    private boolean succeeded = false;
    private String errorMessage = "";

    private PageInfo pageInfo;

    public PageInfoTask(Context context, String contract, ResultCallback listener) {
        super(context);

        // contract must be set before buildRequest runs, because the request copies this.contract.
        // Calling them the other way round would send the request without the contract value.
        this.contract = contract;
        this.listener = listener;
        this.request = buildRequest();
    }

    private JSONObject buildRequest() {
        JSONObject REQ = new JSONObject();
        JSONObject D = new JSONObject();
        try {
            REQ.put("sqlid", "sp_redir_team_get_contract");
            D.put("pin12", AppState.sourceName);

            D.put("mid", AppState.ipAddress);
            D.put("opentarget", "1");
            D.put("virtual_opentarget", AppState.trackingMode);
            D.put("contract", this.contract);
            REQ.put("data", D);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return REQ;
    }

    /**
     * Throws if page_memo, memo_plus or page_btns is missing from the response, and the catch in
     * doInBackground turns that into the error message.
     */
    private PageInfo parsePageInfo(JSONObject response) throws JSONException {
        return new PageInfo(response);
    }

    @Override
    public void cancel() {
        // After this, the result is still computed, but no callback fires.
        listener = null;
    }

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient(5000L);
        Request request = HttpUtils.createRequest(apiUrl, RequestBody.create(MediaType.parse("application/json"), this.request.toString()));
        try {
            String data = client.newCall(request).execute().body().string();
            JSONObject response = new JSONObject(data);
            // Any status other than exactly "OK" takes msg as the error text.
            if (response.getString("status").equals("OK")) {
                pageInfo = parsePageInfo(response);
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
                listener.onSuccess(pageInfo);
            } else {
                listener.onFail(errorMessage);
            }
        }
    }
}
