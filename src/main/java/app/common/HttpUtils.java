package app.common;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Shared OkHttp helpers for the request tasks. The tasks call the same few operations under many
 * names; each name hands on to one body: a client with a timeout, a request for a method, and a
 * JSON body. Nothing here runs a call, so callers execute off the main thread themselves.
 */
public class HttpUtils {
    public static final MediaType JSON = MediaType.get("application/json");
    // Same default as app/http/HttpRequest's shared client.
    private static final long DEFAULT_TIMEOUT_MS = 15000L;
    // Every client derives from this one, so all of them share one connection pool and dispatcher.
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final OkHttpClient DEFAULT_CLIENT = buildClient(DEFAULT_TIMEOUT_MS);

    /**
     * Connect, read and write timeouts are each timeoutMs milliseconds.
     */
    private static OkHttpClient buildClient(long timeoutMs) {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * A null body is only allowed for GET; the tag (the caller's log tag, or null for none) is
     * kept on the request as its String tag.
     */
    private static Request buildMethodRequest(String method, String url, RequestBody body, String tag) {
        return new Request.Builder()
                .url(url)
                .method(method, body)
                .tag(String.class, tag)
                .build();
    }

    private static RequestBody buildJson(JSONObject json) {
        return RequestBody.create(JSON, json.toString());
    }

    // >>>>>>>>>>>>>>> Clients <<<<<<<<<<<<<<
    // The no-argument forms give the one shared client with the default timeout.

    public static OkHttpClient getClient() { return DEFAULT_CLIENT; }

    public static OkHttpClient client() { return DEFAULT_CLIENT; }

    public static OkHttpClient createClient() { return DEFAULT_CLIENT; }

    public static OkHttpClient newClient() { return DEFAULT_CLIENT; }

    public static OkHttpClient defaultClient() { return DEFAULT_CLIENT; }

    public static OkHttpClient getDefaultClient() { return DEFAULT_CLIENT; }

    public static OkHttpClient createDefaultClient() { return DEFAULT_CLIENT; }

    // The timeout forms take milliseconds (callers pass int or long).

    public static OkHttpClient createClient(long timeoutMs) { return buildClient(timeoutMs); }

    public static OkHttpClient newClient(long timeoutMs) { return buildClient(timeoutMs); }

    public static OkHttpClient clientWithTimeout(long timeoutMs) { return buildClient(timeoutMs); }

    public static OkHttpClient createClientWithTimeout(long timeoutMs) { return buildClient(timeoutMs); }

    // >>>>>>>>>>>>>>> GET <<<<<<<<<<<<<<

    public static Request buildRequest(String url) { return buildMethodRequest("GET", url, null, null); }

    public static Request buildGetRequest(String url) { return buildMethodRequest("GET", url, null, null); }

    public static Request createGetRequest(String url) { return buildMethodRequest("GET", url, null, null); }

    public static Request getRequest(String url) { return buildMethodRequest("GET", url, null, null); }

    public static Request buildGet(String url) { return buildMethodRequest("GET", url, null, null); }

    public static Request buildTaggedRequest(String url, String tag) { return buildMethodRequest("GET", url, null, tag); }

    // >>>>>>>>>>>>>>> POST <<<<<<<<<<<<<<

    public static Request buildRequest(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request buildPostRequest(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request buildPost(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request createPostRequest(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request createRequest(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request postRequest(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request post(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request postForm(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request postJson(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request jsonPostRequest(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request buildRequestWithBody(String url, RequestBody body) { return buildMethodRequest("POST", url, body, null); }

    public static Request buildRequest(String url, RequestBody body, String tag) { return buildMethodRequest("POST", url, body, tag); }

    public static Request buildPostRequest(String url, RequestBody body, String tag) { return buildMethodRequest("POST", url, body, tag); }

    public static Request buildTaggedRequest(String url, RequestBody body, String tag) { return buildMethodRequest("POST", url, body, tag); }

    public static Request buildTaggedPostRequest(String url, RequestBody body, String tag) { return buildMethodRequest("POST", url, body, tag); }

    // >>>>>>>>>>>>>>> DELETE <<<<<<<<<<<<<<

    public static Request deleteRequest(String url, RequestBody body) { return buildMethodRequest("DELETE", url, body, null); }

    // >>>>>>>>>>>>>>> JSON bodies <<<<<<<<<<<<<<

    public static RequestBody jsonBody(JSONObject json) { return buildJson(json); }

    public static RequestBody createJsonBody(JSONObject json) { return buildJson(json); }

    public static RequestBody toJsonBody(JSONObject json) { return buildJson(json); }

    public static RequestBody buildJsonBody(JSONObject json) { return buildJson(json); }

    public static RequestBody buildBody(JSONObject json) { return buildJson(json); }

    public static RequestBody toBody(JSONObject json) { return buildJson(json); }

    public static RequestBody toRequestBody(JSONObject json) { return buildJson(json); }
}
