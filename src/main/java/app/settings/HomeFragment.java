/*
 * Shows a home page inside a WebView. The page URL is read from the dphPrefs store under
 * "introducerWebUrl" and passed through WebViewConfig.replacePlaceholders before it is loaded.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.IntroducerWebViewBinding;
import app.common.PrefStore;
import app.common.WebViewConfig;

public class HomeFragment extends Fragment {

    private IntroducerWebViewBinding binding;
    private AppCompatActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity or this cast throws ClassCastException. The stored
        // reference is what onCreateView passes to WebViewConfig and PrefStore.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = IntroducerWebViewBinding.inflate(inflater, container, false);
        WebViewConfig.applyWebSettings(activity, binding.webView);
        binding.llTitle.tvBack.setVisibility(View.GONE);
        binding.llTitle.tvTitle.setText("主頁");
        // An unset key yields an empty string, which still goes through replacePlaceholders and is
        // then handed to loadUrl.
        String url = PrefStore.getString2(activity,
                PrefStore.dphPrefs, "introducerWebUrl", "");
        binding.webView.loadUrl(WebViewConfig.replacePlaceholders(url));
        return binding.getRoot();
    }
}
