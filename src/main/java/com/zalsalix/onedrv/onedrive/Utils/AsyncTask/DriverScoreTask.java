/*
 * Fetches a driver score using the platform AsyncTask and turns it into a two-colour styled line
 * for the listener. doInBackground posts a JSON body built from AppState and returns the raw reply
 * text. onPostExecute parses that text and calls ValueCallback2.onResult with a
 * SpannableStringBuilder. A reply that cannot be parsed as JSON never reaches the listener.
 */
package com.zalsalix.onedrv.onedrive.Utils.AsyncTask;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import config.AppState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverScoreTask extends AsyncTask<String, Void, String> {
    Context context;
    ValueCallback2 listener;
    String url;
    String responseBody;

    public DriverScoreTask(Context context, ValueCallback2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads AppState.extraInfo and AppState.origin when doInBackground runs, so values set after
     * construction are the ones sent.
     */
    private JSONObject buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fleetid", AppState.extraInfo);
        jsonObject.put("carno", AppState.origin);
        return jsonObject;
    }

    @Override
    protected String doInBackground(String... strings) {
        url = "https://scoreapi.taxi-service.example/api/v1.0/drvscore/getdrvscore";
        responseBody = "";
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder().build();
        try {
            JSONObject json = buildRequestBody();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            Request req = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Call call = client.newCall(req);
            Response resp = call.execute();
            url += "\nbody:" + body.toString();
            // If any earlier step throws, responseBody stays empty. onPostExecute then fails to
            // parse it and only prints the error.
            responseBody = resp.body().string();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A missing field shows "-", so a JSON reply without score or total_num still reaches
            // the listener.
            String score = jsonObject.optString("score", "-");
            String totalNum = jsonObject.optString("total_num", "-");

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(score);
            // The blue span covers indices 0 up to score.length(); the black span starts at that
            // index and runs to the end. For example, score "4.8" and total_num "12" give "4.8
            // 12份", with characters 0 to 2 blue and the rest black.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("   " + totalNum + "份");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), score.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With a null listener the styled text is built but not delivered.
            if (listener != null) {
                listener.onResult(spannableStringBuilder);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
