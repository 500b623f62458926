package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ResourceUtils;
import app.binding.TitleNavBinding;
import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;

import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import java.nio.charset.StandardCharsets;
import java.util.List;

import settings.SettingsPanel;

import bankaccount.BankAccountPanel;

import crashlog.Logger;

/**
 * Settings screen with two fixed tabs, index 0 for settings and index 1 for account, followed by
 * one WebView tab per AppState.historyList entry at index i + 2. navTabs[k] and contentLayouts[k]
 * always describe the same tab.
 */
public class SettingFragment extends BaseJsonFragment implements LorriLinManager.RefreshListener {
    private TextView settingTab;
    private TextView accountTab;
    private LinearLayout navTagLayout;
    private LinearLayout navRootLayout;
    /**
     * Sized to historyList.size() + 2 in initTabs. Every index read from navPosition has to be
     * below that length.
     */
    private TextView[] navTabs;
    private LinearLayout[] contentLayouts;
    private boolean initialized = false;
    private Activity activity;
    private Context context;

    private View rootView;
    private TitleNavBinding binding;
    private SettingsPanel settingPanel;
    private BankAccountPanel accountPanel;

    private LorriLinManager taskManager;
    /**
     * Index into navTabs and contentLayouts. It survives view recreation through "navPosition" in
     * the saved state.
     */
    int navPosition = 0;
    private ValueCallback<Uri[]> filePathCallback;

    private ActivityResultLauncher singlePicker;
    private ActivityResultLauncher multiPicker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = getContext();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pickers are registered here, before any view exists, so the WebView file chooser can
        // launch them later.
        registerPickers(); // 註冊選檔的接口
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and the panels are kept across view recreation. The initialized flag
        // keeps initTabs from adding the dynamic tabs a second time onto the same rootView.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_setting2, container, false);
            this.binding = TitleNavBinding.bind(this.rootView);
        }
        if (this.settingPanel == null) {
            this.settingPanel = new SettingsPanel(activity);
        }
        if (this.accountPanel == null) {
            this.accountPanel = new BankAccountPanel(activity);
        }
        // Views are bound before initTabs, which reads settingTab, accountTab, navTagLayout and
        // navRootLayout. Listeners are attached after initTabs, because they need the filled
        // arrays.
        bindNavViews(rootView);
        initTabs();
        bindTabClickListeners();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskManager != null) {
            taskManager.setRefreshListener(null);
        }
        // This is cleared together with unregistering the listener, so the next view creation runs
        // initTabs again against the retained rootView.
        initialized = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScreenUpdate() {
        getActivity().runOnUiThread(this::updateTaskState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any account load still in flight, so it does not finish after the fragment has
        // stopped showing.
        accountPanel.cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.settingPanel.refresh();
        // The account tab loads on resume only when it is the visible tab. Otherwise it loads on
        // its first tab click.
        if (this.navPosition == 1) {
            this.accountPanel.loadAccount();
        }

        // The task manager is taken in onStart. The listener is left unregistered while an order is
        // locked, so onScreenUpdate never fires then.
        if (AppState.orderLocked == false) {
            this.taskManager.setRefreshListener(this);
        }

        hideAllContent();
        resetTabColors();
        // navPosition must be a valid index here. A restored value of -1, or one left from a
        // longer historyList, would throw at this line.
        this.contentLayouts[this.navPosition].setVisibility(View.VISIBLE);
        this.navTabs[this.navPosition].setTextColor(ResourceUtils.getColor(this.activity, R.color.NormalColorBlue));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("navPosition", this.navPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity ma = (MainActivity) getActivity();
        this.taskManager = ma.getTaskManager();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Defaults to -1 when the key is absent, which onResume cannot index. The key is always
            // written in onSaveInstanceState, though.
            this.navPosition = savedInstanceState.getInt("navPosition", -1);

        }
    }

    private void bindNavViews(View root) {
        this.navTagLayout = root.findViewById(R.id.ll_nav_tag);
        this.navRootLayout = root.findViewById(R.id.ll_nav_root);
        this.settingTab = root.findViewById(R.id.tv_nav_setting);
        this.accountTab = root.findViewById(R.id.tv_nav_account);
    }

    private void hideAllContent() {
        for (LinearLayout layout : contentLayouts) {
            layout.setVisibility(View.GONE);
        }
    }

    private void resetTabColors() {
        for (TextView t : navTabs) {
            t.setTextColor(ResourceUtils.getColor(this.activity, R.color.SettingNavTabNormalTextColor));
        }
    }

    private View.OnClickListener createTabListener(LinearLayout layout, TextView textView, int position) {
        return v -> {
            hideAllContent();
            resetTabColors();
            layout.setVisibility(View.VISIBLE);
            textView.setTextColor(ResourceUtils.getColor(this.activity, R.color.NormalColorBlue));
            this.navPosition = position;
        };
    }

    private View.OnClickListener createAccountTabListener(LinearLayout layout, TextView textView) {
        return v -> {
            hideAllContent();
            resetTabColors();
            layout.setVisibility(View.VISIBLE);
            // Same blue as NormalColorBlue is assumed but hard-coded. This listener also always
            // sets navPosition to 1 and triggers a load.
            textView.setTextColor(Color.parseColor("#007AFF"));
            this.navPosition = 1;
            this.accountPanel.loadAccount();
        };
    }

    private void bindTabClickListeners() {
        // Each tab first gets the generic listener. Index 1 is then replaced so the account tab
        // also loads its data.
        for (int i = 0; i < contentLayouts.length; i++) {
            LinearLayout layout = this.contentLayouts[i];
            TextView textView = this.navTabs[i];
            textView.setOnClickListener(createTabListener(layout, textView, i));
        }

        // 特例：帳號 Tab 有額外行為
        this.navTabs[1].setOnClickListener(
                createAccountTabListener(this.contentLayouts[1], this.navTabs[1])
        );
    }

    private void registerPickers() {
        singlePicker = registerForActivityResult(new PickVisualMedia(), this::onSingleFileChosen);
        multiPicker = registerForActivityResult(new PickMultipleVisualMedia(), this::onMultiFilesChosen);
    }

    private void onSingleFileChosen(Uri uri) {
        // A null result means the user cancelled. The WebView still has to receive null, or it
        // will not offer the chooser again.
        if (uri == null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }
        // A result with no pending callback, for example after the fragment was recreated, is
        // dropped.
        if (filePathCallback == null) return;

        // 回傳 Uri[] 陣列
        filePathCallback.onReceiveValue(new Uri[]{ uri });
        filePathCallback = null;
    }


    private void onMultiFilesChosen(List<Uri> uris) {
        if (uris == null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
            return;
        }
        if (filePathCallback == null) return;

        // 轉為 Uri[]
        Uri[] resultArray = new Uri[uris.size()];
        // Copies in order, so the page gets the files in the order the picker returned them.
        for (int i = 0; i < uris.size(); i++) resultArray[i] = uris.get(i);

        filePathCallback.onReceiveValue(resultArray);
        filePathCallback = null;
    }

    private void setupWebView(final WebView webView, String url, String postData) {
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(String.format("%s %s/%s/%s",
                ua, getString(R.string.app_simple_name), getString(R.string.app_id), "1.10.56"));
        settings.setJavaScriptEnabled(true);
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("intent://")) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            return true;
                        } catch (Exception e) {Logger.logException(e);}
                    }
                } else {
                    Context c = view.getContext();
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Clearing the component and the selector, and requiring BROWSABLE,
                            // means only activities that accept browser links can be started. The
                            // page cannot pick a specific component.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (c.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                c.startActivity(intent);
                            } else {
                                // When no app handles the intent, the page-supplied fallback URL
                                // is loaded in this WebView instead.
                                String fallback = intent.getStringExtra("browser_fallback_url");
                                view.loadUrl(fallback);
                                return true;
                            }
                            MainActivity ma = (MainActivity) activity;
                            // After an intent is dispatched to an app, the hosting screen pops
                            // this fragment.
                            ma.popFragment();
                            return true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {


                // Only one callback is held at a time. A new chooser request replaces any previous
                // unanswered one.
                SettingFragment.this.filePathCallback = callback; // 保留 callback，等使用者選完或取消時回傳

                // Single mode goes to the single-file picker and multiple mode to the multi-file
                // picker. Any other mode is answered with null straight away, so the page is never
                // left waiting.
                if (params.getMode() == FileChooserParams.MODE_OPEN) {
                    PickVisualMediaRequest req = new PickVisualMediaRequest.Builder()
                            .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                            .build();

                    SettingFragment.this.singlePicker.launch(req);
                } else if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    PickVisualMediaRequest req = new PickVisualMediaRequest.Builder()
                            .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                            .build();
                    SettingFragment.this.multiPicker.launch(req);
                } else {
                    // 其他模式：回傳 null 取消
                    callback.onReceiveValue(null);
                }

                // Returning true tells the WebView that this fragment now owns the callback and
                // will answer it.
                return true;
            }
        });

        postUrlWithParams(webView, url, postData);
    }


    private void postUrlWithParams(WebView webView, String url, String postData) {
        // Placeholders are filled on every post, so the home button re-sends current AppState
        // values.
        String replacedParams = replaceTemplateVars(postData);
        webView.postUrl(url, replacedParams.getBytes(StandardCharsets.UTF_8));
    }

    private String replaceTemplateVars(String params) {
        // replaceAll treats the placeholder as a regex and the value as a replacement string. A
        // value containing '$' or '\' would be interpreted, and a null AppState field throws.
        return params.replaceAll("%%openTarget%%", "1")
                .replaceAll("%%appId%%", "173driver")
                .replaceAll("%%vOpenTarget%%", AppState.trackingMode)
                .replaceAll("%%vAppId%%", AppState.uniqueKey)
                .replaceAll("%%drvRole%%", AppState.gatewayAddress)
                .replaceAll("%%mid%%", AppState.ipAddress)
                .replaceAll("%%gprsno%%", AppState.jsonPayload)
                .replaceAll("%%mvpn%%", AppState.queryText)
                .replaceAll("%%carNo%%", AppState.origin)
                .replaceAll("%%fleet%%", AppState.extraInfo)
                .replaceAll("%%os%%", "android")
                .replaceAll("%%applicant%%", AppState.fleetCode)
                .replaceAll("%%appVer%%", "1.10.56")
                .replaceAll("%%appCode%%",String.valueOf( 1105606));
    }

    private void initTabs() {
        // Runs once per view lifetime. Tab count is fixed by historyList's size at this moment.
        if (initialized) return;

        int size = AppState.historyList.size();
        this.navTabs = new TextView[size + 2];
        this.contentLayouts = new LinearLayout[size + 2];
        this.navTabs[0] = this.settingTab;
        // These literal titles are also matched in selectTabByTitle before the tabs exist. Keep
        // the two in step.
        this.settingTab.setText("設定");
        this.navTabs[1] = this.accountTab;
        this.accountTab.setText("帳號");

        this.contentLayouts[0] = new LinearLayout(this.context);
        this.contentLayouts[1] = new LinearLayout(this.context);
        this.contentLayouts[0].addView(this.settingPanel.getRootView());
        this.contentLayouts[1].addView(this.accountPanel.getRootView());

        this.navRootLayout.addView(this.contentLayouts[0]);
        this.navRootLayout.addView(this.contentLayouts[1]);
        // 根據 AppState 動態載入 Tab
        for (int i = 0; i < AppState.historyList.size(); i++) {
            TextView textView = new TextView(this.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 20, 10);  // 上邊距 10
            textView.setText(AppState.historyList.get(i).title);
            textView.setLayoutParams(params);  // 設置 LayoutParams
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);  // 設置文本大小
            textView.setTypeface(null, Typeface.BOLD);  // 設置文字加粗
            textView.setGravity(Gravity.CENTER);  // 內容居中對齊

            // Dynamic tabs start at index 2, after the settings and account tabs.
            this.navTabs[i + 2] = textView;
            this.navTagLayout.addView(textView);


            LinearLayout contentLayout = new LinearLayout(this.context);
            ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(contentLayoutParams);
            View webViewRoot = getLayoutInflater().inflate(R.layout.utils_web_view, null);
            webViewRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            contentLayout.addView(webViewRoot);
            this.navRootLayout.addView(contentLayout);
            this.contentLayouts[i + 2] = contentLayout;

            // Web view
            final WebView webView = webViewRoot.findViewById(R.id.web_view);

            // Each history entry posts its own url with its own templated postData as the tab's
            // first page.
            setupWebView(webView, AppState.historyList.get(i).url, AppState.historyList.get(i).postData);

            ImageView backButton = webViewRoot.findViewById(R.id.bt_back);
            ImageView backHome = webViewRoot.findViewById(R.id.bt_home);
            backHome.setImageResource(R.drawable.icon_setting_web_home);
            backButton.setImageResource(R.drawable.icon_setting_web_back);
            backButton.setOnClickListener(__ -> goBackIfPossible(webView, __));
            // Copied into a final local so the lambda captures this tab's index and not the loop
            // variable.
            final int position = i;
            backHome.setOnClickListener(__ -> loadTabPage(webView, position, __));

        }
        initialized = true;
    }

    private static void goBackIfPossible(WebView webView, View __) {
        if (webView.canGoBack()) {
            webView.goBack();  // Go back if possible
        }
    }

    private void loadTabPage(WebView webView, int i, View __) {
        postUrlWithParams(webView, AppState.historyList.get(i).url, AppState.historyList.get(i).postData);  // Post to home page
    }

    private void updateTaskState() {
        if (AppState.soundEnabled) {
            taskManager.startTasks();
        }else {
            taskManager.stopTasks(false);
        }
    }

    public void selectTabByTitle(String title) {
        // After init, visible tab text is compared. If titles repeat, the last match wins, and an
        // unknown title leaves navPosition unchanged.
        if (this.initialized) {
            for (int i = 0; i < this.navTabs.length; i++) {
                if (this.navTabs[i].getText().equals(title)) {
                    this.navPosition = i;
                }
            }
        }else {
            // Before init, the index is worked out the way initTabs will assign it. For example,
            // the second history entry maps to 3.
            if (title.equals("設定")) {
                this.navPosition = 0;
            } else if (title.equals("帳號"))  {
                this.navPosition = 1;
            } else {
                for (int i = 0; i < AppState.historyList.size(); i++) {
                    if (AppState.historyList.get(i).title.equals(title)) {
                        this.navPosition = i + 2;
                    }
                }
            }
        }
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }
}
