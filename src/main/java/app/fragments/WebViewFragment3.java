/*
 * Shows a web page inside the app, configured by fragment arguments: the URL, title, load method,
 * optional post data, zoom and how to close. onCreateView inflates the layout once, then calls
 * setupWebView. setupWebView sets the WebView options and a link handler, and issues the first
 * request by the chosen method. The toolbar buttons close the page through the hosting
 * MainActivity, reissue the start request, or step back in history. Links with non-web schemes are
 * handed to other apps, and an intent link that launches an app also closes this page.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.PrefStore;
import app.common.ResourceUtils;
import config.AppState;
import crashlog.Logger;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment3 extends Fragment {

    /**
     * Cached so the layout is inflated and the buttons are wired only once per fragment instance.
     */
    private View rootView;
    private WebView webView;

    private String title;
    private String url;
    private String postData;
    private String method;
    private boolean needPopToRoot;
    private boolean zoomControl;
    private Activity activity;

    private TextView closeButton;
    private TextView homeButton;
    private TextView backButton;
    private TextView titleView;

    public WebViewFragment3() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = this.getArguments();

        // The host must be an Activity, and exitWebPage further assumes it is a MainActivity.
        activity = (Activity) context;
        if (bundle != null) {
            // Arguments are read only when a url is present. Otherwise every field keeps its
            // default, and method stays null, so setupWebView loads nothing.
            if (bundle.getString("url") != null) {
                this.title = bundle.getString("title");
                this.url = bundle.getString("url");
                this.method = bundle.getString("method");
                this.postData = bundle.getString("postData");
                this.zoomControl = bundle.getBoolean("zoomControl", false);
                this.needPopToRoot = bundle.getBoolean("needPopToRoot", false);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
            webView = (WebView) rootView.findViewById(R.id.qrcode_web_view);

            closeButton = (TextView) rootView.findViewById(R.id.tv_finish);
            backButton = (TextView) rootView.findViewById(R.id.tv_back);
            homeButton = (TextView) rootView.findViewById(R.id.tv_home);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);

            setupButtons();

        }

        // Title and page setup run on every onCreateView call, so each new view reloads the start
        // page.
        titleView.setText(title);

        setupWebView();

        return rootView;
    }

    /**
     * Builds the body for the API method's DEFAULT case: an info object of device, app and driver
     * fields taken from AppState, plus the stored UUID. If a put throws, the exception is logged
     * and the partly filled object is still returned.
     */
    private JSONObject buildInfoJson() {
        JSONObject postJsonObj = new JSONObject();
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("os", ResourceUtils.getStringById(activity,R.string.phone_os));
            infoObj.put("appCode", String.valueOf(1105606));
            infoObj.put("appVer", "1.10.56");
            infoObj.put("openTarget", "1");
            infoObj.put("appId", "173driver");
            infoObj.put("vOpenTarget", AppState.trackingMode);
            infoObj.put("vAppId", AppState.uniqueKey);
            infoObj.put("mid", AppState.ipAddress);
            infoObj.put("carNo", AppState.origin);
            infoObj.put("noMeter", AppState.yesNoFlag);
            infoObj.put("gprsno", AppState.jsonPayload);
            infoObj.put("applicant", AppState.fleetCode);
            infoObj.put("mvpn", AppState.queryText);
            infoObj.put("drvRole", AppState.gatewayAddress);
            infoObj.put("pin12", AppState.sourceName);
            infoObj.put("drvSet", AppState.weatherInfo);
            infoObj.put("pin10", AppState.region);
            infoObj.put("teamRole", AppState.vehicleNo);
            infoObj.put("fleet", AppState.extraInfo);
            infoObj.put("gpsy", String.valueOf(AppState.getLatitude()));
            infoObj.put("gpsx", String.valueOf(AppState.getLongitude()));
            postJsonObj.put("info", infoObj);
            // The UUID falls back to an empty string when none is stored.
            postJsonObj.put("uuid", PrefStore.getString2(activity, PrefStore.dphPrefs, "UUID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return postJsonObj;
    }

    private void exitWebPage() {
        // When needPopToRoot is set, the host's hideDialog is called; otherwise only this fragment
        // is popped.
        if (needPopToRoot) {
            ((MainActivity) activity).hideDialog();
        } else {
            ((MainActivity) activity).popFragment();
        }
    }

    private void onCloseClick(View view) {
        exitWebPage();
    }

    /**
     * Home reruns the whole setup, which reissues the start request by the configured method.
     */
    private void onHomeClick(View view) {
        setupWebView();
    }

    View.OnClickListener closeListener = (view) -> {
        onCloseClick(view);
    };

    View.OnClickListener homeListener = (view) -> {
        onHomeClick(view);
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back does nothing when the WebView has no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    /**
     * Swaps each %%name%% placeholder for a fixed value or one from AppState, so a URL containing
     * carNo=%%carNo%% gets the current AppState.origin. replaceAll reads its second argument as a
     * replacement pattern, and every AppState value used here must be non-null.
     */
    private String replaceParams(String str) {
        return str.replaceAll("%%openTarget%%", "1")
                .replaceAll("%%appId%%", "173driver")
                .replaceAll("%%vOpenTarget%%", AppState.trackingMode)
                .replaceAll("%%vAppId%%", AppState.uniqueKey)
                .replaceAll("%%drvRole%%", AppState.gatewayAddress)
                .replaceAll("%%drvSet%%", AppState.weatherInfo)
                .replaceAll("%%mid%%", AppState.ipAddress)
                .replaceAll("%%gprsno%%", AppState.jsonPayload)
                .replaceAll("%%mvpn%%", AppState.queryText)
                .replaceAll("%%carNo%%", AppState.origin)
                .replaceAll("%%fleet%%", AppState.extraInfo)
                .replaceAll("%%pin10%%", AppState.region)
                .replaceAll("%%pin12%%", AppState.sourceName)
                .replaceAll("%%os%%", "android")
                .replaceAll("%%applicant%%", AppState.fleetCode)
                .replaceAll("%%appVer%%", "1.10.56")
                .replaceAll("%%appCode%%", String.valueOf(1105606));
    }

    private void setupButtons() {
        closeButton.setOnClickListener(closeListener);
        // Each button shows its icon on the left side of its text.
        closeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x_white, 0, 0, 0);
        homeButton.setOnClickListener(homeListener);
        homeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_web_home_white, 0, 0, 0);
        backButton.setOnClickListener(backListener);
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_web_back_white, 0, 0, 0);
    }

    private void setupWebView() {
        JSONObject postJsonObj;
        WebSettings webViewSettings = webView.getSettings();

        // Keeps the WebView's default user agent and appends app name, app id and version, as in
        // "<default> Name/id/1.10.56".
        String userAgent = String.format("%s %s/%s/%s", webViewSettings.getUserAgentString(),
                getString(R.string.app_simple_name), getString(R.string.app_id), "1.10.56");

        webViewSettings.setUserAgentString(userAgent);
        // Scripts and DOM storage are on; saved passwords, saved form data and file access are
        // off; and no cache is used, so every load goes to the network.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSavePassword(false);
        webViewSettings.setSaveFormData(false);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(false);
        // Zoom support follows the zoomControl argument.
        webViewSettings.setSupportZoom(zoomControl);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean isIntent = false;
                boolean ret = false;

                if (!url.startsWith("intent://")) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK lets the target open in its own task, and SINGLE_TOP reuses
                            // it if it is already on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            ret = true;
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    } else {
                        ret = super.shouldOverrideUrlLoading(webView, url);
                    }
                    return ret;
                }
                try {

                    Context context = webView.getContext();
                    // A malformed intent URL throws here and falls through to the default
                    // handling.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        // Adding BROWSABLE and clearing the component and selector limits the
                        // launch to activities that accept browsable intents, rather than one
                        // named in the link.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager packageManager = context.getPackageManager();
                        // When no activity matches, the link's browser_fallback_url extra is
                        // loaded in the WebView instead.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                            isIntent = true;
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }
                    }

                    // After an app is launched for the intent, this page is closed.
                    if (isIntent) {
                        exitWebPage();
                        return true;
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

                // Reached when parsing or launching throws.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        // POST sends postData as UTF-8 bytes, so postData must be set. GET loads the URL as is,
        // GET_WITH_REPLACE_DATA fills placeholders first, and API fetches the page itself.
        if ("POST".equals(method)) {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else if("GET".equals(method)) {
            webView.loadUrl(url);
        } else if ("GET_WITH_REPLACE_DATA".equals(method)) {
            String modifiedUrl = replaceParams(url);
            webView.loadUrl(modifiedUrl);
        } else if ("API".equals(method)) {

            // DEFAULT selects the built-in info body. Any other value is parsed as JSON, and an
            // invalid one leaves the body null.
            if (postData.equals("DEFAULT")) {
                postJsonObj = buildInfoJson();
            } else {
                try {
                    postJsonObj = new JSONObject(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postJsonObj = null;
                }
            }
            // The task's string result is treated as HTML; onFail is empty, so on failure nothing
            // is loaded.
            new JsonRequestTask(
                    this.activity,
                    url,
                    postJsonObj,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            loadHtml((String) result);
                        }

                        @Override
                        public void onFail(String result) {
                        }

                        public void loadHtml(String html) {
                            // The request URL serves as the base, so relative links and resources
                            // in the returned HTML resolve against it.
                            webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", "");
                        }
                    }
            ).execute();
        }
    }
}
