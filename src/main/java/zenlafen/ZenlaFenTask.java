/*
 * Fetches a score message for the current driver and hands it to a callback. doInBackground adds
 * AppState.extraInfo as fleetid, AppState.origin as carno and an app id to the request URL, runs
 * the request synchronously and parses the reply into a ScoreMessage. onPostExecute then reports
 * it.
 */
package zenlafen;

import android.content.Context;
import android.net.Uri;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.common.HttpUtils;

import org.json.JSONObject;

import crashlog.Logger;

public class ZenlaFenTask extends BaseApiTask{

    private ScoreMessage result=null;
    private ResultCallback listener=null;

    public ZenlaFenTask(Context context, ResultCallback listener )
    {
        super(context);
        this.listener = listener;
    }

    @Override
    public void cancel() {
    }

    @Override
    protected void doInBackground() {
        // Any failure, including a reply without title or body, is printed and logged with the
        // request URL, and leaves result null.
        try {
            String URL = "https://api.fleet.example/drv_score/cgi/get.do/getDrvScoreMessage";
            Uri.Builder builder = Uri.parse(URL).buildUpon();
            builder.appendQueryParameter("fleetid", AppState.extraInfo);
            builder.appendQueryParameter("carno",AppState.origin);
            builder.appendQueryParameter("appid", "YOUR_APP_ID");
            URL = builder.build().toString();

            String resp = HttpUtils .getClient() .newCall(HttpUtils.buildRequest(URL)).execute().body().string();
            JSONObject botJson = new JSONObject(resp);
            this.result = new ScoreMessage(botJson );
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException("https://api.fleet.example/drv_score/cgi/get.do/getDrvScoreMessage", e);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // A null result means the fetch failed, and in that case the listener gets no call at all.
        if( this.listener != null && result!= null)
            this.listener.onSuccess( this.result );
    }
}
