package app.loadservice;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.AsyncTask;

import config.AppState;
import app.common.HttpUtils;
import app.common.PrefStore;
import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.Exception.ApiErrorException;
import com.zalsalix.onedrv.onedrive.LoadServiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import model.ItemStore.Section;
import model.ServiceItem;
import model.ThirdPayItem;
import model.RecommendItem;
import model.GeneratorItem;
import model.WebItem;
import model.SigningItem;
import model.PaperItem;
import model.QrSigningItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the service and QR item list, caching the last good response in preferences so a failed or
 * unchanged fetch falls back to it.
 */
public class LoadServiceTask extends AsyncTask {
  final String tag = LoadServiceTask.class.getSimpleName();
  
  private final String typeQr = "QR";
  private final String typePaper = "PAPER";
  private final String typeWeb = "WEB";
  private final String typeRecommend = "RECOMMEND";
  private final String typeSign = "SIGN";
  private final String typeQrSign = "QR_SIGN";
  private final String typeThirdPay = "THIRD_PAY";

  
  private LoadServiceActivity.TaskListener callback;
  Context context;
  String apiUrl = "https://api.backend.example/oneWeb/cgi/get.do/oneDrvJsonGetWithOsType";
  String response = "";
  String requestLog;

  private boolean qrTest = false;

  public LoadServiceTask(Context context, LoadServiceActivity.TaskListener callback) {

    this.context = context;
    this.callback =callback;
    
    // The QR test mode needs both the test preference and an active event.
    this.qrTest = PrefStore.getBoolean2(context, PrefStore.testPrefs, "QrTest", false);
    this.qrTest = this.qrTest && AppState.isEventActive();

  }

  // >>>>> API requests <<<<<

  private JSONObject buildRequestJson(Context context) throws JSONException {
    String version = PrefStore.getString2(context, PrefStore.qrListPrefs, "version", "");
    JSONObject json = new JSONObject();
    json.put("version", version);
    
    // An empty version in test mode makes the server treat the cache as stale and send the full
    // list.
    if (qrTest) {
      json.put("version", "");
    }
    
    json.put("open_target", "1");
    json.put("appId", "APP_ID_PLACEHOLDER");
    if (qrTest) json.put("appId", "test");
    
    json.put("os_type", "android");
    json.put("virtualOpenTarget", AppState.trackingMode);
    json.put("virtualAppId", AppState.uniqueKey);
    json.put("app_version", "1.10.56");
    json.put("name","QrJson");
    
    return json;
  }

  private String buildLogEntry(String apiUrl, JSONObject requestJson) {
    return new StringBuilder()
            .append("METHOD:POST\n")
            .append("url:").append(apiUrl).append("\n")
            .append("body:").append(requestJson.toString())
            .toString();
  }

  private void putOffsets(HashMap entries, JSONArray offset, String defaultType) throws JSONException {
    if (offset == null) return;

    for (int i = 0; i < offset.length(); i++) {
      JSONObject e = offset.optJSONObject(i);
      if (e == null) continue;
      Section entry = new Section(e);
      String key = defaultType + i;
      entries.put(key, entry);
    }
  }

  private void putRecommend(HashMap entries, JSONObject json, String key) throws JSONException {
    JSONObject re = json.getJSONObject(key);
    entries.put(key, new Section(re));
  }

  private ServiceItem parseEntry(JSONObject data) throws JSONException {
    String itemType = data.optString("Type", "");
    
    ServiceItem newItem = null;
    switch (itemType) {
      case typeQr:
        newItem = new GeneratorItem(data);
        break;
      case typePaper:
        newItem = new PaperItem(data);
        break;
      case typeWeb:
        newItem = new WebItem(data);
        break;
      case typeRecommend:
        newItem = new RecommendItem(data);
        break;
      case typeSign:
        newItem = new SigningItem(data);
        break;
      case typeQrSign:
        newItem = new QrSigningItem(data);
        break;
      case typeThirdPay:
        newItem = new ThirdPayItem(data);
        break;
    }

    return newItem;
  }

  private void logError(String requestLog, String response, Exception ex) {
    Logger.log(requestLog);
    Logger.log(response);
    Logger.logException(ex);
  }

  // >>>>>>>>>>>>>>> API Methods <<<<<<<<<<<<<<

  protected String requestService(String... params) {
    Logger.log(tag+" LoadService API Started");
    OkHttpClient client = HttpUtils.getClient();
    try {
      JSONObject requestJson = buildRequestJson(context);
      RequestBody requestBody = RequestBody.create(
              MediaType.parse("application/json"),
              requestJson.toString()
      );
      // The request log is built only after a successful call, so after an IOException requestLog
      // stays null when errors are logged.
      Response result = client.newCall(HttpUtils.buildPostRequest(apiUrl, requestBody)).execute();

      requestLog = buildLogEntry(apiUrl, requestJson);
      response = result.body().string();
    } catch (IOException | JSONException e) {
      e.printStackTrace();
    }
    return response;
  }


  /**
   * Reads the response field, not the argument; both carry the same string.
   */
  protected void handleResponse(String result) {
    super.onPostExecute(response);

    String qrListJson = "{}";
    try {
      JSONObject root = new JSONObject(response);
      
      String status = root.optString("status", "ERR");
      String versionStatus = root.optString("ver_status", "valid");
      // Only an "OK" status with "ver_status" "new" refreshes the cache. Anything else, including
      // the default "valid", reuses the cached data, which starts as "{}".
      if (!status.equals("OK") || !versionStatus.equals("new")) {
        qrListJson = PrefStore.getString2(context, PrefStore.qrListPrefs, "data", "{}");
      } else {
        qrListJson = response;
        String version = root.optString("version");

        // Data and version are stored together, so the version sent next time matches the cached
        // list.
        PrefStore.putString(context, PrefStore.qrListPrefs,"data", response);
        PrefStore.putString(context, PrefStore.qrListPrefs, "version", version);
      }
      
    } catch (JSONException e) {
      e.printStackTrace();
      qrListJson = PrefStore.getString2(context, PrefStore.qrListPrefs, "data", "{}");
    }

    try {
      JSONObject root = new JSONObject(qrListJson);

      String status = root.optString("status", "ERR");
      String versionStatus = root.optString("ver_status", "valid");
      // The cached copy was saved only when it was OK and new, so failing here means no usable
      // list: either the cache is empty ("{}", status ERR) or it has never been filled.
      if (!status.equals("OK") || !versionStatus.equals("new")) {
        String errMsg = root.optString("msg", "無錯誤訊息");
        Exception ex = new ApiErrorException(errMsg);
        logError(requestLog, response, ex);
        return;
      }

      HashMap<String, ServiceItem> qrMap = AppState.itemStore.getItemMap();
      // Shared maps are cleared before refilling; if parsing fails partway, they are left partly
      // filled.
      qrMap.clear();

      JSONObject dataContent = root.getJSONObject("DataContent");
      Iterator<String> typeIt = dataContent.keys();
      while (typeIt.hasNext()) {
        JSONArray eles = dataContent.getJSONArray(typeIt.next());
        for (int j = 0; j < eles.length(); j++) {
          ServiceItem item = parseEntry(eles.getJSONObject(j));
          if (item != null) {
            // Items with an unknown Type are skipped, and a duplicate id keeps the last one seen.
            qrMap.put(item.id, item);
          }
        }
      }

      JSONArray payments = root.getJSONArray("Qr");
      ArrayList paymentOffset = AppState.itemStore.getOrder();
      paymentOffset.clear();
      for (int i = 0; i < payments.length(); i++) {
        JSONObject pay = payments.getJSONObject(i);
        paymentOffset.add(new Section(pay));
      }

      HashMap<String, Section> offsetEntries = AppState.itemStore.getSecondaryMap();
      offsetEntries.clear();

      putRecommend(offsetEntries, root, "Recommend");
      putRecommend(offsetEntries, root, "QrJsonHidden");

      JSONArray offset = root.getJSONArray("Offset");
      // Keys are "Offset" plus the index, e.g. Offset0, Offset2; skipped null entries leave gaps
      // in the numbering.
      putOffsets(offsetEntries, offset, "Offset");

    } catch (JSONException ex) {
      logError(requestLog, response, ex);
    } finally {
      Logger.log(tag+" LoadService API end");
      // Runs in every case, including the early return, so the listener always hears that the task
      // is done.
      callback.onTaskDone();
    }

  }

  // >>>>>>>>>>>>>>> AsyncTask Method Override <<<<<<<<<<<<<<

  @Override
  protected Object doInBackground(Object[] objs) {
    String[] params = Arrays.copyOf(objs, objs.length, String[].class);

    return requestService(params);
  }

  @Override
  protected void onPostExecute(Object result) {
    handleResponse((String) result);
  }

}
