package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import crashlog.Logger;

public abstract class WebViewConfig {

    /**
     * Tokens are replaced one after another with String.replaceAll, so each token is a regex
     * pattern and each value is a replacement string in which '$' and '\' have special meaning.
     */
    public static String replacePlaceholders(String template) {
        return template.replaceAll("%%openTarget%%", "1")
            .replaceAll("%%appId%%", "173driver")
            .replaceAll("%%vOpenTarget%%", config.AppState.trackingMode)
            .replaceAll("%%vAppId%%", config.AppState.uniqueKey)
            .replaceAll("%%drvRole%%", config.AppState.gatewayAddress)
            .replaceAll("%%mid%%", config.AppState.ipAddress)
            .replaceAll("%%gprsno%%", config.AppState.jsonPayload)
            .replaceAll("%%mvpn%%", config.AppState.queryText)
            .replaceAll("%%carNo%%", config.AppState.origin)
            .replaceAll("%%fleet%%", config.AppState.extraInfo)
            .replaceAll("%%pin10%%", config.AppState.region)
            .replaceAll("%%pin12%%", config.AppState.sourceName)
            .replaceAll("%%teamRole%%", config.AppState.vehicleNo)
            .replaceAll("%%drvRole%%", config.AppState.gatewayAddress)
            .replaceAll("%%os%%", "android")
            .replaceAll("%%applicant%%", config.AppState.fleetCode)
            .replaceAll("%%appVer%%", "1.10.56")
            .replaceAll("%%appCode%%", String.valueOf(1105606));
    }

    public static void applyWebSettings(final Activity activity, final WebView webView) {
        android.webkit.WebSettings settings = webView.getSettings();

        // Appends the app name, app id and version to the stock agent, e.g. the default agent
        // followed by " Name/id/1.10.56", so pages can tell requests from this app apart.
        settings.setUserAgentString(String.format("%s %s/%s/%s", settings.getUserAgentString(), activity.getString(R.string.app_simple_name), activity.getString(R.string.app_id), "1.10.56"));
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Context baseContext;
                Intent intent;

                if (!url.startsWith("intent://")) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // The default handler returns false, so the WebView loads the page itself.
                        return super.shouldOverrideUrlLoading(webView, url);
                    } else {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // If no activity handles the scheme, startActivity throws; the error
                            // is logged and control falls through to the default handling at the
                            // end.
                            Logger.logException(e);
                        }
                    }
                } else {
                    try {
                        baseContext = webView.getContext();
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector stops the link from naming a
                            // specific target, so only implicit matching with the BROWSABLE
                            // category picks the activity.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // MATCH_DEFAULT_ONLY limits the check to activities that accept
                            // CATEGORY_DEFAULT, the set startActivity resolves for an implicit
                            // intent.
                            if (baseContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                // After launching, the hosting screen is closed by popping its
                                // fragment, which needs the activity to be a MainActivity.
                                baseContext.startActivity(intent);
                            } else {
                                // With no matching app, the page named in the link's
                                // browser_fallback_url extra loads in this WebView instead.
                                webView.loadUrl(intent.getStringExtra("browser_fallback_url"));
                                // This screen stays to show it.
                                return true;
                            }
                            ((MainActivity) activity).popFragment();
                            return true;
                        }
                    } catch (Exception e) {
                        // A malformed intent URI makes parseUri throw; the error is logged and the
                        // URL falls through.
                        Logger.logException(e);
                    }
                }
                // Reached when a branch above threw or parsing gave no intent, leaving the WebView
                // to try the URL itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
        });
    }

}
