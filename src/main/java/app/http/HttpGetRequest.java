/*
 * Performs a blocking HTTP GET through HttpURLConnection, with optional query parameters, and
 * returns the reply text. Parameters collected by addParam are turned into a query by buildQuery,
 * both for getUrlWithParams and for execute. execute connects with a 5-second connect timeout and
 * a 15-second read timeout.
 */
package app.http;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class HttpGetRequest {
    private static final String TAG = "e";

    URL url;
    HttpURLConnection conn;
    InputStream iStream;
    HashMap params = new HashMap();
    String baseUrl;
    int connectTimeout = 5000;
    int readTimeout = 15000;

    public HttpGetRequest(String url) {
        baseUrl = url;
    }

    /**
     * Joins entries as key=value with each value URL-encoded; HashMap order means parameter order
     * is not fixed.
     */
    private String buildQuery(HashMap map) {
        String query = new String();
        boolean first = true;
        for (String strKey : (Set<String>) map.keySet()) {
            if (!first)
                query = query + "&";
            query = query + strKey + "=" + Uri.encode((String) map.get(strKey));
            first = false;
        }
        return query;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getUrlWithParams() {
        String query = buildQuery(params);
        // A question mark is always appended, so with no params the result ends in a bare question
        // mark.
        return this.baseUrl + "?" + query;
    }

    public String execute() throws IOException {
        if (this.params.size() != 0) {
            String query = buildQuery(this.params);
            this.baseUrl += "?" + query;
        }
        Log.d(TAG, this.baseUrl);
        this.url = new URL(this.baseUrl);
        this.conn = (HttpURLConnection) this.url.openConnection();
        this.conn.setDoInput(true);
        this.conn.setDoOutput(true);
        this.conn.setUseCaches(false);
        this.conn.setRequestMethod("GET");
        this.conn.setReadTimeout(this.readTimeout);
        this.conn.setConnectTimeout(this.connectTimeout);
        this.conn.connect();
        StringBuilder strBuilder = new StringBuilder();
        int responseCode = this.conn.getResponseCode();
        // For status codes of 400 and above, HttpURLConnection's getInputStream throws, so those
        // replies surface as an IOException from execute.
        this.iStream = conn.getInputStream();
        // Any other non-200 code returns an empty string without reading the body.
        if (responseCode == 200) {
            BufferedReader buffer = new BufferedReader(new InputStreamReader(this.conn.getInputStream()));
            while (true) {
                String line = buffer.readLine();
                if (line == null)
                    break;
                // readLine drops the line breaks, so a multi-line body comes back joined into one
                // line.
                strBuilder.append(line);
            }
            this.iStream.close();
            this.conn.disconnect();
        }
        return strBuilder.toString();
    }
}
