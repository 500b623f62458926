package app.devtools;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpUtils;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import config.AppState;
import crashlog.Logger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets one of the driver's account switches on the server through the same function-set request
 * the do-not-disturb switch uses ({"mid","function","val"}); the developer tools then read the
 * new value back through a fresh login. Only a "status" of "OK" counts as success.
 */
abstract class FunctionSwitchTask extends AsyncTask<Void, Void, Boolean> {

    private static final String FUNCTION_SET_URL = "https://api.dispatch.example/oneWeb/cgi/get.do/midFunctionSet";

    private final JSONObject request = new JSONObject();
    private final ResultCallback<Void> callback;
    private String error = "";

    FunctionSwitchTask(Context context, String function, String state, ResultCallback<Void> callback) {
        this.callback = callback;
        try {
            request.put("mid", AppState.imei);
            request.put("function", function);
            request.put("val", state);
        } catch (JSONException e) {
            Logger.logBuildError(FUNCTION_SET_URL, request, e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try (Response response = HttpUtils.getClient().newCall(
                HttpUtils.buildPostRequest(FUNCTION_SET_URL, HttpUtils.toRequestBody(request))).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            error = answer.optString("msg", "切換失敗");
            return answer.optString("status").equals("OK");
        } catch (Exception e) {
            Logger.logRequestError(FUNCTION_SET_URL, e);
            error = "請檢查是否有網路能力";
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            callback.onSuccess(null);
        } else {
            callback.onFail(error);
        }
    }
}
