/*
 * Sends one blocking HTTP call and keeps the status code and body text on the instance. The call
 * can be a GET with query parameters, a POST with a JSON body or a POST with a form. Every call
 * uses one static OkHttp client with a 15-second connect timeout. When timeoutMs is set, a derived
 * client adds a whole-call timeout. Each call method returns this so getResponseBody can be
 * chained after it, and I/O failures surface as UncheckedIOException.
 */
package app.http;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.google.gson.JsonElement;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.net.Uri;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HttpRequest {
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    public static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final OkHttpClient sClient;

    static {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .build();
        sClient = client;
    }

    private final String url;
    /**
     * Null means the shared client is used unchanged.
     */
    private Integer timeoutMs = null;
    /**
     * Holds -1 until a call has returned a response.
     */
    private int responseCode = -1;
    /**
     * Stays null until a call returns, and also when the reply has no body.
     */
    private String responseBody = null;

    public HttpRequest(String url) {
        this.url = url;
    }

    private HttpRequest execute(RequestBody body) {
        OkHttpClient okHttpClient = sClient;
        if (timeoutMs != null)
            okHttpClient = sClient.newBuilder().callTimeout(timeoutMs.intValue(), TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // A network failure comes out unchecked, so the task running the request reports it.
        try {
        Response response = okHttpClient.newCall(request).execute();
        responseCode = response.code();
        if (response.body() != null)
            responseBody = response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private HttpRequest postJsonBody(String str) {
        return execute(RequestBody.create(JSON_TYPE, str));
    }

    public HttpRequest getWithParams(Map params) {
        Uri.Builder builder = Uri.parse(this.url).buildUpon();
        if (params != null) {
            // Keys and values must be Strings or the cast throws. appendQueryParameter encodes
            // each pair, and a null map leaves the URL as given.
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }
        Uri uri = builder.build();
        OkHttpClient okHttpClient = sClient;
        if (this.timeoutMs != null)
            okHttpClient = sClient.newBuilder().callTimeout(this.timeoutMs.intValue(), TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(uri.toString()).build();
        try {
        Response response = okHttpClient.newCall(request).execute();
        this.responseCode = response.code();
        if (response.body() != null)
            this.responseBody = response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public HttpRequest postJson(JsonElement json) {
        return postJsonBody(json.toString());
    }

    public HttpRequest postForm(Map params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null map posts an empty form body.
        if (params != null) {
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                formBuilder.add((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return execute(formBuilder.build());
    }
}
