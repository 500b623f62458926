/*
 * Posts a JSON body holding the AppState mid and a caller-supplied wid to a URL, parses the reply
 * into a QrCodeResult, and reports it through a ResultCallback. The body is built once in the
 * constructor. doInBackground fills the result field, and onPostExecute reads that field to choose
 * between onSuccess and onFail. Any failure in the request or the parse leaves result null and
 * ends in onFail.
 */
package app.loadservice;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeFetchTask extends BaseApiTask
{

    final String tag = QrCodeRequestTask.class.getSimpleName();
    private ResultCallback callback;
    private String url;
    private JSONObject body;
    private String wid;
    private QrCodeResult result;

    public QrCodeFetchTask(Context context, String url, String wid, ResultCallback callback)
    {
        super(context);
        this.callback = callback;
        this.url = url;
        this.wid = wid;
        // Built here rather than at send time, so mid is the AppState value at construction.
        this.body = buildBody(wid);
    }

    private JSONObject buildBody(String wid)
    {
        JSONObject body = new JSONObject();

        try
        {
            body.put("mid", AppState.ipAddress);
            body.put("wid", wid);
        }
        catch (JSONException e)
        {
        }

        return body;
    }


    @Override
    protected void doInBackground()
    {
        try
        {
            OkHttpClient httpClient = HttpUtils.getClient();

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    body.toString());

            Response response = httpClient.newCall(HttpUtils.buildPostRequest(url, requestBody)).execute();
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            // The constructor's wid is passed into the result so the callback gets it back
            // alongside the QR data.
            this.result = new QrCodeResult(jsonObject, wid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute()
    {
        super.onPostExecute();

        if (callback != null)
        {
            // A reply whose state is start counts as success even when status is not OK; for
            // example status ERR with state start still calls onSuccess.
            if (result != null && (result.isSuccess() || result.isStarted()))
                callback.onSuccess(result);
            else
                callback.onFail("取得QR CODE失敗");
        }

    }

    @Override
    public void cancel()
    {

    }


}
