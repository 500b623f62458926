/*
 * Sends the trip's GPS segment, its accumulated distance and time, and the meter's fare data to
 * the midMeterFareChk API. The app's own fare and county go with it, and the reply is wrapped in a
 * MeterFareResult. The request JSON is built once in the constructor from the RequestBuilder and
 * shared AppState values. doInBackground performs the blocking call and sets result on both the
 * success and the exception path. onPostExecute reports result through onSuccess even when the
 * call failed.
 */
package app.fare2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import app.common.DateFormatter;
import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import app.trip2.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 計程車費用檢查 Task
 *
 * 功能說明：
 * 將行程的基本資料、累積資料、計費資料與 APP 費用送至伺服器檢查，
 * 結果依 fare_status 回傳（ERR1 → 1、ERR2 → 2、其他 → 0）。
 */

public class MeterFareCheckTask extends BaseApiTask {

    // API URL
    private static String MIDMETER_FARE_URL = "https://api.example/oneWeb/cgi/get.do/midMeterFareChk";

    // 建構參數
    private RequestBuilder meterInfo;     // 行程計程資料
    private ResultCallback callback;
    private String county;         // 縣市名稱
    private int oldFare;           // app 計程費用

    // API回應
    private MeterFareResult result = null;

    // 請求資料
    private JSONObject requestJson;

    /**
     * 建構 API 請求參數
     *
     * @return 組裝好的請求 JSONObject
     */
    private JSONObject buildRequest() {
        // Assembles three nested objects (base, acc and meter) plus flat identification and app
        // fields. A JSONException stops filling at that point, and whatever was built so far is
        // returned.
        JSONObject json = new JSONObject();
        JSONObject baseJson = new JSONObject();
        JSONObject accJson = new JSONObject();
        JSONObject meterJson = new JSONObject();
        try {
            // ---------- base (基本資料) ----------
            baseJson.put("on_dt", DateFormatter.formatDateTime(meterInfo.getStartPoint().getTime()));
            baseJson.put("on_x", meterInfo.getStartPoint().getLongitude());
            baseJson.put("on_y", meterInfo.getStartPoint().getLatitude());
            baseJson.put("off_x", meterInfo.getEndPoint().getLongitude());
            baseJson.put("off_y", meterInfo.getEndPoint().getLatitude());
            baseJson.put("line_dist", meterInfo.getSegmentDistance());
            baseJson.put("gpsInterval", AppState.rowLimit);      // GPS記錄間隔

            // ---------- acc (累積資料) ----------
            accJson.put("tm_start", DateFormatter.formatDateTime(meterInfo.getStartTime()));
            accJson.put("tm_end", DateFormatter.formatDateTime(meterInfo.getEndPoint().getTime()));
            accJson.put("dist_start", meterInfo.getDistanceFromStart());
            accJson.put("dist", meterInfo.getDistance());
            accJson.put("tm_disappear", meterInfo.getDuration());
            accJson.put("dist_disappear", meterInfo.getSpeed());

            // ---------- meter (計費資料) ----------
            if (AppState.zoneInfo != null) {
                meterJson.put("fare", AppState.zoneInfo.getFare());                  // 計程費用
                meterJson.put("distance", AppState.zoneInfo.getTravelLength());          // 里程
                meterJson.put("tm_start", DateFormatter.formatDateTime(AppState.zoneInfo.getOnCarTime().getTime()));
                meterJson.put("tm_end", DateFormatter.formatDateTime(AppState.zoneInfo.getOffCarTime().getTime()));
                // Trip duration in seconds, from the millisecond on-car and off-car times; for
                // example, times 90000 ms apart give 90.
                meterJson.put("duration", (AppState.zoneInfo.getOffCarMillis() - AppState.zoneInfo.getOnCarMillis()) / 1000);
                meterJson.put("toll_fare", AppState.zoneInfo.getTollFee());         // 道路費
                meterJson.put("stop_duration", AppState.zoneInfo.getStopDuration()); // 停等時間
            }
            json.put("base", baseJson);
            json.put("acc", accJson);
            json.put("meter", meterJson);

            // ---------- 計費資訊 ----------
            json.put("mid", AppState.ipAddress);
            json.put("old_fare", oldFare);       // APP 費用
            json.put("county", county);          // 縣市名稱

            // ---------- App 資訊 ----------
            json.put("appVer", "1.10.56");
            json.put("appCode", 1105606);
            json.put("appId", "173driver");
            json.put("os_type", "android");

            // ---------- 連線資訊 ----------
            json.put("open_target", "1");
            json.put("virtualOpenTarget", AppState.trackingMode);
            json.put("virtualAppId", AppState.uniqueKey);


            // ---------- 行程編號 ----------
            json.put("wid", AppState.serialNo);

        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * 解析任務執行結果
     *
     * @param jsonResult API 回應的原始 JSON
     * @return 結果物件（可能是成功或失敗結果）
     */
    private MeterFareResult parseResult(JSONObject jsonResult){
        return new MeterFareResult(jsonResult);
    }

    /**
     * Fields are assigned before buildRequest, which reads meterInfo, oldFare and county.
     */
    public MeterFareCheckTask(Context context,
                              RequestBuilder meterInfo,
                              int oldFare,
                              String county,
                              ResultCallback callback) {
        super(context);
        this.meterInfo = meterInfo;
        this.oldFare = oldFare;
        this.county = county;
        this.callback = callback;
        this.requestJson = buildRequest();
    }

    /**
     * 取消執行
     */
    @Override
    public void cancel() {}

    @Override
    protected void doInBackground() {
        OkHttpClient client = HttpUtils.createClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString());
        Request request = HttpUtils.buildPost(MIDMETER_FARE_URL, requestBody);

        // Starts as an empty object so the catch branch still has JSON to wrap.
        JSONObject jsonResult = new JSONObject();
        try {
            Response response = client.newCall(request).execute();
            String body = response.body().string();
            jsonResult = new JSONObject(body);
            result = parseResult(jsonResult);
        } catch (Exception e) {
            // On any failure the result wraps whatever JSON was parsed, normally the empty object.
            // That maps to status 0 with empty alert text, the same status as a reply without ERR1
            // or ERR2.
            result = new MeterFareResult(jsonResult);
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        if (callback != null) {
            // Always reported through onSuccess and never onFail, so callers must read getStatus
            // to see a flagged fare.
            callback.onSuccess(result);
        }
    }


}
