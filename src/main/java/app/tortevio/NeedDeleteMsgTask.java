package app.tortevio;

import ah.b0_2;
import ah.d0_2;
import ah.s_2;
import ah.z_2;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches serial numbers of messages the server wants removed for this mid.
 */
public class NeedDeleteMsgTask extends AsyncTask<Void, Void, Void> {
    String mid;
    private ResultTask.ResultListener callback;

    private ArrayList deleteMsgList;

    private boolean success;
    private String errorMessage;

    public NeedDeleteMsgTask(String mid, ResultTask.ResultListener callback) {
        this.mid = mid;
        this.callback = callback;
    }

    private ArrayList parseDeleteList(JSONObject response) throws JSONException {
        ArrayList result = new ArrayList();

        // A missing "delete_msg_list" throws, so even an empty result must arrive as an empty
        // array.
        JSONArray array = response.getJSONArray("delete_msg_list");
        for (int i = 0; i < array.length(); i++) {
            // Entries are read with getString, so numeric serials are converted to strings.
            String sn = array.getString(i);
            result.add(sn);
        }

        return result;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        z_2 httpClient = new z_2();
        httpClient = httpClient.C()
                .c(5000, TimeUnit.MILLISECONDS)
                .b();
        String url = "https://drvmsgapi.fleet.example/GetNeedDeleteMsgApi/GetNeedDeleteMsg.ashx";

        try {
            s_2 formBody = new s_2.a_2()
                    .a("mid", mid)
                    .b();

            b0_2 request = new b0_2.a_2()
                    .n(url)
                    .h(formBody)
                    .a("Content-Type", "application/json")
                    .b();

            d0_2 response = httpClient.D(request).b();

            formBody.toString();

            String responseText = response.b().A();
            // Success is set only after the whole list parses; a partial list is never delivered.
            deleteMsgList = parseDeleteList(new JSONObject(responseText));
            success = true;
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

        // With no callback the result is dropped; there is no way to clear it as FirstOpenMsgTask
        // allows.
        if (this.callback != null) {
            if (success)
                this.callback.onResult(deleteMsgList);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
