/*
 * Uploads an image through ImageUploader and always reports a JSON summary to a ValueCallback2.
 * execute() must receive at least three strings: the user id, the Wid type and the upload type.
 * These are sent along with a UUID read from PrefStore. onPostExecute wraps the raw reply in an
 * object with state, type, code and data. code is 3 when the reply's msg is OK, and 2 in every
 * other case.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import app.common.PrefStore;
import app.http.ImageUploader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UploadImageTask extends AsyncTask<String, Void, String> {
    private ValueCallback2 callback;
    private File imageFile;
    private Context context;
    private String uploadType;
    private int resultCode;
    public UploadImageTask(Context context, File imageFile, ValueCallback2 callback) {
        this.callback = callback;
        this.imageFile = imageFile;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Kept in a field because onPostExecute reports it. Fewer than three arguments throw here,
        // on the background thread.
        uploadType = strings[2];
        ImageUploader uploader = new ImageUploader();
        String uploadUrl = "https://drvreg-api.taxi-service.example/DriverImg/UploadImg.ashx";
        String widType = strings[1];
        String userId = strings[0];
        String result = "";
        // The UUID is read from PrefStore.dphPrefs on every run, not once at construction.
        String uuid = PrefStore.getString2(context, PrefStore.dphPrefs, "UUID", "");
        try {
            // With a null file nothing is uploaded and result stays empty. onPostExecute then
            // fails to parse it and reports code 2.
            if (imageFile!=null) {
                result = uploader.uploadImage(uploadUrl, uuid, userId, widType, uploadType, imageFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String _jsonResult) {
        super.onPostExecute(_jsonResult);
        try {
            JSONObject jsonObject = new JSONObject(_jsonResult);
            if (jsonObject.has("msg")) {
                String ret = jsonObject.getString("msg");
                if (ret.equals("OK"))
                {
                    resultCode = 3;
                } else {
                    resultCode = 2;
                }
                // Example: the reply {"msg":"OK"} gives state OK, the upload type, code 3, and
                // data holding the reply as a string rather than as nested JSON.
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object()
                        .key("state").value("OK")
                        .key("type").value(uploadType)
                        .key("code").value(resultCode)
                        .key("data").value(_jsonResult)
                        .endObject();
                callback.onResult(jsonStringer.toString());

            } else {
                // A reply without msg gets code 2. state is "OK" in every branch, so only code
                // tells the outcomes apart.
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object()
                        .key("state").value("OK")
                        .key("type").value(uploadType)
                        .key("code").value(2)
                        .key("data").value(_jsonResult)
                        .endObject();
                callback.onResult(jsonStringer.toString());
            }
        } catch (Exception e) {
            // Also reached when _jsonResult is not JSON. The summary is rebuilt so the callback
            // still receives code 2.
            e.printStackTrace();
            JSONStringer jsonStringer = new JSONStringer();
            try {
                jsonStringer.object()
                        .key("state").value("OK")
                        .key("type").value(uploadType)
                        .key("code").value(2)
                        .key("data").value(_jsonResult)
                        .endObject();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // If building the summary fails here, whatever the JSONStringer holds is still
            // delivered, so the callback is called in every path.
            callback.onResult(jsonStringer.toString());
        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }


}
