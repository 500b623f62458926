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
 * Asks the server to delete the messages whose serial numbers are packed into msgSnArray.
 */
public class DeleteMsgTask extends AsyncTask<Void, Void, Void> {
    private String msgSnArray;
    private ResultTask.ResultListener callback;

    private boolean success = false;
    private String errorMessage = "";

    public DeleteMsgTask(String msgSnArray, ResultTask.ResultListener callback) {
        this.msgSnArray = msgSnArray;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        z_2 httpClient = new z_2();
        httpClient = httpClient.C()
                .c(5000, TimeUnit.MILLISECONDS)
                .b();
        String url = "https://drvmsgapi.fleet.example/DeleteMsgApi/DeleteMsg.ashx";

        try {
            s_2 formBody = new s_2.a_2()
                    .a("send_msg_to_drv_sn_arr", msgSnArray)
                    .b();

            b0_2 request = new b0_2.a_2()
                    .n(url)
                    .h(formBody)
                    .a("Content-Type", "application/json")
                    .b();

            d0_2 response = httpClient.D(request).b();

            formBody.toString();

            String responseText = response.b().A();
            JSONObject responseJson = new JSONObject(responseText);
            int code = response.y();

            if (code == 200) {
                success = true;
            } else {
                // getString throws if "err_msg" is absent, which reports the format error message.
                this.errorMessage = responseJson.getString("err_msg");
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
            if (success)
                this.callback.onResult("");
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
