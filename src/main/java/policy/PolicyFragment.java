/*
 * Shows two policy web pages in a WebView hosted by MainActivity, one page per tab. onViewCreated
 * sets up the title bar, then setupWebView configures the browser, installs URL routing and loads
 * the first page. Selecting a tab swaps the page, and every page URL passes through appendPin
 * first. Intent links and non-web schemes go to other apps, while http and https links stay in the
 * view.
 */
package policy;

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

import config.AppState;

import app.binding.InsuranceFunctionBinding;

import app.fragments.BaseJsonFragment;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.zalsalix.onedrv.onedrive.MainActivity;

import crashlog.Logger;

public class PolicyFragment extends BaseJsonFragment {

    private MainActivity activity;
    private InsuranceFunctionBinding binding;

    /**
     * Adds Pin12 with AppState.sourceName and keeps any existing query parameters, so a URL
     * without a query ends with ?Pin12= followed by the source name.
     */
    private String appendPin(String url){
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("Pin12", AppState.sourceName);
        return builder.build().toString();
    }

    /**
     * Closes this page by asking the host activity to pop it.
     */
    private void onCloseClicked(View v){
        activity.popFragment();
    }

    private void setupWebView() {
        WebSettings webSettings = binding.webView.getSettings();
        String originalUserAgent = webSettings.getUserAgentString();
        // Appends the app name, app id and version to the default agent: one space, then the three
        // values joined by slashes.
        String customizeUserAgent = String.format(
                "%s %s/%s/%s",
                originalUserAgent,
                getString(R.string.app_simple_name),
                getString(R.string.app_id),
                "1.10.56"
        );

        webSettings.setUserAgentString(customizeUserAgent);
        // JavaScript and DOM storage are on for the pages. Saved passwords, form data and file
        // access are off, and no-cache mode makes each load fetch fresh content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Overview mode with a wide viewport fits the page width to the screen, and zoom is
        // allowed.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        binding.webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url ,Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            PackageManager packageManager = context.getPackageManager();
                            // The intent starts only when an activity resolves, which avoids an
                            // ActivityNotFoundException; otherwise the link's browser_fallback_url
                            // loads in this view.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                view.loadUrl(fallbackUrl);
                                // The fragment stays to show it.
                                return true;
                            }

                            // After an intent link is handed to an app, the fragment closes.
                            activity.popFragment();
                            return true;
                        }
                    } catch (Exception e) {
                        // A malformed intent link is logged and falls through to the default
                        // handling at the end.
                        Logger.d(e);
                    }
                } else
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Web links keep the default behavior inside the WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        // Any other scheme, such as tel: or mailto:, goes to whichever app handles
                        // ACTION_VIEW. If none does, startActivity throws, the error is logged,
                        // and default handling applies.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Loads the first tab's page on setup, matching tab position 0.
        String url = "https://faq.company.example/policy";
        url = appendPin(url);
        binding.webView.loadUrl(url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other activity makes this cast throw.
        this.activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        binding = InsuranceFunctionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        binding.llTitle.tvTitle.setText("保險單");

        // Only the back text can close this page; the previous and home icons are hidden.
        binding.llTitle.ivGoPrevious.setVisibility(View.GONE);
        binding.llTitle.ivGoHome.setVisibility(View.GONE);
        binding.llTitle.tvBack.setOnClickListener(clickedView -> onCloseClicked(clickedView));

        setupWebView();
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stopping the current load first keeps a slow page from finishing over the newly
                // chosen one.
                binding.webView.stopLoading();
                String url = "";
                // Position 0 shows the policy page; any other position shows the update page.
                if (tab.getPosition() == 0){
                    url = "https://faq.company.example/policy";
                    url = appendPin(url);
                    binding.webView.loadUrl(url);
                } else {
                    url = "https://faq.company.example/policy/update";
                    url = appendPin(url);
                    binding.webView.loadUrl(url);
                }
            }
        });
    }
}
