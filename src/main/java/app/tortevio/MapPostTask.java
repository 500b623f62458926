package app.tortevio;

import ah.b0_2;
import ah.d0_2;
import ah.s_2;
import ah.z_2;

import android.os.AsyncTask;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts arbitrary form fields to a given url and reports only whether the status was 200.
 */
public class MapPostTask extends AsyncTask<Void, Void, Void> {
    private String url;
    private HashMap params;
    private ResultTask.ResultListener callback;

    private boolean success;
    private String errorMessage;

    public MapPostTask(String url, HashMap params, ResultTask.ResultListener callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        z_2 httpClient = new z_2();
        httpClient = httpClient.C()
                .c(5000, TimeUnit.MILLISECONDS)
                .b();

        try {
            s_2.a_2 builder = new s_2.a_2();
            // Keys and values are cast to String; any other type in the map throws
            // ClassCastException, which is not caught.
            for (Map.Entry<String, String> entry : (Set<Map.Entry>)this.params.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
            s_2 formBody = builder.b();

            b0_2 request = new b0_2.a_2()
                    .n(url)
                    .h(formBody)
                    .a("Content-Type", "application/json")
                    .b();

            d0_2 response = httpClient.D(request).b();

            formBody.toString();

            String responseText = response.b().A();
            // A non-JSON body fails here even when the status is 200, so success needs valid JSON
            // as well.
            JSONObject jsonObject = new JSONObject(responseText);
            int code = response.y();

            if (code == 200) {
                success = true;
            } else {
                // Unlike the other tasks, a missing err_msg leaves an empty message instead of the
                // format error.
                errorMessage = jsonObject.optString("err_msg");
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
                this.callback.onResult(errorMessage);
            else
                this.callback.onFail(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }
}
