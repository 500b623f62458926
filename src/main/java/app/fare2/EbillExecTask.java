package app.fare2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import app.common.DateFormatter;
import app.common.HttpUtils;
import app.common.TripState;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 電子支付單execSP執行 Task
 *
 * 功能說明：
 * 以 exec_spid "editByDrv" 上傳叫車 (hail)、BH5trans、下車 (off) 的時間與位置至伺服器。
 */
public class EbillExecTask extends BaseApiTask {

    // 電子支付單執行 API URL
    final String PAY_EXEC_URL = "https://pay.example/ebill/ppe_exec_sp.php";

    // 回應資料
    private boolean done = false;  // 執行是否成功
    private String errorMsg = "";  // 錯誤訊息（失敗時使用）

    // 請求資料
    private JSONObject requestJson;  // 執行 SP 的 JSON 參數

    // 回調介面
    private ResultCallback callback;

    /**
     * 建構 BH5trans 資料上傳 Task
     *
     * @param context  上下文
     * @param payId    支付 ID
     * @param workId   工作 ID
     * @param bh5Timestamp BH5trans 時間毫秒戳
     * @param lat      BH5trans 地點緯度
     * @param lon      BH5trans 地點經度
     * @param callback 結果回傳 callback
     */
    public EbillExecTask(Context context,
                         String payId,
                         String workId,
                         long bh5Timestamp,
                         double lat,
                         double lon,
                         ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.requestJson = buildExecJson(payId, workId, bh5Timestamp, lat, lon);
    }

    /**
     * 從 TripState 建構執行 SP 所需的請求
     *
     * @param context  上下文
     * @param service  行程狀態
     * @param callback 結果回傳 callback
     */
    public EbillExecTask(Context context, TripState service, ResultCallback callback) {
        super(context);
        this.callback = callback;
        // 從 TripState 的時間戳與資訊建構 JSON
        this.requestJson = buildEditJson(service);
    }

    /**
     * 建構電子支付單執行 SP 所需的 JSON
     *
     * @param payId    支付 ID
     * @param workId   工作 ID
     * @param bh5Timestamp BH5trans 時間毫秒戳
     * @param lat      BH5trans 地點緯度
     * @param lon      BH5trans 地點經度
     * @return 組裝好的 JSON 物件
     */
    private JSONObject buildExecJson(String payId, String workId, long bh5Timestamp,
                                     double lat, double lon) {
        JSONObject json = new JSONObject();

        try {
            // 執行請求 SP 的 ID
            json.put("exec_spid", "editByDrv");

            // 關鍵識別資料
            json.put("payid", payId);                               // 支付 ID
            json.put("trip", "person");                             // 行程類型
            json.put("mid", AppState.ipAddress);
            json.put("wid", workId);                                // 工作 ID
            json.put("BH5transTime", DateFormatter.formatCompact(bh5Timestamp));    // BH5trans 時間
            json.put("BH5transGPS_y", lat);                         // BH5trans 地點緯度
            json.put("BH5transGPS_x", lon);                         // BH5trans 地點經度

        } catch (JSONException err) {
            err.printStackTrace();
        }

        return json;
    }

    /**
     * 從 TripState 的時間戳建構執行 SP 的 JSON
     *
     * @param tripState 行程記錄，包含各狀態的時間戳與位置
     * @return 組裝好的 JSON 物件
     */
    private JSONObject buildEditJson(TripState tripState) {
        JSONObject json = new JSONObject();

        try {
            // 執行請求 SP 的 ID
            json.put("exec_spid", "editByDrv");

            // 關鍵識別資料
            json.put("payid", tripState.getPayId());                               // 支付 ID
            json.put("mid", AppState.ipAddress);
            json.put("trip", tripState.getTripType());

            // ========== 叫車資料（hail 開頭） ==========
            if (tripState.hasHailTimestamps()) {
                json.put("hailGPS_y", tripState.getHailLat());                              // 叫車地點緯度
                json.put("hailGPS_x", tripState.getHailLon());                              // 叫車地點經度
                json.put("hailTime", DateFormatter.formatCompact(tripState.getHailTimestamps()));  // 叫車時間戳
            }
            // The address is sent whenever it is non-empty, even when the hail time and position
            // are absent.
            if (tripState.getHailAddress().length() != 0) {
                json.put("hailAddr", tripState.getHailAddress());
            }

            // ========== BH5trans 資料 ==========
            if (tripState.hasBh5Timestamps()) {
                json.put("BH5transGPS_y", tripState.getBh5Lat());                          // BH5trans 地點緯度
                json.put("BH5transGPS_x", tripState.getBh5Lon());                          // BH5trans 地點經度
                json.put("BH5transTime", DateFormatter.formatCompact(tripState.getBh5Timestamps()));      // BH5trans 時間戳
            }

            // ========== 下車資料（off 開頭） ==========
            if (tripState.hasOffCarTimestamps()) {
                json.put("offGPS_y", tripState.getOffCarLat());                            // 下車地點緯度
                json.put("offGPS_x", tripState.getOffCarLon());                            // 下車地點經度
                json.put("offTime", DateFormatter.formatCompact(tripState.getOffCarTimestamps()));       // 下車時間戳
            }

        } catch (JSONException err) {
            err.printStackTrace();
        }

        return json;
    }

    /**
     * 取消執行
     */
    @Override
    public void cancel() {
        // 此 Task 無需特殊取消邏輯
    }

    /**
     * 背景執行：向伺服器發送執行 SP 請求
     *
     * 流程：
     * 1. 建立 HTTP 客戶端
     * 2. 建構 POST 請求
     * 3. 執行請求
     * 4. 解析回應並檢查執行狀態
     */
    @Override
    protected void doInBackground() {
        try {
            // 建立 HTTP 客戶端
            OkHttpClient client = HttpUtils.createClient();
            Request request = null;

            // ----- 發送 HTTP 請求 -----
            request = HttpUtils.buildPost(PAY_EXEC_URL, HttpUtils.toBody(requestJson));

            Response response = client.newCall(request).execute();
            String body = response.body().string();
            JSONObject jsonResult = new JSONObject(body);

            // ----- 解析回應資料 -----
            if ((jsonResult.optString("Svc").equals("1")) && (jsonResult.optString("Api_ret").equals("1"))) {
                // 執行成功
                done = true;
            } else {
                // 執行失敗，組合錯誤訊息與狀態碼
                String statusCode = jsonResult.optString("Status");
                errorMsg = jsonResult.optString("Msg") + " (錯誤代碼: " + statusCode + ")";
            }


        } catch (Exception err) {
            // An exception leaves errorMsg empty, which onPostExecute reports as a network
            // problem.
            err.printStackTrace();
        }
    }

    /**
     * 執行完成後的回調處理
     */
    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        // ----- 執行成功 -----
        if ((callback != null) && (done)) {
            callback.onSuccess(null);
        }
        // ----- 執行失敗 -----
        else if ((callback != null) && (errorMsg.isEmpty())) {
            callback.onFail("請檢查網路通訊是否良好");
        } else if (callback != null) {
            callback.onFail(errorMsg);
        }

    }
}
