package app.http;

import a8.j_2;

import ah.b0_2;
import ah.c0_2;
import ah.d0_2;
import ah.s_2;
import ah.x_2;
import ah.z_2;

import android.net.Uri;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Synchronous request helper; each call blocks, so it must not run on the main thread.
 */
public class HttpRequest {
    public static final x_2 FORM_TYPE = x_2.f("application/x-www-form-urlencoded;charset=utf-8");
    public static final x_2 JSON_TYPE = x_2.f("application/json");
    private static final z_2 sClient;

    static {
        // One shared client for all instances; a per-request timeout builds a derived client
        // rather than changing this one.
        z_2 client = new z_2().C()
                .d(15000L, TimeUnit.MILLISECONDS)
                .b();
        sClient = client;
    }

    private final String url;
    private Integer timeoutMs = null;
    private int responseCode = -1;
    private String responseBody = null;

    public HttpRequest(String url) {
        this.url = url;
    }

    private HttpRequest execute(c0_2 body) {
        z_2 okHttpClient = sClient;
        if (timeoutMs != null)
            okHttpClient = sClient.C().c(timeoutMs.intValue(), TimeUnit.MILLISECONDS).b();
        b0_2 request = new b0_2.a_2()
                .n(url)
                .h(body)
                .b();
        d0_2 response = okHttpClient.D(request).b();
        // Code and body are stored on the instance and returned through this, so callers read them
        // after the call.
        responseCode = response.y();
        // A null body leaves responseBody at its previous value, null for a fresh instance.
        if (response.b() != null)
            responseBody = response.b().A();
        return this;
    }

    private HttpRequest postJsonBody(String str) {
        return execute(c0_2.d(JSON_TYPE, str));
    }

    public HttpRequest getWithParams(Map params) {
        Uri.Builder builder = Uri.parse(this.url).buildUpon();
        if (params != null) {
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                // Keys and values are cast to String; other types throw ClassCastException.
                builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }
        Uri uri = builder.build();
        z_2 okHttpClient = sClient;
        if (this.timeoutMs != null)
            okHttpClient = sClient.C().c(this.timeoutMs.intValue(), TimeUnit.MILLISECONDS).b();
        b0_2 request = new b0_2.a_2().n(uri.toString()).b();
        d0_2 response = okHttpClient.D(request).b();
        this.responseCode = response.y();
        if (response.b() != null)
            this.responseBody = response.b().A();
        return this;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public HttpRequest postJson(j_2 json) {
        return postJsonBody(json.toString());
    }

    public HttpRequest postForm(Map params) {
        s_2.a_2 formBuilder = new s_2.a_2();
        if (params != null) {
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                formBuilder.a((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return execute(formBuilder.b());
    }
}
