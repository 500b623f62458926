// Stand-in for the device's web engine posting a page, which Robolectric's WebView shadow does not
// take (it has no postUrl): the page is posted with its body to its address, as the engine does, and
// what came back is kept as the page shown.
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
    protected void postUrl(String url, byte[] postData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(postData);
        }
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        super.loadUrl(url);
    }

    /** The page the last post brought back. */
    public String getPage() {
        return page;
    }
}
