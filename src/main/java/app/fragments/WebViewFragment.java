package app.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import config.AppState;
import crashlog.Logger;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.List;

/**
 * Full-screen WebView that loads a URL, optionally tagged with driver and location parameters. It
 * routes non-web links to other apps and serves page file inputs through the photo picker.
 */
public class WebViewFragment extends Fragment {

    private WebView webView;
    private View rootView;
    String url = "";
    boolean memberInfo = false;
    private MainActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
    }

    TextView finishView;
    TextView backView;
    TextView homeView;

    public static WebViewFragment newInstance(String url) {

        WebViewFragment frag = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        // This plain factory always sends the member query parameters. Use
        // newInstanceWithMemberInfo to turn them off.
        args.putBoolean("memberInfo", true);

        frag.setArguments(args);

        return frag;
    }

    public static WebViewFragment newInstanceWithMemberInfo(String url, boolean memberInfo) {
        WebViewFragment frag = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("memberInfo", memberInfo);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            memberInfo = args.getBoolean("memberInfo");
        }

        // Launchers are registered in onCreate because registerForActivityResult has to be called
        // before the fragment is started.
        registerLaunchers();
    }

    private void registerLaunchers() {


        photoPicker = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::handleSingleResult);


        filePicker = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), this::handleMultiResult);
    }

    /**
     * When memberInfo is set, the identifying query parameters are appended to the parsed URL.
     * appendQueryParameter adds values rather than replacing them, so parameters already in the
     * URL under the same name are kept alongside the new ones.
     */
    private Uri buildUrl(String urlStr) {

        Uri.Builder url = Uri.parse(urlStr).buildUpon();

        if (memberInfo) {
            url.appendQueryParameter("appId", "173driver");
            url.appendQueryParameter("mid", AppState.ipAddress);
            url.appendQueryParameter("gpsx", String.valueOf(AppState.lastLongitude));
            url.appendQueryParameter("gpsy", String.valueOf(AppState.lastLatitude));
            url.appendQueryParameter("OSType", "android");
            url.appendQueryParameter("appVer", "1.10.56");
            url.appendQueryParameter("fleet", AppState.extraInfo);
            url.appendQueryParameter("carno", AppState.origin);
            url.appendQueryParameter("mvpn", AppState.queryText);
            url.appendQueryParameter("drv_role", AppState.gatewayAddress);
            url.appendQueryParameter("pin10", AppState.region);
            url.appendQueryParameter("pin12", AppState.sourceName);
        }

        return url.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept across onCreateView calls, so the views are bound and the
        // listeners attached only once. The page is still reloaded each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

            webView = rootView.findViewById(R.id.qrcode_web_view);

            finishView = rootView.findViewById(R.id.tv_finish);
            backView = rootView.findViewById(R.id.tv_back);
            homeView = rootView.findViewById(R.id.tv_home);

            initViews();
        }

        setupWebView();

        return rootView;
    }

    private void goHome() {
        activity.popFragment();
    }


    private void initViews() {

        // The finish view pops the fragment, while the home view reloads the start URL.
        finishView.setOnClickListener(homeClickListener);
        homeView.setOnClickListener(reloadClickListener);
        homeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_web_home_white, 0, 0, 0);

        backView.setOnClickListener(backClickListener);
        backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_web_back_white, 0, 0, 0);
    }

    private void setupWebView() {

        WebSettings webSettings = webView.getSettings();

        // Appends app name, app id and version to the default user agent so pages can detect this
        // app.
        var userAgent = String.format("%s %s/%s/%s", webSettings.getUserAgentString(), getString(R.string.app_simple_name),getString(R.string.app_id), "1.10.56");

        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true); // 支援JavaScript
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setDomStorageEnabled(true); // 支援localstorage

        // 关闭file协议访问
        webSettings.setAllowFileAccess(false);

        // 不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            context.startActivity(intent);

                            activity.popFragment();

                            return true;
                        }
                    } catch (Exception e) { Logger.logException(e); }
                } else if (url.startsWith("http://") || url.startsWith("https://") ) {

                    // Plain web links stay in this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {

                    try {

                        // Any other scheme, such as tel: or mailto:, is handed to the system. If
                        // no app handles it, the error is logged and the WebView gets the link
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        return true;
                    } catch (Exception e) { Logger.logException(e); }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback,
                    FileChooserParams fileChooserParams) {


                // The callback is kept until a picker result arrives. Every path must call
                // onReceiveValue exactly once, or the page's file input stops responding.
                WebViewFragment.this.filePathCallback = filePathCallback;

                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN) {
                    photoPicker.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());

                }   else if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    filePicker.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());

                } else {
                    filePathCallback.onReceiveValue(null);
                }

                // Returning true claims the request, so the callback is owed a value on every
                // branch.
                return true;
            }
        });

        Uri uri = buildUrl(url);
        webView.loadUrl(uri.toString());
    }

    private ActivityResultLauncher photoPicker;

    private ActivityResultLauncher filePicker;

    private ValueCallback filePathCallback;


    private void handleSingleResult(Uri uri) {


        // A null Uri means the user cancelled. The page gets null so its chooser can be used
        // again.
        if (filePathCallback == null) return;
        if (uri == null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }

        if (filePathCallback == null) return;

        filePathCallback.onReceiveValue(new Uri[] {uri});

        filePathCallback = null;

    }

    private void handleMultiResult(List<Uri> uriList) {

        // Null is reported the same way as a cancelled single pick.
        if (uriList == null) {
            filePathCallback.onReceiveValue(null);

            filePathCallback = null;
            return;
        }



        if (filePathCallback == null) return;

        Uri[] uris = new Uri[uriList.size()];

        for (int i = 0; i < uriList.size(); i++)
            uris[i] = uriList.get(i);


        filePathCallback.onReceiveValue(uris);

        filePathCallback = null;

    }


    /**
     * This is the legacy result path. A ClipData list is overridden by a single data URI when one
     * is present. RESULT_OK with no data yields an empty array, not null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intentData) {

        if (filePathCallback == null) return;



        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            results = new Uri[] { };
            if (intentData != null) {
                try {
                    String dataString;
                    dataString = intentData.getDataString();
                    ClipData clipData = intentData.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{ Uri.parse(dataString) };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }


    View.OnClickListener homeClickListener = this::onHomeClicked;
    private void onHomeClicked(View v) {
        goHome();
    }


    View.OnClickListener reloadClickListener = this::onReloadClicked;
    /**
     * Reapplies settings and clients, then reloads the start URL, dropping the current page.
     */
    private void onReloadClicked(View v) {
        setupWebView();
    }


    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };


}
