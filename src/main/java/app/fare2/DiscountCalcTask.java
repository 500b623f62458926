/*
 * Works out the final amount for one fare using the discount method, discount amount and addition
 * from a discount response JSON. The stored discountCalcMethod preference decides whether the
 * remote discountCalc API or the local formulas are tried first, and the other one is the
 * fallback. The constructor reads all inputs and builds the request body once. doInBackground runs
 * the attempts in order, stores the DiscountResult in the result field and posts a debug command
 * with a log JSON on the default EventBus. onPostExecute then passes that result to the callback
 * as a success or a failure.
 */
package app.fare2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import app.common.HttpUtils;
import app.common.PrefStore;
import config.AppState;
import app.trip.PlaceAddress;

import org.greenrobot.eventbus.EventBus;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import protocol.CommandFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折扣/費用計算 Task
 *
 * 功能說明：
 * 根據車資、折扣方式與附加費用，計算最終金額。
 * 計算來源：API 遠端計算、APP 本地計算。
 *
 *
 * 業務流程：
 * 1. 從 discountRespJson 取得折扣方式 (cal)、折扣金額 (amt)、附加金額 (add)
 * 2. discountCalcMethod 為 "api" 時先以 API 計算，失敗再改用本地計算
 * 3. 否則先以本地計算，失敗再嘗試 API
 * 4. 所有計算都失敗，顯示「請人工計算」
 *
 * 計算方式對應：
 * - "fixed"    : 計算為 discount + addition（折扣金額 + 附加費）
 * - "coupon"   : 優惠券，計算為 cash - discount + addition
 * - "meter"    : 計程折扣，計算為 cash + addition（不扣折扣）
 * - "discount" : 折扣表折扣，查詢折扣表依據 dFlag 與金額比對
 * - 其他       : 回傳「未找到對應折扣方法」
 */

public class DiscountCalcTask extends BaseApiTask {

    /**
     * Returned by the local discount-table lookup when the key is absent. A stored table value of
     * -1 therefore looks the same as a missing entry.
     */
    private static int NOT_FOUND = -1;
    /**
     * Amount carried by the local result when cal matches none of the four known methods.
     */
    private static int UNSUPPORTED_METHOD = -2;

    private static String CALC_URL  =  "https://api.example/oneWeb/cgi/get.do/discountCalc";
    
    // 建構參數
    private ResultCallback callback;
    private int inAmount;                  // 輸入金額（乘客支付的車資）
    private String calcMethod;             // 折扣計算方式："fixed" / "coupon" / "meter" / "discount"
    private String amount;                 // 折扣金額
    private String addition;               // 附加費用（附加到最終費用）
    private String flag;                   // 折扣表查詢標識（dFlag，discount 方式使用）
    /**
     * Read from preferences with an empty default. Only the exact value api puts the remote call
     * first; any other value, including empty, runs the local formulas first.
     */
    private String firstMethod;         // 優先計算方式（"api" 時先以 API 計算）
    // 請求資料
    private JSONObject requestJson;        // 折扣計算 API 請求 JSON
    /**
     * Written by doInBackground on every branch and read by onPostExecute, so onPostExecute
     * depends on doInBackground having run.
     */
    private DiscountResult result;
    /**
     * 建構折扣計算 Task
     *
     * @param context  上下文
     * @param fare     輸入金額（乘客支付的車資）
     * @param discountRespJson 折扣資料回應 JSON（包含 cal, amt, add, dFlag 等欄位）
     * @param callback 結果回傳 callback
     */
    public DiscountCalcTask(Context context,
                            int fare,
                            JSONObject discountRespJson,
                            ResultCallback callback) {
        super(context);
        this.inAmount = fare;
        this.callback = callback;

        // 從 discountRespJson 解析折扣相關欄位
        this.calcMethod = discountRespJson.optString("cal");
        // optString yields an empty string for a missing key. An absent amt or add later counts as
        // 0 in calcLocal, and an absent cal reaches the default branch.
        this.amount = discountRespJson.optString("amt");
        this.addition = discountRespJson.optString("add");
        // All four fields and inAmount are assigned before the request is built below, because
        // buildParams copies them into the request JSON.
        this.flag = discountRespJson.optString("dFlag");

        // 建構 API 請求參數
        this.requestJson = buildParams(discountRespJson);

        this.firstMethod = PrefStore.getString2(context, PrefStore.dphPrefs,"discountCalcMethod","");

    }

    /**
     * Builds the debug log payload for one calculation: the source tag (local, api or ERROR), the
     * input and output amounts, the raw discount fields and firstMethod. A null serial number is
     * logged as an empty string.
     */
    private JSONObject buildLogJson(String outSrc, DiscountResult result) {
        JSONObject json = new JSONObject();
        try {
            json.put("wid", AppState.serialNo != null ? AppState.serialNo : "");
            json.put("source", outSrc);
            json.put("inAmt", inAmount);
            json.put("outAmt", result.getDiscountAmount());
            json.put("dFlag", flag);
            json.put("cal", calcMethod);
            json.put("amt", amount);
            json.put("add", addition);
            json.put("firstMethod", firstMethod);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 建構折扣計算 API 請求參數
     *
     * @param discountRespJson 折扣資料回應
     * @return 組裝好的請求 JSONObject
     */
    private JSONObject buildParams(JSONObject discountRespJson) {
        JSONObject params = new JSONObject();
        try {
            params.put("mid", AppState.ipAddress);
            params.put("amt", inAmount);
            params.put("pay_method", discountRespJson.optString("payMode"));
            params.put("dynamic_flag", flag);
            params.put("appVer", "1.10.56");
            params.put("appCode", 1105606);
            params.put("appId", "173driver");
            params.put("os_type", "android");
            params.put("open_target", "1");
            params.put("drv_role", AppState.gatewayAddress);
            params.put("virtualOpenTarget", AppState.trackingMode);
            params.put("virtualAppId", AppState.uniqueKey);

            // ---------- 折扣資訊 ----------
            params.put("cal", calcMethod);
            params.put("coupon_amt", amount);
            params.put("tip", addition);

            // ---------- GPS 與行程 ----------
            params.put("work_id", AppState.serialNo);
            // Start coordinates default to the app's recorded start point and county to empty.
            // Both are overwritten below when the first route point has a lock time.
            params.put("on_x", AppState.startLongitudeText);
            params.put("on_y", AppState.startLatitudeText);
            params.put("county", "");

            // 如果有地點資料，使用第一個地點的座標與縣市
            if (AppState.tripSessionState.getRoutePointList() != null) {
                ArrayList<PlaceAddress> places = AppState.tripSessionState.getRoutePointList();
                // Only the first route point is used, and only once its lockDt is set. In that
                // case its lockGpsX and lockGpsY become on_x and on_y, and its city becomes
                // county.
                if (places.size() > 0 && places.get(0).lockDt != null) {
                    params.put("on_x", places.get(0).lockGpsX);
                    params.put("on_y", places.get(0).lockGpsY);
                    params.put("county", places.get(0).city);
                }
            }
            // ---------- 司機參數 ----------
            params.put("drv_params", AppState.extraJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Computes the amount from local data only. With inAmount 300, amt 50 and add 20: fixed gives
     * 50 + 20 = 70, coupon gives 300 - 50 + 20 = 270, and meter gives 300 + 20 = 320.
     */
    private DiscountResult calcLocal() {
        int discountAmount = NOT_FOUND;
        DiscountResult result;
        // An empty amt or add counts as 0; any other value must be an integer string for parseInt
        // to succeed.
        int discount = Integer.parseInt(amount.equals("") ? "0" : amount);
        int addToPay = Integer.parseInt(addition.equals("") ? "0" : addition);

        switch (calcMethod) {
            case "fixed":  // 固定折扣
                // 計算為：折扣金額 + 附加費
                discountAmount = discount + addToPay;
                result = new DiscountResult(true, discountAmount, "");
                break;
            case "coupon":  // 優惠券
                // 計算為：原價 - 優惠 + 附加費
                discountAmount = inAmount - discount + addToPay;
                result = new DiscountResult(true, discountAmount, "");
                break;
            case "meter":  // 計程折扣
                // 不扣折扣，僅加上附加費
                discountAmount = inAmount + addToPay;
                result = new DiscountResult(true, discountAmount, "");
                break;
            case "discount":  // 折扣表折扣
                // 依據 flag 與金額查詢本地折扣表
                String fareKey = flag + "_" + inAmount;
                discountAmount = PrefStore.getInt2(
                        context,
                        PrefStore.discountPrefs,
                        fareKey,
                        NOT_FOUND
                );

                if (discountAmount == NOT_FOUND) {
                    // 折扣表中找不到對應資料
                    result = new DiscountResult(false, discountAmount, "未找到相對應折扣表或金額");
                } else {
                    // 找到折扣資料，加上附加費
                    discountAmount += addToPay;
                    result = new DiscountResult(true, discountAmount, "");
                }
                break;
            default:  // 未定義的計算方法
                // 回傳特殊代碼表示無法計算
                result = new DiscountResult(false, UNSUPPORTED_METHOD,  "未找到對應折扣方法");
                break;
        }
        return result;
    }


    /**
     * 透過遠端 API 計算折扣金額
     *
     * @return 計算結果
     */
    private DiscountResult calcRemote() {
        OkHttpClient client = HttpUtils.createClient(10000L);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString());
        Request request = HttpUtils.buildPost(CALC_URL, requestBody);

        DiscountResult result;
        try {
            // The call runs synchronously on the background thread. Any exception, whether from
            // the network, a missing body or unparseable JSON, becomes a failed result with the
            // text from parserException, so the fallback in doInBackground still runs.
            Response response = client.newCall(request).execute();
            String respBody = response.body().string();
            JSONObject jo = new JSONObject(respBody);
            // Success depends only on the reply's status being OK; see the JSONObject constructor
            // of DiscountResult.
            result = new DiscountResult(jo);
        } catch (Exception e) {
            result = new DiscountResult(parserException(e));
        }

        return result;
    }

    /**
     * 取消執行
     */
    @Override
    public void cancel() {
    }

    @Override
    protected void doInBackground() {

        EventBus bus = EventBus.getDefault();
        JSONObject json = new JSONObject();

        String source;

        // If the second attempt also fails, its own message is dropped and replaced by a generic
        // manual-calculation message with amount 0 and source ERROR.
        if (!"api".equals(firstMethod)) {
            // 第一順位：本地計算
            DiscountResult localResult = calcLocal();
            if (localResult.success) {
                result = localResult;
                source = "local";
            } else {
                // 第二順位：本地查不到或不支援 → 改用遠端
                DiscountResult remoteResult = calcRemote();
                if (remoteResult.success) {
                    result = remoteResult;
                    source = "api";
                } else {
                    // 所有方式都失敗
                    result = new DiscountResult(false, 0, "無法計算金額，請人工計算");
                    source = "ERROR";
                }
            }
        } else {
            // 第一順位：遠端計算
            DiscountResult remoteResult = calcRemote();
            if (remoteResult.success) {
                result = remoteResult;
                source = "api";
            } else {
                // 第二順位：遠端失敗 → 改用本地
                DiscountResult localResult = calcLocal();
                if (localResult.success) {
                    result = localResult;
                    source = "local";
                } else {
                    // 所有方式都失敗
                    result = new DiscountResult(false, 0, "無法計算金額，請人工計算");
                    source = "ERROR";
                }
            }
        }
        // The log is posted for every outcome, ERROR included, after result has been set.
        json = buildLogJson(source, result);
        bus.post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "DiscountCalc", json, false, false));
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        // With a null callback the result is not delivered. A failure passes only its message,
        // while a success passes the whole DiscountResult.
        if (callback != null) {
            if (result.success) {
                callback.onSuccess(result);
            } else {
                callback.onFail(result.getMessage());
            }
        }
    }

    /**
     * Outcome of one calculation attempt: a success flag, the computed amount and a message. As an
     * inner class, each instance belongs to an enclosing task.
     */
    public class DiscountResult {
        private boolean success = false;
        private int discountAmount = 0;
        private String message;

        public DiscountResult(boolean success, int discountAmount, String message) {
            this.success = success;
            this.discountAmount = discountAmount;
            this.message = message;
        }

        /**
         * Maps an API reply. Status OK gives success with dis_amt (default -1) and alert_msg. Any
         * other or missing status gives failure with amount -1 and the msg field.
         */
        public DiscountResult(JSONObject respJson) {
            String status = respJson.optString("status", "ERR");
            if (status.equals("OK")) {
                success = true;
                discountAmount = respJson.optInt("dis_amt", -1);
                message = respJson.optString("alert_msg", "");
            } else {
                success = false;
                discountAmount = -1;
                message = respJson.optString("msg", "");
            }

        }

        /**
         * Failure with amount 0, used when the remote call throws.
         */
        public DiscountResult(String message) {
            this.success = false;
            this.discountAmount = 0;
            this.message = message;
        }

        public int getDiscountAmount() {
            return discountAmount;
        }

        public String getMessage() {
            return message;
        }
    }
}
