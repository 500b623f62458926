package app.tortevio;

import ah.b0_2;
import ah.d0_2;
import ah.s_2;
import ah.z_2;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the reply to one sent message and hands the raw JSON to the callback.
 */
public class ReturnMsgAnswerTask extends AsyncTask<Void, Void, Void> {
    private String msgSn;
    private ResultTask.ResultListener callback;

    private boolean success = false;
    private String errorMessage = "";

    private JSONObject response;

    public ReturnMsgAnswerTask(String msgSn, ResultTask.ResultListener callback) {
        this.callback = callback;
        this.msgSn = msgSn;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        z_2 httpClient = new z_2();
        httpClient = httpClient.C()
                .c(5000, TimeUnit.MILLISECONDS)
                .b();
        String url = "https://drvmsgapi.fleet.example/GetReturnMsgAnswerApi/GetReturnMsgAnswer.ashx";

        try {
            s_2 formBody = new s_2.a_2()
                    .a("send_msg_to_drv_sn", msgSn)
                    .b();

            b0_2 request = new b0_2.a_2()
                    .n(url)
                    .h(formBody)
                    .a("Content-Type", "application/json")
                    .b();

            d0_2 httpResponse = httpClient.D(request).b();

            formBody.toString();

            String responseText = httpResponse.b().A();
            // The body is parsed before the status check, so a non-JSON error page reports the
            // format error instead of err_msg.
            this.response = new JSONObject(responseText);

            int code = httpResponse.y();
            // Only exactly 200 counts as success; other 2xx codes take the error path.
            if (code == 200) {
                success = true;
            } else {
                // getString throws if "err_msg" is missing, which turns into the format error
                // message.
                this.errorMessage = response.getString("err_msg");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            this.errorMessage = "請檢查網路是否正常";
        } catch (JSONException ex) {
            ex.printStackTrace();
            this.errorMessage = "格式錯誤";
        }
        return null;
    }

    protected void deliverResult(Void aVoid) {
        super.onPostExecute(aVoid);

        if (this.callback != null) {
            // The full response object is passed on, not a parsed value.
            if (success)
                this.callback.onResult(this.response);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
