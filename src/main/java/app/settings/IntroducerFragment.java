/*
 * Shows an invite portal in a WebView under a fixed title with the back control hidden. It builds
 * the portal URL by appending three AppState values as query parameters.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.IntroducerWebViewBinding;
import app.common.WebViewConfig;
import config.AppState;

public class IntroducerFragment extends Fragment {

    private IntroducerWebViewBinding binding;
    private AppCompatActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity or this cast throws. WebViewConfig receives this
        // reference once the view is built.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = IntroducerWebViewBinding.inflate(inflater, container, false);

        WebViewConfig.applyWebSettings(activity, binding.webView);

        binding.llTitle.tvBack.setVisibility(View.GONE);
        binding.llTitle.tvTitle.setText("介紹司機");
        String introducerUrl = "https://invite.example/drvwalletinvited/portal";
        // Uri.Builder percent-encodes each appended value, so AppState strings with spaces or '&'
        // cannot break the query. Parameters keep the order they are appended in.
        Uri.Builder uriBuilder = Uri.parse(introducerUrl)
                .buildUpon();

        // The values are read once, at view creation, so later AppState changes are not reflected
        // until the view is rebuilt.
        uriBuilder.appendQueryParameter("mid", AppState.ipAddress);
        uriBuilder.appendQueryParameter("pin12", AppState.sourceName);
        uriBuilder.appendQueryParameter("drvSet", AppState.weatherInfo);

        String finalUrl = uriBuilder.toString();
        binding.webView.loadUrl(finalUrl);
        return binding.getRoot();
    }
}
