/*
 * Downloads the remittance rules text for the drvSet value taken from AppState.weatherInfo and
 * stores it via PrefStore in dphPrefs under remittanceRules. No caller is notified. Any failure is
 * only printed and nothing is written, so the last stored value stays.
 */
package app.revenue;

import android.content.Context;
import android.net.Uri;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;

import org.json.JSONObject;

public class RemittanceRulesTask extends BaseApiTask {
    public RemittanceRulesTask(Context context) {
        super(context);
    }

    @Override
    public void cancel() {

    }

    @Override
    protected void doInBackground() {
        try {
            OkHttpClient client = HttpUtils.createDefaultClient();

            String url = "https://service-api.example/api/Revenue/v1/GetRemittenceRules";
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            uriBuilder.appendQueryParameter("drvSet", AppState.weatherInfo);
            url = uriBuilder.toString();

            Response response = client.newCall(HttpUtils.createGetRequest(url)).execute();
            // The body is read whatever the HTTP status. A reply without a remittenceRules string
            // throws, and the save is skipped.
            JSONObject json = new JSONObject(response.body().string());

            String remittanceRules = json.getString("remittenceRules");
            PrefStore.putString(this.context, PrefStore.dphPrefs, "remittanceRules", remittanceRules);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
