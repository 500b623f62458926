/*
 * Fetches the cash-pay configuration from a remote JSON endpoint on a background thread, saves the
 * pieces as separate entries under PrefStore.cashPayPrefs, and then notifies a listener.
 * doInBackground calls requestConfig, and the body string it returns goes to onPostExecute and
 * then handleResponse, which runs the save helpers in a fixed order. Each helper reads one part of
 * the response and writes it out, some as JSON strings built from PayButton and PayOption objects.
 * The listener's onTaskDone is called after parsing, whether or not the request and parsing
 * succeeded.
 */
package cashpay;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import app.common.HttpUtils;
import app.common.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crashlog.Logger;

public class LoadServiceTask extends AsyncTask<String, Void, String> {

    /**
     * Base endpoint; requestConfig replaces this field with the full URL, query parameters
     * included, once it is built.
     */
    String url = "https://api.service.example/web/cgi/get.do/jsonGet";
    Context context;
    LoadServiceActivity.TaskListener callback;
    /**
     * Response body shared by the worker step and the UI step. It keeps its initial value when the
     * request throws, and handleResponse then fails to parse it.
     */
    String result = "";

    private final static String TAG = "c";

    public LoadServiceTask(Context context, LoadServiceActivity.TaskListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Merges the fail, notification and success arrays under "balance" into one object keyed by
     * pay_mode, with up to three messages per mode. For fail [{pay_mode:"A",message:"x"}] and
     * success [{pay_mode:"A",message:"y"}], the stored "balance" entry is
     * {"A":{"fail":"x","success":"y"}}. If a pay_mode repeats within one array, the later message
     * wins. A missing array or field throws before anything is stored.
     */
    private void saveBalance(JSONObject json) throws JSONException {
        // 金流餘額訊息
        JSONObject balanceJson = json.getJSONObject("balance");
        JSONArray failArray = balanceJson.getJSONArray("fail");
        JSONArray notificationArray = balanceJson.getJSONArray("notification");
        JSONArray successArray = balanceJson.getJSONArray("success");

        JSONObject saveJson = new JSONObject();
        for (int a = 0; a < failArray.length(); a++) {
            JSONObject element = failArray.getJSONObject(a);
            //保存pay mode & message
            String payMode = element.getString("pay_mode");
            String message = element.getString("message");
            // The per-mode object is created only on first sight, so later arrays add their
            // message to it instead of replacing it.
            if (!saveJson.has(payMode)) {
                saveJson.put(payMode, new JSONObject());
            }
            saveJson.getJSONObject(payMode).put("fail", message);
        }

        for (int a = 0; a < notificationArray.length(); a++) {
            JSONObject element = notificationArray.getJSONObject(a);
            //保存pay mode & message
            String payMode = element.getString("pay_mode");
            String message = element.getString("message");
            if (!saveJson.has(payMode)) {
                saveJson.put(payMode, new JSONObject());
            }
            saveJson.getJSONObject(payMode).put("notification", message);
        }

        for (int a = 0; a < successArray.length(); a++) {
            JSONObject element = successArray.getJSONObject(a);
            //保存pay mode & message
            String payMode = element.getString("pay_mode");
            String message = element.getString("message");
            if (!saveJson.has(payMode)) {
                saveJson.put(payMode, new JSONObject());
            }
            saveJson.getJSONObject(payMode).put("success", message);
        }

        String saveJsonString = saveJson.toString();
        PrefStore.putString(context,PrefStore.cashPayPrefs,"balance",saveJsonString);
    }

    /**
     * All keys are read before any write, so one missing required key throws and none of these
     * settings is saved. Only pay_get_title and Enter have fallbacks (Enter falls back to 9999);
     * min is required.
     */
    private void saveQrConfig(JSONObject json) throws JSONException {
        String qrUrl = json.getString("qr_url");
        String payStateUrl = json.getString("pay_state_url");
        String payLogUrl = json.getString("pay_log_url");
        String name = json.getString("name");
        String enterTitle = json.getString("Title_enter");
        String enterDesc = json.getString("Desc_enter");
        String enterWarning = json.getString("Enter_alert");
        String alertTitle = json.getString("title_alert");
        String alertDesc = json.getString("Desc_alert");
        String showTitle = json.getString("Title_show");
        String showDesc = json.getString("Desc_show");
        String diversifiedTitle = json.optString("pay_get_title","多元收現金");
        int inputMax = json.optInt("Enter", 9999);
        int inputMin = json.getInt("min");

        PrefStore.putString(context, PrefStore.cashPayPrefs, "qrUrl", qrUrl);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "payStateUrl", payStateUrl);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "payLogUrl", payLogUrl);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "name", name);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "enterTitle", enterTitle);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "enterDesc", enterDesc);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "enterWarning", enterWarning);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "alertTitle", alertTitle);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "alertDesc", alertDesc);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "showTitle", showTitle);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "showDesc", showDesc);
        PrefStore.putInt(context, PrefStore.cashPayPrefs, "inputMax", inputMax);
        PrefStore.putInt(context, PrefStore.cashPayPrefs, "inputMin", inputMin);
        PrefStore.putString(context, PrefStore.cashPayPrefs, "diversifiedTitle", diversifiedTitle);

    }

    /**
     * Stores the pay_get_list entries as a JSON array whose items are strings, each a PayButton
     * serialized by toString, so readers must parse each item with the PayButton(String)
     * constructor. Each element's title becomes the button content. One bad element throws, and
     * then none of the list is saved.
     */
    private void savePayList(JSONArray payList) throws JSONException {
        JSONArray jsonResultArray = new JSONArray();
        for (int a = 0; a < payList.length(); a++) {
            JSONObject element = payList.getJSONObject(a);
            //保存content

            String title = element.getString("title");
            String btTextColor = element.getString("button_text_color");
            String btBgColor = element.getString("button_color");
            String btText = element.getString("button_text");
            String action = element.getString("action");
            String type = element.getString("type");

            PayButton button = new PayButton(title, btTextColor, btBgColor, btText, action, type);
            jsonResultArray.put(button.toString());
        }
        PrefStore.putString(context,
                PrefStore.cashPayPrefs,
                "DiversifiedPayList",
                jsonResultArray.toString());
    }

    /**
     * Converts each element to a PayOption and stores the array of their JSON strings under the
     * given key. Position is shifted down by one, so a server value of 1 is stored as 0. An
     * element with a missing or wrongly typed field is skipped after its stack trace is printed,
     * and the loop goes on with the rest.
     */
    private void saveButtonList(JSONArray pay_list, String key) {
        JSONArray jsonResultArray = new JSONArray();
        for (int a = 0; a < pay_list.length(); a++) {
            try {
                JSONObject element = pay_list.getJSONObject(a);
                String type = element.getString("type");
                String content = element.getString("content");
                String enableMode = element.getString("enable_mode");
                String action = element.getString("action");
                int position = element.getInt("position") - 1;

                PayOption payOption = new PayOption(content, type,action, position, enableMode);
                jsonResultArray.put(payOption.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The entry is rewritten after every element, so the last write holds the whole list.
            // An empty input array writes nothing and leaves any earlier value in place.
            PrefStore.putString(context, PrefStore.cashPayPrefs,key, jsonResultArray.toString());
        }
    }

    /**
     * Stores pay_method_list verbatim as JSON text, without reading its elements.
     */
    private void savePayMethodList(JSONObject jsonObject) throws JSONException {
        // 存取 Pay Method List
        JSONArray payMethodList = jsonObject.getJSONArray("pay_method_list");
        PrefStore.putString(context, PrefStore.cashPayPrefs,"payMethodList",payMethodList.toString());
    }

    private void saveQrList(JSONArray qr_list) {
        PrefStore.putString(context, PrefStore.cashPayPrefs,"ver2_qrList",qr_list.toString());
    }

    private void saveQrTexts(JSONObject json) throws JSONException {
        String message = json.getString("message");
        String qr_title = json.getString("qr_title");
        String amount_label = json.getString("amount_label");
        PrefStore.putString(context, PrefStore.cashPayPrefs,"ver2_qrMessage",message);
        PrefStore.putString(context, PrefStore.cashPayPrefs,"ver2_qrTitle",qr_title);
        PrefStore.putString(context, PrefStore.cashPayPrefs,"ver2_amountText",amount_label);
    }

    /**
     * Both arrays are read from ver2_patch first, so a missing one throws before any ver2_ entry
     * is written. saveQrTexts reads from the same object and can still throw after the button and
     * QR lists are saved.
     */
    private void parsePatch(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("ver2_patch");
        JSONArray button_list = data.getJSONArray("buttons");
        JSONArray qr_list = data.getJSONArray("qr_list");

            saveButtonList(button_list,"ver2_pay_list");
            saveQrList(qr_list);
            saveQrTexts(data);
    }


    /**
     * Builds the query URL, runs the HTTP call synchronously on the calling thread, and returns
     * the body text. Any failure, such as a network error or a missing body, is caught and leaves
     * result unchanged.
     */
    protected String requestConfig(String... p1) {
        Logger.log(TAG + " LoadService API Started");
        OkHttpClient httpClient = HttpUtils.getClient();
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("name", "cash_pay_json");
            builder.appendQueryParameter("appId", "YOUR_APP_ID");
            builder.appendQueryParameter("os_type", "android");
            builder.appendQueryParameter("drv_role", AppState.gatewayAddress);
            builder.appendQueryParameter("version", "");
            builder.appendQueryParameter("virtualAppId", AppState.uniqueKey);

            Uri uri = builder.build();
            url = uri.toString();
            result = httpClient.newCall(HttpUtils.buildRequest(url)).execute().body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses the body and runs the savers in order. The first JSONException stops the remaining
     * savers but keeps whatever was already stored: without ver2_patch, for example, the pay lists
     * and QR settings are saved but balance and payMethodList are not. A body that is not a JSON
     * object saves nothing.
     */
    protected void handleResponse(String result) {
        super.onPostExecute(result);

        try {
            // 原始 button list
            JSONObject json1 = new JSONObject(result);
            JSONArray payList = json1.getJSONArray("pay_list");
            // 新的支付 list
            JSONArray diversified_pay_list = json1.getJSONArray("pay_get_list");

            saveButtonList(payList,"pay_list");
            savePayList(diversified_pay_list);
            saveQrConfig(json1);
            parsePatch(json1);
            saveBalance(json1);
            savePayMethodList(json1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log(TAG + " LoadService API end");
        // Reached on every path, so the listener is notified even when nothing was saved.
        callback.onTaskDone();

    }

    /**
     * Runs on AsyncTask's worker thread.
     */
    @Override
    protected String doInBackground(String... p1) {
        return requestConfig(p1);
    }

    /**
     * Runs on the main thread with the value that doInBackground returned.
     */
    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }
}
