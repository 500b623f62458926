/*
 * Sends one blacklist setting to the server in the background and reports success or failure to a
 * ResultListener. The constructor copies wid, custId and blackSet out of a BlackListEntry.
 * doInBackground puts them, with AppState.ipAddress, into the query string, and onPostExecute
 * picks onResult("") or onFail from the success flag and message set during the request.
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

import app.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBlackListTask extends AsyncTask<Void, Void, String> {

    private ResultListener callback;


    private static String setBlackUrl = "https://drvmsgapi.fleet.example/BlackListAction/SetBlackFromDriver.ashx";



    private String wid;
    private String custId;
    private String blackSet;

    private String result = "";
    private boolean success = false;


    /**
     * Only the three field values are copied, so reassigning the entry's fields later does not
     * change the request.
     */
    public SetBlackListTask(BlackListEntry entry, ResultListener listener) {

        wid = entry.wid;
        custId = entry.custId;
        blackSet = entry.blackSet;

        callback = listener;
        }


    @Override
    protected String doInBackground(Void... voids) {

        OkHttpClient client = HttpUtils.getClient();

        Uri uri = Uri.parse(setBlackUrl);
        Uri.Builder uriBuilder = uri.buildUpon();

        uriBuilder.appendQueryParameter("mid", AppState.ipAddress);
        uriBuilder.appendQueryParameter("wid", wid);
        uriBuilder.appendQueryParameter("custid", custId);
        uriBuilder.appendQueryParameter("blackset", blackSet);


        Request request = HttpUtils.buildRequest(uriBuilder.build().toString());

        try{

            Response response = client.newCall(request).execute();
            if (response.code() == 200) {

                result = response.body().string();


                JSONObject jsonObject = new JSONObject(result);

                // getString throws JSONException when Status is absent, which leads to the
                // format-error message.
                String status = jsonObject.getString("Status");

                // A 200 reply whose Status is anything other than "OK" leaves success false, so
                // onFail receives the raw response body as its message.
                if (status.equals("OK")){
                    success = true;
                }

            }else {
                result = response.body().string();

                JSONObject jsonObject = new JSONObject(result);
                String errCode = ResponseParser.getErrorCode(jsonObject);

                result = "設定黑名單時發生錯誤" +
                        "\n發生錯誤 (錯誤代碼: "+errCode +" )";
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = "請檢查網路";
        } catch (JSONException | NullPointerException e) {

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

            // The listener gets an empty string on success, since this request returns no data.
            callback.onResult("");

        }else{
            callback.onFail(result);
        }

    }
}
