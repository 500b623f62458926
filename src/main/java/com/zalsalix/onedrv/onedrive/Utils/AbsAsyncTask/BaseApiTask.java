/*
 * Shared base for the API tasks built on BaseAsyncTask. Subclasses run their request in
 * doInBackground and use these helpers to turn an OkHttp response into a JSONObject and an
 * exception into a message for the user. The class also implements Cancellable, so every concrete
 * subclass must supply cancel().
 */
package com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask;

import android.content.Context;

import crashlog.Logger;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.Cancellable;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做一些基礎化的呼叫api前置處理
 */

public abstract class BaseApiTask<T> extends BaseAsyncTask<T> implements Cancellable {
    protected static final int RESPONSE_CODE_200 = 200;
    protected static final int RESPONSE_CODE_500 = 500;

    public BaseApiTask(Context context) {
        super(context);
    }


    /**
     * 取得回傳JsonObject
     * @param response api回傳值
     * @return body json物件，無法解析時為 null
     */
    protected JSONObject getResponseBodyJson(Response response) {
        // Returns null both when the response has no body and when reading or parsing fails. The
        // exception is only logged, so callers must check for null.
        JSONObject body = null;
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                // string() consumes the body, so each response can be read this way only once.
                String rawBody = responseBody.string();
                body = new JSONObject(rawBody);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return body;
    }

    /**
     * Logs the exception, then maps it to a fixed message. JSONException gets the format message,
     * IOException gets the network message, and anything else gets the generic one.
     */
    protected String parserException(Exception e) {
        Logger.logException(e);
        String message = "非預期錯誤";
        if (e instanceof JSONException) {
            message = "回傳格式不符預期，請聯繫客服";
        } else if (e instanceof IOException) {
            message = "請檢查是否有網路能力";
        }
        return message;
    }
    /**
     * The tag is logged as its own entry before delegating, so it appears ahead of the exception
     * in the log.
     */
    protected String parserException(String tag, Exception e) {
        Logger.log(tag);
        return parserException(e);
    }

}
