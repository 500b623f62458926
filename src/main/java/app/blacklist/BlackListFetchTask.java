/*
 * Fetches the blacklist on a background thread and reports it to a ResultListener on the main
 * thread. doInBackground leaves either the parsed list and a success flag, or an error message, in
 * fields. onPostExecute then reads those fields to choose onResult or onFail, so the String return
 * value goes unused.
 */
package app.blacklist;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import android.net.Uri;
import android.os.AsyncTask;

import config.AppState;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask.ResultListener;

import java.io.IOException;
import java.util.ArrayList;

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListFetchTask extends AsyncTask<Void, Void, String> {

    private ResultListener callback;


    private static String blackListUrl = "https://drvmsgapi.fleet.example/BlackListAction/GetBlackListFromDriver.ashx";

    private ArrayList blackList;

    private String result = "";
    private boolean success = false;


    public BlackListFetchTask(ResultListener listener) {
        callback = listener;
    }


    @Override
    protected String doInBackground(Void... voids) {
        OkHttpClient client = HttpUtils.getClient();

        Uri uri = Uri.parse(blackListUrl);
        Uri.Builder uriBuilder = uri.buildUpon();

        // AppState.ipAddress is sent as the only query parameter, "mid", and is read when the task
        // runs, not when it is built.
        uriBuilder.appendQueryParameter("mid", AppState.ipAddress);

        Request request = HttpUtils.buildRequest(uriBuilder.build().toString());

        try{

            Response response = client.newCall(request).execute();
            if (response.code() == 200) {

                result = response.body().string();


                JSONObject jsonObject = new JSONObject(result);

                blackList = ResponseParser.parseBlackList(jsonObject);

                success = true;

            }else {
                // A non-200 reply is still parsed as JSON to pull out Error_code; if that body is
                // not JSON, the JSONException catch replaces the message instead.
                result = response.body().string();

                JSONObject jsonObject = new JSONObject(result);
                String errCode = ResponseParser.getErrorCode(jsonObject);

                result = "取得黑名單列表時發生錯誤" +
                        "\n發生錯誤 (錯誤代碼: "+errCode +" )";
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = "請檢查網路";
        } catch (JSONException | NullPointerException e) {

            // A NullPointerException from a missing body is handled the same way as malformed
            // JSON.
            e.printStackTrace();
            result = "回傳資料格式錯誤，請聯繫客服";
        }


        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (null == callback)
            return;


        if (success){

            callback.onResult(blackList);

        }else{
            callback.onFail(result);
        }

    }
}
