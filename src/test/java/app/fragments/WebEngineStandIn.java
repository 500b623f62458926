// Stand-in for the device's web engine loading and posting a page, which Robolectric's WebView shadow
// does not fetch (it has no postUrl, and its loadUrl only notes the address): the page is asked for at
// its address, or posted with its body, as the engine does, and what came back, whatever its status,
// is kept as the page shown.
package app.fragments;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebEngineStandIn extends ShadowWebView {
    private String page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("http")) {
            page = fetch(url, null);
        }
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        page = fetch(url, postData);
        super.loadUrl(url);
    }

    private static String fetch(String url, byte[] postData) {
        try {
            return read(url, postData);
        } catch (IOException e) {
            // An engine that reaches no server shows its error page.
            return e.toString();
        }
    }

    private static String read(String url, byte[] postData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (postData != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
        }
        // An engine shows the server's answer whatever its status.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page the last load or post brought back. */
    public String getPage() {
        return page;
    }
}
