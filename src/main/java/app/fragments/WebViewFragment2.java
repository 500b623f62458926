/*
 * Shows a web page inside the host activity, with buttons to close it, reload the start page and
 * step back through history. The start address is the "url" argument with AppState.ipAddress
 * appended. loadWebPage sets up the WebView and its client and loads that address each time the
 * view is created and when home is pressed. The root view is built once and reused on later
 * onCreateView calls. Links are routed by scheme: http and https stay in the WebView, intent links
 * open a matching app or load the page's fallback address, and other schemes go to an outside app.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import crashlog.Logger;

public class WebViewFragment2 extends Fragment{
    TextView finishButton, homeButton, backButton;
    private final String TAG = WebViewFragment2.class.getSimpleName();
    private WebView webView;
    private View rootView;
    /**
     * Set by both onAttach overloads; closing and the intent branch cast it to MainActivity.
     */
    private Activity activity;
    /**
     * Stays null when the arguments carry no "url".
     */
    String url;

    View.OnClickListener finishClickListener = this::onFinishClicked;
    View.OnClickListener homeClickListener = this::onHomeClicked;
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no history, back does nothing.
            if(webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    public WebViewFragment2() {
    }

    /**
     * Calls the host's hideDialog; the host must be MainActivity.
     */
    private void closeHostActivity() {
        ((MainActivity)activity).hideDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity)context;
        Bundle args = getArguments();
        if (args == null || args.getString("url") == null) return;
        url = args.getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and button bindings are kept from the first call, so a recreated view reuses
        // them, while the page is loaded again every time.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
            webView = rootView.findViewById(R.id.qrcode_web_view);
            finishButton = rootView.findViewById(R.id.tv_finish);
            backButton = rootView.findViewById(R.id.tv_back);
            homeButton = rootView.findViewById(R.id.tv_home);

            bindButtons();
        }
        loadWebPage();
        return rootView;
    }

    private void onFinishClicked(View view) {
        closeHostActivity();
    }

    /**
     * Home reloads the start address and applies the settings again.
     */
    private void onHomeClicked(View view) {
        loadWebPage();
    }

    private void bindButtons() {
        finishButton.setOnClickListener(finishClickListener);
        int imgRes = R.drawable.icon_x_white;
        finishButton.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
        homeButton.setOnClickListener(homeClickListener);
        imgRes = R.drawable.icon_web_home_white;
        homeButton.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
        backButton.setOnClickListener(backClickListener);
        imgRes = R.drawable.icon_web_back_white;
        backButton.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
    }

    private void loadWebPage() {
        WebSettings webSettings = webView.getSettings();
        String appName = getString(R.string.app_simple_name);
        String appId = getString(R.string.app_id);
        String appVersion = "1.10.56";
        // The user agent becomes the current string, a space, then appName/appId/appVersion, which
        // pages can read from the request header.
        String ua = webSettings.getUserAgentString();
        ua = String.format("%s %s/%s/%s", ua, appName, appId, appVersion);
        webSettings.setUserAgentString(ua);
        // JavaScript and DOM storage are on; saved passwords, saved form data, file access and the
        // cache are off, so every load goes to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An intent link is parsed into an Intent limited to browsable activities. Its
                // component and selector are cleared so the link alone cannot name a target
                // component.
                if (url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If an app can handle the intent, it is started and this fragment is
                        // popped; if not, the browser_fallback_url extra is loaded in this
                        // WebView.
                        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);
                            // This screen stays to show it.
                            return true;
                        }
                        ((MainActivity)activity).popFragment();
                        return true;
                    } catch (Exception e) {
                        // A parse or start failure is logged and falls through to the default
                        // handling at the end.
                        Logger.logError(e);
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Web links are left to the WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        // Any other scheme, such as tel: or mailto:, goes to an outside app; if
                        // none can take it, the error is logged and the default handling applies.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The load address is url followed directly by AppState.ipAddress.
        webView.loadUrl(url + AppState.ipAddress);
    }

    /**
     * Deprecated overload; it stores the same host reference that onAttach(Context) stores.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
