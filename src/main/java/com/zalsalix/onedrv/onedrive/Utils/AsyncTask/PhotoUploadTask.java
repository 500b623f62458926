/*
 * Uploads an image file as a multipart POST and passes the server's reply text to a
 * ValueCallback2. The constructor puts receipt metadata, AppState values and its two string
 * arguments into a JSON object. That object is appended to the upload URL as the json query
 * parameter. doInBackground opens the file and calls postMultipart. onPostExecute, on the main
 * thread, hands the result to the callback, or an empty string after any failure.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.os.AsyncTask;

import config.AppState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadTask extends AsyncTask<String, Void, String> {
    private ValueCallback2 callback;
    String uploadUrl;

    private File imageFile;

    /**
     * The mvpn argument is stored under wid and workId under stop, while the mvpn key takes
     * AppState.queryText. A JSONException from put propagates to the caller.
     */
    public PhotoUploadTask(File imageFile, ValueCallback2 callback, String mvpn, String workId) throws JSONException {
        this.callback = callback;
        this.imageFile = imageFile;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type","receipt");
        jsonObject.put("id",AppState.jsonPayload);
        jsonObject.put("wid",mvpn);
        jsonObject.put("stop",workId);
        jsonObject.put("mvpn",AppState.queryText);
        uploadUrl = "http://apppic.photo-upload.example:8002/mtaxiapi/api/zalsalix/uploadpic?json="+jsonObject.toString();

    }

    @Override
    protected String doInBackground(String... strings) {
        String result = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(imageFile);
            result = postMultipart(uploadUrl, fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The callback must be non-null. It receives the result even when the result is empty.
        callback.onResult(s);
    }

    /**
     * Writes a single form part named img_upload from the whole stream, then reads the reply.
     * Returns the reply text for status 200 or 201, and throws for any other code that gets this
     * far.
     */
    public String postMultipart(String url, FileInputStream fileToUpload) throws Exception {
        String responseText = "";
        HttpURLConnection connection;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;

        String twoHyphens = "--";
        // The boundary embeds the current time in milliseconds so it is unlikely to occur in the
        // image bytes. For example, a time of 12345 gives *****12345*****.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        String lineEnd = "\r\n";

        // Sized to the file's whole length as reported by its channel, so the entire file is held
        // in memory before sending.
        int bytesInOneMB = (int) fileToUpload.getChannel().size();
        byte[] fileInByte = new byte[bytesInOneMB];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileToUpload);
        bufferedInputStream.read(fileInByte, 0, bytesInOneMB);

        URL urlCon = new URL(url);
        connection = (HttpURLConnection) urlCon.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        String userAgent = "Android Multipart HTTP Client 1.0";
        connection.setRequestProperty("User-Agent", userAgent);
        // The same boundary string must appear in this header and in the part delimiters written
        // below, or the server cannot split the body.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        outputStream = new DataOutputStream(connection.getOutputStream());

        // Part layout: --boundary, the header lines, a blank line, the raw bytes, a CRLF, then
        // --boundary-- to close the body.
        outputStream.writeBytes(twoHyphens + boundary + lineEnd);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"img_upload\"; filename=\"" + "1.png" + "\"" + lineEnd);
        outputStream.writeBytes("Content-Type: image/jpeg" + lineEnd);
        outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
        outputStream.writeBytes(lineEnd);
        outputStream.write(fileInByte, 0, bytesInOneMB);

        outputStream.writeBytes(lineEnd);
        outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        // Response from the server
        inputStream = connection.getInputStream();
        // The getInputStream() call just above sends the body and waits for the reply. It throws
        // an IOException for status 400 and above, so those codes never reach this check.
        int serverResponseCode = connection.getResponseCode();

        if (serverResponseCode == 200 || serverResponseCode==201) {
            // Lines are appended without separators, so line breaks in the reply are dropped.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

            responseText = response.toString();
        } else {
            throw new Exception("Non ok response returned");
        }
        inputStream.close();
        connection.disconnect();
        outputStream.flush();
        outputStream.close();

        return responseText;
    }
}
