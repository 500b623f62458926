/*
 * Fetches a list of dial numbers for a given Wid and WidType. The constructor builds the JSON body
 * from its arguments and AppState. doInBackground posts it through HttpUtils and parses the reply
 * into a DialNumberList. onPostExecute, on the main thread, passes that list to onSuccess, or
 * calls onFail when parsing never produced one. The nested types map WidType to its code and hold
 * the parsed hint and numbers.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;

import app.common.HttpUtils;
import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseApiTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialNumberTask extends BaseApiTask {

    /**
     * Built once in the constructor, so it holds the AppState.jsonPayload value from construction
     * time, not from execute time.
     */
    private JSONObject requestBody;
    private final WidType widType;
    private String errorMessage = "";
    private final String widValue;
    private ResultCallback callback;
    private DialNumberList dialList;
    private boolean isLoaded = false;

    public DialNumberTask(Context context, String wid, WidType type, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.widValue = wid;
        this.widType = type;
        this.requestBody = buildRequestBody();
    }

    /**
     * A JSONException is only printed. The keys added before it stay in the returned body, and
     * that body is still sent.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("IdType", "DRV");
            body.put("Phone", AppState.jsonPayload);
            body.put("Wid", widValue);
            // WID_TYPE_DPH is sent as "1" and WID_TYPE_BOOK as "2".
            body.put("WidType", widType.getWidTypeCode());
            body.put("Appid", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected void doInBackground() {

        Response response;
        try {
            OkHttpClient client = HttpUtils.getClient();
            RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), requestBody.toString());
            Request req = HttpUtils.buildPostRequest("https://payapi.taxi-service.example/talkdc/Talkdc.php", reqBody);
            // execute() blocks the calling thread, which here is the task's executor thread rather
            // than the main thread.
            response = client.newCall(req).execute();
            // Any failure from here on leaves dialList null, and onPostExecute reports that as a
            // failure. This covers a missing body, a reply that is not JSON, or a missing
            // Dialnolist array.
            String responseString = response.body().string();
            JSONObject responseBody = new JSONObject(responseString);
            dialList = new DialNumberList(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        if (callback != null) {
            // A non-null dialList is the only success signal. A list with zero numbers still
            // counts as success.
            if (dialList != null) {
                callback.onSuccess(dialList);
            } else {
                callback.onFail(errorMessage);
            }

        }
    }

    @Override
    public void cancel() {

    }

    /**
     * The switch covers both constants, so the default branch of getWidTypeCode is never reached
     * for them.
     */
    public enum WidType {
        // 1= DPH , 2= BOOK
        WID_TYPE_DPH, WID_TYPE_BOOK;

        public String getWidTypeCode() {
            switch (this) {
                case WID_TYPE_BOOK:
                    return "2";
                case WID_TYPE_DPH:
                    return "1";
                default:
                    return "";
            }
        }
    }

    /**
     * 電話列表
     */
    public static class DialNumberList {
        private String hint;
        private ArrayList<DialNumber> numbers = new ArrayList<>();

        /**
         * Hint falls back to a built-in message when absent. A missing Dialnolist throws and
         * aborts the whole list. A malformed entry is skipped, so three entries where one lacks
         * phone yield two numbers.
         */
        public DialNumberList(JSONObject body) throws JSONException {
            this.hint = body.optString("Hint", "遠傳MVPN 要先撥99 + 000000；亞太手機請撥(02)0000-0000");
            JSONArray dialNoList = body.getJSONArray("Dialnolist");
            for (int i = 0; i < dialNoList.length(); i++) {
                try {
                    JSONObject obj = dialNoList.getJSONObject(i);
                    numbers.add(new DialNumber(obj));
                } catch (JSONException ignored) {
                    // 無法解析 直接忽略
                }
            }
        }


        public String getHint() {
            return hint;
        }

        public ArrayList<DialNumber> getNumbers() {
            return numbers;
        }
    }

    /**
     * 電話號碼 與按鈕名稱
     */
    public static class DialNumber {
        private String buttonTitle;
        private String phone;

        /**
         * btnTitle and phone are both required. If either is missing, the constructor throws and
         * DialNumberList drops that entry.
         */
        public DialNumber(JSONObject json) throws JSONException {
            this.buttonTitle = json.getString("btnTitle");
            this.phone = json.getString("phone");
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getPhone() {
            return phone;
        }

    }

}
